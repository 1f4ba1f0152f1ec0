package com.rd.vecore;


import android.app.Activity;

import com.rd.vecore.exception.MusicException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Music the audio editor refuses before it reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAudioEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    @Before
    public void initSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VECoreSdk.initialize(activity, folder.newFolder("sdk").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET",
                "", false);
    }

    @Test(expected = MusicException.class)
    public void pictureIsNotMusic() throws Exception {
        File picture = VirtualVideoTest.image(folder, "pic.png", 0xff00ff00);
        new VirtualAudioEditor(activity).addMusic(new Music(picture.getPath()));
    }

    @Test(expected = MusicException.class)
    public void missingMusicIsRefused() throws Exception {
        new VirtualAudioEditor(activity).addMusic(null);
    }
}
