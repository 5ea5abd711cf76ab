/*
 * A module id and its type code, both set once in the constructor. It is Serializable so it can
 * travel inside an ExtraGroup.
 */
package com.talsabex.camera.extra.data;

import java.io.Serializable;

/** A module (list) of the store: filters, stickers, themes or PIP. */
public class ExtraModule implements Serializable {

    private final int moduleId;
    private final int type;

    public ExtraModule(int moduleId, int type) {
        this.moduleId = moduleId;
        this.type = type;
    }

    public int getModuleId() { return moduleId; }
    /** 1 filters, 2 stickers, 3 themes, 4 PIP. */
    public int getType() { return type; }
}
