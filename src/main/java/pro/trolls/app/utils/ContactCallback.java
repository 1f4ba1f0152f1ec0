/*
 * One callback per tap, passing the contact's sender id and display name.
 */
package pro.trolls.app.utils;

/**
 * Told when a contact row's inbox button is tapped, so the host can open the chat with them.
 */
public interface ContactCallback {
    void onContactClick(String senderId, String name);
}
