/*
 * Models a timeline track that starts at start and lasts length seconds, turning its media into
 * playback groups through GroupFactory. bindListener rebuilds groups from the media set by
 * replaceMedia and hands the shared audio list to the factory. addMedia and removeMedia go through
 * the PlaybackHelper given to bindHandler, which must be bound first, and record live media in
 * attached. After release the lists are null, so the track cannot be used again.
 */
package com.rd.vecore.models;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.animation.GroupFactory;
import com.rd.vecore.animation.PlaybackHelper;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体轨道
 */

public abstract class MediaTrack {
    public MediaTrack(float duration) {
        this(0, duration);
    }

    public MediaTrack(float start, float duration) {
        length = duration;
        this.start = start;
        mediaObjects = new ArrayList<>();
        audioObjects = new ArrayList<>();
        groups = new ArrayList<>();
        attached = new ArrayList<>();
    }

    private final float length;
    private final float start;
    private List<MediaObject> mediaObjects;
    private List<AudioObject> audioObjects;
    private List<MGroup> groups;

    private List<MediaObject> attached;

    private VirtualVideo.PreviewSize listener;
    private PlaybackHelper groupManager;

    private void addGroup(MediaObject mediaObject) {
        MGroup m = createGroup(mediaObject);
        if (m == null)
            return;
        groups.add(m);
    }

    private MGroup createGroup(MediaObject mediaObject) {
        return GroupFactory.create(start, length, mediaObject, listener, audioObjects);
    }

    /**
     * The list is emptied first, so a null or empty argument leaves the track with no media;
     * groups stay as they are until bindListener rebuilds them.
     */
    public void replaceMedia(List<MediaObject> videos) {
        mediaObjects.clear();
        if (videos == null || videos.size() <= 0)
            return;
        mediaObjects.addAll(videos);
    }

    public void removeMedia(MediaObject mediaObject) {
        if (mediaObject == null)
            return;
        groupManager.refreshGroup(mediaObject.getMediaEditor().getGroup());
        attached.remove(mediaObject);
    }

    @Override
    public abstract MediaTrack clone();


    public void release() {
        if (groups != null) {
            groups.clear();
            groups = null;
        }
        if (audioObjects != null) {
            audioObjects.clear();
            audioObjects = null;
        }
        if (mediaObjects != null) {
            mediaObjects.clear();
            mediaObjects = null;
        }
        if (attached != null) {
            attached.clear();
            attached = null;
        }
        groupManager = null;
    }

    /**
     * 媒体内容所标识的时间线开始时间
     */
    public float getStartTime() {
        return start;
    }

    /**
     * End is start plus length: a track made with start 2 and duration 5 ends at 7.
     */
    public float getEndTime() {
        return start + length;
    }

    /**
     * @hide 内部调用
     */

    public void bindHandler(Markable markable, Object handler) {
        groupManager = (PlaybackHelper) handler;

    }

    /**
     * @hide 内部调用
     */
    public List<MGroup> getGroups() {
        return groups;
    }

    /**
     * The new group goes straight to the playback helper and is not added to groups or to the
     * media list, so a later bindListener does not include it.
     */
    public void addMedia(MediaObject mediaObject) {
        if (mediaObject == null)
            return;
        MGroup group = createGroup(mediaObject);
        groupManager.showCustomGroup(group);
        attached.add(mediaObject);
    }

    /**
     * @hide 内部调用
     */

    public void bindListener(VirtualVideo.PreviewSize listener) {
        // The listener is stored before rebuilding because createGroup passes it to the factory;
        // groups and audio objects are cleared first so repeated calls do not duplicate entries.
        this.listener = listener;
        MediaObject mediaObject;
        groups.clear();
        audioObjects.clear();
        for (int i = 0, n = mediaObjects.size(); i < n; i++) {
            mediaObject = mediaObjects.get(i);
            addGroup(mediaObject);
        }
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }
}
