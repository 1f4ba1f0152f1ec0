/*
 * Stand-in for MultiContactPicker (pro.wafflecopter.multicontactpicker), which is not served: the
 * pick goes through the system's contact picker.
 */
package pro.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class MultiContactPicker {

    /** The picked contact, by the id in the result's contact uri and the name the picker returned. */
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> results = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            results.add(new ContactResult(uri.getLastPathSegment(), data.getStringExtra(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        return results;
    }

    public static class Builder {
        private final Activity activity;
        private String titleText;
        private String shareText;
        private final ArrayList<ContactResult> selectedContacts = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder theme(int theme) {
            return this;
        }

        public Builder hideScrollbar(boolean hide) {
            return this;
        }

        public Builder showTrack(boolean show) {
            return this;
        }

        public Builder searchIconColor(Integer color) {
            return this;
        }

        public Builder setChoiceMode(int mode) {
            return this;
        }

        public Builder handleColor(int color) {
            return this;
        }

        public Builder bubbleColor(int color) {
            return this;
        }

        public Builder bubbleTextColor(int color) {
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSelectedContacts(ArrayList<ContactResult> contacts) {
            selectedContacts.clear();
            selectedContacts.addAll(contacts);
            return this;
        }

        public Builder setLoadingType(int type) {
            return this;
        }

        public Builder limitToColumn(LimitColumn column) {
            return this;
        }

        public Builder setShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public Builder setActivityAnimations(Integer enterAnimation, Integer exitAnimation,
                                             Integer closeEnterAnimation, Integer closeExitAnimation) {
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if (titleText != null) {
                intent.putExtra(Intent.EXTRA_TITLE, titleText);
            }
            if (shareText != null) {
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
