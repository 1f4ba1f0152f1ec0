/*
 * Stand-in for MultiContactPicker (pro.wafflecopter.multicontactpicker), which is not served: a
 * picked contact.
 */
package pro.wafflecopter.multicontactpicker;

import java.io.Serializable;

/**
 * The library's result also carries phone numbers, emails and a photo.
 */
public class ContactResult implements Serializable {
    private final String contactId;
    private final String displayName;

    public ContactResult(String contactId, String displayName) {
        this.contactId = contactId;
        this.displayName = displayName;
    }

    public String getContactID() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
