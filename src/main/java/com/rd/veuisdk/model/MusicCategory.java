/*
 * Builds a named online music category from a JSON object, turning each entry of its "musiclist"
 * array into a WebMusicInfo. Each entry gets a local path derived from its URL, and its
 * local-existence flag is checked at once. The string constructor makes a category with a null
 * list.
 */
package com.rd.veuisdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rd.veuisdk.utils.FileNameUtils;

import app.net.util.SignUtils;

/**
 * 音乐种类，在线音乐中获取
 *
 */
public class MusicCategory implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public ArrayList<WebMusicInfo> getMusicList() {
        return musicList;
    }

    private ArrayList<WebMusicInfo> musicList;

    public MusicCategory(JSONObject object) throws JSONException {
        // getString and getJSONArray throw JSONException when "name" or "musiclist" is missing,
        // which aborts construction.
        name = object.getString("name");
        JSONArray jaMusiclist = object.getJSONArray("musiclist");
        if (jaMusiclist != null) {
            int len = jaMusiclist.length();
            // An empty array leaves musicList null rather than empty, so getMusicList callers must
            // handle null.
            if (len > 0) {
                musicList = new ArrayList<WebMusicInfo>();
                for (int j = 0; j < len; j++) {
                    JSONObject jobjMusic = jaMusiclist.getJSONObject(j);

                    WebMusicInfo musicInfo = new WebMusicInfo();
                    musicInfo.setMusicUrl(jobjMusic.optString("url"));// URL
                    musicInfo.setMusicName(jobjMusic.optString("name"));// 音乐名称
                    // "times" is in seconds and is scaled to milliseconds, so 215 becomes 215000;
                    // a missing value gives 0.
                    musicInfo.setDuration(jobjMusic.optInt("times") * 1000);// 本音乐
                    // 时长
                    musicInfo.setLocalPath(new StringBuffer(100).append(FileNameUtils.getMusicPath())
                            .append("/")
                            .append(SignUtils.sign(musicInfo
                                    .getMusicUrl())).append(".mp3").toString());
                    // Must run after setLocalPath, which places the file under the music folder,
                    // named from the signed URL with an .mp3 suffix; run earlier, it would test a
                    // null path.
                    musicInfo.checkLocalExists();
                    musicList.add(musicInfo);
                }
            }
        }
    }

    public MusicCategory(String name) {
        this.name = name;
    }

}
