/*
 * Callback that receives a message id, a message value and the editor raising it.
 */
package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

public interface EditorListener {
    void onEditorUpdate(int msgId, int msg, EnhanceVideoEditor editor);

}
