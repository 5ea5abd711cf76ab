/*
 * A store pack whose type is always reported as TYPE_THEME.
 */
package com.talsabex.camera.filterstore.theme;

import com.talsabex.camera.extra.bean.ExtraBean;

/** A theme pack of the store's theme page. */
public class ThemeInfo extends ExtraBean {

    @Override
    public int getType() { return TYPE_THEME; }
}
