// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of ExSurfaceTexture (libRdVECore): keeps the transform matrix the
 * Java hands it.
 */
@Implements(className = "com.rd.xpk.editor.ExSurfaceTexture")
public class ShadowExSurfaceTexture {
    @RealObject
    private Object realTexture;
    private float[] transform;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        ReflectionHelpers.setField(realTexture, "nativeContext", 1L);
    }

    @Implementation
    protected void native_setTransformMatrix(float[] matrix) {
        transform = matrix.clone();
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(realTexture, "nativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
        native_release();
    }
}
