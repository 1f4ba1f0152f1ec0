/*
 * Writes a 6 s MP4 into a temporary folder, wraps it in a one-scene VirtualVideo and builds a
 * VideoThumbNailView's thumbnails from it. It then cuts at 2 s and 4 s and applies the edit to the
 * middle segment. With 2000-4000 ms gone, the segment that began at 4000 ms must now start at 2000
 * ms, and the strip must last 4000 ms.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.model.SplitSegment;

import java.io.File;
import java.util.Collections;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The split strip: a cut makes two segments, and a deleted segment's followers move up. */
@RunWith(RobolectricTestRunner.class)
public class VideoThumbNailViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDeletedSegmentsFollowersMoveUp() throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 6000, 640, 360, false, Collections.<File>emptyList());
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(video.getPath());
        VirtualVideo workspace = new VirtualVideo();
        workspace.addScene(scene);
        VideoThumbNailView strip = new VideoThumbNailView(RuntimeEnvironment.getApplication());
        strip.generateThumbnails(workspace, scene);

        strip.splitAt(2000);
        strip.splitAt(4000);
        assertEquals(3, strip.getSplits().size());
        // 3000 ms lies inside the middle segment, 2000-4000.
        SplitSegment middle = strip.findSegmentByTime(3000);
        strip.applySplitEdit(middle);

        assertEquals(4000, strip.getDuration());
        SplitSegment last = strip.getSplits().get(1);
        assertEquals(2000, last.getStartTime());
        // The timeline start moved to 2000 ms, but the clip start stays 4, the point in the source
        // where the segment began.
        assertEquals(4f, last.getClipStart(), 0.001f);
        // The segment's rectangle must have moved along with its time, so a hit test just inside
        // its new left edge finds it.
        assertEquals(last, strip.findSegmentAt(last.getRect().left + 1));
    }
}
