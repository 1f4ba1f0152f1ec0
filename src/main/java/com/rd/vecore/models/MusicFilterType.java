/*
 * Lists voice and room audio filters, maps an integer index back to a filter, and carries a
 * parcelable reverb option made of a wet gain and a dry gain that converts into the audio object's
 * Point2 parameters.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.AudioObject;

/**
 * 音乐滤镜 {@link #MUSIC_FILTER_NORMAL}:无音效
 * {@link #MUSIC_FILTER_BOY},男孩 {@link #MUSIC_FILTER_GIRL},女孩 {@link #MUSIC_FILTER_MONSTER}
 * ,妖怪 {@link #MUSIC_FILTER_CARTOON},卡通 {@link #MUSIC_FILTER_ELECTRI},电音
 * {@link #MUSIC_FILTER_ARENA},竞技 {@link #MUSIC_FILTER_DANCE},舞厅 {@link #MUSIC_FILTER_FACTORY}
 * ,工厂 {@link #MUSIC_FILTER_KTV},KTV {@link #MUSIC_FILTER_ROOM},房间
 */

public enum MusicFilterType {
    /**
     * 无音效
     */
    MUSIC_FILTER_NORMAL,
    /**
     * 男孩
     */
    MUSIC_FILTER_BOY,
    /**
     * 女孩
     */
    MUSIC_FILTER_GIRL,
    /**
     * 妖怪
     */
    MUSIC_FILTER_MONSTER,
    /**
     * 卡通
     */
    MUSIC_FILTER_CARTOON,
    /**
     * 混响
     */
    MUSIC_FILTER_REVERB,
    /**
     * 回声
     */
    MUSIC_FILTER_ECHO,
    /**
     * 回声
     */
    MUSIC_FILTER_ECHO2,
    /**
     * 回声
     */
    MUSIC_FILTER_ECHO3,
    /**
     * 回声
     */
    MUSIC_FILTER_ECHO4,
    /**
     * 房间
     */
    MUSIC_FILTER_ROOM,
    /**
     * 舞厅
     */
    MUSIC_FILTER_DANCE,
    /**
     * KTV
     */
    MUSIC_FILTER_KTV,
    /**
     * 工厂
     */
    MUSIC_FILTER_FACTORY,
    /**
     * 竞技
     */
    MUSIC_FILTER_ARENA,

    /**
     * 电音
     */
    MUSIC_FILTER_ELECTRI,
    /**
     * 自定义
     */
    MUSIC_FILTER_CUSTOM;

    /**
     * The index is the declaration order, and anything outside 0 to 16 falls back to
     * MUSIC_FILTER_NORMAL: 16 gives MUSIC_FILTER_CUSTOM, while 17 or -1 give MUSIC_FILTER_NORMAL.
     * Reordering the constants changes what each index maps to.
     */
    public static MusicFilterType fromIndex(int i) {
        return i >= 0 && i < MusicFilterType.values().length ? values()[i] : MUSIC_FILTER_NORMAL;
    }

    public static class MusicReverbOption implements Parcelable {


        /**
         * Reads wet gain then dry gain, the same order writeToParcel writes them; swapping either
         * side swaps the two gains.
         */
        protected MusicReverbOption(Parcel parcel) {
            wetGain = parcel.readFloat();
            dryGain = parcel.readFloat();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeFloat(wetGain);
            parcel.writeFloat(dryGain);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private float wetGain;
        private float dryGain;
        /**
         * Lets Android rebuild the option from a parcel through the protected constructor.
         */
        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };

        public MusicReverbOption(float wetGain, float dryGain) {
            this.wetGain = wetGain;
            this.dryGain = dryGain;
        }

        /**
         * Wet gain goes first and dry gain second into Point2.
         */
        public AudioObject.Builder.Point2 toParams() {
            return new AudioObject.Builder.Point2(wetGain, dryGain);
        }
    }
}
