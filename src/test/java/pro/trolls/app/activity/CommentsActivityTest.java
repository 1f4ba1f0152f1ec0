/*
 * Checks the comments screen against the backend. Each test signs in a seeded user, opens the
 * screen for post 2 and waits until the list holds as many rows as get_comments returns for page
 * 1. Comments are written through the screen's field and send button, or added directly through
 * the API, and the server's list is read again to confirm what was stored or removed.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.TestBackend.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pro.trolls.app.R;
import pro.trolls.app.TestBackend;

/** A post's comments, opened as the full-screen post opens them (extra post_id). */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    private static final String POST_ID = "2";
    /**
     * Made fresh for each test in signIn, so every test gets its own server and signed-in session.
     */
    private TestBackend backend;

    @Before
    public void signIn() throws Exception {
        (backend = new TestBackend()).signIn("919800000001");
    }

    private JSONArray stored() {
        // Compares against page 1 only, so every count and last-element check is made against that
        // page.
        return backend.post("get_comments", "post_id=" + POST_ID + "&page=1", null).optJSONArray("comments");
    }

    private CommentsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("post_id", POST_ID);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvComments);
        // The count is taken once, before the wait, so open returns only when the adapter matches
        // what the server held at that moment.
        int count = stored().length();
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return activity;
    }

    private void send(CommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etComment)).setText(text);
        activity.findViewById(R.id.btnSendComment).performClick();
    }

    @Test
    public void aWrittenCommentIsListedAndStored() {
        CommentsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvComments);
        int before = list.getAdapter().getItemCount();
        send(activity, "Lovely evening");
        // The new comment should add exactly one row.
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        JSONArray comments = stored();
        // The written comment is expected last in the stored order; the next assert checks that
        // the input field was cleared.
        assertEquals("Lovely evening", comments.optJSONObject(comments.length() - 1).optString("comment"));
        assertEquals("", ((EditText) activity.findViewById(R.id.etComment)).getText().toString());
    }

    @Test
    public void anEmptyCommentShakesTheButtonAndIsNotSent() {
        CommentsActivity activity = open();
        send(activity, "");
        View button = activity.findViewById(R.id.btnSendComment);
        // The shake shows as an animation left on the button; the button stays enabled.
        assertNotNull(button.getAnimation());
        assertTrue(button.isEnabled());
    }

    @Test
    public void ownCommentIsDeletedFromTheBackend() {
        // Added through the API with the signed-in key, so the comment belongs to this user and
        // its row offers delete.
        String id = backend.post("add_comment", "post_id=" + POST_ID + "&comment=Delete me", backend.apiKey)
                .optJSONObject("comment").optString("comment_id");
        CommentsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvComments);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Running the main looper lets the scroll bind the last row, so its view holder is
        // non-null below.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Matches the id inside the serialised JSON, so the wait ends only once the server's list
        // no longer holds that comment.
        waitFor(() -> !stored().toString().contains("\"comment_id\":\"" + id + "\""));
    }
}
