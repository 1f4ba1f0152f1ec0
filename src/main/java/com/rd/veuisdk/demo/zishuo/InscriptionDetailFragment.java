/*
 * Shows one inscription's title and lines of text and lets the user back out or apply them through
 * an InscriptionHost callback. newInstance packs the title and list into the arguments Bundle,
 * onCreate copies them into fields, and onCreateView inflates the layout and has bindViews fill
 * the views. setContent later swaps both the fields and the shown text in place. Pressing use
 * first stores the current list in the InscriptionManager singleton and only then calls onUse.
 */
package com.rd.veuisdk.demo.zishuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 编辑铭文详情
 *
 */
public class InscriptionDetailFragment extends BaseFragment {

    private String title;
    private ArrayList<String> contentList;
    private ListTextView contentView;
    private TextView titleView;

    private InscriptionHost.InscriptionCallback callback;
    /**
     * Runs from onCreateView right after the layout is inflated; the views it looks up here are
     * the ones setContent later writes to.
     */
    private void bindViews() {
        titleView = (TextView) findView(R.id.tv_title);
        contentView = (ListTextView) findView(R.id.ltv_detail);
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback both buttons do nothing, and the list is not stored in
                // InscriptionManager either.
                if(callback!=null){
                    callback.cancel();
                }
            }
        });

        findView(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    InscriptionManager.getInstance().setContent(contentList);
                    callback.onUse();
                }
            }
        });
        titleView.setText(title);
        // Shows the arguments read in getActivity(); the fragment-level fields are what the "use" button
        // later publishes.
        contentView.setStringList(contentList);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the fragment was not built through newInstance, title and contentList stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            contentList = getArguments().getStringArrayList("content");
        }
    }

    /**
     * 创建fragment实例
     */
    public static InscriptionDetailFragment newInstance(String title,
                                                   ArrayList<String> content) {
        InscriptionDetailFragment fragment = new InscriptionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArrayList("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inscription_detail, container, false);
        bindViews();

        return rootView;
    }

    /**
     * Writes to the views directly, so onCreateView must have run first; before that titleView is
     * null and this throws NullPointerException. The arguments Bundle is left unchanged.
     */
    public void setContent(String title,ArrayList<String> content){
        this.contentList = content;
        this.title = title;
        titleView.setText(title);
        contentView.setStringList(contentList);

    }

    public void setCallback(InscriptionHost.InscriptionCallback callback) {
        this.callback = callback;
    }
}
