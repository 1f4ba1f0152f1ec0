/*
 * Lets the user lay filter effects over ranges of a video by pressing and holding effect items,
 * and choose one time effect (none, slow or repeat) whose range is edited on a thumbnail strip.
 * Filter ranges live in effectSegments, in seconds, and are drawn by the thumbnail view.
 * syncEffectInfos rebuilds effectInfos from the time-effect state plus those segments, and the
 * result is handed to the host activity after each change. onAttach must run first because player
 * and host are cast from the activity. After that, onCreateView builds views and state,
 * onViewCreated prepares thumbnails and the type menu, and onActivityCreated starts the catalog
 * load, whose success binds effect data and rebuilds the menu.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DensityUtils;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.BaseView;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.EffectAdapter;
import com.rd.veuisdk.model.ApiInfo;
import com.rd.veuisdk.model.EffectItem;
import com.rd.veuisdk.model.FilterEffectItem;
import com.rd.veuisdk.model.TimeEffectState;
import com.rd.veuisdk.model.TypeGroup;
import com.rd.veuisdk.model.bean.TypeBean;
import com.rd.veuisdk.database.EffectRepository;
import com.rd.veuisdk.data.loader.LoadCallback;
import com.rd.veuisdk.data.loader.ResourceLoader;
import com.rd.veuisdk.ui.CircleAnimationView;
import com.rd.veuisdk.ui.ExtCircleSimpleDraweeView;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.veuisdk.ui.VideoThumbNailView2;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频特效
 */
public abstract class EffectEditFragment extends BaseFragment {

    /**
     * Subclasses supply the layout inflated in onCreateView; it must contain every view id looked
     * up in initViews and the menu and button ids used in onViewCreated.
     */
    protected abstract int getLayoutId2();

    private LinearLayout timeEffectLayout, filterEffectLayout;
    private LinearLayout nullEffectLayout, slowEffectLayout;
    private LinearLayout repeatEffectLayout;
    /**
     * Same activity object as player, cast in onAttach; it supplies media, player and video and
     * receives every updated effect list.
     */
    private EffectHost host;
    /**
     * Last time-effect ranges in seconds, kept per type so switching back to a type restores its
     * range; REPEAT shares the slow pair; defaults come from initTimeEffect.
     */
    private float slowStart, slowEnd, reverseStart, reverseEnd;
    private TimeEffectState timeEffectState;
    /**
     * List returned by host.getEffectInfos, edited in place here and passed back to the host on
     * every change.
     */
    private ArrayList<EffectInfo> effectInfos;
    /**
     * Snapshot of the effect list taken in initTimeEffect before any edit; onBackPressed restores
     * it.
     */
    private List<EffectInfo> effectBackup;
    private List<TypeGroup> effectGroups;
    /**
     * Filter ranges in seconds in the order they were added; undoLastEffect removes the last one.
     */
    private List<FilterEffectItem> effectSegments;
    private BaseView player;
    private ResourceLoader loader;
    private CircleAnimationView nullEffectCircle, slowEffectCircle;
    private CircleAnimationView repeatEffectCircle;
    private RadioGroup effectTypeGroup;
    private TextView effectHint;
    private RecyclerView effectRecyclerView;
    private ImageView playStateView;
    private EffectAdapter adapter;
    private VideoThumbNailView2 thumbnailView;

    public interface EffectHost {
        MediaObject getMediaObject();

        ArrayList<EffectInfo> getEffectInfos();

        void setEffectInfos(ArrayList<EffectInfo> infos);

        void setEffectInfosAt(ArrayList<EffectInfo> infos, int position);

        void applyEffectInfos(ArrayList<EffectInfo> infos);

        VirtualVideoView getPlayer();

        VirtualVideo getVirtualVideo();

        boolean isEditMode();

        void cancelEdit();
    }

    /**
     * The lists are created once per fragment instance, not per view, and initTimeEffect clears
     * the segment list each time the view is built.
     */
    public EffectEditFragment() {
        effectBackup = new ArrayList<>();
        effectSegments = new ArrayList<>();
    }

    /**
     * 播放/暂停切换
     */
    private OnClickListener onPlayerClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                // Player positions are in milliseconds; within 300 ms of the end playback restarts
                // from 0, e.g. position 9850 of 10000 gives a gap of 150, so it seeks to 0.
                if (Math.abs(player.getCurrentPosition()
                        - player.getDuration()) < 300) {
                    player.seekTo(0);
                }
                startPlayback();
            }
        }
    };

    /**
     * 为true时，松开特效按钮以视频结尾作为结束点；开始播放时重置
     */
    private boolean seeking = false;

    /**
     * 标记该状态
     */
    public void markSeeking() {
        // Makes the next onEffectUp end the held effect at the video end instead of at the current
        // position; startPlayback clears the flag.
        this.seeking = true;
    }

    @Override
    public void onDestroy() {
        // Releases the catalog loader and groups; effectSegments and effectBackup stay with the
        // instance.
        super.onDestroy();
        if (effectGroups != null) {
            effectGroups.clear();
            effectGroups = null;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Button ids are fixed values, so clearing the radio group keeps a rebuilt view from
        // receiving duplicate buttons.
        adapter.setRunning(false);
        adapter.recycle();
        thumbnailView.recycle();
        effectTypeGroup.removeAllViews();
    }

    /**
     * For each item of each loaded group, looks up its downloaded record; when the catalog copy is
     * not newer it takes the local path and resolves a filter id, either copying color and
     * duration from an already registered effect or loading the effect into the player and
     * registering its id. All items go to EffectManager, but only the first group's items go to
     * the adapter.
     */
    private void bindEffectData() {
        final List<EffectItem> hasDownEffects = EffectRepository.getInstance().getAll();
        int typeGroupSize = effectGroups.size();

        List<EffectItem> noEntryList = new ArrayList<>();
        List<EffectItem> total = new ArrayList<>();

        for (int i = 0; i < typeGroupSize; i++) {
            int size = effectGroups.get(i).getItems().size();
            for (int j = 0; j < size; j++) {
                EffectItem item = (EffectItem) effectGroups.get(i).getItems().get(j);

                ApiInfo info = loader.findApi(hasDownEffects, item.getFile());
                if (info != null) {
                    // E.g. catalog time 100 and download time 120 use the local copy; catalog time
                    // 130 leaves the item without a local path.
                    if (item.getUpdateTime() <= info.getUpdateTime()) {
                        item.setLocalPath(info.getLocalPath());
                        //本地自带
                        int id = EffectManager.getInstance().getFilterId(item.getFile());
                        // An id of 0 means no filter is registered yet for this file.
                        if (id != 0) {
                            item.setFilterId(id);
                            EffectItem native_y = EffectManager.getInstance().getEffect(id);
                            if (native_y != null) {
                                item.setColor(native_y.getColor());
                                item.setDuration(native_y.getDuration());
                            }

                        } else {
                            if (EffectManager.getInstance().loadEffect(getContext(), item, host.getPlayer(), null))
                                EffectManager.getInstance().putFilterId(item.getFile(), item.getFilterId());
                        }
                    }
                }
                // Only the first group is shown at first, which matches buildEffectTypeMenu
                // checking the first group's button.
                if (i == 0) {
                    noEntryList.add(item);
                }
                total.add(item);
            }
        }
        // The registry must be filled before loadEffectList, because applyFilterEffects looks up
        // segment colors by filter id.
        EffectManager.getInstance().setEffects(total);
        loadEffectList(noEntryList, -1);
    }

    /**
     * Needs timeEffectState from initTimeEffect, so onCreateView calls it last; it leaves the
     * player paused at the start.
     */
    private void bindEvents() {
        thumbnailView.setOnEffectChangeListener(thumbnailListener);
        nullEffectLayout.setOnClickListener(effectTypeClickListener);
        slowEffectLayout.setOnClickListener(effectTypeClickListener);
        repeatEffectLayout.setOnClickListener(effectTypeClickListener);
        thumbnailView.setTimeEffect(timeEffectState);
        updateEffectChecks();
        player.seekTo(0);
        pausePlayback();
    }

    /**
     * 缩略图拖动及特效变化监听
     */
    private VideoThumbNailView2.ThumbnailSeekListener thumbnailListener = new VideoThumbNailView2.ThumbnailSeekListener() {

        // The thumbnail reports seconds, converted to milliseconds for the player; dragging while
        // playing pauses.
        @Override
        public void onSeek(float currentPosition) {
            player.seekTo(MediaUtils.toMillis(currentPosition));
            if (player.isPlaying()) {
                pausePlayback();
            }
        }

        @Override
        public void onEffectChanged() {
            // Called when the time-effect range changes on the strip; the host seeks to the new
            // start of the time effect.
            syncEffectInfos();
            host.setEffectInfosAt(effectInfos, MediaUtils.toMillis(timeEffectState.getStartTime()));
        }
    };

    private void initViews() {
        effectRecyclerView = (RecyclerView) findView(R.id.recyclerViewFilter);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new EffectAdapter(getContext());
        adapter.init(host.isEditMode(), new EffectAdapter.EffectAdapterListener() {

            @Override
            public VirtualVideo getVirtualVideo() {
                return host.getVirtualVideo();
            }

            // Position in seconds where the empty (erase) item was pressed, shared by
            // onEmptyEffectDown and onEmptyEffectUp.
            float segmentStart = 0;

            @Override
            public void onItemSelected(int index) {
                applyEffectAt(index);
            }

            @Override
            public void onUndo() {
                undoLastEffect();
            }

            /**
             * 空的特效包(new)
             */
            @Override
            public void onEmptyEffectDown() {
                host.applyEffectInfos(null);
                // The erase range begins at the current strip position and grows while playback
                // runs until release.
                segmentStart = thumbnailView.getPosition();
                thumbnailView.setEraseStart(segmentStart);
                startPlayback();
            }

            /**
             * 空的特效包(edit)
             */
            @Override
            public void onEmptyEffectUp() {
                pausePlayback();

                // Segments wholly inside the erase range are dropped, overlapping ones are cut to
                // what lies outside it, and the rest are kept. E.g. segment 2–8 with erase 4–6
                // becomes 2–4 and 6–8; segment 5–9 with erase 4–6 becomes 6–9.
                float segmentEnd = thumbnailView.getPosition();
                thumbnailView.setEraseEnd(segmentEnd);
                // With no segments nothing else happens and playback stays paused at the release
                // point.
                if (effectSegments.size() > 0) {
                    List<FilterEffectItem> tmps = new ArrayList<>();
                    int len = effectSegments.size();
                    for (int i = 0; i < len; i++) {
                        FilterEffectItem tmp = effectSegments.get(i);
                        final float tmpstart = tmp.getStartTime();
                        final float tmpEnd = tmp.getEndTime();
                        if (segmentStart <= tmpstart && tmpEnd <= segmentEnd) {
                            continue;
                        }
                        // Strict comparisons treat touching ranges as apart: a segment ending at 4
                        // with erase starting at 4 is kept whole.
                        if (tmpstart < segmentEnd && segmentStart < tmpEnd) {
                            if (tmpstart < segmentStart && segmentStart < tmpEnd) {
                                FilterEffectItem item = new FilterEffectItem(tmp.getFilterId(), tmpstart, segmentStart, tmp.getColor());
                                thumbnailView.addEffect(item);
                                tmps.add(item);
                            }
                            if (tmpEnd > segmentEnd) {
                                //若本阶段的结束点大于当前结束点
                                FilterEffectItem item = new FilterEffectItem(tmp.getFilterId(), segmentEnd, tmpEnd, tmp.getColor());
                                thumbnailView.addEffect(item);
                                tmps.add(item);
                            }
                        } else {
                            tmps.add(tmp);
                        }
                    }
                    effectSegments.clear();
                    effectSegments.addAll(tmps);
                    syncEffectInfos();
                    thumbnailView.refreshEffects(effectSegments);
                    // The host gets the rebuilt list and seeks to the end of the erased range, in
                    // milliseconds.
                    host.setEffectInfosAt(effectInfos, MediaUtils.toMillis(segmentEnd));
                    thumbnailView.setPosition(segmentEnd);
                }

            }

            @Override
            public VirtualVideoView getPlayer() {
                return host.getPlayer();
            }

            @Override
            public void onEffectDown(View view, EffectItem item) {
                // While true, setPlaybackPosition does not wrap to 0 when the held effect reaches
                // the end.
                effectAdding = true;
                // Starts with an empty range; startEffect sets its start and endEffect later
                // reports it back.
                FilterEffectItem currentEffect = new FilterEffectItem(item.getFilterId(), 0, 0, item.getColor());
                effectSegments.add(currentEffect);
                float currentPosition = MediaUtils.toSeconds(player.getCurrentPosition());
                float maxCurrentPositon = MediaUtils.toSeconds(player.getDuration());
                // At or past the end the effect starts from 0, e.g. 10.0 of 10.0 seconds gives 0.
                currentPosition = currentPosition >= maxCurrentPositon ? 0 : currentPosition;
                thumbnailView.startEffect(currentPosition, currentEffect);
                EffectInfo info = new EffectInfo(item.getFilterId());
                // Runs provisionally to the video end so the preview shows the effect while held;
                // onEffectUp trims it.
                info.setTime(currentPosition, maxCurrentPositon);
                effectInfos.add(info);
                host.applyEffectInfos(effectInfos);
                startPlayback();
                if (view != null) {
                    view.setAnimation(zoomAnimation);
                    view.startAnimation(zoomAnimation);
                    if (view instanceof ExtCircleSimpleDraweeView) {
                        ((ExtCircleSimpleDraweeView) view).startProgress(item.getColor());
                    }
                }
            }

            @Override
            public void onEffectUp(View view) {
                effectAdding = false;
                // With seeking set the end is the duration; otherwise it is the position read
                // after pausing.
                float currentPosition = seeking ? MediaUtils.toSeconds(player.getDuration()) : 0;
                pausePlayback();
                currentPosition = seeking ? currentPosition : MediaUtils.toSeconds(player.getCurrentPosition());
                float effectStart = thumbnailView.endEffect(currentPosition);
                setPlaybackPosition(currentPosition);

                // The last entry is the one appended by onEffectDown; its range becomes the start
                // reported by endEffect up to the release position.
                int size = effectInfos.size();
                if (size - 1 >= 0) {
                    EffectInfo info = effectInfos.get(size - 1);
                    info.setTime(effectStart, currentPosition);
                    host.applyEffectInfos(effectInfos);
                }
                view.clearAnimation();
                if (view instanceof ExtCircleSimpleDraweeView) {
                    ((ExtCircleSimpleDraweeView) view).stopProgress();
                }
            }


        });
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        effectHint = (TextView) findView(R.id.tvEffectHint);
        thumbnailView = (VideoThumbNailView2) findView(R.id.view_thumbnail);


        effectTypeGroup = (RadioGroup) findView(R.id.rgEffect);
        timeEffectLayout = (LinearLayout) findView(R.id.ll_time_effect);
        filterEffectLayout = (LinearLayout) findView(R.id.ll_filter_effect);
        nullEffectCircle = (CircleAnimationView) findView(R.id.rb_effect_null);
        slowEffectCircle = (CircleAnimationView) findView(R.id.rb_effect_slow);
        repeatEffectCircle = (CircleAnimationView) findView(R.id.rb_effect_repeat);
        nullEffectLayout = (LinearLayout) findView(R.id.ll_effect_null);
        slowEffectLayout = (LinearLayout) findView(R.id.ll_effect_slow);
        repeatEffectLayout = (LinearLayout) findView(R.id.ll_effect_repeat);
    }

    private void initEffectIcons() {
        FrescoUtils.loadResource(nullEffectCircle, R.drawable.effect_time_none);
        FrescoUtils.loadResource(slowEffectCircle, R.drawable.effect_time_slow);
        FrescoUtils.loadResource(repeatEffectCircle, R.drawable.effect_time_repeat);
    }

    /**
     * 暂停预览
     */
    private void pausePlayback() {
        playStateView.setImageResource(R.drawable.edit_music_play);
        player.pause();
    }

    /**
     * 开始预览
     */
    private void startPlayback() {
        // Starting playback ends any marked seeking state.
        playStateView.setImageResource(R.drawable.edit_music_pause);
        player.start();
        seeking = false;
    }

    /**
     * 清除选择效果类型
     */
    private void resetEffectChecks() {
        nullEffectCircle.setChecked(false);
        slowEffectCircle.setChecked(false);
        repeatEffectCircle.setChecked(false);
    }

    /**
     * 时间特效类型点击监听器
     */
    private OnClickListener effectTypeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Any id other than the slow or repeat layout selects no time effect.
            int id = view.getId();
            resetEffectChecks();

            EffectType type = EffectType.NONE;
            if (id == R.id.ll_effect_slow) {
                slowEffectCircle.setChecked(true);
                type = EffectType.SLOW;
            } else if (id == R.id.ll_effect_repeat) {
                repeatEffectCircle.setChecked(true);
                type = EffectType.REPEAT;
            } else {
                nullEffectCircle.setChecked(true);
            }
            // Clicking the type already chosen only seeks to the start of its range.
            if (timeEffectState.getEffectType() == type) {// 避免重复点击
                player.seekTo(MediaUtils.toMillis(timeEffectState.getStartTime()));
                return;
            }
            timeEffectState.setEffectType(type);
            if (timeEffectState.getEffectType() == EffectType.REVERSE) {
                thumbnailView.setTimeRange(reverseStart, reverseEnd);
            } else if (timeEffectState.getEffectType() == EffectType.SLOW) {
                // SLOW restores its remembered range; REPEAT keeps the range the strip already
                // shows.
                thumbnailView.setTimeRange(slowStart, slowEnd);
            }
            // Rebuild first so the host receives the new time effect with the current filters,
            // then seek host and strip to its start.
            syncEffectInfos();
            host.setEffectInfosAt(effectInfos, MediaUtils.toMillis(timeEffectState.getStartTime()));
            thumbnailView.setPosition(timeEffectState.getStartTime());
        }
    };

    /**
     * 初始化时间特效数据
     */
    private void initTimeEffect() {
        // Defaults: reverse covers the whole video and slow the middle fifth; for 10 s that gives
        // slow from (10-2)/2 = 4 to (10+2)/2 = 6.
        reverseStart = 0;
        float maxDuration = MediaUtils.toSeconds(player.getDuration());
        reverseEnd = maxDuration;
        slowStart = (maxDuration - (maxDuration / 5)) / 2;
        slowEnd = (maxDuration + (maxDuration / 5)) / 2;


        // 清空滤镜数据源
        effectSegments.clear();

        // The backup is taken before any edit so back can restore the list as it was on entry.
        effectInfos = host.getEffectInfos();

        effectBackup.clear();
        effectBackup.addAll(effectInfos);

        timeEffectState = new TimeEffectState(getContext());

        effectRecyclerView.setAdapter(adapter);


        // Only time-effect entries are read here; when several are present the last one decides
        // the state. Filter entries are turned into segments later by applyFilterEffects.
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo info = effectInfos.get(i);
            float start = info.getStartTime();
            float end = info.getEndTime();
            EffectType type = info.getType();
            if (type == EffectType.REPEAT || type == EffectType.REVERSE
                    || type == EffectType.SLOW) {
                timeEffectState.setEffectType(type);
                if (type == EffectType.REVERSE) {
                    reverseStart = start;
                    reverseEnd = end;
                } else {
                    slowStart = start;
                    slowEnd = end;
                }
                timeEffectState.setStartTime(start);
                timeEffectState.setEndTime(end);
            }
        }
    }

    /**
     * 特效按下时的缩放动画
     */
    private Animation zoomAnimation;

    /**
     * Horizontal padding of menu buttons, set in buildEffectTypeMenu before any addEffectButton
     * call.
     */
    private int itemPadding;


    /**
     * Runs from onViewCreated and from loader success, and does nothing until groups are loaded.
     * Up to 3 groups share the width equally with an extra time tab when media is present, e.g.
     * width 1080 with 3 groups and time gives 270 each with weight 1; with more groups each button
     * gets a quarter (or third) of the width minus 10 dp.
     */
    private void buildEffectTypeMenu() {
        if (effectGroups != null && effectGroups.size() > 0 && effectTypeGroup != null) {
            View view = findView(R.id.hsvMenu);
            view.measure(0, 0);
            int screenWidth = view.getWidth();
            effectTypeGroup.removeAllViews();
            LayoutParams params = null;

            // The time tab is offered only when the host has a media object.
            boolean time = host != null && host.getMediaObject() != null;
            int size = effectGroups.size();
            if (size <= 3) {
                params = new LayoutParams(screenWidth / (time ? size + 1 : size), LayoutParams.WRAP_CONTENT);
                params.weight = 1;
            } else {
                params = new LayoutParams(screenWidth
                        / (time ? 4 : 3) - DensityUtils.dpToPx(10),
                        LayoutParams.WRAP_CONTENT);
            }
            itemPadding = DensityUtils.dpToPx(2);
            for (int i = 0; i < size; i++) {
                TypeBean bean = effectGroups.get(i).getType();

                // Group ids are numeric strings used directly as button ids; Integer.parseInt
                // throws on a non-numeric id.
                addEffectButton(bean.getName(), Integer.parseInt(bean.getId()), params);

            }
            if (time) {
                // The constant -5125 is the time tab's id and is matched in onCheckedChanged.
                addEffectButton(getString(R.string.effcet_time), -5125, params);
            }

            // The checked-change listener is already set in onViewCreated, so this check switches
            // to filter mode and loads the first group's items.
            effectTypeGroup.check(Integer.parseInt(effectGroups.get(0).getType().getId()));
            findView(R.id.menuFrameLayout).setVisibility(View.GONE);
        }
    }

    private void addEffectButton(String name, int id, LayoutParams params) {
        RadioButton rb = new RadioButton(getContext());
        rb.setId(id);
        rb.setText(name);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A transparent button drawable hides the radio mark so each button shows only its text.
        rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rb.setTextColor(getResources().getColorStateList(R.drawable.edit_menu_color));
        rb.setGravity(Gravity.CENTER);
        rb.setPadding(itemPadding, 0, itemPadding, 0);
        effectTypeGroup.addView(rb, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Order matters: initViews needs host from onAttach, initTimeEffect needs the adapter and
        // views, and bindEvents needs timeEffectState; the flag reset lets a rebuilt view load
        // thumbnails again.
        rootView = inflater.inflate(getLayoutId2(), container, false);
        thumbnailsPrepared = false;
        loadZoomAnimation();
        initViews();
        initTimeEffect();
        bindEvents();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the adapter as running; onDestroyView clears this before recycling it.
        adapter.setRunning(true);

        prepareThumbnails();

        initEffectIcons();
        playStateView.setOnClickListener(onPlayerClick);

        effectTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == -5125) {
                    showTimeMode();
                } else {
                    showFilterMode();
                    if (effectGroups != null) {
                        // Any id other than the time tab is a group id; its items replace the
                        // adapter data with no selection.
                        TypeGroup effectsByType = loader.getTypeGroup(effectGroups, checkedId);
                        adapter.setData(effectsByType.getItems(), -1);
                    }
                }
            }
        });
        buildEffectTypeMenu();
        findView(R.id.btnLeft).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel tells the host first, then the optional callback navigates back.
                host.cancelEdit();
                if (hostCallback != null)
                    hostCallback.onBack();
            }
        });
        findView(R.id.btnRight).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm hands the current edited list to the host before the callback.
                host.setEffectInfos(effectInfos);
                if (hostCallback != null)
                    hostCallback.onSure();
            }
        });
    }

    @Override
    public int onBackPressed() {
        // While attached, back restores the entry snapshot, reapplies it and clears the remembered
        // ranges; otherwise the base class handles it.
        if (attached) {
            slowStart = slowEnd = reverseStart = reverseEnd = 0;
            effectInfos.clear();
            effectInfos.addAll(effectBackup);
            host.applyEffectInfos(effectInfos);
            return 1;
        } else
            return super.onBackPressed();
    }

    private boolean thumbnailsPrepared = false;

    /**
     * 准备缩略图
     */
    public void prepareThumbnails() {
        // Runs once per view: sizes the strip from setVirtualVideo within the screen width minus
        // the play-state button size, then draws existing segments and the time range and moves to
        // 0.
        int duration = player.getDuration();
        if (thumbnailView != null) {
            if (!thumbnailsPrepared) {
                thumbnailsPrepared = true;
                int maxWidth = DensityUtils.getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
                int[] size = thumbnailView.setVirtualVideo(host.getVirtualVideo(), maxWidth, 0, MediaUtils.toSeconds(duration));

                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) thumbnailView.getLayoutParams();
                vlp.width = size[0];
                vlp.height = size[1];
                thumbnailView.setLayoutParams(vlp);
                thumbnailView.loadThumbnails();
                for (FilterEffectItem info : effectSegments) {

                    thumbnailView.addEffect(info);
                }
                thumbnailView.setTimeRange(timeEffectState.getStartTime(), timeEffectState.getEndTime());
                setPlaybackPosition(0);
            }
        }
    }

    /**
     * 撤销最后一次
     */
    public void undoLastEffect() {
        // Only the last filter segment is undone; the time effect stays. Seeks to the removed
        // segment's start, or to 0 when none remain.
        pausePlayback();
        if (effectSegments.size() > 0) {
            FilterEffectItem currentEffect = effectSegments.remove(effectSegments.size() - 1);
            syncEffectInfos();
            if (effectSegments.size() == 0) {
                player.seekTo(0); // 撤销到最初状态时，进度条为0
                setPlaybackPosition(0);
            } else {
                player.seekTo(MediaUtils.toMillis(currentEffect.getStartTime())); // 撤销到前个状态时，进度条为被撤销特效的起始时间
                setPlaybackPosition(currentEffect.getStartTime());
            }
            host.applyEffectInfos(effectInfos);
            thumbnailView.invalidate();
        }
        pausePlayback();
    }

    /**
     * 切换到滤镜模式
     */
    public void showFilterMode() {
        // INVISIBLE rather than GONE keeps the hidden panel's space so the layout does not shift
        // between modes.
        effectHint.setText(R.string.effect_hint_filter);
        filterEffectLayout.setVisibility(View.VISIBLE);
        timeEffectLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setDrawTimeEffect(false);
        player.seekTo(0);
    }

    /**
     * 切换到时间特效模式
     */
    public void showTimeMode() {
        // Shows the time-effect panel and range on the strip, and restarts the preview from 0.
        effectHint.setText(R.string.effect_hint_time);
        filterEffectLayout.setVisibility(View.INVISIBLE);
        timeEffectLayout.setVisibility(View.VISIBLE);
        thumbnailView.setDrawTimeEffect(true);
        player.seekTo(0);
    }

    /**
     * 特效切换时同步数据与状态
     */
    private void syncEffectInfos() {
        // Builds the list as one time-effect entry first, when the type is not NONE, followed by
        // one entry per segment in order; the time range is also remembered in the matching range
        // fields.
        effectInfos.clear();
        EffectInfo info = new EffectInfo();
        if (timeEffectState.getEffectType() != EffectType.NONE) {
            float start = timeEffectState.getStartTime();
            float end = timeEffectState.getEndTime();
            if (timeEffectState.getEffectType() == EffectType.REVERSE) {
                reverseStart = start;
                reverseEnd = end;
            } else {
                slowStart = start;
                slowEnd = end;
            }
            info.setType(timeEffectState.getEffectType());
            info.setTime(timeEffectState.getStartTime(), timeEffectState.getEndTime());
            effectInfos.add(info);
        }


        for (FilterEffectItem filter : this.effectSegments) {
            EffectInfo tmp = new EffectInfo();
            tmp.setFilterId(filter.getFilterId());
            tmp.setFilterId(filter.getFilterId());
            tmp.setTime(filter.getStartTime(), filter.getEndTime());
            effectInfos.add(tmp);
        }
    }

    /**
     * In add mode every filter entry (filter id not -1) is removed and segments are cleared, so at
     * most one filter remains next to the time effect. Index 0 adds nothing and so clears filters.
     * A zero-duration item covers the whole video; otherwise it covers its duration from the
     * current position, e.g. 3000 ms with duration 2 gives 3 s–5 s.
     */
    private void applyEffectAt(int index) {
        if (!host.isEditMode()) {// 添加模式下，删除时间特效以外的所有特效
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo info = effectInfos.get(i);
                if (info.getFilterId() != -1) {
                    effectInfos.remove(info);
                    // Removing shifts the next entry into index i, so the index is stepped back.
                    i--;
                }
            }
            effectSegments.clear();
        }
        int position = 0;
        if (index > 0) {
            EffectItem item = adapter.getItem(index);
            FilterEffectItem segment;
            if (item.getDuration() == 0) {
                position = 0;
                segment = new FilterEffectItem(item.getFilterId(), MediaUtils.toSeconds(position), MediaUtils.toSeconds(player.getDuration()), item.getColor());
            } else {
                position = player.getCurrentPosition();
                segment = new FilterEffectItem(item.getFilterId(), MediaUtils.toSeconds(position), MediaUtils.toSeconds(position) + item.getDuration(), item.getColor());
            }
            thumbnailView.addEffect(segment);
            effectSegments.add(segment);
            EffectInfo info = new EffectInfo(item.getFilterId());
            info.setTime(segment.getStartTime(), segment.getEndTime());
            effectInfos.add(info);
        }
        thumbnailView.refreshEffects(effectSegments);
        host.setEffectInfosAt(effectInfos, position);
        startPlayback();
    }

    /**
     * 加载特效配置数据
     */
    private void loadEffectList(List<EffectItem> datas, int position) {
        // Existing filter entries are turned into strip segments before the list is shown; a null
        // list means the load failed and shows a toast.
        applyFilterEffects();
        if (datas == null)
            showToastRes(R.string.load_http_failed);
        adapter.setData(datas, position);
    }

    private void loadZoomAnimation() {
        // Loaded once; fillAfter keeps the enlarged state until onEffectUp clears the animation.
        if (zoomAnimation == null) {
            zoomAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.filter_effect_scale);
            zoomAnimation.setFillAfter(true);
        }
    }

    /**
     * Position is in seconds; reaching the end wraps the strip to 0 unless an effect is being
     * held.
     */
    public void setPlaybackPosition(float position) {
        if (thumbnailView != null) {
            thumbnailView.setPosition(position);
            if (!effectAdding && position >= MediaUtils.toSeconds(player.getDuration())) {
                thumbnailView.setPosition(0);
            }
        }
    }

    private boolean effectAdding = false;

    /**
     * 加载后台配置数据，并更新效果信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Argument URLs replace the defaults when present and non-empty.
        Bundle bundle = getArguments();
        String typeUrl = "";
        String configUrl = "";
        if (bundle != null) {
            configUrl = bundle.getString("param_url");
            typeUrl = bundle.getString("param_type_url");
        }
        // Success stores the groups, binds items and rebuilds the menu; failure still calls
        // loadEffectList so existing segments are drawn.
        loader = new ResourceLoader(getContext(), new LoadCallback<TypeGroup>() {

            @Override
            public void onSuccess(List<TypeGroup> list) {
                effectGroups = list;
                bindEffectData();
                buildEffectTypeMenu();
            }

            @Override
            public void onFailed() {
                loadEffectList(null, -1);
            }
        });
        if (TextUtils.isEmpty(typeUrl)) {
            typeUrl = "http://res.sdkvendor.example/filemanage2/public/filemanage/file/typeData";
        }
        if (TextUtils.isEmpty(configUrl)) {
            configUrl = "http://res.sdkvendor.example/filemanage2/public/filemanage/file/appData";
        }
        loader.load(typeUrl, configUrl);
    }

    /**
     * 应用滤镜
     */
    private void applyFilterEffects() {
        // Each filter entry becomes a strip segment colored from the registry, or red when its id
        // is not registered. A 0–0 range means the whole video, e.g. 0–12 for a 12 s clip.
        // Segments are appended to effectSegments.
        for (EffectInfo info : effectInfos) {
            float start = info.getStartTime();
            float end = info.getEndTime();

            if (info.getFilterId() != -1) {
                EffectItem _item = EffectManager.getInstance().getEffect(info.getFilterId());

                int color = Color.RED;
                if (_item != null) {
                    color = _item.getColor();
                }
                FilterEffectItem efinfo;
                if (start == end && start == 0) {
                    efinfo = new FilterEffectItem(info.getFilterId(), start, MediaUtils.toSeconds(player.getDuration()), color);
                } else {
                    efinfo = new FilterEffectItem(info.getFilterId(), start, end, color);

                }
                effectSegments.add(efinfo);
            }
        }
        thumbnailView.setFilterEffectList(effectSegments);
        for (FilterEffectItem item : effectSegments) {
            thumbnailView.addEffect(item);
        }
    }

    /**
     * 重置效果模式选择显示
     */
    public void updateEffectChecks() {
        // REVERSE has no button of its own, so it shows as none.
        resetEffectChecks();
        if (timeEffectState.getEffectType() == EffectType.SLOW) {
            slowEffectCircle.setChecked(true);
        } else if (timeEffectState.getEffectType() == EffectType.REPEAT) {
            repeatEffectCircle.setChecked(true);
        } else {
            nullEffectCircle.setChecked(true);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The activity must implement both BaseView and EffectHost or these casts throw
        // ClassCastException; EditPlayer is optional.
        player = (BaseView) activity;
        host = (EffectHost) activity;
        if (activity instanceof EditPlayer) {
            hostCallback = (EditPlayer) activity;
        }
    }

    /**
     * Null when the activity is not an EditPlayer; the confirm and cancel handlers check for that.
     */
    private EditPlayer hostCallback;
}
