/*
 * A plain holder filled only through its setters. Nothing ties agoString to agoInt, so a caller
 * that sets one must also set the other to keep the text and the minute count describing the same
 * moment. Unset fields stay null, and agoInt stays 0.
 */
package social.feed.data.model;

/**
 * A friend in the list of active friends: the user and how long ago they were last seen, as text
 * and in minutes.
 */
public class ActiveFriend {
    private String userId;
    private String name;
    private String agoString;
    private int agoInt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgoString() {
        return agoString;
    }

    public void setAgoString(String agoString) {
        this.agoString = agoString;
    }

    public int getAgoInt() {
        return agoInt;
    }

    public void setAgoInt(int agoInt) {
        this.agoInt = agoInt;
    }
}
