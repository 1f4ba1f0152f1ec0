/*
 * Stand-in for MultiContactPicker (pro.wafflecopter.multicontactpicker), which is not served: the
 * builder opens MultiContactPickerActivity, which hands back the picked contacts.
 */
package pro.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;

public class MultiContactPicker {

    /** The contacts picked in MultiContactPickerActivity. */
    @SuppressWarnings("unchecked")
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> results = data == null ? null
                : (ArrayList<ContactResult>) data.getSerializableExtra(MultiContactPickerActivity.EXTRA_RESULT_SELECTION);
        return results == null ? new ArrayList<ContactResult>() : results;
    }

    public static class Builder {
        private final Activity activity;
        private String titleText;
        private String shareText;
        private int choiceMode;
        private final ArrayList<ContactResult> selectedContacts = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Ignored here, like the other setters that only return this, where the library uses them
         * to style, load and filter its list.
         */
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
            choiceMode = mode;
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

        /**
         * Ignored, because this picker lists every contact that has a phone number, whatever the
         * column.
         */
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
            Intent intent = new Intent(activity, MultiContactPickerActivity.class);
            intent.putExtra(MultiContactPickerActivity.EXTRA_TITLE, titleText);
            intent.putExtra(MultiContactPickerActivity.EXTRA_SHARE_TEXT, shareText);
            intent.putExtra(MultiContactPickerActivity.EXTRA_CHOICE_MODE, choiceMode);
            intent.putExtra(MultiContactPickerActivity.EXTRA_SELECTED, selectedContacts);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
