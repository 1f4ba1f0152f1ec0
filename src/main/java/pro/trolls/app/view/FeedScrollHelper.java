/*
 * A lazily created singleton that forwards one list's scroll to both menu managers, so a moving
 * feed closes a public or an owner menu alike.
 */
package pro.trolls.app.view;

/**
 * Passes a feed's scrolling on to the open context menus, which close when their list scrolls.
 */
public class FeedScrollHelper {
    private static FeedScrollHelper instance;

    public static FeedScrollHelper getInstance() {
        if (instance == null) {
            instance = new FeedScrollHelper();
        }
        return instance;
    }

    /**
     * Only the deltas matter; a zero pair closes nothing.
     */
    public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
        PopupManager.getInstance().onScrolled(recyclerView, dx, dy);
        ProgressDialogHelper.getInstance().onScrolled(recyclerView, dx, dy);
    }
}
