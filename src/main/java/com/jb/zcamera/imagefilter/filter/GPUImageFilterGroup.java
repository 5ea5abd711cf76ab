/*
 * Collects filters in the order they are added, for the renderer to apply in that order.
 */
package com.jb.zcamera.imagefilter.filter;

import java.util.ArrayList;
import java.util.List;

/** Renderer stand-in: filters applied one after another. */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    /**
     * Returns the group's own list rather than a copy, so changes made through it alter the group.
     */
    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
