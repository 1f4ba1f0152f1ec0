/*
 * Pages sound entries from a loader into a list with pull-to-refresh and load-more. setParams
 * fixes the keyword, category and type; onCreate builds the SoundLoader, and onCreateView builds
 * the adapter, wires the refresh layout and requests page 1. Each loader callback appends to
 * sounds and posts message 3, whose handler either fetches another page or rebuilds every item
 * from sounds and updates the refresh layout. Message 1 clears the adapter, and message 2 installs
 * the rebuilt items and, the first time they are non-empty, notifies the load listener.
 * currentPage and totalPages are shared by the listeners, the handler and the callback, and
 * together they drive the paging.
 */
package com.rd.veuisdk.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.device.DensityUtils;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.MusicListAdapter;
import com.rd.veuisdk.adapter.MusicListAdapter.MusicItem;
import com.rd.veuisdk.manager.MusicCacheManager;
import com.rd.veuisdk.manager.MusicManager;
import com.rd.veuisdk.model.OnlineMusicInfo;
import com.rd.veuisdk.model.WebMusicInfo;
import com.rd.veuisdk.hb.views.MyRefreshLayout;
import com.rd.veuisdk.web.loader.SoundLoader;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySoundFragment extends BaseMediaFragment {
    private ListView listView;
    private MusicListAdapter soundAdapter;
    private ArrayList<MusicItem> items = new ArrayList<>();
    private String category;
    private int totalPages;
    private String selectedPath = "";
    private SoundLoader soundLoader;
    private String keyword;
    private String type = "audio";
    private int currentPage;
    private SoundLoadedListener loadedListener;
    private MyRefreshLayout refreshLayout;

    private ArrayList<WebMusicInfo> sounds = new ArrayList<>();

    /**
     * Rebuilds the whole list from every sound loaded so far, not only the newest page; all items
     * get page 0 and running indices, so after two pages of 20 the indices run from 0 to 39.
     */
    private void buildItems() {
        // The message is queued, so the clear and then the install of items (message 2) run on the
        // handler after this loop.
        handler.sendEmptyMessage(1);
        items.clear();
        pageIndex = 0;
        itemCount = 0;
        if (sounds.size() > 0) {
            for (int i = 0; i < sounds.size(); i++) {
                MusicItem musicItem = new MusicItem();
                OnlineMusicInfo musicInfo = new OnlineMusicInfo();
                musicInfo.setWebInfo(sounds.get(i));
                musicItem.info = musicInfo;
                musicItem.type = 0;
                musicItem.viewType = 1;
                musicItem.page = pageIndex;
                musicItem.index = itemCount++;
                if (soundAdapter != null)
                    soundAdapter.addItem(musicItem);
                items.add(musicItem);
            }
        }
        handler.sendEmptyMessage(2);
    }

    private int pageIndex = 0;
    private int itemCount = 0;
    /**
     * True until the first result of a fresh load has been handled; see message 3.
     */
    private boolean firstLoad = true;

    /**
     * A request is sent only when DensityUtils.getNetworkType is not 0; otherwise nothing is loaded and
     * the refresh spinner is left running.
     */
    private void requestPage() {

        if (DensityUtils.getNetworkType(getActivity()) != 0) {
            soundLoader.load(category, type, keyword, currentPage);

        }
    }


    private void setupListeners() {
        refreshLayout = (MyRefreshLayout) findView(R.id.swipe_sound);
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more fetches the next page only while the reported page count is ahead of
                // currentPage; for example, totalPages 3 with currentPage 3 stops the spinner and
                // shows the no-more footer.
                if (totalPages > currentPage) {
                    currentPage++;
                    requestPage();
                } else {
                    refreshLayout.setLoading(false);
                    refreshLayout.showNoMore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page 1 with an empty sound list and turns the
                // first-load rule back on.
                sounds.clear();
                currentPage = 1;
                firstLoad = true;
                requestPage();


            }
        });
    }

    /**
     * Called from initList, so the first request goes out as soon as the view is built, using the
     * values from setParams.
     */
    private void resetPaging() {
        currentPage = 1;
        totalPages = 1;
        requestPage();
    }

    private Handler handler = new Handler() {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // isDestroyed needs API 17, hence the TargetApi annotation; when the host is
                    // destroyed, the adapter is not touched.
                    if (getActivity().isDestroyed())
                        return;
                    soundAdapter.clear();
                    break;
                case 2:
                    if (getActivity().isDestroyed())
                        return;
                    soundAdapter.setLoading(false);
                    if (!TextUtils.isEmpty(selectedPath)) {
                        if (!new File(selectedPath).exists())
                            selectedPath = "";
                    }
                    soundAdapter.setItems(items, selectedPath);
                    soundAdapter.attachListView(listView);
                    // hasMore works as a one-shot flag: only the first non-empty install notifies
                    // the listener, or dismisses the progress dialog when no listener is set, and
                    // an empty install leaves the flag armed.
                    if (hasMore) {
                        if (items.size() > 0) {
                            if (loadedListener != null)
                                loadedListener.onLoaded();
                            else
                                DialogToastUtils.dismissProgressDialog();

                            hasMore = false;
                        }
                    }
                    break;
                case 3:
                    if (getActivity().isDestroyed())
                        return;
                    // On the first result after a fresh start, a second page is fetched at once
                    // when one exists, before anything is shown; for example, page 1 of 3 arrives,
                    // currentPage becomes 2, page 2 is requested, and the items are built when
                    // that page lands.
                    if (firstLoad) {
                        if (totalPages > currentPage) {
                            currentPage++;
                            requestPage();
                        } else {
                            // With a single page, the items are built at once and both spinners
                            // close, since no further page exists.
                            buildItems();
                            refreshLayout.setLoading(false);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.showNoMore();
                        }
                        firstLoad = false;
                    } else {
                        // Later results, including failures and empty pages that post the same
                        // message, rebuild from sounds and reset the spinners.
                        buildItems();
                        updateRefreshState();
                    }
                    break;
            }
        }
    };

    /**
     * Stops both spinners, and shows the load-more footer only while pages remain; for example,
     * currentPage 2 of 3 shows it.
     */
    private void updateRefreshState() {
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        if (totalPages > currentPage) {
            refreshLayout.showLoadMore();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the pending request and drops queued messages, so the handler cannot reach the
        // adapter after it is released and set to null below.
        if (soundLoader != null) {
            soundLoader.cancel();
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        soundAdapter.release();

        soundAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so any page request still in flight is cancelled here as well.
        if (soundLoader != null) {
            soundLoader.cancel();
        }
    }

    @Override
    public void onPause() {
        if (soundAdapter != null)
            soundAdapter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (soundAdapter != null)
            soundAdapter.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter was built in onCreateView, which comes before onStart; rebuilding here shows
        // whatever sounds are already held, which is an empty list before the first page arrives.
        soundAdapter.register();
        soundAdapter.refresh();
        buildItems();
    }


    @Override
    public void onStop() {
        soundAdapter.stop();
        super.onStop();
    }

    /**
     * Cleared after the first non-empty list is installed; see message 2.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicManager.getInstance().init(getActivity());
        MusicCacheManager.getInstance().init(getActivity());
        // Created here so that it exists before onCreateView sends the first request through
        // resetPaging.
        soundLoader = new SoundLoader(getActivity(), new SoundLoader.LoadCallback<WebMusicInfo>() {
            @Override
            public void onPageLoaded(List<WebMusicInfo> data, int currentPage, int totalPage) {
                // The loader's page numbers overwrite the local counters, so paging follows what
                // the loader reports.
                MySoundFragment.this.currentPage = currentPage;
                totalPages = totalPage;
                if (data != null)
                    sounds.addAll(data);
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onLoadFailed() {
                // A failure changes neither the counters nor sounds, but message 3 still runs, so
                // the spinners are reset or the next page is tried.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onLoadEmpty(List<WebMusicInfo> data) {
                handler.sendEmptyMessage(3);
            }
        });
    }


    private void initList(Context context) {
        listView = (ListView) findView(R.id.expandable_mymusic);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                soundAdapter.handleItemClick(view, position, false);
            }
        });
        soundAdapter = new MusicListAdapter(context);
        listView.setAdapter(soundAdapter);
        setupListeners();
        resetPaging();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rdveuisdk_mysound_layout, container, false);
        initList(getActivity());


        return rootView;
    }

    /**
     * Must run before the view is created, because resetPaging sends the first request with these
     * values; it resets paging to page 1 of 1.
     */
    public void setParams(String keyword, String categoryId, String typeId) {
        this.keyword = keyword;
        this.category = categoryId;
        currentPage = 1;
        type = typeId;
        totalPages = 1;
    }

    public void setLoadListener(SoundLoadedListener loadCallback) {
        loadedListener = loadCallback;
    }

    /**
     * Called once, when the first non-empty list is shown.
     */
    public interface SoundLoadedListener {
        void onLoaded();
    }

}
