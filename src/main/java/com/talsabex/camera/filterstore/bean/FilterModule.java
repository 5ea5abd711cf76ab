/*
 * Names a store module by id and title. Both are final, so a module never changes after it is
 * made.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/** A module (a list) of the filter store, such as its "hot" list. */
public class FilterModule implements Serializable {

    private final int moduleId;
    private final String name;

    public FilterModule(int moduleId, String name) {
        this.moduleId = moduleId;
        this.name = name;
    }

    public int getModuleId() { return moduleId; }
    public String getName() { return name; }
}
