/*
 * An immutable record of one template layer's asset; both name helpers split the stored file name
 * at its last dot.
 */
package core.media.player;

/**
 * The place of a layer in an AE template that asks for its content: the image asset the layer
 * shows (its ref id, file name and size).
 */
public class Anchor {
    private final String refId;
    private final String fileName;
    private final int width;
    private final int height;

    public Anchor(String refId, String fileName, int width, int height) {
        this.refId = refId;
        // Null becomes an empty name, so the helpers never see null and both return empty strings
        // for it.
        this.fileName = fileName != null ? fileName : "";
        this.width = width;
        this.height = height;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * @return the file name without its extension
     */
    public String getBaseName() {
        // Example: "photo.v2.png" gives "photo.v2"; "photo" has no dot and comes back whole.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * @return the extension with its dot, or an empty string
     */
    public String getExtension() {
        // Example: "photo.v2.png" gives ".png"; a name ending in a dot gives "."; "photo" gives
        // "".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
