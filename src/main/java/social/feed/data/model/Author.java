package social.feed.data.model;

import java.io.Serializable;

/**
 * A user as the feed, comments and chats show it: id, display name and picture url.
 * Serializable, as lists of authors travel in Intent extras.
 */
public class Author implements Serializable {
    private String id;
    private String name;
    private String image;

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
}
