/*
 * Stand-in for the camera preview's native render pipeline (com.rd.recorder.GL2Renderer): a
 * Robolectric shadow. It draws nothing; it keeps the configuration, the filters loaded and the
 * filters each frame was rendered with, and hands out texture ids.
 */
package natives.recorder;

import android.graphics.Bitmap;

import com.rd.recorder.RdMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.rd.recorder.GL2Renderer", isInAndroidSdk = false)
public class ShadowGL2Renderer {
    private static int nextTexture = 1;

    private final Map<Integer, byte[]> filters = new HashMap<>();
    private final Map<Integer, byte[]> lookups = new HashMap<>();
    private int[] configuration;
    private int[] renderedFilterIds;
    private int framesRendered;
    private boolean frontCamera;
    private RdMediaPlayer[] players;

    /**
     * No GL call is made here. The id comes from a counter that every instance shares and that
     * starts at 1, so it names no texture in any GL context.
     */
    @Implementation
    protected int initilize() {
        synchronized (ShadowGL2Renderer.class) {
            return nextTexture++;
        }
    }

    @Implementation
    protected int initilizeConfiguration(int[] configs, int rotation, int width, int height) {
        configuration = configs.clone();
        return 0;
    }

    @Implementation
    protected int initilizeFilter(int filterType, byte[] buffer) {
        filters.put(filterType, buffer);
        return 0;
    }

    @Implementation
    protected int initilizeFilterLookup(int lookupType, byte[] buffer) {
        lookups.put(lookupType, buffer);
        return 0;
    }

    @Implementation
    protected int renderPreivewData(int[] filterIds, int[] lookupIds, double intensity, float[] textureMatrix, int mode,
                                    int textureId, int flags, float[] transform, float zoom) {
        synchronized (this) {
            renderedFilterIds = filterIds == null ? null : filterIds.clone();
            framesRendered++;
        }
        return 0;
    }

    @Implementation
    protected int initPlayer(RdMediaPlayer[] players) {
        this.players = players;
        return 0;
    }

    @Implementation
    protected int setCameraTarget(boolean enabled, float l, float t, float r, float b) {
        return 0;
    }

    @Implementation
    protected void setCameraTargetOffset(float offset) {
    }

    @Implementation
    protected void setFacingFrontCamera(boolean front, int rotation) {
        frontCamera = front;
    }

    @Implementation
    protected void renderOSD(Bitmap bitmap, int srcLen, int flags) {
    }

    @Implementation
    protected void initilizeAlienMaskBmp(Bitmap mask) {
    }

    @Implementation
    protected void initilizeCustomFrameBmp(Bitmap frame) {
    }

    @Implementation
    protected void renderFrameFace(Bitmap face) {
    }

    @Implementation
    protected void release() {
        filters.clear();
        lookups.clear();
    }

    /** The filter ids the last frame was rendered with. */
    public synchronized int[] getRenderedFilterIds() {
        return renderedFilterIds;
    }

    public synchronized int getFramesRendered() {
        return framesRendered;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
