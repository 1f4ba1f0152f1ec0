/*
 * Shows device photos in a four-column grid and passes a tapped item to the listener given through
 * setPickListener. Creating the view asks the presenter to load media with false. onMediaLoaded
 * then closes the progress dialog that showLoading opened and fills the adapter.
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
 * 图片
 */
public class PhotoFragment extends BaseListFragment<MediaPresenter<MediaView>> implements MediaView {

    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    private MediaPagerFragment.OnMediaSelectListener pickListener;

    public static PhotoFragment newInstance() {
        Bundle args = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
        recyclerView = null;
        mediaAdapter = null;

    }

    @Override
    public void onInitView(View rootView) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager mGridManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(mGridManager);

        final DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);


        mediaAdapter = new MediaAdapter(getContext());
        // A tap does nothing until setPickListener has been called.
        mediaAdapter.setOnItemClickListener(new OnItemClickListener<MediaItem>() {
            @Override
            public void onItemClick(int pos, MediaItem data) {
                if (pickListener != null) {
                    pickListener.onMediaClicked(data);
                }
            }
        });
        recyclerView.setAdapter(mediaAdapter);


    }

    @Override
    public void showLoading() {
        DialogToastUtils.showProgressDialogById(getContext(), R.string.isloading);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts right after the base call, and the contentView it left is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        presenter.loadMedia(false);
        return contentView;
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<>(getContext());
    }


    public void setPickListener(MediaPagerFragment.OnMediaSelectListener onPickPhoto) {
        this.pickListener = onPickPhoto;
    }

    @Override
    public void onMediaLoaded(List<MediaItem> mediaItems) {
        // Closes the dialog opened by showLoading before the items are shown.
        DialogToastUtils.dismissProgressDialog();
        mediaAdapter.setItems(true, mediaItems);
    }
}
