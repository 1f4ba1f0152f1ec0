/*
 * Lists two mask types, one for video media and one for images.
 */
package com.rd.vecore.models;

/**
 * 蒙版类型
 * @hide
 * 
 */
public enum MaskType {

    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE
}
