// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import com.rd.xpk.editor.SurfaceRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native renderer behind SurfaceRenderer (libRdVECore): keeps the viewport size
 * and clear colour the Java hands it and counts the frames asked for. It draws no frames.
 */
@Implements(SurfaceRenderer.class)
public class ShadowSurfaceRenderer {
    @RealObject
    private SurfaceRenderer realRenderer;
    private int width, height, clearColor, framesRendered;
    private boolean viewAlive;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        ReflectionHelpers.setField(realRenderer, "nativePtr", 1L);
    }

    /** Purpose 0 starts on a new surface, 1 and 2 set the viewport, 3 sets the clear colour. */
    @Implementation
    protected void native_initRenderer(int purpose, int width, int height) {
        if (purpose == 0) {
            viewAlive = true;
        } else if (purpose == 3) {
            clearColor = height;
        } else {
            this.width = width;
            this.height = height;
        }
    }

    @Implementation
    protected void native_renderFrame() {
        if (viewAlive) {
            framesRendered++;
        }
    }

    @Implementation
    protected void native_viewDestroyed() {
        viewAlive = false;
    }

    @Implementation
    protected void native_reset() {
        framesRendered = 0;
    }

    @Implementation
    protected void native_release() {
        viewAlive = false;
        ReflectionHelpers.setField(realRenderer, "nativePtr", 0L);
    }

    @Implementation
    protected void native_finalize() {
        native_release();
    }
}
