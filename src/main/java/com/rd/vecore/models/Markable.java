package com.rd.vecore.models;

/**
 * @hide
 */

public interface Markable {
}
