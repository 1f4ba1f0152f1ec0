/*
 * Holds the editable settings of one item as public fields and serializes them to an Android
 * Parcel, either to pass an instance between components through CREATOR or to make an independent
 * copy through copyFrom. writeToParcel and readFromParcel must visit the fields in exactly the
 * same order and with the same types, because a Parcel stores values by position, not by name.
 * Booleans travel as single bytes of 0 or 1, the two RectF fields as nested parcelables, and
 * strings may be null.
 */
package pro.trolls.app.video_edit.dialog;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The defaults below apply to a fresh instance only; readFromParcel replaces every serialized
 * field, so a copy takes the source's values instead.
 */
public class ConfigData implements Parcelable {

    /**
     * Builds an instance with default values and then overwrites them from the parcel, so the
     * result holds the values writeToParcel wrote.
     */
    public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
        @Override
        public ConfigData createFromParcel(Parcel source) {
            ConfigData data = new ConfigData();
            data.readFromParcel(source);
            return data;
        }

        @Override
        public ConfigData[] newArray(int size) {
            return new ConfigData[size];
        }
    };

    /**
     * Written to the parcel near the end, so copies and unparcelled instances keep a changed value
     * instead of this default.
     */
    public String dataUrl = "http://d.videoapp.example/filemanage2/public/filemanage/file/appData";
    /**
     * May stay null; writeString and readString carry null through.
     */
    public String text = null;

    public boolean showBorder = false;
    public boolean showGrid = false;
    public boolean showWatermark = false;
    public boolean showTimeline = true;
    public boolean showPreview = true;
    public boolean autoSave = true;
    public boolean showTitle = true;
    public boolean showHeader = true;
    public boolean showFooter = true;
    public boolean showBackground = true;
    public boolean showShadow = true;
    public boolean showOutline = true;
    public boolean showIcon = true;
    public boolean trimEnabled = true;
    public boolean showLabel = true;
    public boolean showCaption = true;
    public boolean showSubtitle = true;
    public boolean showProgress = true;
    public boolean showVolume = true;
    public boolean showMute = true;
    public boolean showLoop = true;
    public boolean showSafeArea = true;
    public int left = 0;
    public int top = 0;
    public int rotation = 0;
    public int alignment = 1;
    public int maxLines = 3;

    public boolean visible = true;
    public boolean enabled = true;
    public boolean locked = false;
    public boolean hidden = false;

    /**
     * Replaced by a new RectF when read from a parcel, so a copy does not share this object with
     * its source.
     */
    public RectF bounds = new RectF();

    public float alpha = 0;
    public boolean lockAspect = false;
    public boolean snapToGrid = false;

    public boolean muted = false;

    public boolean reversed = false;

    public boolean transparent = true;

    public boolean flipped = false;

    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;

    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean strike = true;
    public boolean outlined = false;
    public boolean centered = true;
    public boolean wrapText = false;

    public RectF padding = new RectF();

    public double scale = 0;

    public int fontSize = 0;
    public int textColor = 0;
    public int backgroundColor = 0;
    public int strokeColor = 0;
    public int strokeWidth = 0;
    public int shadowRadius = 0;
    public boolean useCustomFont = false;
    public float lineSpacing = 0;
    public int maxWidth = 0;

    public boolean autoPlay = true;
    public boolean repeat = true;

    public boolean fadeIn = false;
    public boolean fadeOut = false;

    /**
     * Starts empty; OsdConfigDialog fills its text field only when this holds text.
     */
    public String osdContent = "";

    public boolean hasAudio = false;

    public int zIndex = 0;

    public boolean visibleOnExport = true;

    public boolean lowQuality = false;

    /**
     * Copies every serialized field of config into this instance by writing config to a temporary
     * parcel and reading it back, which also gives this instance its own RectF objects.
     */
    public void copyFrom(ConfigData config) {
        Parcel parcel = Parcel.obtain();
        // Flags 0 is the plain write with no special parcelable handling.
        config.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading starts from the
        // first value.
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        // Returns the pooled parcel; it must not be touched after this.
        parcel.recycle();
    }

    /**
     * 0 means no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format and follows the declarations only in part: maxWidth comes
     * before useCustomFont and lineSpacing, repeat before autoPlay, and showSafeArea and
     * trimEnabled come last although they are declared with the early booleans. A new field must
     * be added at the same position here and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);

        // Each boolean is one byte, 1 for true and 0 for false.
        dest.writeByte(showBorder ? (byte) 1 : (byte) 0);
        dest.writeByte(showGrid ? (byte) 1 : (byte) 0);
        dest.writeByte(showWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(showTimeline ? (byte) 1 : (byte) 0);
        dest.writeByte(showPreview ? (byte) 1 : (byte) 0);
        dest.writeByte(autoSave ? (byte) 1 : (byte) 0);
        dest.writeByte(showTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(showHeader ? (byte) 1 : (byte) 0);
        dest.writeByte(showFooter ? (byte) 1 : (byte) 0);
        dest.writeByte(showBackground ? (byte) 1 : (byte) 0);
        dest.writeByte(showShadow ? (byte) 1 : (byte) 0);
        dest.writeByte(showOutline ? (byte) 1 : (byte) 0);
        dest.writeByte(showIcon ? (byte) 1 : (byte) 0);
        dest.writeByte(showLabel ? (byte) 1 : (byte) 0);
        dest.writeByte(showCaption ? (byte) 1 : (byte) 0);
        dest.writeByte(showSubtitle ? (byte) 1 : (byte) 0);
        dest.writeByte(showProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(showVolume ? (byte) 1 : (byte) 0);
        dest.writeByte(showMute ? (byte) 1 : (byte) 0);
        dest.writeByte(showLoop ? (byte) 1 : (byte) 0);
        // These ints follow the twenty display flags, so a reader must consume all twenty bytes
        // before reaching them.
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(rotation);
        dest.writeInt(alignment);
        dest.writeInt(maxLines);

        dest.writeByte(visible ? (byte) 1 : (byte) 0);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);

        // Written together with its class name, so readParcelable can rebuild it; the flags are
        // passed on unchanged.
        dest.writeParcelable(bounds, flags);

        dest.writeFloat(alpha);
        dest.writeByte(lockAspect ? (byte) 1 : (byte) 0);
        dest.writeByte(snapToGrid ? (byte) 1 : (byte) 0);

        dest.writeByte(muted ? (byte) 1 : (byte) 0);

        dest.writeByte(reversed ? (byte) 1 : (byte) 0);

        dest.writeByte(transparent ? (byte) 1 : (byte) 0);

        dest.writeByte(flipped ? (byte) 1 : (byte) 0);

        dest.writeInt(marginLeft);
        dest.writeInt(marginTop);
        dest.writeInt(marginRight);
        dest.writeInt(marginBottom);
        dest.writeByte(bold ? (byte) 1 : (byte) 0);
        dest.writeByte(italic ? (byte) 1 : (byte) 0);
        dest.writeByte(underline ? (byte) 1 : (byte) 0);
        dest.writeByte(strike ? (byte) 1 : (byte) 0);
        dest.writeByte(outlined ? (byte) 1 : (byte) 0);
        dest.writeByte(centered ? (byte) 1 : (byte) 0);
        dest.writeByte(wrapText ? (byte) 1 : (byte) 0);

        dest.writeParcelable(padding, flags);

        dest.writeDouble(scale);

        dest.writeInt(fontSize);
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(strokeColor);
        dest.writeInt(strokeWidth);
        dest.writeInt(shadowRadius);
        dest.writeInt(maxWidth);
        dest.writeByte(useCustomFont ? (byte) 1 : 0);
        dest.writeFloat(lineSpacing);

        // From here the order departs most from the declarations, with osdContent placed between
        // fadeIn and fadeOut.
        dest.writeByte((byte) (repeat?1:0));
        dest.writeByte((byte) (fadeIn?1:0));
        dest.writeString(osdContent);
        dest.writeByte((byte) (fadeOut?1:0));
        dest.writeInt(zIndex);
        dest.writeByte((byte) (visibleOnExport?1:0));
        dest.writeByte((byte) (lowQuality?1:0));
        dest.writeByte((byte) (autoPlay?1:0));
        dest.writeByte((byte) (hasAudio?1:0));
        dest.writeString(dataUrl);

        dest.writeByte((byte) (showSafeArea?1:0));

        // Last value written, and readFromParcel reads it last.
        dest.writeByte((byte) (trimEnabled?1:0));
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; reading one value too few or
     * too many moves every later value onto the wrong field.
     */
    protected ConfigData readFromParcel(Parcel source) {
        text = source.readString();

        showBorder = source.readByte() != 0;
        showGrid = source.readByte() != 0;
        showWatermark = source.readByte() != 0;
        showTimeline = source.readByte() != 0;
        showPreview = source.readByte() != 0;
        autoSave = source.readByte() != 0;
        showTitle = source.readByte() != 0;
        showHeader = source.readByte() != 0;
        showFooter = source.readByte() != 0;
        showBackground = source.readByte() != 0;
        showShadow = source.readByte() != 0;
        showOutline = source.readByte() != 0;
        showIcon = source.readByte() != 0;
        showLabel = source.readByte() != 0;
        showCaption = source.readByte() != 0;
        showSubtitle = source.readByte() != 0;
        showProgress = source.readByte() != 0;
        showVolume = source.readByte() != 0;
        showMute = source.readByte() != 0;
        showLoop = source.readByte() != 0;
        left = source.readInt();
        top = source.readInt();
        rotation = source.readInt();
        alignment = source.readInt();
        maxLines = source.readInt();

        visible = source.readByte() != 0;
        enabled = source.readByte() != 0;
        locked = source.readByte() != 0;
        hidden = source.readByte() != 0;

        // The class loader lets the framework find RectF; the result is a new object.
        bounds = source.readParcelable(RectF.class.getClassLoader());

        alpha = source.readFloat();
        lockAspect = source.readByte() != 0;
        snapToGrid = source.readByte() != 0;

        muted = source.readByte() != 0;

        reversed = source.readByte() != 0;

        transparent = source.readByte() != 0;

        flipped = source.readByte() != 0;

        marginLeft = source.readInt();
        marginTop = source.readInt();
        marginRight = source.readInt();
        marginBottom = source.readInt();
        bold = source.readByte() != 0;
        italic = source.readByte() != 0;
        underline = source.readByte() != 0;
        strike = source.readByte() != 0;
        outlined = source.readByte() != 0;
        centered = source.readByte() != 0;
        wrapText = source.readByte() != 0;

        padding = source.readParcelable(RectF.class.getClassLoader());

        scale = source.readDouble();

        fontSize = source.readInt();
        textColor = source.readInt();
        backgroundColor = source.readInt();
        strokeColor = source.readInt();
        strokeWidth = source.readInt();
        shadowRadius = source.readInt();
        maxWidth = source.readInt();
        useCustomFont = source.readByte() != 0;
        lineSpacing = source.readFloat();

        // Comparing with == 1 instead of != 0 only differs for bytes other than 0 and 1, and
        // writeToParcel never writes those.
        repeat = source.readByte() == 1;
        fadeIn = source.readByte() == 1;
        osdContent = source.readString();
        fadeOut = source.readByte() == 1;
        zIndex = source.readInt();
        visibleOnExport = source.readByte() == 1;
        lowQuality = source.readByte() == 1;
        autoPlay = source.readByte() == 1;
        hasAudio = source.readByte() == 1;
        dataUrl = source.readString();

        showSafeArea = source.readByte() == 1;

        trimEnabled = source.readByte() == 1;

        // Returns the same instance; createFromParcel and copyFrom do not use the result.
        return this;
    }
}
