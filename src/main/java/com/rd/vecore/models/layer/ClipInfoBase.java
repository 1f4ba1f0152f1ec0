/*
 * Adds no members; it names timeline items that expose Clip.TimeRange start and end times.
 */
package com.rd.vecore.models.layer;

import com.rd.vecore.models.Clip;

public interface ClipInfoBase extends Clip.TimeRange {
}
