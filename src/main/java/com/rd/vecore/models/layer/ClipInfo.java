/*
 * Places an AE fragment on a timeline at a fixed start time. Its duration is capped at the
 * fragment's source length and sets the playback speed relative to it. prepare(Context) creates a
 * LayerPlayer once, and applyLayers later hands the caller-filled primary and secondary layer
 * lists to that player, so prepare must come first. The prepared flag is set from outside and
 * reset by clearGroupsAndAudio, while release empties groups and layers and frees the player.
 */
package com.rd.vecore.models.layer;

import android.content.Context;


import com.rd.vecore.animation.LayerEntry;
import com.rd.vecore.animation.LayerPlayer;
import com.rd.vecore.models.Clip;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

public class ClipInfo implements ClipInfoBase {
    /**
     * 是否禁声
     */
    public final boolean muted;
    public final AeFragmentInfo fragment;
    private final float startTime;
    private float duration;
    private float speed = 1f;
    private LayerPlayer player;
    private List<MGroup> groups;
    private List<LayerEntry> primaryLayers;

    private List<LayerEntry> secondaryLayers;
    private List<AudioObject> audioObjects;
    private boolean prepared;

    public ClipInfo(AeFragmentInfo fragment, float startTime, float duration, boolean muted) {
        this.muted = muted;
        this.fragment = fragment;
        this.startTime = startTime;
        groups = new ArrayList<>();
        primaryLayers = new ArrayList<>();
        secondaryLayers = new ArrayList<>();
        audioObjects = new ArrayList<>();
        // A positive request is capped at the source length and speed becomes their ratio: with a
        // 10 s source, 4 gives duration 4 and speed 0.4, and 15 gives duration 10 and speed 1.
        // Zero or negative uses the full source length with speed left at 1.
        if (duration > 0.0F) {
            this.duration = Math.min(duration, getSourceDuration());
            this.speed = this.duration / getSourceDuration();
        } else {
            this.duration = getSourceDuration();
        }
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public float getDuration() {
        return duration;
    }


    /**
     * 是否已经准备好了，当这个为true时候才能使用
     */
    public boolean isPrepared() {
        return prepared;
    }

    public void release() {
        groups.clear();
        primaryLayers.clear();
        secondaryLayers.clear();
        // Speed drops to 0 so a released clip reports no playback rate; a later prepare creates a
        // fresh player.
        speed = 0;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    /**
     * return 该动画的原始的时长
     *
     * @return 该动画的原始的时长
     */
    public float getSourceDuration() {
        return fragment.getDuration();
    }

    public Clip getFragment() {
        return fragment;
    }

    public void play() {
        if (null != player) {
            player.play();
        }
    }

    /**
     * 获取 MPlayer
     */
    public LayerPlayer getPlayer() {
        return player;
    }

    public List<LayerEntry> getPrimaryLayers() {
        return primaryLayers;
    }

    public void clearGroupsAndAudio() {
        groups.clear();
        audioObjects.clear();
        prepared = false;
    }

    public void applyLayers() {
        // player is null until prepare runs and again after release, in which case this throws
        // NullPointerException.
        player.setLayers(primaryLayers, secondaryLayers, fragment);
    }

    public List<LayerEntry> getSecondaryLayers() {
        return secondaryLayers;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public void addAudioObject(AudioObject object) {
        audioObjects.add(object);
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void prepare(Context context) {
        // Repeated calls keep the existing player; the fragment's label is used as the image
        // folder.
        if (player == null) {
            player = new LayerPlayer(context);
            player.setComposition(fragment.getComposition());
            player.setImageFolder(fragment.getLabel());
        }
    }


    public ClipInfo setSpeed(float speed) {
        this.speed = speed;
        // Duration is speed times source length, e.g. speed 0.5 on a 10 s source gives 5 s; no cap
        // is applied here, unlike the constructor.
        this.duration = speed * getSourceDuration();
        return this;
    }
}
