/*
 * Describes a transition by kind, numeric type, optional name and path, a duration in seconds
 * defaulting to 1, and an extra reference object. The public constructors set the kind, the kind
 * with a path, or the type, leaving type at -1 unless given. The parcel form writes a marker and
 * version, then type and a tagged extra, then name, kind ordinal, path and duration; parcels
 * without the marker are read from name onward.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 转场效果
 */
public class Transition implements Parcelable {
    private float duration = 1.0f;
    private int type = -1;
    /**
     * params are neither parcelled nor copied by clone.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private Object extra;
    private String name;
    private TransitionType kind;
    private String path;

    public Transition(TransitionType kind) {
        this.kind = kind;
    }

    /**
     * 用于关联具体的参考对象
     *
     * @param extra
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }


    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public Object getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public TransitionType getKind() {
        return kind;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("190220Transition");
        dest.writeInt(1);
        dest.writeInt(this.type);
        // Tags are -200 for Parcelable and -201 for Serializable; any other extra is written as
        // -202 with no payload and reads back as null.
        if (extra instanceof Parcelable) {
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) extra, flags);
        } else if (extra instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) extra);
        } else
            dest.writeInt(-202);
        dest.writeString(this.name);
        // A null kind is written as -1 and read back as null.
        dest.writeInt(this.kind == null ? -1 : this.kind.ordinal());
        dest.writeString(this.path);
        dest.writeFloat(this.duration);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Transition clone() {
        // Copies kind, name, path, type and duration; the copy has a null extra and empty params.
        Transition transition = new Transition(kind);
        transition.setName(name);
        transition.setPath(path);
        transition.setType(type);
        transition.setDuration(duration);
        return transition;
    }

    public Transition setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * 获取时间
     *
     * @return 秒
     */
    public float getDuration() {
        return duration;
    }

    /**
     * 设置转场效果时长
     *
     * @param duration 单位：s
     */
    public Transition setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    /**
     * @param kind
     * @param path
     */
    public Transition(TransitionType kind, String path) {
        this.kind = kind;
        this.path = path;
    }


    public Transition(int type) {
        this.type = type;
    }


    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };

    protected Transition(Parcel in) {
        int dataPosition = in.dataPosition();
        // With the marker present the version int is read and ignored; without it the position is
        // rewound, so type stays -1 and extra stays null.
        if ("190220Transition".equals(in.readString())) {
            in.readInt();
            this.type = in.readInt();
            int ats = in.readInt();
            if (ats == -200) {
                extra = in.readParcelable(Transition.class.getClassLoader());
            } else if (ats == -201) {
                extra = in.readSerializable();
            }
        } else {
            in.setDataPosition(dataPosition);
        }

        this.name = in.readString();
        int tmpKind = in.readInt();
        // The ordinal indexes TransitionType.values(), so it depends on the enum's declaration
        // order.
        this.kind = tmpKind == -1 ? null : TransitionType.values()[tmpKind];
        this.path = in.readString();
        this.duration = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
