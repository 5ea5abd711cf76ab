/*
 * Plain holder that UpdateManager fills from the server's JSON reply and hands to its listeners.
 */
package com.talsabex.camera.update;

/** A version that the update server offers. */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String description;
    public String url;
}
