/*
 * Predicate deciding whether a given M instance is accepted.
 */
package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.M;

public interface ModelFilter {
    
    boolean accept (M mediaItem);
}
