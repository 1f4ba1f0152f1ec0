/*
 * Holds one chat message, with defaults that describe a plain text message outside any group: type
 * "text", empty state and url, duration "0" and isGroup "0". Every field is a string except reply,
 * selected and user. Nothing here checks that the filled fields match the type, for example that a
 * "location" message has latitude and longitude. The sender is an Author, and the answered message
 * may be held both by its id and as a full ChatMessage.
 */
package social.feed.data.model;

import java.io.Serializable;

/**
 * One message of a chat or group: its sender, its type ("text", "image", "video", "audio",
 * "location", "doc", "contact") with what that type carries, and the message it replies to
 * (a reply with id "0" when it replies to none). Serializable, as pushed messages travel in
 * broadcast Intents.
 */
public class ChatMessage implements Serializable {
    private String id;
    private String message;
    private String type = "text";
    private String state = "";
    private String url = "";
    private String image;
    private String duration = "0";
    private String createdAt;
    /**
     * isGroup is a string flag, "0" by default, so it must be compared as text, as in
     * "0".equals(getIsGroup()), not as a boolean.
     */
    private String isGroup = "0";
    private String latitude;
    private String longitude;
    private String contactName;
    private String contactPhone;
    /**
     * replyId and reply are set separately, and nothing here keeps them in step: setting one
     * leaves the other as it was. Because reply is itself a ChatMessage, it can carry a reply of
     * its own.
     */
    private String replyId;
    private ChatMessage reply;
    /**
     * selected starts false and is changed only through setSelected; nothing else in this class
     * reads it.
     */
    private boolean selected;
    private Author user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public ChatMessage getReply() {
        return reply;
    }

    public void setReply(ChatMessage reply) {
        this.reply = reply;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Author getUser() {
        return user;
    }

    public void setUser(Author user) {
        this.user = user;
    }
}
