/*
 * Puts the session's user id into the Intent before the parent profile screen reads it. On a first
 * creation that carries a start point, it then grows the content root from that point to full size
 * in a 400 ms circle.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import pro.trolls.app.utils.SessionManager;

/**
 * The signed-in user's own profile, opened from the drawer header: the profile screen for the
 * session's user id, revealed in a circle that grows from the header's
 * "reveal_start_location" (screen x, y).
 */
public class UserProfileActivity extends UserProfileSmallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The profile screen reads the user from its Intent, so the own id goes there first.
        getIntent().putExtra("user_id", new SessionManager(getApplicationContext()).getUserId());
        super.onCreate(savedInstanceState);

        // Only a fresh start animates. After a configuration change savedInstanceState is non-null
        // and the screen appears at once; without the extra there is no point to grow from.
        final int[] startLocation = getIntent().getIntArrayExtra("reveal_start_location");
        if (savedInstanceState == null && startLocation != null) {
            final View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Once, after layout has given the root its size.
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] rootLocation = new int[2];
                    root.getLocationOnScreen(rootLocation);
                    // The start point is in screen coordinates, so the root's own screen position
                    // is subtracted to get a centre inside the view. Example: start (500, 300)
                    // with the root at (0, 80) centres the circle at (500, 220). The end radius is
                    // the root's diagonal, so it reaches even the far corner.
                    ViewAnimationUtils.createCircularReveal(root, startLocation[0] - rootLocation[0],
                            startLocation[1] - rootLocation[1], 0,
                            (float) Math.hypot(root.getWidth(), root.getHeight())).setDuration(400).start();
                    return true;
                }
            });
        }
    }
}
