/*
 * Robolectric tests drive the people, contacts and new-chat screens against the backend from
 * AppHost, search them by name, and check which names the list shows and which chat a row opens.
 * Each test starts its screen through start, waits with waitFor until the list has rows, searches,
 * and waits again for the narrowed names. Searches go either through the etSearch field and
 * btnSearch button or through the SearchView in the toolbar's options menu. Contacts and new-chat
 * tests call logIn first; the people tests run without a login, so a profile tap there only shows
 * a toast.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.backend;
import static pro.trolls.app.AppHost.logIn;
import static pro.trolls.app.AppHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pro.trolls.app.R;

/** People and contacts searched by name, and what a row leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PeopleAndContactsTest {

    @Before
    public void pointAppAtBackend() {
        // Called before each test for its effect; the returned server is not kept, because these
        // tests only read what the screens show and the intents they start.
        backend();
    }

    /**
     * Builds the activity with an intent carrying arg_drawing_start_location of 100, and runs it
     * through setup so it is created, started and resumed, with its views in place, when returned.
     */
    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("arg_drawing_start_location", 100);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Collects the tvComment text of each attached child in layout order, so it reflects only rows
     * laid out on screen, not the adapter's full count, and is empty before the first load.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvComment)).getText().toString());
        }
        return names;
    }

    /**
     * Fills etSearch and clicks btnSearch; the list updates asynchronously, so callers follow this
     * with waitFor.
     */
    private static void search(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(name);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void searchingPeopleByNameListsThemAndARowOpensTheirChat() {
        PeopleActivity activity = start(PeopleActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvComments);
        // Waiting for at least four unfiltered rows first means the later single match shows the
        // search narrowed the list, not that it was still loading.
        waitFor(() -> list.getChildCount() >= 4);
        search(activity, "kab");
        // Equality on the whole list fails on any extra or missing row, so "kab" must leave
        // exactly Kabir Das.
        waitFor(() -> names(list).equals(java.util.Collections.singletonList("Kabir Das")));

        // The row's inbox button, not the row itself, starts the chat.
        list.getChildAt(0).findViewById(R.id.inbox).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), chat.getComponent().getClassName());
        // The person's id travels as a string extra; for Kabir Das it is "4".
        assertEquals("4", chat.getStringExtra("sender_id"));
    }

    @Test
    public void aProfileAsksForALoginFirst() {
        PeopleActivity activity = start(PeopleActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvComments);
        waitFor(() -> list.getChildCount() > 0);
        // Without a login, tapping the name starts nothing and shows a custom toast, whose text
        // sits in toastText inside its view rather than in plain toast text.
        list.getChildAt(0).findViewById(R.id.tvComment).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Login to view profile", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
    }

    @Test
    public void contactsAreTheFriendsFoundByName() throws Exception {
        // This user's unfiltered contacts are exactly Asha Rao and Meera Iyer, in that order.
        logIn("919800000002");
        ContactsActivity activity = start(ContactsActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvComments);
        waitFor(() -> names(list).equals(java.util.Arrays.asList("Asha Rao", "Meera Iyer")));
        // The query is lower case while the name is not, so the match ignores case.
        search(activity, "meera");
        waitFor(() -> names(list).equals(java.util.Collections.singletonList("Meera Iyer")));

        list.getChildAt(0).findViewById(R.id.inbox).performClick();
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("sender_id"));
    }

    @Test
    public void newChatFindsPeopleByName() throws Exception {
        logIn("919811100003");
        NewChatActivity activity = start(NewChatActivity.class);
        // The new-chat screen uses recycler_view and the name view rather than rvComments and
        // tvComment.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_inbox).getActionView()).setQuery("vik", false);
        // setQuery with submit false still filters, so the list follows typed text without a
        // submit.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Vikram Sen", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aRowTappedWhileANewChatSearchIsPendingOpensThatChat() throws Exception {
        logIn("919811100003");
        NewChatActivity activity = start(NewChatActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both adapter items and laid-out children must exceed one, so row 0 is a real view whose
        // name can be read and whose area can be touched.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_inbox).getActionView()).setQuery("vik", false);

        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // own coordinates, as dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, sent while the "vik" search
        // is still pending; the opened chat must be for the name read before the query, not for
        // whatever row 0 becomes after filtering.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(name, chat.getStringExtra("name"));
    }

    @Test
    public void aQuerySubmittedInThePeopleSearchBarListsTheMatches() {
        PeopleActivity activity = start(PeopleActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvComments);
        waitFor(() -> list.getChildCount() >= 4);
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_inbox).getActionView()).setQuery("kab", true);
        // Submitting the query with true gives the same single match as the search button.
        waitFor(() -> names(list).equals(java.util.Collections.singletonList("Kabir Das")));
    }

    @Test
    public void aQueryTypedInThePeopleSearchBarListsTheMatches() {
        PeopleActivity activity = start(PeopleActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvComments);
        waitFor(() -> list.getChildCount() >= 4);
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_inbox).getActionView()).setQuery("kab", false);
        // Typing alone, with submit false, also narrows the people list.
        waitFor(() -> names(list).equals(java.util.Collections.singletonList("Kabir Das")));
    }
}
