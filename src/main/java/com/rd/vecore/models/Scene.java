/*
 * Groups media objects into a scene with an optional transition, a timeline mode and a playback
 * speed, and reports duration and aspect ratio by mode. Linear mode chains media; combination mode
 * overlaps them and, while active, clears every media's primary flag when media are added or the
 * mode is set. The parcel holds a marker and version, speed and a tagged extra, then media,
 * transition and mode; parcels without the marker are read as media, transition and mode only.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.exception.MusicException;
import com.rd.vecore.models.layer.AeFragmentInfo;
import com.rd.vecore.models.layer.ClipInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AspectProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景
 */
public class Scene implements Parcelable, AspectProvider {
    /**
     * 可播放媒体，或媒体组合
     */
    private List<MediaObject> mediaObjects = new ArrayList<>();
    private List<ClipInfo> keyframes;
    private Transition transition;
    private TimelineMode mode = TimelineMode.LINEAR_MODE;
    private float playbackSpeed = 1.0f;
    /**
     * 外部附加内容
     */
    private Object extra;

    public Scene() {
    }

    /**
     * @param path 媒体路径
     * @throws MusicException
     */
    public Scene(String path) throws MusicException {
        addMedia(path);
    }

    /**
     * 添加媒体内容
     *
     * @param path 媒体路径
     */
    public MediaObject addMedia(String path) throws MusicException {

        MediaObject media = new MediaObject(path);
        mediaObjects.add(media);
        // Every media, including the one just added, has its primary flag cleared.
        if (mode == TimelineMode.COMBINATION_MODE) {
            for (MediaObject obj : mediaObjects
            ) {
                obj.setPrimary(false);
            }
        }
        return media;
    }

    /**
     * 设置超缩和超加速，并切换为组合模式
     *
     * @param playbackSpeed 范围[0.1，2]
     */
    public void setSpeed(float playbackSpeed) {
        // Clamps to [0.1, 2], so 0.05 becomes 0.1 and 3 becomes 2; any call also switches the
        // scene to combination mode.
        this.playbackSpeed = Math.max(0.1f, Math.min(playbackSpeed, 2));
        mode = TimelineMode.COMBINATION_MODE;
    }

    public float getSpeed() {
        return playbackSpeed;
    }

    /**
     * 计算当前对象的时长
     *
     * @return second
     */
    public float computeDuration() {
        if (mediaObjects == null || mediaObjects.size() == 0)
            return 0;
        float duration = 0;
        // Combination mode takes the longest trimmed end, using the full duration when trimEnd is
        // 0: trim ends 3 and 0 with a duration of 5 give 5.
        if (mode == TimelineMode.COMBINATION_MODE) {
            for (MediaObject media : mediaObjects) {
                float trimEnd = media.getTrimEnd();
                if (trimEnd == 0)
                    trimEnd = media.getDuration();
                duration = Math.max(duration, trimEnd);
            }
        } else
            for (MediaObject media : mediaObjects) {
                // Linear mode sums durations with negatives counted as 0: durations 2, 3 and -1
                // give 5.
                duration += Math.max(0, media.getDuration());
            }
        return duration;
    }

    public TimelineMode getMode() {
        return mode;
    }

    /**
     * 获取转场对象
     */
    public Transition getTransition() {
        return transition;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker string and version let the parcel constructor tell this layout from one that
        // starts directly with the media list.
        dest.writeString("190105SceneObj");
        dest.writeInt(1);
        dest.writeFloat(playbackSpeed);
        // The extra is tagged -200 for Parcelable, -201 for Serializable and -202 for anything
        // else, and only the first two carry a payload.
        if (extra instanceof Parcelable) {
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) extra, flags);
        } else if (extra instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) extra);
        } else
            dest.writeInt(-202);
        dest.writeTypedList(mediaObjects);
        dest.writeParcelable(transition, flags);
        dest.writeInt(mode == null ? -1 : mode.ordinal());
    }

    @Override
    public Scene clone() {
        // Media are cloned one by one; setMode then reapplies the primary-flag rule to the copies,
        // and speed is assigned directly because setSpeed would force combination mode. Extra and
        // keyframes are not copied.
        Scene scene = new Scene();
        int size = mediaObjects.size();
        for (int i = 0; i < size; i++) {
            MediaObject media = mediaObjects.get(i);
            scene.appendMedia(media.clone());
        }
        scene.setMode(this.mode);
        scene.playbackSpeed = this.playbackSpeed;
        if (transition != null)
            scene.setTransition(transition.clone());
        return scene;
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    protected Scene(Parcel in) {
        int dataPosition = in.dataPosition();
        // With the marker present the version int is read and ignored; without it the position is
        // rewound so the media list is read from the start, leaving speed at 1.0 and extra null.
        if ("190105SceneObj".equals(in.readString())) {
            in.readInt();
            playbackSpeed = in.readFloat();
            int ats = in.readInt();
            if (ats == -200) {
                extra = in.readParcelable(Scene.class.getClassLoader());
            } else if (ats == -201) {
                extra = in.readSerializable();
            }
        } else {
            in.setDataPosition(dataPosition);
        }
        mediaObjects = in.createTypedArrayList(MediaObject.CREATOR);
        if (mediaObjects == null)
            mediaObjects = new ArrayList<>();
        transition = in.readParcelable(Transition.class.getClassLoader());
        int ordinal = in.readInt();
        // An ordinal of -1 restores a null mode.
        mode = ordinal == -1 ? null : TimelineMode.values()[ordinal];
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    /**
     * 关键帧
     */
    public List<ClipInfo> getKeyframes() {
        return keyframes;
    }

    public void addKeyframe(Clip clip, float start, float end) {
        if (keyframes == null) {
            keyframes = new ArrayList<>();
        }
        // The clip is cast to AeFragmentInfo, so any other Clip implementation throws
        // ClassCastException.
        keyframes.add(new ClipInfo((AeFragmentInfo) clip, start, end, false));
    }


    /**
     * 追加媒体
     */
    public Scene appendMedia(MediaObject itemAt) {
        mediaObjects.add(itemAt);
        return this;
    }

    public void applyFilters(List<VisualFilterConfig> filters) throws MusicException {
        int size = mediaObjects.size();
        for (int i = 0; i < size; i++) {
            // Every media receives the same list; a MusicException from one stops the loop and
            // leaves later media unchanged.
            mediaObjects.get(i).setVisualFilterConfigs(filters);

        }
    }

    /**
     * 添加转场内容
     */
    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(TimelineMode mode) {
        if (mode != null) {
            this.mode = TimelineMode.valueOf(mode.name());
            if (this.mode == TimelineMode.COMBINATION_MODE) {
                for (MediaObject obj : mediaObjects
                ) {
                    obj.setPrimary(false);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取场景的宽高比。
     */
    @Override
    public float getAspectRatio(float defaultAspect) {
        if (mode == TimelineMode.COMBINATION_MODE) {
            return playbackSpeed;
        }
        if (mediaObjects == null)
            return defaultAspect;
        // A single media decides the ratio itself; several are combined by EnhanceVideoEditor from
        // a copy of the list, and an empty list returns defaultAspect.
        if (mediaObjects.size() == 1)
            return mediaObjects.get(0).getAspectRatio(defaultAspect);
        if (mediaObjects.size() > 1) {
            return EnhanceVideoEditor.computeSizeFromAspects(new ArrayList(mediaObjects), null, defaultAspect, 640,
                    false, false);
        }
        return defaultAspect;
    }


}
