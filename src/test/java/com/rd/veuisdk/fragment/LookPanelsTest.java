/*
 * Exercises the filter, lookup filter, adjustment and effect panels of the edit screen, checking
 * each change on the first scene's first media object. openEditor prepares a 3 s clip on a 640x360
 * surface without pausing it. clickRow lays out the shared recyclerViewFilter list so its rows
 * exist to be clicked, and drag imitates a finger on a seek bar. Panels that load from the
 * resource server started by AppHost.resources are polled with AppHost.waitFor until their data
 * arrives. export runs the export to the end and requires RESULT_OK, after which the same media
 * object is checked again.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.adapter.EffectAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.ResourceServer;
import natives.xpk.MediaFiles;
import pro.trolls.app.AppHost;

/** The look panels of the edit screen: filters, lookup filters, adjustments. */
@RunWith(RobolectricTestRunner.class)
public class LookPanelsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoEditActivity openEditor() throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(video.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        VirtualVideoView preview = editor.getVideoView();
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        // idle runs every task already due on the main looper without moving the clock forward,
        // enough for the preview to prepare.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The filters of the preview's medium, as the export reads them. */
    private static List<VisualFilterConfig> filters(VideoEditActivity editor) {
        return editor.getScenes().get(0).getMediaObjects().get(0).getVisualFilterConfigs();
    }

    private static void clickRow(VideoEditActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recyclerViewFilter);
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 2000x200 first; otherwise findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void export(VideoEditActivity editor) {
        editor.findViewById(R.id.btnEditExport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // RESULT_OK shows the export completed within the 10 simulated seconds.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void aFilterOfATypeTabShowsInThePreviewAndTheExport() throws Exception {
        VideoEditActivity editor = openEditor();
        editor.findViewById(R.id.btnEditFilter).performClick();
        editor.findViewById(R.id.rbFliterLengdiao).performClick();
        clickRow(editor, 1);
        // the third type's second filter: the built-in group's 7 values, then 3 a type
        assertEquals(11 + 2 * 3 + 1, filters(editor).get(0).getFilterType());
        export(editor);
        // 18 is the same sum as asserted before, so the export keeps the filter picked in the
        // preview.
        assertEquals(18, filters(editor).get(0).getFilterType());
    }

    private static RecyclerView.Adapter<?> openLookups(VideoEditActivity editor) {
        editor.findViewById(R.id.btnEditLookup).performClick();
        RecyclerView list = editor.findViewById(R.id.recyclerViewFilter);
        // The list fills asynchronously from the server; two rows, the second being the server's
        // lookup filter, mean it has loaded.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list.getAdapter();
    }

    /** Picks the server's lookup filter and waits for its download. */
    private static void pickServerLookup(VideoEditActivity editor) {
        openLookups(editor);
        clickRow(editor, 1);
        // Type 65537 is the value these tests take as the downloaded lookup being applied, so the
        // wait ends only after the download.
        AppHost.waitFor(() -> filters(editor).get(0).getFilterType() == 65537);
    }

    @Test
    public void aLookupFilterIsDownloadedFromTheServerAndExported() throws Exception {
        AppHost.resources();
        VideoEditActivity editor = openEditor();
        pickServerLookup(editor);
        // The lookup path must name an existing file, i.e. the download was saved locally.
        assertTrue(new File(filters(editor).get(0).getLookupPath()).isFile());
        // ivSure keeps the lookup and closes the panel, so its strength bar is gone.
        editor.findViewById(R.id.ivSure).performClick();
        assertNull(editor.findViewById(R.id.sbarStrength));
        export(editor);
        assertEquals(65537, filters(editor).get(0).getFilterType());
    }

    @Test
    public void leavingTheLookupPanelByBackKeepsTheFilterFromBefore() throws Exception {
        AppHost.resources();
        VideoEditActivity editor = openEditor();
        pickServerLookup(editor);
        // Back leaves without keeping the choice: the panel's ivCancel is gone and the filter type
        // is 0 again, as on the fresh clip.
        editor.onBackPressed();
        assertNull(editor.findViewById(R.id.ivCancel));
        assertEquals(0, filters(editor).get(0).getFilterType());
    }

    @Test
    public void aFailedDownloadIsReportedAndAppliesNothing() throws Exception {
        ResourceServer server = AppHost.resources();
        VideoEditActivity editor = openEditor();
        openLookups(editor);
        // The server stops after the list has loaded but before the row is clicked, so only the
        // download fails.
        server.stop();
        clickRow(editor, 1);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast's message view is found by id to compare its text with the download_failed
        // string.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        assertEquals(editor.getString(R.string.download_failed), message.getText().toString());
        assertEquals(0, filters(editor).get(0).getFilterType());
    }

    /** Drags a bar to progress as a finger would. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress alone reports the change as not from the user, so the listener is also
        // called with fromUser true, between the start and stop of tracking as in a real drag.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void theBrightnessBarBrightensThePreviewAndTheExport() throws Exception {
        VideoEditActivity editor = openEditor();
        editor.findViewById(R.id.btnEditToning).performClick();
        drag(editor.findViewById(R.id.sbar_brightness), 75);
        // Progress 75 on the brightness bar is read back as brightness 0.5 in the filter config.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(filters(editor).get(0), "brightness"), 0.001f);
        export(editor);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(filters(editor).get(0), "brightness"), 0.001f);
    }

    @Test
    public void resettingTheAdjustmentsTakesThemOffThePreview() throws Exception {
        VideoEditActivity editor = openEditor();
        editor.findViewById(R.id.btnEditToning).performClick();
        SeekBar brightness = editor.findViewById(R.id.sbar_brightness);
        drag(brightness, 75);
        editor.findViewById(R.id.reset).performClick();
        // btnNegative is the dialog button that goes ahead with the reset, as the NaN brightness
        // after it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        // After the reset, brightness is NaN, i.e. unset, and the bar is back at 50.
        assertTrue(Float.isNaN((float) ReflectionHelpers.getField(filters(editor).get(0), "brightness")));
        assertEquals(50, brightness.getProgress());
    }

    private static List<EffectInfo> effects(VideoEditActivity editor) {
        return editor.getScenes().get(0).getMediaObjects().get(0).getEffects();
    }

    /** Opens the effect panel on its time effects, once the effect types came from the server. */
    private static void openTimeEffects(VideoEditActivity editor) {
        // The effect types come from the resource server, so it is started before the panel is
        // opened.
        AppHost.resources();
        editor.findViewById(R.id.btnEditEffect).performClick();
        RadioGroup tabs = editor.findViewById(R.id.rgEffect);
        // Three tabs mean the types have arrived; the tab with id -5125 is then checked.
        AppHost.waitFor(() -> tabs.getChildCount() == 3);
        tabs.check(-5125);
    }

    @Test
    public void aSlowTimeEffectSlowsTheMiddleOfThePreviewAndTheExport() throws Exception {
        VideoEditActivity editor = openEditor();
        openTimeEffects(editor);
        editor.findViewById(R.id.ll_effect_slow).performClick();
        assertEquals(EffectType.SLOW, effects(editor).get(0).getType());
        // On the 3 s clip the slow effect spans 1.2 s to 1.8 s, 0.3 s either side of the midpoint
        // at 1.5 s.
        assertEquals(1.2f, effects(editor).get(0).getStartTime(), 0.01f);
        assertEquals(1.8f, effects(editor).get(0).getEndTime(), 0.01f);
        editor.findViewById(R.id.btnRight).performClick();
        // btnRight keeps the effect and closes the panel, removing rgEffect.
        assertNull(editor.findViewById(R.id.rgEffect));
        export(editor);
        assertEquals(EffectType.SLOW, effects(editor).get(0).getType());
    }

    @Test
    public void cancellingTheEffectPanelLeavesTheVideoAsItWas() throws Exception {
        VideoEditActivity editor = openEditor();
        openTimeEffects(editor);
        editor.findViewById(R.id.ll_effect_slow).performClick();
        assertEquals(EffectType.SLOW, effects(editor).get(0).getType());
        // btnLeft cancels straight away here, with no confirm dialog, and the slow effect is
        // removed.
        editor.findViewById(R.id.btnLeft).performClick();
        assertTrue(effects(editor).isEmpty());
    }

    @Test
    public void aDownloadedEffectIsPaintedOverTheTimeItIsHeld() throws Exception {
        VideoEditActivity editor = openEditor();
        openTimeEffects(editor);
        ((RadioGroup) editor.findViewById(R.id.rgEffect)).check(1);
        clickRow(editor, 2);
        RecyclerView list = editor.findViewById(R.id.recyclerViewFilter);
        EffectAdapter adapter = (EffectAdapter) list.getAdapter();
        // A filter id above 0 on the row shows the download finished.
        AppHost.waitFor(() -> adapter.getItem(2).getFilterId() > 0);
        View effect = list.findViewHolderForAdapterPosition(2).itemView;
        // A touch held down for 1000 ms of looper time and then released paints the effect over
        // the time that played meanwhile; the result must span more than 0.5 s.
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        EffectInfo painted = effects(editor).get(0);
        assertEquals(adapter.getItem(2).getFilterId(), painted.getFilterId());
        assertTrue(painted.getEndTime() - painted.getStartTime() > 0.5f);
    }
}
