package core.media.player;

/**
 * Gives the layers of an AE template their content while it plays.
 */
public interface LayerProvider {

    /**
     * The content of one layer.
     */
    interface Source {
    }

    /**
     * @return the content of an editable layer, or null to keep the template's own
     */
    Source getLayerSource(Anchor anchor);

    /**
     * @return the content of a background layer, or null to keep the template's own
     */
    Source getBackgroundSource(Anchor anchor);
}
