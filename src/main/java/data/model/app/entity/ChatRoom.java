/*
 * A mutable holder for one row of the recent-chats list, with getters and setters and no logic.
 * Strings start null and the unread count starts at 0 until set.
 */
package data.model.app.entity;

/**
 * A chat in the list of recent chats: the other user, the last message, the unread count and its time.
 */
public class ChatRoom {
    /**
     * No equals is defined, so two rooms with the same id are still different objects in
     * collections.
     */
    private String id;
    private String name;
    private String image;
    private String lastMessage;
    /**
     * 0 until set, so a room that was never filled reads as having no unread messages.
     */
    private int unreadCount;
    /**
     * A String in whatever format the caller sets; nothing here parses it or sorts by it.
     */
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
