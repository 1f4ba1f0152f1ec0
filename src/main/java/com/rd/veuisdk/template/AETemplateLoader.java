/*
 * Unzips a downloaded AE template and reads its project json to fill an AETemplateInfo with the
 * frame size and the number of pictures and texts it needs, and separately parses the server's
 * template list into AETemplateInfo entries.
 */
package com.rd.veuisdk.template;

import com.rd.veuisdk.ae.model.AETemplateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.device.FileUtils;

/**
 * 读取下载的AE模板包(zip)：解压到同名目录，包中的AE工程(json)给出画面大小，
 * 其图片图层(名称不含background)为需要替换的图片，文字图层为需要的文字
 */
public class AETemplateLoader {

    /**
     * Layer ty values counted as picture and as text layers.
     */
    private static final int LAYER_IMAGE = 2, LAYER_TEXT = 5;

    /**
     * @param path 模板包路径
     * @throws IOException   解压失败或包中没有AE工程
     * @throws JSONException AE工程不是有效的json
     */
    public static AETemplateInfo load(String path) throws JSONException, IOException {
        // The package path must contain a dot; a path such as a/b/t.zip unzips into a/b/t.
        String dir = path.substring(0, path.lastIndexOf('.'));
        FileUtils.unzip(new File(path), new File(dir));
        // The first json file found is taken as the project.
        File config = findConfig(new File(dir));
        if (config == null) {
            throw new IOException("No AE project in " + path);
        }
        JSONObject project = new JSONObject(FileUtils.readText(config));
        int pictures = 0, texts = 0;
        // A project without layers counts no pictures and no texts.
        JSONArray layers = project.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            int type = layer.optInt("ty");
            // For layers named Background (any case) and pic1 of ty 2 and one layer of ty 5, the
            // counts are 1 picture and 1 text.
            if (type == LAYER_IMAGE && !layer.optString("nm").toLowerCase().contains("background")) {
                pictures++;
            } else if (type == LAYER_TEXT) {
                texts++;
            }
        }
        AETemplateInfo info = new AETemplateInfo();
        // getInt throws JSONException when w or h is missing.
        info.setAspectRatio(0, project.getInt("w"), project.getInt("h"));
        info.setMediaCounts(pictures, texts, 0);
        info.setDataPath(path);
        info.setConfigPath(config.getAbsolutePath());
        return info;
    }

    /**
     * 模板列表 {"data":[{"name","file","cover","updatetime","video","width","height","picture","text"}]}
     */
    public static List<AETemplateInfo> parseList(String json) throws JSONException {
        List<AETemplateInfo> list = new ArrayList<>();
        // A missing data array throws, while a missing field in an entry falls back to an empty
        // string or 0.
        JSONArray data = new JSONObject(json).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            AETemplateInfo info = new AETemplateInfo();
            info.setName(item.optString("name"));
            info.setIcon(item.optString("cover"));
            info.setUrl(item.optString("file"));
            info.setVideoUrl(item.optString("video"));
            info.setUpdateTime(item.optLong("updatetime"));
            info.setAspectRatio(0, item.optInt("width"), item.optInt("height"));
            info.setMediaCounts(item.optInt("picture"), item.optInt("text"), 0);
            list.add(info);
        }
        return list;
    }

    private static File findConfig(File dir) {
        // Null when dir is not a readable directory.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // json files in this directory win over anything in its subdirectories.
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".json")) {
                return file;
            }
        }
        // Subdirectories are then searched depth first, in listing order.
        for (File file : files) {
            File config = file.isDirectory() ? findConfig(file) : null;
            if (config != null) {
                return config;
            }
        }
        return null;
    }
}
