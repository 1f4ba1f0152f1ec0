/*
 * Shows the current music name and lets the user pick music, clear it or toggle the original
 * sound. The choice lives in the shared EditorConfig. Picking starts MoreMusicActivity, and the
 * result arrives in onActivityResult, which stores the music and always reloads and restarts the
 * host player. The host activity serves as the EditPlayer, and panel events go to the Listener
 * given in setup.
 */
package com.rd.veuisdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.MoreMusicActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.AudioMusicInfo;
import com.rd.veuisdk.model.CloudAuthorizationInfo;

import java.io.File;

/**
 * 配乐面板：选音乐(音乐页面以请求码1000返回)、不用配乐、原声开关
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to MoreMusicActivity and checked in onActivityResult.
     */
    public static final int REQUEST_MUSIC = 1000;

    /**
     * 面板的事件
     */
    public interface Listener {
        /**
         * @param b 是否保留原声
         */
        void onVoiceChanged(boolean b);

        void onPanelClosed(View panel);
    }

    private EditPlayer player;
    private Listener listener;
    private String cloudUrl;
    private CloudAuthorizationInfo cloudAuthorizationInfo;
    private TextView musicName;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    /**
     * 面板的参数：云音乐地址非空时音乐页面带上云音乐
     */
    public void setup(boolean isLrc, float trailerDuration, String musicUrl, int voiceLayoutType,
                      Listener listener, String soundTypeUrl, String cloudUrl, boolean isCloudLrc,
                      boolean enableLocalMusic, boolean hideDubbing, CloudAuthorizationInfo info) {
        this.listener = listener;
        this.cloudUrl = cloudUrl;
        this.cloudAuthorizationInfo = info;
    }

    /**
     * 重新打开面板：显示当前的配乐
     */
    public void reset() {
        // Before the view is created there is no name view, so nothing is shown yet.
        if (musicName != null) {
            showMusic();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditPlayer, or this cast fails.
        player = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo_music, container, false);
        musicName = findViewById(R.id.tvZishuoMusicName);
        findViewById(R.id.btnZishuoAddMusic).setOnClickListener(this);
        findViewById(R.id.btnZishuoNoMusic).setOnClickListener(this);
        findViewById(R.id.btnZishuoMusicDone).setOnClickListener(this);
        ((Switch) findViewById(R.id.swZishuoVoice)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a listener the switch changes nothing.
                if (listener != null) {
                    listener.onVoiceChanged(isChecked);
                }
            }
        });
        showMusic();
        return rootView;
    }

    private void showMusic() {
        Music music = EditorConfig.getInstance().getMusic();
        // With no music the zishuo_no_music text is shown; otherwise the file name of the music
        // path.
        musicName.setText(music == null ? getString(R.string.zishuo_no_music) : new File(music.getPath()).getName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnZishuoAddMusic) {
            // The cloud flag is true only when a cloud url was given in setup.
            MoreMusicActivity.launch(getActivity(), !TextUtils.isEmpty(cloudUrl), null, null,
                    cloudAuthorizationInfo, REQUEST_MUSIC);
        } else if (id == R.id.btnZishuoNoMusic) {
            // Clearing the music in EditorConfig needs a reload so the preview drops it; then
            // playback restarts.
            EditorConfig.getInstance().setMusic(null);
            showMusic();
            player.reload(false);
            player.start();
        } else if (id == R.id.btnZishuoMusicDone) {
            // The listener hears of the close before the player confirms.
            if (listener != null) {
                listener.onPanelClosed(rootView);
            }
            player.onSure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or missing data leaves the music as it was.
        if (requestCode == REQUEST_MUSIC && resultCode == Activity.RESULT_OK && data != null) {
            AudioMusicInfo info = data.getParcelableExtra(MoreMusicActivity.EXTRA_MUSIC_INFO);
            if (info != null) {
                // The picked path becomes the music in EditorConfig.
                EditorConfig.getInstance().setMusic(VirtualVideo.createMusic(info.getPath()));
                showMusic();
            }
        }
        // the host cleared the preview before handing the result on
        player.reload(false);
        player.start();
    }
}
