/*
 * Stand-in for MultiContactPicker (pro.wafflecopter.multicontactpicker), which is not served:
 * which contacts the picker lists.
 */
package pro.wafflecopter.multicontactpicker;

public enum LimitColumn {
    NONE, EMAIL, PHONE
}
