/*
 * Offers a list of styles and a fixed set of aspect ratios, and passes the user's choices to the
 * hosting activity through MediaEditSession. The style list has to be supplied through setStyles
 * before onCreateView builds the StyleAdapter. The adapter also receives the currently checked
 * style from the session. Each ratio button sends its value to setProportion. On view creation,
 * the button that matches the session's current proportion is checked. onBackPressed empties and
 * drops the style list it was given.
 */
package com.rd.veuisdk.fragment.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.StyleAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.utils.MediaEditSession;

import java.util.List;

/**
 * @description 样式
 */
public class SpliceStyleFragment extends BaseFragment {

    private MediaEditSession editCallback;
    /**
     * Set by setStyles before the view is created, and emptied and set to null in onBackPressed.
     */
    private List<MediaFilter> styles;

    private StyleAdapter styleAdapter;
    private RecyclerView recyclerView;

    public static SpliceStyleFragment newInstance() {
        Bundle args = new Bundle();
        SpliceStyleFragment fragment = new SpliceStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Keeps the caller's list object itself. Because of that, the clear in onBackPressed also
     * empties the caller's list.
     */
    public void setStyles(List<MediaFilter> styles) {
        this.styles = styles;
    }

    @Override
    public int onBackPressed() {
        int result = super.onBackPressed();
        // Runs after the base back handling and does not change its result. After this, the field
        // is null until setStyles is called again.
        if (styles != null) {
            styles.clear();
            styles = null;
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editCallback = (MediaEditSession) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splice_style_layout, container, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // styles is read at this point, so setStyles must be called before the view is created for
        // the adapter to get the list.
        styleAdapter = new StyleAdapter(styles, editCallback.getCheckedStyle());
        styleAdapter.setOnItemClickListener(new OnItemClickListener<MediaFilter>() {
            @Override
            public void onItemClick(int pos, MediaFilter item) {
                // pos and item are passed on unchanged; the session decides what selecting a style
                // does.
                editCallback.setStyle(pos, item);
            }
        });
        recyclerView.setAdapter(styleAdapter);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //splice_proportion_3x4 3/4，1x1，4/3，16/9，9/16
        RadioGroup rgProportion = (RadioGroup) findViewById(R.id.rgProportion);
        findViewById(R.id.rbProportion34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its width/height ratio to setProportion: 3/4 = 0.75, 1/1 = 1.0,
                // 4/3 ≈ 1.3333334, 16/9 ≈ 1.7777778, 9/16 = 0.5625.
                editCallback.setProportion(0.75f);
            }
        });
        findViewById(R.id.rbProportion1x1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setProportion(1.0f);
            }
        });
        findViewById(R.id.rbProportion43).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setProportion(1.3333334f);
            }
        });
        findViewById(R.id.rbProportion169).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setProportion(1.7777778f);
            }
        });
        findViewById(R.id.rbProportion916).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setProportion(0.5625f);
            }
        });

        // Compares with == against the same float literals the buttons pass to setProportion, so a
        // stored value of exactly 1.3333334f checks the 4:3 button. Any other value, such as 2.0,
        // checks none of them here.
        if (editCallback.getProportion() == 0.75f) {
            rgProportion.check(R.id.rbProportion34);
        } else if (editCallback.getProportion() == 1.0f) {
            rgProportion.check(R.id.rbProportion1x1);
        } else if (editCallback.getProportion() == 1.3333334f) {
            rgProportion.check(R.id.rbProportion43);
        } else if (editCallback.getProportion() == 1.7777778f) {
            rgProportion.check(R.id.rbProportion169);
        } else if (editCallback.getProportion() == 0.5625f) {
            rgProportion.check(R.id.rbProportion916);
        }
    }
}
