/*
 * Shared base for edit screens built around a horizontal item list, a timeline and add, delete and
 * edit buttons. onViewCreated sets up the views through initViews and wires the back button. It
 * then registers a broadcast receiver for download status, finished downloads and font selection,
 * using a filter the subclass supplies. onPause and onStop unregister the receiver and cancel the
 * loader, and onResume registers it again. The isRegisterReceiver flag keeps registration and
 * unregistration paired, and item taps pause the host player before the subclass sees them.
 */
package com.rd.veuisdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.lib.ui.ExtButton;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.data.loader.BaseLoader;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;

public abstract class BaseItemFragment<E, T extends BaseRecyclerAdapter, M extends BaseLoader> extends
        BaseFragment {

    protected TextView addProgressText; // 添加按钮上的进度
    protected ExtButton addButton, deleteButton, editButton;
    protected ImageView playStateView;
    protected TimelineHorizontalScrollView subtitleScrollView;
    protected LinearLayout subtitleLine;
    protected ThumbNailLine thumbNailLine;
    /**
     * Set in onAttach only when the host activity implements EditPlayer. Item-click handling calls
     * it, so the host must implement EditPlayer.
     */
    protected EditPlayer player;

    protected LinearLayout stickerSizeLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;
    protected View hintView;
    protected View subtitleAddLayout;
    protected View specialMenuLayout;
    protected TextView emptyStateText;
    protected ViewGroup recycleParent;
    protected M loader;
    protected E currentItem;
    /**
     * Whether this list is empty decides what updateEmptyState shows.
     */
    protected ArrayList<E> items = new ArrayList<>();
    protected ArrayList<E> filteredItems = new ArrayList<>();
    /**
     * True while downloadReceiver is registered. onResume skips registering again when it is set,
     * and unregister runs only when it is set.
     */
    private boolean isRegisterReceiver = false;

    /**
     * 删除按钮被点击
     */
    abstract void onDeleteClicked();

    /**
     * 编辑按钮被点击
     */
    abstract void onEditClicked();

    /**
     * @return 是否自动识别
     */
    abstract boolean isAutoRecognition();

    /**
     * Returning null means the fragment listens for no broadcasts, and the receiver is then never
     * registered.
     */
    abstract IntentFilter createIntentFilter();

    /**
     * 创建adapter
     */
    abstract T createAdapter();

    /**
     * 将adapter绑定到recyclerview
     */
    abstract void bindAdapter();

    /**
     * 添加按钮被点击
     */
    abstract void onAddItem();

    abstract void onLeftClicked();

    /**
     * 完成按钮被点击
     */
    abstract void onConfirmClicked();


    /**
     * 隐藏特殊功能布局
     */
    abstract void hideSpecialMenu();


    /**
     * 自动识别
     */
    abstract void onAutoRecognize();

    /**
     * 某一项被点击
     */
    abstract void onItemClick(int position, E item);

    /**
     * 自定义字体被选中
     */
    abstract void onTtfSelected(String ttfItem);

    /**
     * @param isDownloading 是否有文件下载
     */
    abstract void onDownloadingChanged(boolean isDownloading);

    /**
     * 下载完成
     */
    abstract void onItemDownloaded(int position);

    /**
     * Looks up every shared view and wires the buttons. When isAutoRecognition is true, the edit
     * button gets the auto-recognition label but starts hidden. Otherwise it gets the edit label.
     */
    private void initViews() {

        addButton = (ExtButton) findView(R.id.btn_add_item);
        deleteButton = (ExtButton) findView(R.id.btn_del_item);
        editButton = (ExtButton) findView(R.id.btn_edit_item);
        if (isAutoRecognition()) {
            editButton.setText(R.string.auto_recognition);
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setText(R.string.edit);
        }

        addProgressText = (TextView) findView(R.id.tvAddProgress);

        specialMenuLayout = findView(R.id.special_menu_layout);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddItem();
            }
        });
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        subtitleAddLayout = findView(R.id.subtitle_add_layout);
        // 时间线
        subtitleScrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        subtitleScrollView.setScrollEnabled(true);
        subtitleLine = (LinearLayout) findView(R.id.subtitleline_media);
        thumbNailLine = (ThumbNailLine) findView(R.id.subline_view);
        thumbNailLine.setEnableRepeat(true);
        hintView = findView(R.id.word_hint_view);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the button's current label, not from
                // isAutoRecognition. A subclass that changes the text therefore changes which hook
                // runs.
                if (editButton.getText().toString().equals(getString(R.string.auto_recognition))) {
                    onAutoRecognize(); //自动识别
                } else
                    onEditClicked();
            }
        });
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });

        stickerSizeLayout = (LinearLayout) findView(R.id.sticker_size_linearlayout);
        // The tvTitle view serves as the empty-state text here; updateEmptyState shows either it
        // or recycleParent.
        emptyStateText = (TextView) findView(R.id.tvTitle);
        recycleParent = (ViewGroup) findView(R.id.recycleParent);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Items scroll horizontally in normal, non-reversed order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The click listener and setAdapter both use the adapter straight away, so createAdapter
        // must return one. bindAdapter runs last, after the adapter is already attached.
        adapter = createAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener<E>() {

            @Override
            public void onItemClick(int position, E item) {
                // A running preview is paused first, so the subclass's onItemClick always starts
                // with a stopped player.
                if (player.isPlaying()) {
                    player.pause();
                }
                BaseItemFragment.this.onItemClick(position, item);
            }
        });

        recyclerView.setAdapter(adapter);
        bindAdapter();
    }

    /**
     * Broadcasts are ignored once the fragment is no longer attached. A missing downloading flag
     * counts as true. A sticker or caption download result without a position reports -1. A font
     * broadcast with a missing or empty name is dropped.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!attached)
                return;
            if (TextUtils.equals(action, "at least 1 downloading")) {// 当前下载状态
                boolean isDownloading = intent.getBooleanExtra("item_is_downloading", true);
                onDownloadingChanged(isDownloading);
            } else if (TextUtils.equals("Sticker_download_success", action)
                    || TextUtils.equals("Caption_download_success", action)) {
                onItemDownloaded(intent.getIntExtra("downloaded_item_position", -1));
            } else if (TextUtils.equals("action_ttf", action)) {
                String ttfItem = intent.getStringExtra("ttf_item");
                if (!TextUtils.isEmpty(ttfItem))
                    onTtfSelected(ttfItem);
            }
        }
    };

    /**
     * The flag is cleared before unregistering. When onPause and onStop both run, only the first
     * one touches the receiver.
     */
    private void unregisterDownloadReceiver() {
        if (isRegisterReceiver) {
            isRegisterReceiver = false;
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops both broadcast delivery and any loading still in progress.
        unregisterDownloadReceiver();
        if (loader != null)
            loader.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same teardown as onStop; the flag makes the receiver part a no-op if the other callback
        // already ran.
        unregisterDownloadReceiver();
        if (loader != null)
            loader.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onPause or onStop, using a newly created filter. A null filter
        // leaves the receiver off.
        if (!isRegisterReceiver) {
            IntentFilter filter = createIntentFilter();
            if (filter != null) {
                getActivity().registerReceiver(downloadReceiver, filter);
                isRegisterReceiver = true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = getContext();
        if (getActivity() instanceof EditPlayer)
            this.player = (EditPlayer) getActivity();
    }

    @Override
    public int onBackPressed() {
        // While the special menu is open, back only hides it and returns -1, and neither
        // onLeftClicked nor the base handling runs.
        if (specialMenuLayout != null && specialMenuLayout.getVisibility() == View.VISIBLE) {
            hideSpecialMenu();
            return -1;
        } else {
            onLeftClicked();
            return super.onBackPressed();
        }
    }

    /**
     * Shows the list when items has at least one entry and the empty text otherwise. The decision
     * uses items, not filteredItems.
     */
    protected void updateEmptyState() {

        if (items.size() > 0) {
            emptyStateText.setVisibility(View.GONE);
            recycleParent.setVisibility(View.VISIBLE);
        } else {
            recycleParent.setVisibility(View.GONE);
            emptyStateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClicked();
            }
        });
        // The first registration happens here, before onResume. The flag is set to match, so the
        // following onResume does not register a second time.
        IntentFilter filter = createIntentFilter();
        if (filter != null) {
            getActivity().registerReceiver(downloadReceiver, filter);
            isRegisterReceiver = true;
        } else
            isRegisterReceiver = false;

    }

}
