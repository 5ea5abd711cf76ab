/*
 * A StickerBean built from a package name, a name, a source type and a path; its two installed
 * flags follow from the source type.
 */
package com.talsabex.camera.filterstore.sticker;

/**
 * A sticker pack from outside the store's zips: an installed app (source type 0) or a pack file
 * with its own resources (source type 1) at getZipPath().
 */
public class ExternalStickerBean extends StickerBean {

    private final int sourceType;
    private final String zipPath;

    public ExternalStickerBean(String packageName, String name, int sourceType, String zipPath) {
        setPackageName(packageName);
        setName(name);
        this.sourceType = sourceType;
        this.zipPath = zipPath;
        // Source type 0 marks it app-installed and any other type zip-installed, so exactly one of
        // the two flags is true.
        setAppInstalled(sourceType == 0);
        setZipInstalled(sourceType != 0);
    }

    @Override
    public boolean isSourceType(int type) {
        // Compares with the stored source type exactly, so only 0 or the value given to the
        // constructor matches.
        return sourceType == type;
    }

    public String getZipPath() {
        return zipPath;
    }
}
