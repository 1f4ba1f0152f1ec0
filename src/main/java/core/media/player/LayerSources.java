/*
 * Two Source implementations for LayerProvider: ImageSource holds a BitmapEx and returns it, and
 * GroupSource holds an MGroup. The outer class only groups them.
 */
package core.media.player;

import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.models.Clip;
import com.rd.xpk.editor.modal.MGroup;

/**
 * The kinds of layer content: a picture, or a group of media the engine plays in the layer's
 * place; each is made for one template layer.
 */
public final class LayerSources {

    /**
     * Private so the outer class is never built; only the nested classes are used.
     */
    private LayerSources() {
    }

    public static class ImageSource implements LayerProvider.Source {
        private final BitmapEx bitmap;

        public ImageSource(BitmapEx bitmap, Clip.EditableClip layer) {
            this.bitmap = bitmap;
        }

        /**
         * Returns the bitmap passed to the constructor, unchanged.
         */
        public BitmapEx getBitmap() {
            return bitmap;
        }
    }

    public static class GroupSource implements LayerProvider.Source {
        private final MGroup group;

        public GroupSource(MGroup group, Clip.EditableClip layer) {
            this.group = group;
        }
    }
}
