/*
 * Shows the tracks of one MusicCategory as a list of online-music items. The category arrives
 * through setMusicList, and onCreateView builds the ListView and its MusicListAdapter. Each
 * onStart registers and refreshes the adapter and rebuilds the items from the category. The items
 * are built on the calling thread, while clearing the adapter and installing the finished list go
 * through handler messages 1 and 2. Pause, resume, stop and destroy are all passed on to the
 * adapter.
 */
package com.rd.veuisdk.fragment;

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

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.MusicListAdapter;
import com.rd.veuisdk.adapter.MusicListAdapter.MusicItem;
import com.rd.veuisdk.manager.MusicCacheManager;
import com.rd.veuisdk.manager.MusicManager;
import com.rd.veuisdk.model.MusicCategory;
import com.rd.veuisdk.model.OnlineMusicInfo;
import com.rd.veuisdk.model.WebMusicInfo;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;

public class MyMusicFragment extends BaseMediaFragment {
    private ListView listView;
    private MusicListAdapter musicAdapter;
    private ArrayList<MusicItem> items = new ArrayList<>();
    private MusicCategory musicList;
    private String selectedPath = "";

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tap handling is left entirely to the adapter.
            musicAdapter.handleItemClick(view, position, false);
        }
    };

    private int pageIndex = 0;
    private int itemCount = 0;

    /**
     * Wraps each WebMusicInfo of musicList in a MusicItem backed by an OnlineMusicInfo; all items
     * land on page 0 with indices counting up from 0, so three tracks get indices 0, 1 and 2. A
     * null category or a null track list gives an empty list, which still clears the adapter and
     * dismisses the progress dialog.
     */
    private void buildItems() {
        // The message is queued, not run inline, so the adapter is cleared after this method
        // returns; message 2 then installs the rebuilt items.
        handler.sendEmptyMessage(1);
        items.clear();
        pageIndex = 0;
        itemCount = 0;
        if (musicList != null) {
            ArrayList<WebMusicInfo> musics = musicList.getMusicList();
            if (musics != null) {
                for (int i = 0; i < musics.size(); i++) {
                    MusicItem musicItem = new MusicItem();
                    OnlineMusicInfo musicInfo = new OnlineMusicInfo();
                    musicInfo.setWebInfo(musics.get(i));
                    musicItem.info = musicInfo;
                    musicItem.type = 0;
                    musicItem.viewType = 1;
                    musicItem.page = pageIndex;
                    musicItem.index = itemCount++;
                    if (musicAdapter != null)
                        musicAdapter.addItem(musicItem);
                    items.add(musicItem);
                }
            }
        }
        handler.sendEmptyMessage(2);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    musicAdapter.clear();
                    break;
                case 2:
                    musicAdapter.setLoading(false);
                    // A remembered selection whose file is gone is dropped, so the adapter is not
                    // handed a missing path.
                    if (!TextUtils.isEmpty(selectedPath)) {
                        if (!new File(selectedPath).exists())
                            selectedPath = "";
                    }
                    musicAdapter.setItems(items, selectedPath);
                    musicAdapter.attachListView(listView);
                    // Closes the shared progress dialog once the list is in place.
                    DialogToastUtils.dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        musicAdapter.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (musicAdapter != null)
            musicAdapter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicAdapter != null)
            musicAdapter.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter already exists because onCreateView runs before onStart; rebuilding here
        // picks up any category set through setMusicList since the last start.
        musicAdapter.register();
        musicAdapter.refresh();
        buildItems();
    }

    @Override
    public void onStop() {
        musicAdapter.stop();
        super.onStop();
    }

    private void initList(Context context) {
        listView = (ListView) findView(R.id.expandable_mymusic);
        listView.setOnItemClickListener(itemClickListener);
        musicAdapter = new MusicListAdapter(context);
        listView.setAdapter(musicAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prepares the shared music and music-cache managers with the host activity before the
        // list is used.
        MusicManager.getInstance().init(getActivity());
        MusicCacheManager.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rdveuisdk_mymusic_layout, container, false);
        initList(getActivity());
        return rootView;
    }

    /**
     * Takes effect at the next onStart, when buildItems reads it.
     */
    public void setMusicList(MusicCategory mList) {
        musicList = mList;
    }

}
