/*
 * Single-value mode enum, passed as a serializable intent extra.
 */
package com.zenvator.photopicker;

/**
 * What the picker is choosing for. AVATAR: one image, cropped square and uploaded.
 */
public enum PickMode {
    AVATAR
}
