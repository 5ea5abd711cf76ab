/*
 * Holds one page of a store module as it is loaded: its place among the module's pages, plus two
 * lists that callers fill through the getters. The getters return the lists themselves, not
 * copies. pageCount and currentPage default to 1, but the constructor always sets both.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a filter store module: its items, or (for the root module) its child modules.
 */
public class FilterGroup implements Serializable {

    private int id;
    private int moduleId;
    private int pageCount = 1;
    private int currentPage = 1;
    /**
     * Both lists start empty, so the getters never return null and callers can add to them in
     * place.
     */
    private ArrayList<FilterModule> childModules = new ArrayList<FilterModule>();
    private ArrayList<FilterItemWrapper> items = new ArrayList<FilterItemWrapper>();

    public FilterGroup(int id, int moduleId, int currentPage, int pageCount) {
        this.id = id;
        this.moduleId = moduleId;
        this.currentPage = currentPage;
        this.pageCount = pageCount;
    }

    public int getId() { return id; }
    public int getModuleId() { return moduleId; }
    public int getPageCount() { return pageCount; }
    public int getCurrentPage() { return currentPage; }
    public ArrayList<FilterModule> getChildModules() { return childModules; }
    public ArrayList<FilterItemWrapper> getItems() { return items; }
}
