/*
 * Keeps one feed post, with every count and the ratio held as strings, so code that does
 * arithmetic on them must parse them and deal with null or malformed values itself. The author
 * sits in user. comments starts as an empty ArrayList, so getComments returns null only after
 * setComments(null). getComments hands out the list itself, not a copy, so changes made through it
 * alter the post.
 */
package social.feed.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of the feed as the backend sends it: counts are kept as the strings it gives, the media
 * url, its type ("video" or "image"), storage key and height/width ratio, and the first comments.
 */
public class Post {
    private String id;
    private String description;
    private String createdAt;
    private String url;
    private String type;
    private String key;
    /**
     * ratio is a string, so turning it into a number, for example "1.5" into 1.5f, is left to
     * whoever reads the post.
     */
    private String ratio;
    private String likeCount;
    private String seenCount;
    private String commentCount;
    private String promote;
    private String groupName;
    /**
     * liked and followed are boxed Boolean values, false by default. After setLiked(null) or
     * setFollowed(null) the getter returns null, and using that result directly in a condition
     * throws NullPointerException on unboxing.
     */
    private Boolean liked = false;
    private Boolean followed = false;
    private Author user;
    private List<Comment> comments = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * The id is written through setPostId and read back through getId; both use the same field.
     */
    public void setPostId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(String seenCount) {
        this.seenCount = seenCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getPromote() {
        return promote;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Boolean isFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public Author getUser() {
        return user;
    }

    public void setUser(Author user) {
        this.user = user;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
