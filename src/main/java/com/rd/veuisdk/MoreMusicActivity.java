/*
 * Builds a tabbed music picker: a row of buttons, each swapping its own fragment into the content
 * area. The sound and local tabs are added at once. The online categories, and the cloud ones when
 * enabled, are fetched on a background thread and then inserted in front of them on the UI thread,
 * after which the first tab is opened. A fragment reports a chosen track through onMusicChosen,
 * which returns it as an AudioMusicInfo and finishes.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rd.veuisdk.adapter.MusicListAdapter;
import com.rd.veuisdk.fragment.LocalMediaFragment;
import com.rd.veuisdk.fragment.MyMusicFragment;
import com.rd.veuisdk.fragment.MySoundFragment;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.model.AudioMusicInfo;
import com.rd.veuisdk.model.CloudAuthorizationInfo;
import com.rd.veuisdk.model.MusicCategory;
import com.rd.veuisdk.utils.AppDataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.device.TaskExecutor;

/**
 * 选择音乐：在线音乐的各分类、云音乐（可选）、音效、本地音乐/视频各为一页；选用后以AudioMusicInfo返回
 */
public class MoreMusicActivity extends AppCompatActivity implements MusicListAdapter.OnMusicChosenListener {
    /**
     * 返回的音乐（AudioMusicInfo）
     */
    public static final String EXTRA_MUSIC_INFO = "musicinfo.....";
    private static final String EXTRA_CLOUD_ENABLED = "cloud_enabled";
    private static final String EXTRA_CLOUD_ID = "cloud_id";
    private static final String EXTRA_CLOUD_NAME = "cloud_name";
    private static final String EXTRA_CLOUD_AUTH = "cloud_authorization";

    private LinearLayout tabs;

    /**
     * activity receives the result under requestCode; the cloud values ride in the intent extras
     * that onCreate reads.
     */
    public static void launch(Activity activity, boolean cloudEnabled, String cloudId, String cloudName,
                              CloudAuthorizationInfo authorizationInfo, int requestCode) {
        Intent intent = new Intent(activity, MoreMusicActivity.class);
        intent.putExtra(EXTRA_CLOUD_ENABLED, cloudEnabled);
        intent.putExtra(EXTRA_CLOUD_ID, cloudId);
        intent.putExtra(EXTRA_CLOUD_NAME, cloudName);
        intent.putExtra(EXTRA_CLOUD_AUTH, authorizationInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_music);
        tabs = findViewById(R.id.moreMusicTabs);
        // Needs SdkEntry.initialize to have run, or the service is null.
        final UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        final boolean cloudEnabled = getIntent().getBooleanExtra(EXTRA_CLOUD_ENABLED, false);
        final String cloudName = getIntent().getStringExtra(EXTRA_CLOUD_NAME);
        MySoundFragment soundFragment = new MySoundFragment();
        soundFragment.setParams("", "", "audio");
        addTab(getString(R.string.more_music_sound), soundFragment);
        addTab(getString(R.string.more_music_local), new LocalMediaFragment());
        // Both loads make network requests, so they run off the UI thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicCategory> categories = loadCategories(config.musicUrl);
                // With the cloud turned off the cloud list is empty and adds no tabs.
                final List<MusicCategory> cloud = cloudEnabled ? loadCategories(config.cloudMusicUrl) : new ArrayList<MusicCategory>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the loads ran; no tabs are added
                        // then.
                        if (isFinishing()) {
                            return;
                        }
                        // Category tabs go in at positions 0, 1, 2 and so on, so they keep load
                        // order and come before the sound and local tabs added earlier: two online
                        // categories and one cloud category give online 1, online 2, cloud, sound,
                        // local.
                        int index = 0;
                        for (MusicCategory category : categories) {
                            addCategoryTab(category.getName(), category, index++);
                        }
                        for (MusicCategory category : cloud) {
                            // A cloud tab is named "cloudName categoryName" when a cloud name was
                            // passed, else just the category name.
                            addCategoryTab(TextUtils.isEmpty(cloudName) ? category.getName() : cloudName + " " + category.getName(),
                                    category, index++);
                        }
                        // The first category is opened; if none loaded, no tab is opened and the
                        // content stays empty until a tab is tapped.
                        if (index > 0) {
                            tabs.getChildAt(0).performClick();
                        }
                    }
                });
            }
        });
    }

    /**
     * 在线音乐的分类列表 {"data":[{"name","musiclist":[...]}]}
     */
    private List<MusicCategory> loadCategories(String url) {
        // Every path returns a list, never null; an empty URL or an empty response gives an empty
        // list.
        List<MusicCategory> list = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return list;
        }
        String response = AppDataLoader.requestByType(url, "music");
        if (TextUtils.isEmpty(response)) {
            return list;
        }
        // A parse error stops at the bad entry, and the categories read before it stay in the
        // list.
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                list.add(new MusicCategory(data.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void addCategoryTab(String name, MusicCategory category, int index) {
        MyMusicFragment fragment = new MyMusicFragment();
        fragment.setMusicList(category);
        addTab(name, fragment, index);
    }

    /**
     * Appends after the tabs already there.
     */
    private void addTab(String name, Fragment page) {
        addTab(name, page, tabs.getChildCount());
    }

    private void addTab(String name, final Fragment page, int index) {
        Button tab = new Button(this);
        tab.setText(name);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab keeps one fragment instance and puts it back on every tap; commitNow
                // swaps it in at once.
                getSupportFragmentManager().beginTransaction().replace(R.id.moreMusicContent, page).commitNow();
            }
        });
        tabs.addView(tab, index);
    }

    @Override
    public void onMusicChosen(String path, String name, int duration) {
        // The fragment's path, name and duration go back in an AudioMusicInfo; the third argument
        // is always 0 here.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC_INFO, new AudioMusicInfo(path, name, 0, duration)));
        finish();
    }
}
