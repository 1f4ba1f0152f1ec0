/*
 * Horizontal list of the host's QuikManager items, where a tap selects an item and reports it to
 * the host. The host activity must implement QuikHost. Selection changes are filtered by index,
 * and the first created view selects index 0, so the host receives an initial choice.
 */
package com.rd.veuisdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.QuikHost;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.QuikAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;

public class QuikFragment extends BaseFragment {
    private RecyclerView quikRecyclerView;
    private QuikAdapter quikAdapter;
    /**
     * -1 means nothing chosen yet; kept in the fragment so a recreated view does not select index
     * 0 again.
     */
    private int selectedIndex = -1;
    private QuikHost quikHost;


    private void selectItem(int index) {
        quikHost.onQuikSelected(
                quikAdapter.getItem(index));
    }

    public static QuikFragment newInstance() {
        QuikFragment fragment = new QuikFragment();
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the click listener before dropping the adapter; after this, applyCurrentSource
        // does nothing.
        if (null != quikAdapter) {
            quikAdapter.setOnItemClickListener(null);
            quikAdapter = null;
        }
        rootView = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostContext = activity;
        quikHost = (QuikHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Ignores repeats of the current index. Otherwise it reports the item to the host first, then
     * records the index and marks it in the adapter. It needs the adapter, so it must follow
     * onCreateView.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectItem(index);
            this.selectedIndex = index;
            quikAdapter.setChecked(index);
        }
    }

    /**
     * Reloads the adapter from the host's current list; does nothing before the view is created or
     * after onDestroy.
     */
    public void applyCurrentSource() {
        if (null != quikAdapter) {
            quikAdapter.refreshData(quikHost.getQuikManager().getList());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quik_layout, null);
        quikRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        quikRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        quikAdapter = new QuikAdapter(getContext());
        quikAdapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(int position, Object item) {
                setSelectedIndex(position);
            }
        });
        // Passes the stored index so a recreated list shows the previous choice.
        quikAdapter.addAll(true, quikHost.getQuikManager().getList(), selectedIndex);
        quikRecyclerView.setAdapter(quikAdapter);
        if (selectedIndex == -1)
            setSelectedIndex(0);
        return rootView;
    }


}
