/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: where a player stopped.
 */
package im.ene.toro.media;

import com.google.android.exoplayer2.C;

/**
 * Toro's class also holds volume and is Parcelable, while this one holds only window and position.
 */
public class PlaybackInfo {
    private int resumeWindow;
    private long resumePosition;

    public PlaybackInfo() {
        this(C.INDEX_UNSET, C.TIME_UNSET);
    }

    public PlaybackInfo(int resumeWindow, long resumePosition) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}
