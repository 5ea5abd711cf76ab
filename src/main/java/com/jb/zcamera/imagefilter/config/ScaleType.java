/*
 * Two ways a rendered image can fit its view: inside it or cropped to fill it.
 */
package com.jb.zcamera.imagefilter.config;

/** How the rendered image sits in its view. */
public enum ScaleType {
    CENTER_INSIDE, CENTER_CROP
}
