/*
 * Forwards group updates to the playback view of a VirtualVideoView: refreshGroup refreshes a
 * group, and showCustomGroup freezes and reverses a group before drawing it with the stored custom
 * draw object. Both do nothing until setVideoView, and for showCustomGroup also setCustomDraw,
 * have supplied non-null values.
 */
package com.rd.vecore.animation;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.MGroup;

public class PlaybackHelper {
    private VirtualVideoView videoView;

    public PlaybackHelper(VirtualVideo vv) {
    }

    public void setVideoView(VirtualVideoView view) {
        videoView = view;
    }

    public void refreshGroup(MGroup g) {
        if (videoView != null && g != null)
            videoView.getPlaybackView().refreshGroup(g, true);
    }

    private CustomDrawM customDraw;

    public void setCustomDraw(CustomDrawM cdm) {
        customDraw = cdm;
    }

    public void showCustomGroup(MGroup g) {
        if (videoView != null && customDraw != null && g != null) {
            g.setFrozen(true);
            g.setReversed(true);
            videoView.getPlaybackView().drawGroup(g, customDraw, false, true);
        }
    }
}
