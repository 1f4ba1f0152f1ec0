/*
 * A vertical menu view whose four buttons come from its layout, and bind ties each one to the
 * listener with the post's position. The menu never closes itself; whichever listener method runs
 * decides that.
 */
package pro.trolls.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pro.trolls.app.R;

/**
 * The menu a post's "more" button opens for everyone: option, report, download and cancel.
 */
public class PublicContextMenu extends LinearLayout {

    public interface PublicContextMenuListener {
        void onOptionClick(int position);

        void onCancelClick(int position);

        void onReportClick(int position);

        void onDownloadClick(int position);
    }

    public PublicContextMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflated into this view itself, so the buttons are its children and findViewById finds
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_public_context_menu, this, true);
    }

    /**
     * Until bind runs, the buttons have no click handlers.
     */
    public void bind(final int position, final PublicContextMenuListener listener) {
        findViewById(R.id.btnOption).setOnClickListener(v -> listener.onOptionClick(position));
        findViewById(R.id.btnReport).setOnClickListener(v -> listener.onReportClick(position));
        findViewById(R.id.btnDownload).setOnClickListener(v -> listener.onDownloadClick(position));
        findViewById(R.id.btnCancel).setOnClickListener(v -> listener.onCancelClick(position));
    }
}
