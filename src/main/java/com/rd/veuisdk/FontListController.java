/*
 * Fills a font grid and reports which font is picked. The constructor binds a FontAdapter and
 * starts loadFonts. For network status 0 it shows a check-network toast and reads the list
 * FontManager has stored; otherwise a TaskExecutor thread loads fonts and saves them. Both paths
 * post message 4 to the handler, which puts a default-font entry at index 0, hands the list to the
 * adapter and binds the grid after 300 ms. A tap on index 0 or on a downloaded font goes to
 * FontSelectListener; a tap on any other font starts a download in that cell.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.veuisdk.adapter.FontAdapter;
import com.rd.veuisdk.database.FontManager;
import com.rd.veuisdk.loader.FontLoadCallbacks;
import com.rd.veuisdk.loader.FontLoader;
import com.rd.veuisdk.model.TtfInfo;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.ViewUtils;

import app.device.DensityUtils;
import app.device.TaskExecutor;

import java.util.ArrayList;

public class FontListController {
    private GridView gridView;
    private FontSelectListener listener;
    private Context context;
    /**
     * Directory given to the constructor; a non-empty value sets hasFontFilter, which makes the
     * background load read fonts from this directory instead of using the context loader.
     */
    private String fontDir = null;
    private boolean hasFontFilter = false;
    /**
     * When true, the grid is reshaped into a two-row strip once the list arrives; set from the
     * constructor's showLoading flag.
     */
    private boolean shouldAdjustColumns;
    /**
     * Written on the offline path or the worker thread and read by the handler on message 4, which
     * also inserts the default entry into it.
     */
    private ArrayList<TtfInfo> fontList;
    public FontAdapter adapter;

    public FontListController(GridView gridView, FontSelectListener listener, boolean showLoading, String path) {
        this.context = gridView.getContext();
        this.listener = listener;
        this.gridView = gridView;
        this.fontDir = path;
        this.hasFontFilter = !TextUtils.isEmpty(path);
        shouldAdjustColumns = showLoading;
        adapter = new FontAdapter(context, hasFontFilter);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        loadFonts();
    }

    public void release() {
        clearAdapter();
        listener = null;
    }

    public void clearAdapter() {
        adapter.clear();
    }

    public void loadFonts() {
        int count = adapter.getCount();
        // Loads only when the adapter is empty or holds a single entry (the default font added on
        // message 4), so repeat calls after a full load do nothing.
        if (count == 0 || count == 1) {
            int status = DensityUtils.getNetworkType(gridView.getContext().getApplicationContext());
            FontManager.getInstance().init(context);
            if (status == 0) {
                DialogToastUtils.showToastById(gridView.getContext(), 0,
                        R.string.please_check_network, 0);
                fontList = FontManager.getInstance().loadFontList(hasFontFilter);
                handler.sendEmptyMessage(4);
            } else {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // With a directory, fonts come from it directly; otherwise the loader
                        // takes a callback that posts message 5 so the adapter redraws when
                        // onLoaded fires.
                        if (hasFontFilter)
                            fontList = FontLoader.load(fontDir);
                        else
                            fontList = FontLoader
                                    .load(gridView.getContext(), new FontLoadCallbacks.Callback() {
                                        @Override
                                        public void onLoaded() {
                                            handler.obtainMessage(5)
                                                    .sendToTarget();
                                        }
                                    });
                        // A non-null result replaces the stored list; a null one falls back to
                        // what FontManager stored earlier.
                        if (fontList != null) {
                            FontManager.getInstance().saveFontList(fontList);
                        } else {
                            fontList = FontManager.getInstance()
                                    .loadFontList(hasFontFilter);
                        }
                        handler.sendEmptyMessage(4);
                    }
                });
            }

        }
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.refresh();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int pos, long id) {
            TtfInfo info = adapter.getItem(pos);
            // Index 0 is the inserted default font, whose localPath is a string resource rather
            // than a file, so it is selectable without the local-exists check.
            if (info.isLocalExists() || pos == 0) {
                listener.onFontSelected(info.localPath, pos);
                adapter.setSelectedPosition(pos);
            } else {
                ImageView ivState = (ImageView) ViewUtils.findViewById(view, R.id.ttf_state);
                CircleProgressBarView pbar = (CircleProgressBarView) ViewUtils.findViewById(view, R.id.ttf_pbar);
                // The download needs the cell's state icon and progress bar; if the tapped view
                // lacks either, only an error toast is shown.
                if (ivState == null || pbar == null) {
                    DialogToastUtils.showToastById(adapterView.getContext(), 0,
                            R.string.download_error, 0);
                } else adapter.startDownload(pos, ivState, pbar);
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;
                case 4:
                    if (fontList != null) {
                        // Put the default font at the head of the list
                        TtfInfo info = new TtfInfo();
                        info.localPath = context.getString(R.string.default_ttf);
                        info.code = "defaultttf";
                        fontList.add(info);
                        // Shifts every element one slot right after appending the default entry,
                        // then overwrites slot 0: for [A, B] the list goes [A, B, D], [A, B, B],
                        // [A, A, B], then [D, A, B].
                        for (int i = fontList.size() - 2; i >= 0; i--) {
                            fontList.set(i + 1, fontList.get(i));
                        }
                        fontList.set(0, info);
                        adapter.setFonts(fontList);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.bindGridView(gridView);
                            }
                        }, 300);

                        if (shouldAdjustColumns)
                            adjustGridColumns();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After one second, lays the items out in two rows: the count is rounded up to even, half of
     * it becomes the column count, and each column is half a screen wide. For 5 fonts on a 1080 px
     * screen that is 6 slots, 3 columns of 540 px and a 1620 px grid.
     */
    private void adjustGridColumns() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = DensityUtils
                        .getDisplayMetrics();
                int columnCount = adapter.getCount();
                if (columnCount % 2 != 0) {
                    columnCount++;
                }

                int itemWidth = displayMetrics.widthPixels / 2;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (itemWidth * (columnCount / 2), ViewGroup.LayoutParams.MATCH_PARENT);
                gridView.setLayoutParams(layoutParams);
                gridView.setColumnWidth(itemWidth);
                gridView.setStretchMode(GridView.NO_STRETCH);
                gridView.setNumColumns(columnCount / 2);
            }
        }, 1000);
    }

    /**
     * Marks an item selected without a tap and without notifying the listener.
     */
    void setSelectedItem(int idx) {
        adapter.setSelectedPosition(idx);
    }

    public interface FontSelectListener {
        void onFontSelected(String path, int pos);
    }

}
