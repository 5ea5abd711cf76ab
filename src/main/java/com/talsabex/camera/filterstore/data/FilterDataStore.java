/*
 * Lists installed filters, narrowed to a package list once one is given. getLocalFilters reads
 * LocalFilterRepository's states on each call and keeps only those whose package is in the list.
 */
package com.talsabex.camera.filterstore.data;

import com.talsabex.camera.filterstore.bean.FilterState;

import java.util.ArrayList;

/**
 * The installed filters the filter store lists beside the server's, limited to the packages
 * found on the card after a filter was taken off the store (updateLocalPackages).
 */
public class FilterDataStore {

    private static final FilterDataStore sInstance = new FilterDataStore();

    /**
     * Null until updateLocalPackages is called, and while null every state passes. The list is
     * kept by reference, so later changes to it take effect.
     */
    private ArrayList<String> localPackages;

    public static FilterDataStore getInstance() {
        return sInstance;
    }

    public void updateLocalPackages(ArrayList<String> packages) {
        localPackages = packages;
    }

    public ArrayList<FilterState> getLocalFilters() {
        ArrayList<FilterState> filters = new ArrayList<FilterState>();
        for (FilterState state : LocalFilterRepository.getInstance().getFilterStates()) {
            if (localPackages == null || localPackages.contains(state.getPackageName())) {
                filters.add(state);
            }
        }
        return filters;
    }
}
