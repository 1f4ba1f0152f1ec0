package pro.trolls.app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one context menu view at a time over the activity's content, just below the view that
 * opened it. A new menu or a scroll of the list closes the one shown.
 */
abstract class AnchoredMenuManager {
    private View menuView;

    protected void showMenu(View anchor, View menu) {
        dismiss();
        ViewGroup content = anchor.getRootView().findViewById(android.R.id.content);
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        content.getLocationOnScreen(contentLocation);
        content.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        menu.setX(Math.max(0, anchorLocation[0] - contentLocation[0] + anchor.getWidth() / 2f
                - content.getWidth() / 3f));
        menu.setY(anchorLocation[1] - contentLocation[1] + anchor.getHeight());
        menuView = menu;
    }

    public boolean isShowing() {
        return menuView != null;
    }

    public void dismiss() {
        if (menuView != null) {
            ViewGroup parent = (ViewGroup) menuView.getParent();
            if (parent != null) {
                parent.removeView(menuView);
            }
            menuView = null;
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        dismiss();
    }
}
