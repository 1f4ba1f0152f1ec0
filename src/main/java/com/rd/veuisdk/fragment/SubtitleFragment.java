/*
 * Collects a caption's text, font, position and entry animation, and on confirm adds one caption
 * that spans the whole video to the shared caption list. The font grid, the font-download
 * broadcast, the alignment controller and the animation panel each record their choice in a field
 * or panel state. addSubtitle reads all of them together only when the user confirms. The host
 * activity must be an EditPlayer, which supplies the video, the player view, the duration and
 * back/confirm navigation. The receiver registered in onCreateView is unregistered in
 * onDestroyView, so the two calls must stay paired.
 */
package com.rd.veuisdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.rd.vecore.exception.MusicException;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.FontListController;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.adapter.FontAdapter;
import com.rd.veuisdk.fragment.y0.AnimationPanel;
import com.rd.veuisdk.fragment.y0.SubtitleAlignController;
import com.rd.veuisdk.manager.UIConfiguration;

/**
 * 字幕：输入文字，选字体(在线字体先下载)、位置与动画，确定后字幕加到整个视频上
 */
public class SubtitleFragment extends BaseFragment {
    /**
     * Set by the cast in onAttach, so attaching to an activity that is not an EditPlayer throws
     * there.
     */
    private EditPlayer editPlayer;
    private EditText textView;
    private FontListController fontController;
    /**
     * Bound to the root view in onCreateView; at confirm it turns alignId and the caption's bounds
     * into a center point.
     */
    private SubtitleAlignController alignController = new SubtitleAlignController();
    private AnimationPanel animationPanel;
    /**
     * null为默认字体
     */
    private String fontPath;
    /**
     * Position id last reported by alignController; it stays 0 until the user picks one and is
     * passed unchanged to getAnchorPoint.
     */
    private int alignId = 0;
    /**
     * Receives FontAdapter.ACTION_TTF broadcasts; an empty or missing "ttf_item" extra leaves the
     * current font as it is.
     */
    private BroadcastReceiver ttfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刚下载完的字体即为所选
            String path = intent.getStringExtra("ttf_item");
            if (!TextUtils.isEmpty(path)) {
                fontPath = path;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editPlayer = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subtitle, container, false);
        textView = findView(R.id.etSubtitle);
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        fontController = new FontListController((GridView) findView(R.id.gridFont), new FontListController.FontSelectListener() {
            @Override
            public void onFontSelected(String path, int pos) {
                // Grid position 0 stands for the default font, so fontPath becomes null instead of
                // that item's path.
                fontPath = pos == 0 ? null : path;
            }
        }, false, config != null ? config.fontUrl : null);
        alignController.bind(rootView, new SubtitleAlignController.Listener() {
            @Override
            public void onPositionSelected(int id) {
                alignId = id;
            }
        });
        animationPanel = new AnimationPanel(rootView);
        // Starts with the no-animation item selected, so createAnimation has a defined choice even
        // if the panel is never touched.
        animationPanel.selectById(R.id.anim_none);
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPlayer.onBack();
            }
        });
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSure runs only when the caption was added; on empty text or a failed bind the
                // screen stays open.
                if (addSubtitle()) {
                    editPlayer.onSure();
                }
            }
        });
        IntentFilter filter = new IntentFilter(FontAdapter.ACTION_TTF);
        // The three-argument overload with RECEIVER_NOT_EXPORTED is used from Android O on; older
        // versions use the plain two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(ttfReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(ttfReceiver, filter);
        }
        return rootView;
    }

    /**
     * 字幕图片按所选字体生成后，放到所选位置，从头显示到尾
     *
     * @return 没有文字或绑定失败时为false
     */
    private boolean addSubtitle() {
        // Trimmed first, so input made only of spaces counts as empty and shows the hint.
        String text = textView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.subtitle_hint);
            return false;
        }
        editPlayer.pause();
        CaptionObject caption = new CaptionObject();
        try {
            caption.bind(editPlayer.getVirtualVideo(), editPlayer.getVideoView());
            caption.setText(text);
            caption.setFontName(fontPath);
            // getDuration is divided by 1000f, so the caption gets a range in seconds from the
            // start to the end, e.g. 12500 gives 0 to 12.5.
            caption.setTimeRange(0, editPlayer.getDuration() / 1000f);
            // 先生成一次，得到文字所占的区域
            caption.apply(false);
            // A new RectF copy of the caption's bounds, shared by the anchor and animation steps
            // below.
            RectF bounds = new RectF(caption.getViewBounds());
            caption.setCenterPoint(alignController.getAnchorPoint(bounds, alignId));
            caption.setStartAnimation(animationPanel.createAnimation(bounds));
            // Second apply, now with the final center point and start animation.
            caption.apply(true);
        } catch (MusicException e) {
            // On failure the caption is not added to the list and the exception's message is
            // shown.
            showToast(e.getMessage());
            return false;
        }
        // Reached only after both apply calls succeeded.
        EditorConfig.getInstance().getCaptions().add(caption);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, then releases the font grid controller.
        getContext().unregisterReceiver(ttfReceiver);
        fontController.release();
        super.onDestroyView();
    }
}
