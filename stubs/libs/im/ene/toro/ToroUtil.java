/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: the share of a player's view
 * that its parent shows.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /** Visible area of the player's view inside {@code parent}, from 0 to 1. */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        if (view == null || parent == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return 0f;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 0f;
        }
        return (visible.width() * (float) visible.height()) / (view.getWidth() * (float) view.getHeight());
    }
}
