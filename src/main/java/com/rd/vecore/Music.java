/*
 * Holds the settings for one audio track: source path, trim and timeline ranges, mix factor,
 * speed, fades, volume, sound-effect type and reverb options. When an AudioObject is attached,
 * setMixFactor, setFade and the filter setters also push their values into it, and getMixFactor
 * reads the value back from it. Otherwise the values are only stored. The class is Parcelable
 * through a layout that carries a marker string and a version, and the reading constructor still
 * accepts parcels without the marker. clone copies the settings but not the attached AudioObject.
 */
package com.rd.vecore;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.animation.MediaObjectConverter;
import com.rd.vecore.models.MusicFilterType;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;

import java.util.Arrays;

public class Music implements Parcelable {
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] secondaryReverbOptions;
    private String path;
    private float trimStart = 0;
    private float trimEnd = 0;
    private float lineStart = 0;
    private float lineEnd = 0;
    /**
     * Default mix factor, returned by getMixFactor while no AudioObject is attached.
     */
    private int mixFactor = 100;
    private float speed = 0;
    private float fadeIn = 0;
    private float fadeOut = 0;
    private AudioObject audioObject;
    private float intrinsicDuration = 0;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    boolean pendingSync;
    /**
     * Default volume, kept for parcels read without the marker (version below 1) and for any type
     * other than custom, because only MUSIC_FILTER_CUSTOM overwrites it.
     */
    private float volume = 0.5f;

    Music(String musicPath) {
        // The probed value is divided by 1000 to get seconds, which matches the
        // seconds-to-milliseconds factor used in setFade.
        intrinsicDuration = EnhanceVideoEditor.probeMedia(musicPath, null, null) / 1000.0f;
        this.path = musicPath;
    }

    public void resetTrimEnd(boolean reCalculate) {
        // Fills in the full length only when both trim points are still 0. For example, with trim
        // 0..0 and a 12.5 s file, trimEnd becomes 12.5, while a trim already set to 2..5 is left
        // as it is.
        if (reCalculate && trimStart == trimEnd && trimStart == 0) {
            trimEnd = intrinsicDuration;
        }
    }

    public void setTrim(float trimStart, float trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    public void setLine(float lineStart, float lineEnd) {
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptions() {
        return reverbOptions;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public int getMixFactor() {
        // An attached AudioObject holds the live factor, so it takes precedence over the locally
        // stored mixFactor.
        return null != audioObject ? audioObject.getFactor() : this.mixFactor;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public String getPath() {
        return path;
    }

    public MusicFilterType.MusicReverbOption[] getSecondaryReverbOptions() {
        return secondaryReverbOptions;
    }

    public float getSpeed() {
        return speed;
    }

    public float getLineEnd() {
        return lineEnd;
    }

    public float getLineStart() {
        return lineStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    float getFadeOut() {
        return fadeOut;
    }

    float getFadeIn() {
        return fadeIn;
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicPath='" + path + '\'' +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", mLineStart=" + lineStart +
                ", mLineEnd=" + lineEnd +
                ", mMixFactor=" + mixFactor +
                ", mSpeed=" + speed +
                ", mFadeIn=" + fadeIn +
                ", mFadeOut=" + fadeOut +
                ", mIntrinsicDuration=" + intrinsicDuration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker string and version must come first, and the fields must stay in exactly this
        // order, because Music(Parcel) reads them back positionally.
        dest.writeString("190514Music");
        // Version 2 means both reverb arrays follow, and version 1 or higher means the volume
        // follows. The reading constructor checks both thresholds.
        dest.writeInt(2);
        dest.writeParcelableArray(this.reverbOptions, flags);
        dest.writeParcelableArray(this.secondaryReverbOptions, flags);
        dest.writeFloat(this.volume);
        dest.writeString(this.path);
        dest.writeFloat(this.trimStart);
        dest.writeFloat(this.trimEnd);
        dest.writeFloat(this.lineStart);
        dest.writeFloat(this.lineEnd);
        dest.writeInt(this.mixFactor);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.fadeIn);
        dest.writeFloat(this.fadeOut);
        dest.writeFloat(this.intrinsicDuration);
        // A null filterType is written as -1, and the reader maps -1 back to null.
        dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
    }

    @Override
    public Music clone() {
        // Building through the path constructor probes the media again, so intrinsicDuration comes
        // from that probe and is not copied. audioObject is not copied either, so the clone is
        // detached until setAudioObject is called.
        Music music = new Music(this.path);
        music.trimStart = this.trimStart;
        music.trimEnd = this.trimEnd;
        music.lineStart = this.lineStart;
        music.lineEnd = this.lineEnd;
        music.mixFactor = this.mixFactor;
        music.speed = this.speed;
        music.fadeIn = this.fadeIn;
        music.fadeOut = this.fadeOut;
        music.filterType = this.filterType;
        music.volume = volume;
        music.filterType = filterType;
        // The clone shares the same reverb array references as this object; no new arrays are
        // made.
        music.reverbOptions = reverbOptions;
        music.secondaryReverbOptions = secondaryReverbOptions;
        return music;
    }

    float getVolume() {
        return volume;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel source) {
            return new Music(source);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public float getTrimmedDuration() {
        // Uses the trim range only when it is non-empty and has an end point. For example, trim
        // 2..5 gives 3, while trim 0..0 or 5..2 falls back to intrinsicDuration.
        return (trimStart < trimEnd && trimEnd > 0) ? trimEnd - trimStart : intrinsicDuration;
    }

    void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
    }


    /**
     * 设置音效类型。
     *
     * @param type 传入当前背景音{@link MusicFilterType}枚举值。
     * @return {@link Music}
     */

    public Music setFilterType(MusicFilterType type) {
        // Passes a volume of 0, so choosing MUSIC_FILTER_CUSTOM through this method sets volume to
        // 0 and clears both reverb arrays.
        setFilterTypeWithVolume(type, 0);
        return this;
    }

    /**
     * 设置音效类型及音量。
     *
     * @param type      传入当前背景音{@link MusicFilterType}枚举值。
     * @param maxVolume 音量，仅自定义音效时生效。
     * @return {@link Music}
     */
    public Music setFilterTypeWithVolume(MusicFilterType type, float maxVolume) {
        setFilterTypeWithReverb(type, maxVolume, (MusicFilterType.MusicReverbOption[]) null, null);
        return this;
    }


    /**
     * 设置音效类型；自定义音效时同时设置音量与混响配置项。
     *
     * @param type                   传入当前背景音{@link MusicFilterType}枚举值。
     * @param maxVolume              传入当前背景音量值，取值范围[0,1]。
     * @param reverbOptions          混响配置项。{@link MusicFilterType.MusicReverbOption}
     * @param secondaryReverbOptions 第二组混响配置项。{@link MusicFilterType.MusicReverbOption}
     */
    public Music setFilterTypeWithReverb(MusicFilterType type,
                                         float maxVolume, MusicFilterType.MusicReverbOption[] reverbOptions,
                                         MusicFilterType.MusicReverbOption[] secondaryReverbOptions) {
        // A null type is treated as the normal effect and is never stored as null here.
        if (null == type) {
            type = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        this.filterType = type;
        AudioObject.Builder builder = null;

        // Only the custom type updates volume and reverb options and builds a reverb
        // configuration. For any other type, the builder stays null and the stored volume and
        // reverb options are left unchanged.
        if (type == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            // Clamps the volume to [0,1], so 1.5 becomes 1 and -0.2 becomes 0.
            maxVolume = Math.min(1f, Math.max(0, maxVolume));
            this.volume = maxVolume;
            this.reverbOptions = reverbOptions;
            this.secondaryReverbOptions = secondaryReverbOptions;
            builder = MediaObjectConverter.buildReverbConfig(maxVolume, reverbOptions, secondaryReverbOptions);
        }

        if (null != audioObject) {
            // The effect is identified to the AudioObject by its enum ordinal, so reordering
            // MusicFilterType constants changes what is sent.
            audioObject.setVolumeCurve(this.filterType.ordinal(), builder);
        }
        return this;
    }

    protected Music(Parcel in) {
        // Remembers the start position so that a parcel without the marker can be rewound and read
        // with the older layout.
        int position = in.dataPosition();
        if ("190514Music".equals(in.readString())) {
            int version = in.readInt();
            if (version >= 2) {
                Parcelable[] parcelables = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (null != parcelables) {
                    // readParcelableArray returns a Parcelable[], so it is copied into a typed
                    // MusicReverbOption[]. A null array leaves the field null.
                    reverbOptions = Arrays.copyOf(parcelables, parcelables.length, MusicFilterType.MusicReverbOption[].class);
                }
                parcelables = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (null != parcelables) {
                    secondaryReverbOptions = Arrays.copyOf(parcelables, parcelables.length, MusicFilterType.MusicReverbOption[].class);
                }
            }
            if (version >= 1) {
                volume = in.readFloat();
            }
        } else {
            // Without the marker, the string just read was actually the path, so the position is
            // restored before reading it again. In that case reverb options stay null and volume
            // keeps its default of 0.5.
            in.setDataPosition(position);
        }

        this.path = in.readString();
        this.trimStart = in.readFloat();
        this.trimEnd = in.readFloat();
        this.lineStart = in.readFloat();
        this.lineEnd = in.readFloat();
        this.mixFactor = in.readInt();
        this.speed = in.readFloat();
        this.fadeIn = in.readFloat();
        this.fadeOut = in.readFloat();
        this.intrinsicDuration = in.readFloat();
        int tmpMusicFilterType = in.readInt();
        // -1 restores a null type. Any other value indexes values() directly, so an ordinal
        // outside the enum's range throws.
        this.filterType = tmpMusicFilterType == -1 ? null : MusicFilterType.values()[tmpMusicFilterType];
    }


    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        if (null != audioObject) {
            // Keeps an attached AudioObject in step with the stored factor.
            audioObject.setFactor(this.mixFactor);
        }
    }

    /**
     * 设置音频的淡入淡出
     *
     * @param fadeIn  淡入时长（秒）
     * @param fadeOut 淡出时长（秒）
     */
    public void setFade(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        if (null != audioObject) {
            // Converts seconds to whole milliseconds by truncation. For example, fadeIn 1.5 gives
            // 1500, and 0.0004 gives 0.
            audioObject.setRange9And10((int) (fadeIn * 1000), (int) (fadeOut * 1000));
        }

    }
}
