/*
 * Runs the edit screen: builds scenes from the picked paths, shows them in a VirtualVideoView, and
 * opens one panel at a time in the panel area below the player. Panels change the shared edit
 * state through the host interfaces this class implements: the scenes list, the filter and look,
 * effects, the splice layout, the background, and EditorConfig's music, captions and stickers.
 * They then call reload, which rebuilds the player from that state and seeks back to where it was.
 * loadPreview and export both go through editScenes and applyEdit, so the preview and the exported
 * file get the same scenes, filter, look and sounds. Player events are fanned out to registered
 * PlayerListeners.
 */
package com.rd.veuisdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.MediaException;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VideoObject2;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.fragment.BackgroundFragment;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.fragment.CollageEditFragment;
import com.rd.veuisdk.fragment.CoverFragment;
import com.rd.veuisdk.fragment.ProportionFragment;
import com.rd.veuisdk.fragment.splice.SpliceBorderFragment;
import com.rd.veuisdk.fragment.splice.SpliceEditItemFragment;
import com.rd.veuisdk.fragment.splice.SpliceOrderFragment;
import com.rd.veuisdk.fragment.splice.SpliceStyleFragment;
import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.model.MediaItem2;
import com.rd.veuisdk.fragment.AudioEditFragment;
import com.rd.veuisdk.fragment.MusicManyFragment;
import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.model.SoundInfo;
import com.rd.veuisdk.utils.CollageManager;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.veuisdk.animation.QuikManager;
import com.rd.veuisdk.animation.QuikStyle;
import com.rd.veuisdk.fragment.AniTypeFragment;
import com.rd.veuisdk.fragment.QuikFragment;
import com.rd.veuisdk.fragment.PartEditFragment;
import com.rd.veuisdk.fragment.TrimFragment;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.fragment.EffectEditFragment;
import com.rd.veuisdk.fragment.EffectFragment;
import com.rd.veuisdk.fragment.FilterConfigFragment;
import com.rd.veuisdk.fragment.FilterFragment;
import com.rd.veuisdk.fragment.LookupFragment;
import com.rd.veuisdk.fragment.y0.FilterEditCallback;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.fragment.DewatermarkFragment;
import com.rd.veuisdk.fragment.StickerFragment;
import com.rd.veuisdk.fragment.SubtitleFragment;
import com.rd.veuisdk.fragment.y0.Refreshable;
import com.rd.veuisdk.model.MOInfo;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.EditConfig;
import com.rd.veuisdk.utils.EditConfigImp;
import com.rd.veuisdk.utils.EditConfigProvider;
import com.rd.veuisdk.utils.MediaEditSession;
import com.rd.veuisdk.utils.SpliceLayout;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.IMediaParamImp;
import com.rd.veuisdk.utils.MediaParamController;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen: one scene for each picked medium, previewed in the player and exported
 * through the core at the ratio the proportion panel sets; the exported file goes back as
 * "edit_result". The edit (scenes, the filter and cover in {@link EditConfig}, the music,
 * sounds and voice-overs in {@link EditorConfig}) stays here while panels change it;
 * {@link #reload(boolean)} rebuilds the preview from it.
 */
public class VideoEditActivity extends BaseActivity implements EditPlayer, EditConfigProvider, QuikHost,
        FilterEditCallback, FilterActivityListener, MediaParamController, EffectEditFragment.EffectHost,
        MediaEditSession {

    /**
     * The preview's virtual video, reset and refilled on every loadPreview.
     */
    private VirtualVideo virtualVideo;
    /**
     * A fresh virtual video on every loadPreview holding only the shown scenes, with no filter,
     * music or captions; the cover panel reads frames from it.
     */
    private VirtualVideo snapshotVideo;
    private VirtualVideoView videoView;
    private FrameLayout playerContainer;
    /**
     * The paths from the picker; the splice layout is made from them too.
     */
    private ArrayList<String> mediaPaths;
    /**
     * The clips of the edit, one scene a picked medium; panels change them and reload.
     */
    private final ArrayList<Scene> scenes = new ArrayList<>();
    private final EditConfigImp editConfig = new EditConfigImp();
    /**
     * Panels that follow playback; addPlayerListener fills it without duplicates.
     */
    private final ArrayList<PlayerListener> playerListeners = new ArrayList<>();
    private ProportionFragment proportionFragment;
    /**
     * Request code for SpeedPreviewActivity.
     */
    private static final int REQUEST_SPEED = 20;
    /**
     * The scene the speed screen changes.
     */
    private int speedSceneIndex = -1;
    private SplitTimelineController splitController;
    private QuikManager quikManager;
    /**
     * The chosen width/height ratio; 0 keeps the media's own.
     */
    private float proportion = 0;
    /**
     * The side-by-side layout of the media, made on the first splice panel; the copy taken then
     * is put back when the panel is left by the back key.
     */
    private SpliceLayout splice, spliceBeforeEdit;
    /**
     * Index into splice.getItems() of the item that the item panel edits; set by taps in the order
     * panel, and 0 until then.
     */
    private int spliceItem = 0;
    /**
     * Request code for SelectMediaActivity2 when a splice item is replaced.
     */
    private static final int REQUEST_REPLACE_ITEM = 402;
    /**
     * The background behind each clip: a picture or video, or else a colour ("#RRGGBB"); null for
     * none.
     */
    private String backgroundPath, backgroundColor;
    private final BackgroundFragment.Listener backgroundListener = new BackgroundFragment.Listener() {
        @Override
        public void onPathChanged(String path, String color) {
            // A path or a colour; reload shows the change at once.
            backgroundPath = path;
            backgroundColor = color;
            reload(false);
        }

        /**
         * The edit screen's clips keep their own size.
         */
        @Override
        public void onHeightChanged(int height) {
        }

        /**
         * The preview shows the clips over the background either way.
         */
        @Override
        public void onShowingVideoChanged(boolean showingVideo) {
        }
    };
    /**
     * The look besides EditConfig's filter: the adjustments, and the filter kept when the lookup
     * panel opened (its cancel goes back to it).
     */
    private final IMediaParamImp mediaParam = new IMediaParamImp();
    /**
     * The filter config and index saved when the lookup panel opens; onBack puts them back.
     */
    private VisualFilterConfig filterBackup;
    private int filterIndexBackup;
    /**
     * The edit's special effects (seconds of the whole video), and the time effects the preview
     * was last built with.
     */
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();
    /**
     * Compared with the key that applyEffectInfos builds, so the preview is rebuilt only when time
     * effects change.
     */
    private String builtTimeEffects = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // EditorConfig is shared state; it is cleared so music, captions and stickers from an
        // earlier edit do not carry over.
        EditorConfig.getInstance().release();
        videoView = findViewById(R.id.videoEditPreview);
        playerContainer = findViewById(R.id.editPlayerContainer);
        virtualVideo = new VirtualVideo();
        // Set before any build, so the first onPrepared reaches the listener.
        videoView.setOnPlaybackListener(playbackListener);
        mediaPaths = getIntent().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST);
        // The checks run in order: scenes are made only if paths exist, and the preview is built
        // only if every scene was made. Any failure closes the screen.
        if (mediaPaths == null || mediaPaths.isEmpty() || !createScenes() || !loadPreview()) {
            finish();
            return;
        }
        videoView.start();
        findViewById(R.id.btnEditProportion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The proportion panel is made once and reused, so it keeps its state between
                // openings.
                if (proportionFragment == null) {
                    proportionFragment = new ProportionFragment();
                }
                showPanel(proportionFragment);
            }
        });
        findViewById(R.id.btnEditSplice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startSplice returns false when the layout cannot be made, and no panel is shown
                // then.
                if (startSplice()) {
                    SpliceStyleFragment panel = SpliceStyleFragment.newInstance();
                    // The panel gets its own copy of the style list.
                    panel.setStyles(new ArrayList<>(splice.getStyles()));
                    showPanel(panel);
                }
            }
        });
        findViewById(R.id.btnEditSpliceBorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    showPanel(SpliceBorderFragment.newInstance());
                }
            }
        });
        findViewById(R.id.btnEditSpliceOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    SpliceOrderFragment panel = SpliceOrderFragment.newInstance();
                    // showPanel commits at once, so the panel's view exists for the lookups below.
                    showPanel(panel);
                    // a drop rebinds the dragged list: the preview takes the new order
                    RecyclerView order = panel.getView().findViewById(R.id.recyclerView);
                    // a tapped item is the one the item panel edits
                    ((BaseRecyclerAdapter) order.getAdapter()).setOnItemClickListener(new OnItemClickListener<MediaItem2>() {
                        @Override
                        public void onItemClick(int position, MediaItem2 item) {
                            spliceItem = position;
                        }
                    });
                    order.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            reload(false);
                        }
                    });
                }
            }
        });
        findViewById(R.id.btnEditSpliceItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    SpliceEditItemFragment panel = SpliceEditItemFragment.newInstance();
                    showPanel(panel);
                    // Edits the item last tapped in the order panel, or the first item.
                    panel.setMediaObject(splice.getItems().get(spliceItem).getMediaObject());
                }
            }
        });
        findViewById(R.id.btnEditBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundFragment panel = BackgroundFragment.newInstance();
                panel.setup(backgroundListener, backgroundPath, backgroundColor, 100);
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverFragment panel = CoverFragment.newInstance();
                // The cover panel gets the frame source and a ratio: the chosen proportion, or the
                // first scene's when none is chosen (0).
                panel.setVideo(snapshotVideo, proportion > 0 ? proportion : scenes.get(0).getAspectRatio(1f));
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditClips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartEditFragment partEdit = new PartEditFragment();
                // The panel works on the live scenes list itself.
                partEdit.setScenes(scenes);
                partEdit.setConfig(SdkEntry.getSdkService().getUIConfig());
                showPanel(partEdit);
            }
        });
        findViewById(R.id.btnEditSplit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Milliseconds to seconds; the split is for the scene under the playhead.
                showSplit(getSceneIndex(getCurrentPosition() / 1000f));
            }
        });
        findViewById(R.id.btnEditSpeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedSceneIndex = getSceneIndex(getCurrentPosition() / 1000f);
                // The speed screen gets a clone, so the live scene stays untouched unless the
                // screen returns OK.
                SpeedPreviewActivity.start(VideoEditActivity.this, scenes.get(speedSceneIndex).clone(), false, REQUEST_SPEED);
            }
        });
        findViewById(R.id.btnEditQuik).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(QuikFragment.newInstance());
            }
        });
        findViewById(R.id.btnEditAniType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AniTypeFragment panel = new AniTypeFragment();
                panel.setScenes(scenes);
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditMusicMany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicManyFragment panel = MusicManyFragment.newInstance();
                // The panel is given a layout of this screen for its factor controls.
                panel.bindFactorLayout((LinearLayout) findViewById(R.id.editAudioFactor));
                panel.setShowFactorPanel(true);
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioEditFragment panel = AudioEditFragment.newInstance();
                panel.setFactorLayout((LinearLayout) findViewById(R.id.editAudioFactor));
                panel.setFactorVisible(true);
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditCollage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(CollageEditFragment.newInstance());
            }
        });
        // One listener serves the four look buttons and tells them apart by id.
        findViewById(R.id.btnEditFilter).setOnClickListener(lookMenuListener);
        findViewById(R.id.btnEditLookup).setOnClickListener(lookMenuListener);
        findViewById(R.id.btnEditToning).setOnClickListener(lookMenuListener);
        findViewById(R.id.btnEditEffect).setOnClickListener(lookMenuListener);
        findViewById(R.id.btnEditDewatermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(createDewatermarkPanel());
            }
        });
        findViewById(R.id.btnEditSubtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(new SubtitleFragment());
            }
        });
        findViewById(R.id.btnEditSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerFragment panel = StickerFragment.newInstance(SdkEntry.getSdkService().getUIConfig().stickerUrl);
                panel.setContainer((FrameLayout) findViewById(R.id.editStickerLayer));
                showPanel(panel);
            }
        });
        findViewById(R.id.btnEditExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
        // -1 when not started by the trim job; 0 or 1 opens the trim panel on the first scene.
        int trimMode = getIntent().getIntExtra(SdkEntry.EXTRA_TRIM_MODE, -1);
        if (trimMode >= 0) {
            TrimFragment trim = new TrimFragment();
            trim.setup(scenes.get(0), trimMode);
            showPanel(trim);
        }
    }

    /**
     * The split panel for the scene at index: on sure its parts take its place.
     */
    private void showSplit(final int index) {
        // Any open panel closes and playback pauses before the split view takes the panel area.
        closePanel();
        pause();
        final ViewGroup panel = findViewById(R.id.editPanel);
        final View splitView = getLayoutInflater().inflate(R.layout.split_timeline, panel, false);
        // The split view is added to the container by hand, not as a fragment; onSave and onCancel
        // take it out again.
        panel.addView(splitView);
        setEditing(true);
        float start = 0;
        // The scene's start on the whole timeline is the sum of the durations before it.
        for (int i = 0; i < index; i++) {
            start += scenes.get(i).computeDuration();
        }
        // In milliseconds, as seekTo takes them: scenes of 3 s and 2 s before it give 5000, and a
        // split timeline position of 1200 seeks to 6200.
        final int sceneStart = MediaUtils.toMillis(start);
        splitController = new SplitTimelineController(this, splitView, new SplitTimelineController.SplitCallback() {
            @Override
            public void onSeek(int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    seekTo(sceneStart + position);
                }
            }

            @Override
            public void onScrolling(int position) {
                onSeek(position);
            }

            @Override
            public void onScrollEnd(int position) {
                onSeek(position);
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onSave(ArrayList<MediaObject> list) {
                // The parts take the scene's place at the same index, in order: splitting scene 1
                // of three into two parts leaves four scenes, with the parts at 1 and 2.
                scenes.remove(index);
                for (int i = 0; i < list.size(); i++) {
                    Scene part = VirtualVideo.createScene();
                    MediaObject media = list.get(i);
                    // the part's range of the file, as the picker's media carry theirs
                    media.setUserData(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                            media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1));
                    // Each part is a new scene with one medium.
                    part.appendMedia(media);
                    scenes.add(index + i, part);
                }
                // The preview is rebuilt before the split view goes and the menu comes back.
                reload(false);
                panel.removeView(splitView);
                setEditing(false);
            }

            @Override
            public void onCancel() {
                splitController.dismiss();
                panel.removeView(splitView);
                setEditing(false);
            }

            @Override
            public void onSegmentsUpdated(ArrayList<MediaObject> list, int position) {
            }
        });
        splitController.show(scenes.get(index));
    }

    /**
     * The scene playing at time (s).
     */
    private int getSceneIndex(float time) {
        // Adds durations until the time falls before a scene's end: with scenes of 3 s and 5 s, 4
        // s gives 1 (3 <= 4 < 8).
        float end = 0;
        for (int i = 0; i < scenes.size(); i++) {
            end += scenes.get(i).computeDuration();
            if (time < end) {
                return i;
            }
        }
        // A time at or past the end gives the last scene; with no scenes this is -1.
        return scenes.size() - 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only on OK; a cancelled replace falls through to the panel forwarding below.
        if (requestCode == REQUEST_REPLACE_ITEM && resultCode == RESULT_OK) {
            onItemReplaced(data.getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
            return;
        }
        if (requestCode == REQUEST_SPEED) {
            if (resultCode == RESULT_OK && data != null) {
                // The speed screen returns the changed scene under this key, and it replaces the
                // scene that was sent.
                Scene changed = data.getParcelableExtra("intent_extra_scene");
                scenes.set(speedSceneIndex, changed);
                // With the apply-to-all flag, the first medium's speed is set on every medium of
                // every scene.
                if (data.getBooleanExtra("intent_to_all_part", false)) {
                    float speed = changed.getMediaObjects().get(0).getSpeed();
                    for (Scene scene : scenes) {
                        for (MediaObject media : scene.getMediaObjects()) {
                            media.setSpeed(speed);
                        }
                    }
                }
                reload(false);
            }
            return;
        }
        // the pickers a panel starts through this activity (the music picker, the media picker)
        // answer here: their results go to the panel (what the panel starts itself
        // carries the fragment's index in the upper bits and reached it through super)
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        if (panel != null && (requestCode >> 16) == 0) {
            panel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One scene a medium.
     */
    private boolean createScenes() {
        // The first path the core cannot open stops the loop, and onCreate then closes the screen.
        try {
            for (String path : mediaPaths) {
                Scene scene = VirtualVideo.createScene();
                // Each medium carries a VideoOb built from its path as user data.
                scene.addMedia(path).setUserData(VideoOb.fromPath(path));
                scenes.add(scene);
            }
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            return false;
        }
        return true;
    }

    /**
     * Puts the edit into a virtual video: the shown scenes ({@link #editScenes()}), then the
     * filter, the cover and the music.
     */
    private void applyEdit(VirtualVideo video, List<Scene> shown) throws MediaException {
        // Scenes go in first because the collage below needs the video's duration.
        for (Scene scene : shown) {
            video.addScene(scene);
        }
        if (!EditorConfig.getInstance().getCollageInfos().isEmpty()) {
            // Seconds to rounded milliseconds: 12.3456 s gives 12346.
            CollageManager.setupCollage(video, EditorConfig.getInstance().getCollageInfos(), Math.round(video.getDuration() * 1000));
        }
        if (editConfig.getFilterConfig() != null) {
            video.changeFilter(editConfig.getFilterConfig());
        }
        // applyLook sets the filter, adjustments and vignette on the media of the scenes list.
        applyLook();
        // The caption from EditConfig, then the single music from EditorConfig.
        video.addSubtitle(editConfig.getCaption());
        if (EditorConfig.getInstance().getMusic() != null) {
            video.addMusic(EditorConfig.getInstance().getMusic());
        }
        addSounds(video);
        // Each sticker is added as its caption objects.
        for (StickerInfo sticker : EditorConfig.getInstance().getStickers()) {
            for (CaptionLiteObject caption : sticker.getCaptions()) {
                video.addSubtitle(caption);
            }
        }
    }

    /**
     * The music tracks, then the voice-over: the voice-over panel's own list while it is shown.
     */
    private void addSounds(VirtualVideo video) throws InvalidArgumentException {
        // Music tracks from EditorConfig always go in; where the voice-over comes from depends on
        // the shown panel.
        for (SoundInfo sound : EditorConfig.getInstance().getMusicInfos()) {
            video.addMusic(sound.getMusic());
        }
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        // While the voice-over panel is open, the preview plays its unsaved list; onSure calls
        // saveAudioList before the panel closes and this branch stops applying.
        if (panel instanceof AudioEditFragment) {
            for (Music music : ((AudioEditFragment) panel).getMusicList()) {
                video.addMusic(music);
            }
        } else {
            for (AudioInfo audio : EditorConfig.getInstance().getAudioInfos()) {
                video.addMusic(audio.getMusic());
            }
        }
    }

    /**
     * Binds the panels' captions and mosaic regions to a virtual video (the preview's once it is
     * prepared, or the export's).
     */
    private void applyOverlays(VirtualVideo video) {
        // Called from onPrepared for the preview and from the export's configure.
        for (MOInfo info : EditorConfig.getInstance().getMOInfos()) {
            info.getObject().bindVirtualVideo(video);
        }
        for (CaptionObject caption : EditorConfig.getInstance().getCaptions()) {
            caption.setVirtualVideo(video);
        }
    }

    /**
     * The mosaic panel; when it ends, the preview is rebuilt from the kept edit, so a cancelled
     * region leaves it.
     */
    protected DewatermarkFragment createDewatermarkPanel() {
        DewatermarkFragment panel = DewatermarkFragment.newInstance();
        panel.setFinishListener(new Refreshable() {
            @Override
            public void refresh() {
                reload(false);
            }
        });
        return panel;
    }

    /**
     * Builds the edit into the player; the snapshot video gets the same scenes.
     */
    private boolean loadPreview() {
        // The player and both videos are emptied before they are refilled.
        videoView.reset();
        virtualVideo.resetAll();
        if (snapshotVideo != null) {
            snapshotVideo.resetAll();
        }
        // A new snapshot video each time, so the cover panel gets the current scenes.
        snapshotVideo = new VirtualVideo();
        try {
            // editScenes may make new scenes (splice or background), so it is called once and the
            // same list feeds both videos.
            List<Scene> shown = editScenes();
            for (Scene scene : shown) {
                snapshotVideo.addScene(scene);
            }
            applyEdit(virtualVideo, shown);
            // The background colour shows where no medium covers the frame.
            videoView.setBackgroundColor(backgroundColor());
            // A MediaException from here on shows a toast and returns false. onCreate closes the
            // screen on false, reload ignores the result, and onProportionChanged only skips
            // starting playback.
            virtualVideo.build(videoView);
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            return false;
        }
        return true;
    }

    private final VirtualVideoView.PlaybackListener playbackListener = new VirtualVideoView.PlaybackListener() {
        @Override
        public void onPrepared() {
            // The duration goes to EditorConfig in milliseconds for the panels.
            EditorConfig.getInstance().setDuration(getDuration());
            applyOverlays(virtualVideo);
            // A reload's loading box closes once the preview is ready, whichever panel asked for it.
            setLoading(false);
            // Iterates over a copy, so a listener may add or remove listeners inside its callback.
            for (PlayerListener listener : new ArrayList<>(playerListeners)) {
                listener.onPlayerPrepared();
            }
        }

        @Override
        public void onCompletion() {
            for (PlayerListener listener : new ArrayList<>(playerListeners)) {
                listener.onPlayerCompletion();
            }
        }

        @Override
        public void onProgress(float currentPosition) {
            // Seconds to whole milliseconds, truncated: 2.5 gives 2500.
            int position = (int) (currentPosition * 1000);
            int duration = getDuration();
            for (PlayerListener listener : new ArrayList<>(playerListeners)) {
                listener.onPositionChanged(position, duration);
            }
        }
    };

    /**
     * The clips of the edit; a panel that changes them calls {@link #reload(boolean)}.
     */
    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    @Override
    public QuikManager getQuikManager() {
        // Made on first use.
        if (quikManager == null) {
            quikManager = new QuikManager(this);
        }
        return quikManager;
    }

    /**
     * The style rearranges the clips (the none style puts them back) and the preview is rebuilt.
     */
    @Override
    public void onQuikSelected(QuikStyle style) {
        // The style works on the live scenes list with the current proportion; start then plays
        // the rebuilt preview.
        getQuikManager().apply(style, scenes, proportion);
        reload(false);
        start();
    }

    @Override
    public EditConfig getEditConfig() {
        return editConfig;
    }

    /**
     * Shows an edit panel below the player, in place of the one shown.
     */
    public void showPanel(Fragment panel) {
        // commitNow runs the swap at once, so the panel's view exists when this returns; the
        // splice order button relies on that.
        getSupportFragmentManager().beginTransaction().replace(R.id.editPanel, panel).commitNow();
    }

    /**
     * Removes the shown edit panel.
     */
    public void closePanel() {
        // The menu and export come back first, even when no panel is shown.
        setEditing(false);
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        }
    }

    @Override
    public void reload(boolean showLoading) {
        if (showLoading) {
            setLoading(true);
        }
        // The position in milliseconds is read before loadPreview resets the player.
        int position = getCurrentPosition();
        // The result is ignored: on failure the toast shows and the seek still runs.
        loadPreview();
        // Seeking prepares the rebuilt preview where it was (the engine prepares on a command).
        seekTo(position);
    }

    @Override
    public void onPrepared() {
        // Closes the loading box that reload(true) opened.
        setLoading(false);
    }

    @Override
    public void onSure() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        // The voice-over panel's list is kept before closing; after that, addSounds reads
        // EditorConfig's audio list instead.
        if (panel instanceof AudioEditFragment) {
            ((AudioEditFragment) panel).saveAudioList();
        }
        closePanel();
        // the kept changes (stickers...) into the preview
        reload(false);
    }

    /**
     * The back key goes to the shown panel first; one that does not keep it (-1) is closed as by
     * its back button. Without a panel, back leaves the edit.
     */
    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        if (panel == null) {
            super.onBackPressed();
        } else if (panel instanceof SpliceStyleFragment || panel instanceof SpliceBorderFragment
                || panel instanceof SpliceEditItemFragment || panel instanceof SpliceOrderFragment) {
            // the splice panels leave their changes to the layout: the copy from their opening goes back
            splice = spliceBeforeEdit;
            closePanel();
            reload(false);
        } else if (panel instanceof BackgroundFragment) {
            // it asks first where its colour or picture changed, and leaves through onBack
            ((BackgroundFragment) panel).onBackPressed();
        } else if (panel instanceof CoverFragment) {
            // the cover panel puts its cover back (or only leaves its frame picker: -1)
            if (((CoverFragment) panel).onBackPressed() == 0) {
                onBack();
                reload(false);
            }
        } else if (!(panel instanceof BaseFragment) || ((BaseFragment) panel).onBackPressed() >= 0) {
            onBack();
        }
    }

    @Override
    public void onBack() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        // Unsaved voice-over edits are undone before the panel goes.
        if (panel instanceof AudioEditFragment && ((AudioEditFragment) panel).isAudioChanged()) {
            ((AudioEditFragment) panel).revertChanges();
        }
        // Leaving the lookup panel without sure puts back the filter it opened with.
        if (panel instanceof LookupFragment) {
            applyFilter(filterBackup, filterIndexBackup);
        }
        closePanel();
    }

    /**
     * While a panel edits, the menu and the export are hidden, so nothing else opens over it.
     */
    @Override
    public void setEditing(boolean editing) {
        // GONE, not INVISIBLE, so the hidden views take no space.
        int visibility = editing ? View.GONE : View.VISIBLE;
        findViewById(R.id.editMenu).setVisibility(visibility);
        findViewById(R.id.btnEditExport).setVisibility(visibility);
    }

    @Override
    public void setAutoRepeat(boolean autoRepeat) {
        videoView.setAutoRepeat(autoRepeat);
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        // A listener added twice is kept once, so it is called once per event.
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        playerListeners.remove(listener);
    }

    /**
     * The look panels' buttons: filter, lookup filter, adjustments.
     */
    private final View.OnClickListener lookMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnEditFilter) {
                showPanel(FilterFragment.newInstance());
            } else if (v.getId() == R.id.btnEditLookup) {
                // The current filter is saved so that a cancel or back can restore it.
                filterBackup = editConfig.getFilterConfig();
                filterIndexBackup = editConfig.getFilterIndex();
                showPanel(LookupFragment.newInstance(SdkEntry.getSdkService().getUIConfig().filterUrl));
                // Only the lookup and effect panels hide the menu; the filter and toning panels
                // leave it shown.
                setEditing(true);
            } else if (v.getId() == R.id.btnEditEffect) {
                UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
                showPanel(EffectFragment.newInstance(ui.effectTypeUrl, ui.effectUrl));
                setEditing(true);
            } else {
                showPanel(FilterConfigFragment.newInstance());
            }
        }
    };

    /**
     * Gives every medium the look: the filter, the colour adjustments, then the vignette.
     */
    private void applyLook() {
        // Rebuilt from scratch on each call, so nothing stays from an earlier call: with no
        // filter, all adjustments at their defaults (hasValues false) and no vignette, every
        // medium gets an empty list.
        List<VisualFilterConfig> configs = new ArrayList<>();
        if (editConfig.getFilterConfig() != null) {
            configs.add(editConfig.getFilterConfig());
        }
        // Config id 0 holds the four colour adjustments together.
        VisualFilterConfig color = new VisualFilterConfig(0);
        color.setBrightness(mediaParam.getBrightness());
        color.setContrast(mediaParam.getContrast());
        color.setSaturation(mediaParam.getSaturation());
        color.setWhiteBalance(mediaParam.getWhite());
        if (color.hasValues()) {
            configs.add(color);
        }
        // -1 means no vignette is chosen.
        if (mediaParam.getVignetteId() != -1) {
            configs.add(new VisualFilterConfig(mediaParam.getVignetteId()).setIntensity(mediaParam.getVignette()));
        }
        try {
            for (Scene scene : scenes) {
                for (MediaObject media : scene.getMediaObjects()) {
                    // The same list goes to every medium; an invalid config stops the loop with a
                    // toast, and later media stay unchanged.
                    media.setVisualFilterConfigs(configs);
                }
            }
        } catch (InvalidArgumentException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
        }
        // Redraws the current frame with the new look without a rebuild.
        videoView.refresh();
    }

    @Override
    public void applyFilter(VisualFilterConfig filterConfig, int cameraFilterId) {
        // Stored in EditConfig so later rebuilds and onBack read it, then applied.
        editConfig.setFilterConfig(filterConfig);
        editConfig.setFilterIndex(cameraFilterId);
        applyLook();
    }

    /**
     * A built-in filter of the filter panel's type tab: value is the filter's type, 0 for none.
     */
    @Override
    public void updateFilterParam(int type, int value) {
        // type is stored as the index that getCurrentFilterId returns; value serves as both the
        // filter mode and the new config's id.
        editConfig.setFilterIndex(type);
        editConfig.setFilterMode(value);
        editConfig.setFilterConfig(new VisualFilterConfig(value));
        applyLook();
    }

    @Override
    public int getCurrentFilterId() {
        return editConfig.getFilterIndex();
    }

    /**
     * The lookup panel's cancel: as back, to the filter from before it opened.
     */
    @Override
    public void onCancel() {
        onBack();
    }

    /**
     * The effect panel edits the effects of the whole video; time effects need one medium.
     */
    @Override
    public MediaObject getMediaObject() {
        // With more than one scene there is no single medium, so null.
        return scenes.size() == 1 ? scenes.get(0).getMediaObjects().get(0) : null;
    }

    @Override
    public ArrayList<EffectInfo> getEffectInfos() {
        // A copy, so the panel's edits do not change the kept effects until setEffectInfos.
        return new ArrayList<>(effectInfos);
    }

    @Override
    public void setEffectInfos(ArrayList<EffectInfo> infos) {
        // Keeps its own copy of the list as the edit's effects.
        effectInfos = new ArrayList<>(infos);
        applyEffectInfos(effectInfos);
    }

    @Override
    public void setEffectInfosAt(ArrayList<EffectInfo> infos, int position) {
        // Previews the list without keeping it, then seeks to position in milliseconds.
        applyEffectInfos(infos);
        seekTo(position);
    }

    /**
     * Gives each scene's media the part of the effects within the scene, in the scene's own time;
     * the preview is built again when the time effects change.
     */
    @Override
    public void applyEffectInfos(ArrayList<EffectInfo> infos) {
        StringBuilder timeEffects = new StringBuilder();
        // offset is each scene's start on the whole timeline, in seconds.
        float offset = 0;
        for (Scene scene : scenes) {
            float duration = scene.computeDuration();
            ArrayList<EffectInfo> own = new ArrayList<>();
            // A null list counts as empty.
            for (EffectInfo info : infos != null ? infos : new ArrayList<EffectInfo>()) {
                // Each effect is clipped to the scene's window and shifted into the scene's time:
                // an effect from 2 to 7 s over scenes 0–3 and 3–8 gives the first scene 2–3 and
                // the second 3–7, shifted by its offset to 0–4.
                float start = Math.max(info.getStartTime(), offset);
                float end = Math.min(info.getEndTime(), offset + duration);
                if (start < end) {
                    EffectInfo part = info.clone();
                    part.setTime(start - offset, end - offset);
                    own.add(part);
                    if (info.getType() != EffectType.NONE) {
                        // The key lists each kept effect whose type is not NONE with its clipped
                        // times, so an effect clipped to 2–3 adds its type, then "2.0-3.0;".
                        timeEffects.append(info.getType()).append(start).append('-').append(end).append(';');
                    }
                }
            }
            for (MediaObject media : scene.getMediaObjects()) {
                EffectManager.applyEffects(media, own);
            }
            offset += duration;
        }
        // A changed key rebuilds the preview; any other change only redraws.
        if (!builtTimeEffects.contentEquals(timeEffects)) {
            builtTimeEffects = timeEffects.toString();
            loadPreview();
        }
        videoView.refresh();
    }

    @Override
    public VirtualVideoView getPlayer() {
        return videoView;
    }

    @Override
    public boolean isEditMode() {
        return true;
    }

    /**
     * The effect panel's cancel: the preview goes back to the edit's effects.
     */
    @Override
    public void cancelEdit() {
        // Puts back the kept effects and drops what was only previewed.
        applyEffectInfos(effectInfos);
    }

    @Override
    public void applyParam(int type, float value) {
        // The arguments are not read; applyLook takes every value from mediaParam.
        applyLook();
    }

    @Override
    public void setSpeed(float value) {
        // The value is not read here either; the look is reapplied from mediaParam.
        applyLook();
    }

    @Override
    public void reset() {
        // Reapplies the look from mediaParam as it now stands.
        applyLook();
    }

    @Override
    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    @Override
    public void onProportionChanged(float aspectRatio) {
        proportion = aspectRatio;
        // The new ratio goes to the player before the rebuild.
        videoView.setPreviewAspectRatio(aspectRatio);
        // Playback restarts only when the rebuild succeeded.
        if (loadPreview()) {
            videoView.start();
        }
    }

    @Override
    public void onProportionSure() {
        // Sure and cancel both just close, and the ratio set while the panel was open stays.
        closePanel();
    }

    @Override
    public void onProportionCancel() {
        closePanel();
    }

    @Override
    public void seekTo(int msec) {
        // Milliseconds to seconds: 1500 seeks to 1.5 s.
        videoView.seekTo(msec / 1000f);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stop();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getDuration() {
        // Seconds to whole milliseconds, truncated.
        return (int) (videoView.getDuration() * 1000);
    }

    @Override
    public int getCurrentPosition() {
        return (int) (videoView.getCurrentPosition() * 1000);
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    @Override
    public VirtualVideo getSnapshotVideo() {
        return snapshotVideo;
    }

    @Override
    public VirtualVideoView getVideoView() {
        return videoView;
    }

    @Override
    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // The box stays until setLoading(false), which onPrepared calls in both the playback
            // listener and the EditPlayer callback.
            DialogToastUtils.showProgressDialogById(this, R.string.isloading);
        } else {
            DialogToastUtils.dismissProgressDialog();
        }
    }

    private void export() {
        // Paused so that the preview does not play during the export.
        videoView.pause();
        // No ratio gives a null config, unless the background check below makes one.
        VideoObject2 config = proportion > 0 ? new VideoObject2().setAspectRatio(proportion) : null;
        // A splice or a chosen colour needs the frame colour, so a config is made even without a
        // ratio.
        if ((splice != null && splice.isActive()) || backgroundColor != null) {
            config = config != null ? config : new VideoObject2();
            config.getModel().setBackgroundColor(backgroundColor());
        }
        new ExportTask(this, new ExportTask.ExportCallback() {
            @Override
            public void configure(VirtualVideo video) {
                // The export's own video gets new scenes from editScenes and the same look, sounds
                // and overlays as the preview; a failure shows a toast.
                try {
                    applyEdit(video, editScenes());
                    applyOverlays(video);
                } catch (MediaException e) {
                    DialogToastUtils.showToast(VideoEditActivity.this, "", e.getMessage(), 0);
                }
            }
        }).export(true, config);
    }

    /**
     * The clips as they are shown: all in one splice scene, or each over the background medium.
     */
    private List<Scene> editScenes() throws MediaException {
        // An active splice replaces all scenes and leaves out the background medium.
        if (splice != null && splice.isActive()) {
            return splice.buildScenes();
        }
        List<Scene> shown = new ArrayList<>();
        for (Scene scene : scenes) {
            // Without a background medium the live scenes go in as they are.
            shown.add(backgroundPath != null ? overBackground(scene) : scene);
        }
        return shown;
    }

    /**
     * The frame's colour where no medium covers it: the splice border, the chosen background
     * colour, or black.
     */
    private int backgroundColor() {
        if (splice != null && splice.isActive()) {
            return splice.getBorderColor();
        }
        // A colour string that parseColor cannot read throws.
        return backgroundColor != null ? Color.parseColor(backgroundColor) : Color.BLACK;
    }

    /**
     * The clip over the background medium, which fills the frame for as long as the clip plays.
     */
    private Scene overBackground(Scene clip) throws MediaException {
        // A new background object for every clip on every rebuild.
        MediaObject background = new MediaObject(this, backgroundPath);
        float duration = clip.computeDuration();
        background.setShowRect(new RectF(0, 0, 1, 1));
        if (background.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            // A video background is cut to the clip's length or its own, whichever is shorter: a 5
            // s clip over an 8 s video uses 0–5, and over a 3 s video 0–3.
            background.setTrim(0, Math.min(duration, background.getDuration()));
        } else {
            // A picture background lasts exactly as long as the clip.
            background.setDuration(duration);
        }
        Scene scene = VirtualVideo.createScene();
        // A combination scene gives the frame the ratio held as its speed: the clip's own.
        scene.setSpeed(clip.getAspectRatio(1f));
        // The background is appended before the clip's media.
        scene.appendMedia(background);
        for (MediaObject media : clip.getMediaObjects()) {
            scene.appendMedia(media);
        }
        return scene;
    }

    /**
     * Makes the splice layout on first use, and keeps a copy of it for the back key.
     */
    private boolean startSplice() {
        try {
            if (splice == null) {
                // Made from the picked paths, not from the edited scenes.
                splice = new SpliceLayout(this, mediaPaths);
            }
            // A new copy every time a splice panel opens, so back undoes only that panel's
            // changes.
            spliceBeforeEdit = splice.copy();
            return true;
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            return false;
        }
    }


    /**
     * The splice methods below are reached from splice panels, which open only after startSplice
     * succeeded, so splice is set by then.
     */
    @Override
    public int getCheckedStyle() {
        return splice.getCheckedStyle();
    }

    @Override
    public List<MediaItem2> getItems() {
        return splice.getItems();
    }

    @Override
    public void setStyle(int index, MediaFilter mediaFilter) {
        splice.setCheckedStyle(index);
        reload(false);
    }

    @Override
    public void setBorderScale(float scale) {
        splice.setBorderScale(scale);
        reload(false);
    }

    @Override
    public float getBorderScale() {
        return splice.getBorderScale();
    }

    @Override
    public void setBorderColor(int borderColor) {
        splice.setBorderColor(borderColor);
        reload(false);
    }

    @Override
    public int getBorderColor() {
        return splice.getBorderColor();
    }

    @Override
    public void setProportion(float proportion) {
        // Same path as the proportion panel: stores the ratio, rebuilds and restarts.
        onProportionChanged(proportion);
    }

    @Override
    public float getProportion() {
        return proportion;
    }

    @Override
    public void setPlayInOrder(boolean inOrder) {
        splice.setPlayInOrder(inOrder);
        reload(false);
    }

    @Override
    public boolean isPlayInOrder() {
        return splice.isPlayInOrder();
    }

    @Override
    public void rotateItem() {
        MediaObject media = splice.getItems().get(spliceItem).getMediaObject();
        // Turns a quarter on each call; 270 wraps to 0.
        media.setUserRotation((media.getUserRotation() + 90) % 360);
        reload(false);
    }

    /**
     * The item ends at the preview's position, taken in the item's own time.
     */
    @Override
    public void trimItem() {
        MediaObject media = splice.getItems().get(spliceItem).getMediaObject();
        float at = getCurrentPosition() / 1000f;
        // Played in order, the items before it play first, so their durations come off. Played
        // together, all items start at once and the position is used as is. For example, in order
        // with items of 4 s and 6 s, item 1 at position 7 s is 3 s in.
        for (int i = 0; i < spliceItem && splice.isPlayInOrder(); i++) {
            at -= splice.getItems().get(i).getMediaObject().getDuration();
        }
        // Only a point inside the item trims, and the new end lies that many seconds after its
        // trim start.
        if (at > 0 && at < media.getDuration()) {
            media.setTrim(media.getTrimStart(), media.getTrimStart() + at);
            reload(false);
        }
    }

    @Override
    public void replaceItem() {
        MediaObject media = splice.getItems().get(spliceItem).getMediaObject();
        // A video item is replaced by a picked video and anything else by a picture; the path
        // comes back through onActivityResult.
        SelectMediaActivity2.startForResult(this, media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE, REQUEST_REPLACE_ITEM);
    }

    /**
     * The picked medium takes the place of the edited splice item.
     */
    private void onItemReplaced(String path) {
        try {
            MediaObject media = new MediaObject(this, path);
            MediaItem2 item = splice.getItems().get(spliceItem);
            item.setMediaObject(media);
            // The item's thumbnail follows the new medium.
            item.setBitmap(SpliceLayout.thumbnail(this, media));
            Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
            // An open item panel switches to the new medium.
            if (panel instanceof SpliceEditItemFragment) {
                ((SpliceEditItemFragment) panel).setMediaObject(media);
            }
            reload(false);
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
        }
    }

    @Override
    public void closeItem() {
        closePanel();
    }

    @Override
    protected void onDestroy() {
        // The preview video is released and the snapshot reset before the activity goes.
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        if (snapshotVideo != null) {
            snapshotVideo.resetAll();
        }
        super.onDestroy();
    }
}
