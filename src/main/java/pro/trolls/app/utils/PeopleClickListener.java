/*
 * Both callbacks carry the person's id and name, so the host needs no lookup.
 */
package pro.trolls.app.utils;

/**
 * Told when a person row is tapped: on the name or picture to open their profile, on the chat
 * button to message them.
 */
public interface PeopleClickListener {
    void onProfileClick(String id, String name);

    void onChatClick(String id, String name);
}
