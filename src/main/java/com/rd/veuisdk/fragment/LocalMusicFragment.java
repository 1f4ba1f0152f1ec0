/*
 * Queries the media store for audio, keeps the rows whose file still exists, and shows their
 * titles in a plain list built in code. Items and durations sit in parallel lists at the same
 * index as the list rows. A click therefore hands the path, title and duration of that row to the
 * host activity.
 */
package com.rd.veuisdk.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rd.veuisdk.adapter.MusicListAdapter;
import com.rd.veuisdk.model.AudioItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地音乐：媒体库中的音频，点击即选用（交给实现MusicListAdapter.OnMusicChosenListener的界面）
 */
public class LocalMusicFragment extends BaseMediaFragment {
    private final ArrayList<AudioItem> items = new ArrayList<>();
    /**
     * Duration for each item at the same index as items; 0 when the store has none.
     */
    private final ArrayList<Long> durations = new ArrayList<>();

    /**
     * 查询的媒体库表
     */
    protected Uri getContentUri() {
        // Subclasses change this to list another media table with the same columns.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        rootView = listView;
        // Loading runs on the calling thread and must finish before the titles are built.
        loadItems();
        ArrayList<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            titles.add(item.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A host that does not implement the listener gets no callback.
                if (getActivity() instanceof MusicListAdapter.OnMusicChosenListener) {
                    AudioItem item = items.get(position);
                    ((MusicListAdapter.OnMusicChosenListener) getActivity()).onMusicChosen(item.getPath(), item.getTitle(),
                            durations.get(position).intValue());
                }
            }
        });
        return rootView;
    }

    private void loadItems() {
        items.clear();
        durations.clear();
        // The reads below use column indexes 0, 1 and 2 in this order.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DURATION};
        Cursor cursor = getContext().getContentResolver().query(getContentUri(), projection, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or a deleted file are skipped, so items and durations stay
                // aligned with the shown titles.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                AudioItem item = new AudioItem();
                item.setPath(path);
                // A missing title falls back to the file name.
                item.setTitle(cursor.isNull(1) ? new File(path).getName() : cursor.getString(1));
                items.add(item);
                durations.add(cursor.isNull(2) ? 0 : cursor.getLong(2));
            }
        } finally {
            cursor.close();
        }
    }
}
