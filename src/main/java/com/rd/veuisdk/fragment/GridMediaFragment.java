/*
 * Shows a four-column grid of media items loaded by a MediaPresenter and reports a tapped item to
 * the listener given through setMediaClickListener. Loading starts when the view is created.
 * showLoading puts up a progress dialog, and onMediaLoaded dismisses it and hands the results to
 * the adapter. Clicks are forwarded only while a listener is set, so taps made before
 * setMediaClickListener are dropped.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.MediaAdapter;
import com.rd.veuisdk.base.BaseListFragment;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.mvp.presenter.MediaPresenter;
import com.rd.veuisdk.mvp.view.MediaView;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.util.List;

/**
 * 媒体存储列表
 */
public class GridMediaFragment extends BaseListFragment<MediaPresenter<MediaView>> implements MediaView {

    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    /**
     * Set from outside, here by MediaPagerFragment. While it is null, item clicks are ignored.
     */
    private MediaPagerFragment.OnMediaSelectListener mediaClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_layout;
    }


    public static GridMediaFragment newInstance() {

        Bundle args = new Bundle();

        GridMediaFragment fragment = new GridMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the root view, grid and adapter references once the fragment is destroyed.
        rootView = null;
        recyclerView = null;
        mediaAdapter = null;
    }

    @Override
    public void onInitView(View view) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Nested scrolling is turned off, so the grid does not pass its scrolls on to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mediaAdapter = new MediaAdapter(getContext());
        mediaAdapter.setOnItemClickListener(new OnItemClickListener<MediaItem>() {
            @Override
            public void onItemClick(int position, MediaItem item) {
                if (mediaClickListener != null) {
                    mediaClickListener.onMediaClicked(item);
                }
            }
        });
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<MediaView>(getContext());
    }

    @Override
    public void showLoading() {
        DialogToastUtils.showProgressDialogById(getContext(), R.string.isloading);
    }

    @Override
    public void onMediaLoaded(List<MediaItem> results) {
        // Closes the progress dialog opened by showLoading, so the two calls bracket one load.
        DialogToastUtils.dismissProgressDialog();
        mediaAdapter.setItems(true, results);
    }

    public void setMediaClickListener(MediaPagerFragment.OnMediaSelectListener listener) {
        this.mediaClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Every view creation starts a fresh load. The method returns the rootView field rather
        // than a new inflation.
        presenter.loadMedia(true);
        return rootView;
    }
}
