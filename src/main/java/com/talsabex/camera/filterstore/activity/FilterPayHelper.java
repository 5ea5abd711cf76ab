/*
 * Buys a store filter through PayHelper, using the filter's package name as the product. The
 * result goes to every FilterPayListener in one static list that all instances share. register and
 * unregister are other names for addListener and removeListener, and showPayDialog starts the
 * purchase directly.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.Activity;

import com.talsabex.camera.extra.util.PayHelper;
import com.talsabex.camera.filterstore.bean.FilterInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PayHelper for filters of the store. */
public class FilterPayHelper extends PayHelper<FilterInfo> {

    /** Screens use onPayResult or onFilterReady. */
    public interface FilterPayListener extends PayListener<FilterInfo> {
        /**
         * Forwards the result to onFilterReady, whose default does nothing, so a listener may
         * override either one.
         */
        default void onPayResult(boolean isSuccess, FilterInfo item) { onFilterReady(isSuccess, item); }
        default void onFilterReady(boolean payed, FilterInfo item) { }
    }

    /**
     * Copy-on-write, so listeners can unregister during the result loop. A listener added twice
     * hears each result twice.
     */
    private static final List<FilterPayListener> LISTENERS = new CopyOnWriteArrayList<FilterPayListener>();

    public static void addListener(FilterPayListener listener) { LISTENERS.add(listener); }
    public static void removeListener(FilterPayListener listener) { LISTENERS.remove(listener); }
    public static void register(FilterPayListener listener) { addListener(listener); }
    public static void unregister(FilterPayListener listener) { removeListener(listener); }

    public FilterPayHelper(Activity activity) {
        super(activity, LISTENERS);
    }

    public void showPayDialog(FilterInfo item) { pay(item); }

    @Override
    protected String getSku(FilterInfo item) {
        return item.getPackageName();
    }
}
