// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import com.rd.vecore.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine canvas's native side (libRdVECore): binding it needs nothing here.
 */
@Implements(Canvas.class)
public class ShadowCanvas {
    @Implementation
    protected static void native_init() {
    }
}
