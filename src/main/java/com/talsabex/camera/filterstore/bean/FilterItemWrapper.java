/*
 * Wraps a single FilterInfo as a list row; the info is fixed when the row is made.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/** One row of a filter list page. */
public class FilterItemWrapper implements Serializable {

    private final FilterInfo filterInfo;

    public FilterItemWrapper(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public FilterInfo getFilterInfo() { return filterInfo; }
}
