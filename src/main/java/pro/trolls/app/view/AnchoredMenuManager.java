/*
 * Keeps at most one menu per manager. showMenu closes the current menu, adds the new view to the
 * window's content frame and places it beside the anchor; dismiss removes it. menuView is the only
 * state, and each subclass singleton holds its own.
 */
package pro.trolls.app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one context menu view at a time over the activity's content, next to the view that opened
 * it. A new menu or a scroll of the list closes the one shown.
 */
abstract class AnchoredMenuManager {
    private View menuView;

    protected void showMenu(View anchor, View menu) {
        // Clears the previous menu before this one takes its place.
        dismiss();
        ViewGroup content = anchor.getRootView().findViewById(android.R.id.content);
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        content.getLocationOnScreen(contentLocation);
        // Measured first because its size decides where it goes.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        content.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int left = anchorLocation[0] - contentLocation[0];
        // Example: content 1080 wide, menu 400 and anchor at 900 give min(900, 680) = 680, so the
        // menu ends at the right edge.
        menu.setX(Math.max(0, Math.min(left, content.getWidth() - menu.getMeasuredWidth())));
        // Example: content 1800 high, anchor top 1500 and 100 high, menu 300. 1900 runs past the
        // end, so y becomes 1500 - 300 = 1200.
        int top = anchorLocation[1] - contentLocation[1];
        // below the anchor, or above it where the content ends first
        menu.setY(top + anchor.getHeight() + menu.getMeasuredHeight() <= content.getHeight()
                ? top + anchor.getHeight() : Math.max(0, top - menu.getMeasuredHeight()));
        menuView = menu;
    }

    public boolean isShowing() {
        return menuView != null;
    }

    public void dismiss() {
        if (menuView != null) {
            final View menu = menuView;
            final ViewGroup parent = (ViewGroup) menu.getParent();
            // Cleared before removal, so a second call while a posted removal is pending does
            // nothing.
            menuView = null;
            if (parent != null) {
                // a list reports scrolls from inside its layout pass; the menu leaves after it
                if (parent.isInLayout()) {
                    parent.post(() -> parent.removeView(menu));
                } else {
                    parent.removeView(menu);
                }
            }
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView also reports 0,0 after a layout pass, and that should not close the menu.
        if (dx != 0 || dy != 0) {
            dismiss();
        }
    }
}
