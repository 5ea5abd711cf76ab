/*
 * Plain serializable holder that AppDistrCatalog fills. Every field is public and mutable, and a
 * key missing from the file leaves an empty string.
 */
package com.talsabex.camera.distribution;

import java.io.Serializable;

/** One app of the tools catalogue. */
public class AppDistrItem implements Serializable {
    public String iconUrl;
    public String name;
    public String statisticsKey;
    public String title;
    public String description;
    public String imageUrl;
    public String downloadUrl;
}
