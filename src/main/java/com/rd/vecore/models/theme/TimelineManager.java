/*
 * Reads a theme's config.json from its unpacked folder into a ThemeInfo supplied by the caller,
 * then stores it in a map keyed by the folder path. Paths in the description are resolved against
 * that folder and made absolute, and seconds become milliseconds through ms. Parsing fills the
 * ThemeInfo's lists as it goes. If parsing fails part way, the info stays partly filled and is not
 * registered.
 */
package com.rd.vecore.models.theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 主题资源包：读取解压目录中的主题描述(config.json)到ThemeInfo，并按目录登记
 * <p>
 * config.json: name, width, height, thumbnail(相对目录), videos[{src, begintime, duration,
 * music, background, hidden, split}], music[{src, begintime, duration}], effects[{type, id,
 * src, alternate, begintime, duration}], animations[见ThemeAnimationTrack]；时间单位：秒
 */
public class TimelineManager {
    private static final String CONFIG = "config.json";
    private static final TimelineManager instance = new TimelineManager();
    /**
     * The key is the folder string exactly as passed, and registering the same folder again
     * replaces the earlier info.
     */
    private final Map<String, ThemeInfo> themes = new HashMap<>();

    public static TimelineManager getInstance() {
        return instance;
    }

    /**
     * 登记主题，同时设置标题项的名称
     */
    public void register(ThemeInfo info, TitleItem item, String dir) {
        register(info, dir);
        // The item is named whenever the info has a name afterwards, whatever the result of the
        // read.
        if (info.getName() != null) {
            item.setId(info.getName());
        }
    }

    /**
     * 读取dir中的主题描述到info并登记
     *
     * @return 是否读取成功
     */
    public boolean register(ThemeInfo info, String dir) {
        File config = new File(dir, CONFIG);
        // A missing config, or a folder path that is not a directory, both return false here.
        if (!config.isFile()) {
            return false;
        }
        try {
            parse(info, new File(dir), new JSONObject(read(config)));
        } catch (IOException | JSONException e) {
            return false;
        }
        themes.put(dir, info);
        return true;
    }

    private static void parse(ThemeInfo info, File dir, JSONObject json) throws JSONException {
        // A missing name falls back to the folder's own name, and missing sizes read as 0.
        info.setName(json.optString("name", dir.getName()));
        info.setWidth(json.optInt("width"));
        info.setHeight(json.optInt("height"));
        if (json.has("thumbnail")) {
            info.setThumbnail(new File(dir, json.getString("thumbnail")).getAbsolutePath());
        }
        JSONArray videos = json.optJSONArray("videos");
        // Each array is optional; the null check in the loop condition skips a missing one.
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            ThemeVideoInfo video = new ThemeVideoInfo();
            video.setPath(new File(dir, v.getString("src")).getAbsolutePath());
            video.setBeginTime(ms(v, "begintime"));
            video.setDuration(ms(v, "duration"));
            if (v.has("music")) {
                video.setMusic(new File(dir, v.getString("music")).getAbsolutePath());
            }
            video.setBackground(v.optBoolean("background"));
            video.setHidden(v.optBoolean("hidden"));
            video.setSplit(v.optInt("split"));
            info.getVideos().add(video);
        }
        JSONArray music = json.optJSONArray("music");
        for (int i = 0; music != null && i < music.length(); i++) {
            JSONObject m = music.getJSONObject(i);
            ThemeMusicInfo item = new ThemeMusicInfo();
            item.setPath(new File(dir, m.getString("src")).getAbsolutePath());
            item.setBeginTime(ms(m, "begintime"));
            // Music without a duration gets -1, which keeps it distinct from an explicit duration
            // of 0.
            item.setDuration(m.has("duration") ? ms(m, "duration") : -1);
            info.getMusic().add(item);
        }
        JSONArray effects = json.optJSONArray("effects");
        for (int i = 0; effects != null && i < effects.length(); i++) {
            JSONObject e = effects.getJSONObject(i);
            // Effect files are optional and stay null when absent.
            String src = e.has("src") ? new File(dir, e.getString("src")).getAbsolutePath() : null;
            String alternate = e.has("alternate") ? new File(dir, e.getString("alternate")).getAbsolutePath() : null;
            info.getEffects().add(new ThemeEffect(e.optString("type"), e.optInt("id"), src, alternate,
                    ms(e, "begintime"), ms(e, "duration")));
        }
        JSONArray animations = json.optJSONArray("animations");
        for (int i = 0; animations != null && i < animations.length(); i++) {
            ThemeAnimationTrack track = ThemeAnimationTrack.fromJson(animations.getJSONObject(i));
            // Tracks the parser rejects with null are dropped.
            if (track != null) {
                info.getAnimations().add(track);
            }
        }
    }

    private static int ms(JSONObject json, String key) {
        // Converts seconds to whole milliseconds by truncation. For example, 2.5 gives 2500,
        // 0.0019 gives 1, and a missing key gives 0.
        return (int) (json.optDouble(key, 0) * 1000);
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length, and reading stops early at the end of the
            // stream, so only the bytes actually read are decoded as UTF-8.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            // The stream is closed whether reading succeeds or throws.
            in.close();
        }
    }
}
