/*
 * Shows DialogToastUtils' list dialog and confirmation dialog on a resumed Robolectric Activity.
 * It records the which values that one shared click listener receives. The list test reads a row's
 * text through the adapter, clicks the row, and expects its index and a closed dialog. The confirm
 * test checks the message view and that the positive button reaches the listener.
 */
package com.rd.veuisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.veuisdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's dialogs: a list to pick from and a confirmation with two buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogToastUtilsTest {
    private Activity activity;
    private final List<Integer> clicks = new ArrayList<>();
    /**
     * One listener serves both dialogs; every which it gets is appended to clicks.
     */
    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pickingFromTheListClosesItAndTellsTheRow() {
        Dialog dialog = DialogToastUtils.showListDialog(activity, "Sort by", new CharSequence[]{"Name", "Date"}, record);
        ListView list = dialog.findViewById(R.id.lvContent);
        // getView(1, null, list) builds row 1 without a view to reuse. The cast requires the row
        // to be a TextView whose text is the second label.
        assertEquals("Date", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Position 1 and id 1 select the second row. The clicked view is passed as null because no
        // row view was touched.
        list.performItemClick(null, 1, 1);

        assertEquals(1, clicks.size());
        assertEquals(1, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmShowsTheMessageAndAnswersThePositiveButton() {
        // record is passed for Yes and null for No, so the single click counted below belongs to
        // the positive button.
        Dialog dialog = DialogToastUtils.showConfirmDialog(activity, "", "Delete the clip?", "Yes", record, "No", null);
        assertTrue(dialog.isShowing());
        assertEquals("Delete the clip?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

        ((Button) dialog.findViewById(R.id.btnPositive)).performClick();

        assertEquals(1, clicks.size());
    }
}
