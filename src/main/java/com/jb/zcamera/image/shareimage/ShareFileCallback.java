package com.jb.zcamera.image.shareimage;

/**
 * {@link ShareCallback} under the name the gallery uses.
 */
public interface ShareFileCallback extends ShareCallback {
}
