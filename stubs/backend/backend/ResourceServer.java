/*
 * Stand-in for the editor's resource server (not the real one): a small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that lists and serves the resources shipped in
 * backend/resources. The editor reaches it through UIConfiguration's addresses
 * (SdkEntry.getSdkService().getUIConfig().musicUrl ...), which the start points at url().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import natives.xpk.MediaFiles;

/**
 * Answers the list requests of AppDataLoader (params type, appkey, os, ver, optional category):
 * type "music" gives the categories {"data":[{"name","musiclist":[{"url","name","times"}]}]}
 * (folders of resources/music; times in seconds, read from each file's header), any other type
 * {"data":[{"name","file","cover","updatetime"}]} of the files in resources/type, its folders as
 * the types {"id","name"} (id counting from 1), a folder's files for category=its name; a request with
 * page_num (and optional keyword) gets one page of such a list. Files are served under /files/.
 */
public final class ResourceServer {

    /** Items in one page of a paged list. */
    static final int PAGE_SIZE = 10;

    private final File root;
    private HttpServer server;

    private ResourceServer() throws URISyntaxException {
        root = new File(ResourceServer.class.getResource("resources").toURI());
    }

    public static ResourceServer start() {
        try {
            ResourceServer r = new ResourceServer();
            r.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            r.server.createContext("/appData", r::list);
            r.server.createContext("/files/", r::file);
            r.server.start();
            return r;
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list address: the value of every UIConfiguration resource address. */
    public String url() {
        return root() + "/appData";
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        BackendServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
        BackendServer.parseForm(new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String type = params.get("type");
        JSONArray data = new JSONArray();
        try {
            if (type == null || type.contains("..") || type.contains("/")) {
                BackendServer.send(exchange, 400, "text/plain", "no type".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String category = params.get("category");
            if (params.containsKey("page_num")) {
                page(exchange, type, category, params.get("keyword"), params.get("page_num"));
                return;
            }
            File dir = new File(root, type);
            if (category != null && !category.contains("..") && !"music".equals(type) && new File(dir, category).isDirectory()) {
                dir = new File(dir, category);
                category = null;
            }
            int typeId = 0;
            for (File f : files(dir)) {
                if (category != null && !category.isEmpty() && !category.equals(f.getName())) {
                    continue;
                }
                if (f.isDirectory() && !"music".equals(type)) {
                    data.put(new JSONObject().put("id", String.valueOf(++typeId)).put("name", f.getName()));
                    continue;
                }
                if ("template".equals(type)) {
                    if (f.getName().endsWith(".zip")) {
                        data.put(template(f));
                    }
                    continue;
                }
                data.put("music".equals(type) ? musicCategory(f) : item(type, f));
            }
            byte[] body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A paged list (the sound effects): the files of resources/type (or of its category folder)
     * whose name holds the keyword, PAGE_SIZE a page, with "times" in seconds and the page numbers
     * "current_page" and "last_page".
     */
    private void page(HttpExchange exchange, String type, String category, String keyword, String pageNum)
            throws JSONException, IOException {
        File dir = new File(root, type);
        if (category != null && !category.isEmpty() && !category.contains("..")) {
            dir = new File(dir, category);
        }
        List<File> found = new ArrayList<>();
        for (File f : files(dir)) {
            if (f.isFile() && (keyword == null || baseName(f).toLowerCase().contains(keyword.toLowerCase()))) {
                found.add(f);
            }
        }
        int lastPage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNum));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            MediaFiles.Info info = MediaFiles.readMp4(found.get(i));
            data.put(item(type, found.get(i)).put("times", info == null ? 0 : info.durationMs / 1000));
        }
        byte[] body = new JSONObject().put("data", data).put("current_page", page).put("last_page", lastPage)
                .toString().getBytes(StandardCharsets.UTF_8);
        BackendServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private JSONObject musicCategory(File folder) throws JSONException, IOException {
        JSONArray music = new JSONArray();
        for (File f : files(folder)) {
            MediaFiles.Info info = MediaFiles.readMp4(f);
            music.put(new JSONObject().put("url", fileUrl(f)).put("name", baseName(f))
                    .put("times", info == null ? 0 : info.durationMs / 1000));
        }
        return new JSONObject().put("name", folder.getName()).put("musiclist", music);
    }

    private JSONObject item(String type, File f) throws JSONException {
        String url = fileUrl(f);
        return new JSONObject().put("name", baseName(f)).put("file", url)
                .put("cover", BackendServer.contentType(f.getName()).startsWith("image/") ? url : "")
                .put("updatetime", f.lastModified() / 1000);
    }

    /**
     * An AE template package: its preview video (the .mp4 of the same name), the size of its AE
     * project, its replaceable pictures (image layers not named background) and text layers.
     */
    private JSONObject template(File zip) throws JSONException, IOException {
        JSONObject item = item("template", zip);
        File video = new File(zip.getParentFile(), baseName(zip) + ".mp4");
        item.put("video", video.isFile() ? fileUrl(video) : "");
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                if (entry.getName().endsWith(".json")) {
                    JSONObject project = new JSONObject(new String(BackendServer.readAll(file.getInputStream(entry)), StandardCharsets.UTF_8));
                    JSONArray layers = project.optJSONArray("layers");
                    int pictures = 0, texts = 0;
                    for (int i = 0; layers != null && i < layers.length(); i++) {
                        JSONObject layer = layers.getJSONObject(i);
                        if (layer.optInt("ty") == 2 && !layer.optString("nm").toLowerCase().contains("background")) {
                            pictures++;
                        } else if (layer.optInt("ty") == 5) {
                            texts++;
                        }
                    }
                    item.put("width", project.optInt("w")).put("height", project.optInt("h")).put("picture", pictures)
                            .put("text", texts);
                }
            }
        }
        return item;
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File f = new File(root, path);
        if (path.contains("..") || !f.isFile()) {
            BackendServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            BackendServer.send(exchange, 200, BackendServer.contentType(f.getName()), Files.readAllBytes(f.toPath()));
        }
    }

    private String fileUrl(File f) {
        return root() + "/files/" + root.toURI().relativize(f.toURI()).getPath();
    }

    private static String baseName(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static File[] files(File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            return new File[0];
        }
        Arrays.sort(list);
        return list;
    }
}
