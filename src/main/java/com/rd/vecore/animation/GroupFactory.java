/*
 * Turns one picture-in-picture media into an engine group. The media is converted into visual
 * objects placed in the preview frame, and a video also yields sound clips. The group is timed to
 * the track's span in milliseconds. Each sound becomes an audio object clipped to that span and
 * scaled by the media's volume. The group is also stored on the media's editor, so the returned
 * group and the one the media holds are the same object.
 */
package com.rd.vecore.animation;

import android.graphics.Rect;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.TimelineMode;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine group that shows one media of a picture-in-picture track: the media's picture
 * in its show rectangle of the frame over the track's time; the sound of a video joins the track's
 * audio.
 */
public class GroupFactory {

    /**
     * @param start        track start on the timeline, in seconds
     * @param length       track length, in seconds
     * @param size         gives the frame the show rectangle is placed in; null before build
     * @param audioObjects receives the media's sound
     */
    public static MGroup create(float start, float length, MediaObject media,
                                VirtualVideo.PreviewSize size, List<AudioObject> audioObjects) {
        // The converter gets a null frame until the preview size is known.
        Rect frame = size != null ? size.getFrame() : null;
        List<VisualM> visuals = new ArrayList<>();
        List<VideoObject> sounds = new ArrayList<>();
        if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            // Only video goes through the path that fills sounds; every other media type is
            // treated as an image and adds no audio.
            MediaObjectConverter.addVideoObject(null, visuals, sounds, TimelineMode.COMBINATION_MODE,
                    media, 0, 0, 0, true, true, 0, frame, null, 0, null, null);
        } else {
            MediaObjectConverter.addImageObject(null, visuals, TimelineMode.COMBINATION_MODE,
                    media, 0, 0, 0, true, true, frame);
        }
        MGroup group = new MGroup(visuals);
        int from = MediaUtils.toMillis(start);
        // With the track at 2.5 s for 4 s, toMillis gives 2500 and 4000, so the group spans 2500
        // to 6500.
        int to = from + MediaUtils.toMillis(length);
        group.setTimeline(from, to);
        for (VideoObject sound : sounds) {
            M item = EnhanceVideoEditor.createMediaObject(null, sound.getPath(), true);
            // Only items the editor creates as AudioObject are kept; any other result for the path
            // is dropped.
            if (item instanceof AudioObject) {
                AudioObject audio = (AudioObject) item;
                audio.setClipRange(sound.getClipStart(), sound.getClipEnd());
                // Audio never runs past the track's end: on a track from 2500 to 6500, a 3000 ms
                // sound plays 2500 to 5500, while a 10000 ms sound is cut at 6500.
                audio.setTimeline(from, Math.min(to, from + sound.getDuration()));
                audio.setFactor(media.getVolume());
                audioObjects.add(audio);
            }
        }
        media.getMediaEditor().setGroup(group);
        return group;
    }
}
