/*
 * Holds one group of keyframe objects for an animation, along with its timeline span, a trim range
 * and an audio-mute flag. The duration is computed from the span rather than stored. clone builds
 * a new list but shares its elements. The Parcelable methods write the fields in a fixed order so
 * a group can be passed through a Parcel.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AnimationGroup implements Parcelable {

    /**
     * Together with lineTo this bounds the group on the timeline; getDuration is derived from
     * these two values only and ignores the trim range.
     */
    private float lineFrom = 0;//开始的时间
    private float lineTo = 0;//结束时间
    private float trimStart = 0,/*修剪的开始时间和结束时间*/trimEnd = 0;
    private boolean audioMute = false;
    private List<AnimationObject> animationObjects;

    public AnimationGroup(List<AnimationObject> animationObjects) {
        this.animationObjects = animationObjects;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    /**
     * 动画时长
     */
    public float getDuration() {
        // Subtracts the start from the end and rounds half-up to three decimals, so a span from
        // 2.5 to 4.1234 gives about 1.623. If lineTo is before lineFrom, the result is negative.
        return new BigDecimal(lineTo-lineFrom).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    /**
     * 是否有动画效果
     */
    public boolean hasAnimationObjects() {
        // Returns false for both a null list and an empty one, so callers need not check for null
        // first.
        return animationObjects!=null&&animationObjects.size()>0;
    }

    @Override
    public String toString() {
        return "AnimationGroup{" +
                "lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", mAudioMute=" + audioMute +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.lineFrom);
        dest.writeFloat(this.lineTo);
        dest.writeFloat(this.trimStart);
        dest.writeFloat(this.trimEnd);
        // The field order here must match the Parcel constructor, because reordering either side
        // shifts every later read.
        dest.writeTypedList(this.animationObjects);
        dest.writeInt(this.audioMute ? 1 : 0);
    }

    public List<AnimationObject> getAnimationObjects(){
        return animationObjects;
    }

    @Override
    public AnimationGroup clone() {
        List<AnimationObject> tempListObjects = new ArrayList<>();
        if (hasAnimationObjects()){
            // Only the list is new; the AnimationObject elements are the same references, so
            // editing one through the clone also changes it here.
            tempListObjects.addAll(animationObjects);
        }
        AnimationGroup temp = new AnimationGroup(getLineFrom(), getLineTo(),getTrimStart(),getTrimEnd(),tempListObjects);
        temp.setAudioMute(this.audioMute);
        return temp;
    }

    /**
     * Leaves the trim range at zero and audio unmuted.
     */
    public AnimationGroup(float lineFrom, float lineTo, List<AnimationObject> animationObjects) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.animationObjects = animationObjects;
    }

    public AnimationGroup(float lineFrom, float lineTo,float trimStart,float trimEnd,List<AnimationObject> animationObjects) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.animationObjects = animationObjects;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AnimationGroup(Parcel in) {
        this.lineFrom = in.readFloat();
        this.lineTo = in.readFloat();
        this.trimStart = in.readFloat();
        this.trimEnd = in.readFloat();
        this.animationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
        this.audioMute = in.readByte() == 1;
    }

    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel source) {
            return new AnimationGroup(source);
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };
}
