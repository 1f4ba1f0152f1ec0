/*
 * Stand-in for MultiContactPicker (pro.wafflecopter.multicontactpicker), which is not served: the
 * picker screen. It lists the device's contacts that have a number, with the ones chosen before
 * already ticked. On "Done" it sends the share text (if any) to the picked numbers through the
 * device's SMS app, adds the numbers and names to the session's lists of contacts the app was
 * shared with (the drawer uploads them), and returns the picked contacts.
 */
package pro.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import pro.trolls.app.utils.SessionManager;

public class MultiContactPickerActivity extends Activity {
    static final String EXTRA_TITLE = "extra_title";
    static final String EXTRA_SHARE_TEXT = "extra_share_text";
    static final String EXTRA_CHOICE_MODE = "extra_choice_mode";
    static final String EXTRA_SELECTED = "extra_selected";
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final ArrayList<ContactResult> contacts = new ArrayList<>();
    private final ArrayList<String> numbers = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_TITLE) != null) {
            setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
        ArrayList<String> names = new ArrayList<>();
        // Gives one row per phone number, so a contact with two numbers shows twice, where the
        // library lists each contact once.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactResult(cursor.getString(0), cursor.getString(1)));
                numbers.add(cursor.getString(2));
                names.add(cursor.getString(1) + "\n" + cursor.getString(2));
            }
            cursor.close();
        }
        list = new ListView(this);
        list.setChoiceMode(intent.getIntExtra(EXTRA_CHOICE_MODE, 0) == 0 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<?> selected = (ArrayList<?>) intent.getSerializableExtra(EXTRA_SELECTED);
        for (int i = 0; i < contacts.size(); i++) {
            for (Object chosen : selected == null ? new ArrayList<>() : selected) {
                if (contacts.get(i).getContactID().equals(((ContactResult) chosen).getContactID())) {
                    list.setItemChecked(i, true);
                }
            }
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWithSelection());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<ContactResult> picked = new ArrayList<>();
        ArrayList<String> pickedNumbers = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked.get(i)) {
                picked.add(contacts.get(i));
                pickedNumbers.add(numbers.get(i));
            }
        }
        String shareText = getIntent().getStringExtra(EXTRA_SHARE_TEXT);
        // The library's picker only returns the selection, so sending the text by SMS and adding
        // to the session's lists happen only here.
        if (!picked.isEmpty() && shareText != null && !shareText.isEmpty()) {
            SessionManager session = new SessionManager(this);
            ArrayList<String> sharedNumbers = session.getShareAppListUpload();
            ArrayList<String> sharedNames = session.getShareAppListNameUpload();
            for (int i = 0; i < picked.size(); i++) {
                sharedNumbers.add(pickedNumbers.get(i));
                sharedNames.add(picked.get(i).getDisplayName());
            }
            session.setShareAppListUpload(sharedNumbers);
            session.setShareAppListNameUpload(sharedNames);
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + String.join(";", pickedNumbers)));
            sms.putExtra("sms_body", shareText);
            startActivity(sms);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_SELECTION, picked));
        finish();
    }
}
