/*
 * Pairs a comment's text with its Author. toString joins them as "name: text", gives ": text" when
 * user is null, and gives "name: null" when text was never set, because string concatenation
 * prints null as "null".
 */
package social.feed.data.model;

/**
 * One comment under a post: its id, text and the author who wrote it.
 */
public class Comment {
    private String id;
    private String text;
    private Author user;

    public String getId() {
        return id;
    }

    public void setCommentId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Author getUser() {
        return user;
    }

    public void setUser(Author user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return (user != null ? user.getName() : "") + ": " + text;
    }
}
