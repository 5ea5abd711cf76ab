/*
 * Builds the ExtraBean record of a sticker pack installed as an app. It makes a StickerBean, sets
 * name, package, product and unlocked from the arguments, and always marks it app-installed, so
 * isInstalled on the result is true.
 */
package com.talsabex.camera.extra.bean;

import com.talsabex.camera.filterstore.sticker.StickerBean;

/** Makes the record of an installed sticker pack. */
public class ExtraBeanBuilder {

    public static ExtraBean create(String name, String packageName, String productId, boolean unlocked) {
        ExtraBean bean = new StickerBean();
        bean.setName(name);
        bean.setPackageName(packageName);
        bean.setProductId(productId);
        bean.setUnlocked(unlocked);
        bean.setAppInstalled(true);
        return bean;
    }
}
