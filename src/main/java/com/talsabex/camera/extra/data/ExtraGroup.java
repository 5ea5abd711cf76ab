/*
 * Serializable wrapper around a module list that callers fill in place through getModules. The
 * list is final and never replaced.
 */
package com.talsabex.camera.extra.data;

import java.io.Serializable;
import java.util.ArrayList;

/** The store's modules, in the order filters, stickers, themes, PIP. */
public class ExtraGroup implements Serializable {

    private final ArrayList<ExtraModule> modules = new ArrayList<ExtraModule>();

    public ArrayList<ExtraModule> getModules() { return modules; }
}
