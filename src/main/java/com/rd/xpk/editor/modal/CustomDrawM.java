/*
 * Abstract image item whose pixel data is a 4-byte little-endian copy of its id, declared as a 1x1
 * image. Afterwards it ignores any further image data. It uses static animation with flag 2 set,
 * and after each editor update it overwrites its size slots with the video size. It releases
 * itself on finalization.
 */
package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {

    private CustomDrawM() {
    }

    public CustomDrawM(int length) {

        // The id is written little-endian, e.g. 0x01020304 becomes bytes 04 03 02 01.
        ByteBuffer buffer = ByteBuffer.allocate(4);

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();

        buffer.putInt(getId());
        // Calls the superclass directly because this class's setImageData override does nothing.
        super.setImageData(buffer.array(), 1, 1);
        this.setLength(length);

        setMode(0);

        setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        setStaticFlag(true);
    }

    @Override
    public void onEditorUpdate(int videoWidth, int videoHeight, EnhanceVideoEditor editor) {
        super.onEditorUpdate(videoWidth, videoHeight, editor);

        // Runs after the superclass update, so the slots end up holding the video size.
        setHighSlot(videoWidth);
        setSlot(videoHeight);
    }

    /**
     * Prohibit reset
     *
     * @param imagePixel
     * @param width
     * @param height
     */
    @Override
    public final void setImageData(byte[] imagePixel, int width, int height) {

    }

    @Override
    protected void finalize() throws Throwable {
        // Releases native state, and super.finalize runs even if release throws.
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 8;
    }

    /**
     * Flag bit 2 toggles the static state.
     */
    public void setStaticFlag(boolean lock) {
        if (lock)
            addFlags(2L);
        else
            clearFlags(2L);
    }
}
