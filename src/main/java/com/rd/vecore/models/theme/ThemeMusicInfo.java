/*
 * Describes one theme music clip and turns it into an AudioObject whose length is probed from the
 * file and which is placed on the timeline at beginTime.
 */
package com.rd.vecore.models.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoParams;

class ThemeMusicInfo {

	private String path;
	private int beginTime;
	private int duration;

	public void setPath(String path) {
		this.path = path;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime
				 + ", duration=" + duration + "]";
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

    public M toMediaObject(ThemeInfo themeInfo) {
        VideoParams pitem = new VideoParams();
        int du = EnhanceVideoEditor.probeMedia(path, pitem, null);
        // A file that cannot be probed, or has no length, gives null. Example: beginTime 1000 and
        // duration 5000 give a timeline of 1000 to 6000; duration -1 with a probed length of 8000
        // gives 1000 to 9000.
        if (du > 0) {
            AudioObject audio = new AudioObject(path, du);
            audio.setClipRange(0, du);
            // -1: play the whole file; otherwise 0 or less leaves the end open
            if (duration == -1)
                audio.setTimeline(beginTime, beginTime + du);
            else
                audio.setTimeline(beginTime, duration > 0 ? beginTime + duration : 0);
            audio.setFactor(50);
            return audio;
        }

        return null;
    }

}
