/*
 * Carries a user for the feed, comment and chat models, each of which holds one as its user. The
 * three-argument constructor fills only id, name and image, and leaves the three counts null until
 * their setters run. The no-argument constructor leaves every field null.
 */
package social.feed.data.model;

import java.io.Serializable;

/**
 * A user as the feed, comments and chats show it: id, display name and picture url; in one's
 * network also the plugs, likes and views counts.
 * Serializable, as lists of authors travel in Intent extras.
 */
public class Author implements Serializable {
    private String id;
    private String name;
    private String image;
    /**
     * The counts are kept as strings, not numbers, so code that compares or adds them must parse
     * them first; null means the count was never set.
     */
    private String plugsCount;
    private String likesCount;
    private String viewsCount;

    public Author() {
    }

    public Author(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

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

    public String getPlugsCount() {
        return plugsCount;
    }

    public void setPlugsCount(String plugsCount) {
        this.plugsCount = plugsCount;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(String viewsCount) {
        this.viewsCount = viewsCount;
    }
}
