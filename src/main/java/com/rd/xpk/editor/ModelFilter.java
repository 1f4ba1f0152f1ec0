package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.MediaItem;

/**
 * A predicate that decides whether a media item is accepted.
 */
public interface ModelFilter {
    
    boolean accept (MediaItem mediaItem);
}
