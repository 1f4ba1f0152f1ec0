/*
 * Loads sticker names and file urls off the main thread into a grid. A click downloads the file,
 * or reuses a cached copy, and adds a centered CaptionLiteObject that spans the whole video to
 * EditorConfig's sticker list. It also shows an ImageView of the sticker in the container above
 * the preview. Stickers added in this session are tracked, so done keeps them and back removes
 * them, and both clear the container's views.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.utils.AppDataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.device.TaskExecutor;
import app.download.DownloadListener;
import app.download.FileDownloader;

/**
 * 贴纸面板：贴纸列表来自资源地址(type "sticker")；点一个贴纸，下载后放在画面中间，整段视频都显示。
 * 完成时保留，返回时去掉本次加入的贴纸
 */
public class StickerFragment extends BaseFragment {
    private static final String ARG_URL = "url";
    /**
     * 贴纸占画面宽度的比例
     */
    private static final float STICKER_WIDTH = 0.3f;

    private EditPlayer player;
    private FrameLayout container;
    /**
     * Stickers added since the panel opened, removed from EditorConfig on back.
     */
    private final List<StickerInfo> added = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * names and files are parallel lists, and a grid position indexes both.
     */
    private final List<String> files = new ArrayList<>();

    public static StickerFragment newInstance(String url) {
        StickerFragment fragment = new StickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 预览上方显示贴纸的容器
     */
    public void setContainer(FrameLayout container) {
        // Must be set before a sticker is added or done or back is pressed, because those use it
        // directly.
        this.container = container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        player = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo_sticker, parent, false);
        final GridView grid = findViewById(R.id.gvZishuoSticker);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                download(files.get(position));
            }
        });
        findViewById(R.id.btnZishuoStickerDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done keeps the stickers in EditorConfig and only drops the tracking and the
                // preview images.
                added.clear();
                container.removeAllViews();
                player.onSure();
            }
        });
        final String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String[]> items = loadList(url);
                // The lists are filled and the adapter is notified on the UI thread through the
                // grid's post.
                grid.post(new Runnable() {
                    @Override
                    public void run() {
                        for (String[] item : items) {
                            names.add(item[0]);
                            files.add(item[1]);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * {"data":[{"name","file"}]}
     */
    private static List<String[]> loadList(String url) {
        // An empty url, an empty response or a parse error gives an empty or partial list, never
        // null.
        List<String[]> list = new ArrayList<>();
        String response = TextUtils.isEmpty(url) ? null : AppDataLoader.requestByType(url, "sticker");
        if (TextUtils.isEmpty(response)) {
            return list;
        }
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // A missing name or file throws and ends the loop with the items read so far.
                list.add(new String[]{item.getString("name"), item.getString("file")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void download(String url) {
        // The name is the url's hash in hex plus the url's extension, so ".../a.png" becomes
        // "sticker_<hex>.png" and repeat clicks find the cached file.
        final File file = new File(PathUtils.getCacheDir(), "sticker_" + Integer.toHexString(url.hashCode())
                + url.substring(url.lastIndexOf('.')));
        if (file.exists()) {
            addSticker(file.getPath());
            return;
        }
        // The url's hash also serves as the download task id.
        new FileDownloader(getContext(), url.hashCode(), url, file.getPath()).start(new DownloadListener() {
            @Override
            public void onProgress(long taskId, int progress) {
            }

            @Override
            public void onSuccess(long taskId, String filePath) {
                addSticker(file.getPath());
            }

            @Override
            public void onFailed(long taskId) {
                // A failed download adds nothing.
                showToastRes(R.string.download_failed);
            }
        });
    }

    private void addSticker(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is read here; the pixels are decoded later for the preview view.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable image, or a fragment no longer attached, adds nothing.
        if (options.outWidth <= 0 || options.outHeight <= 0 || !isAdded()) {
            return;
        }
        View preview = player.getVideoView();
        // The preview's aspect ratio, falling back to 9:16 before the view has been laid out.
        float frameAspect = preview.getWidth() > 0 && preview.getHeight() > 0
                ? preview.getWidth() / (float) preview.getHeight() : 9 / 16f;
        // Height as a fraction of frame height keeps the image's shape at 0.3 of frame width. A
        // 200×100 image on a 9:16 frame gives 0.3 × 0.5625 × 0.5 ≈ 0.084.
        float height = STICKER_WIDTH * frameAspect * options.outHeight / options.outWidth;
        CaptionLiteObject caption = new CaptionLiteObject(path, options.outWidth, options.outHeight);
        caption.setShowRect(new RectF(0.5f - STICKER_WIDTH / 2, 0.5f - height / 2, 0.5f + STICKER_WIDTH / 2, 0.5f + height / 2));
        // The sticker spans from 0 to the player duration divided by 1000.
        caption.setTimeline(0, player.getDuration() / 1000f);
        StickerInfo sticker = new StickerInfo(caption);
        // The sticker goes into the shared list and into added, so back can remove just this
        // session's stickers.
        EditorConfig.getInstance().getStickers().add(sticker);
        added.add(sticker);
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(BitmapFactory.decodeFile(path));
        // The preview image is 0.3 of the container's width and centered, matching the show rect.
        container.addView(view, new FrameLayout.LayoutParams((int) (container.getWidth() * STICKER_WIDTH),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public int onBackPressed() {
        // Only stickers from this session are removed; earlier ones stay.
        EditorConfig.getInstance().getStickers().removeAll(added);
        added.clear();
        container.removeAllViews();
        player.onBack();
        return super.onBackPressed();
    }
}
