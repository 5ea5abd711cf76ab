/*
 * Specialises PayHelper for store packs. Every instance hands PayHelper the same static listener
 * list, so listeners added from any screen are included. The sku used for an item is its package
 * name, not its productId.
 */
package com.talsabex.camera.extra.util;

import android.app.Activity;

import com.talsabex.camera.extra.bean.ExtraItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PayHelper for stickers and themes of the store. */
public class ExtraPayHelper extends PayHelper<ExtraItem> {

    public interface ExtraPayListener extends PayListener<ExtraItem> {
    }

    /**
     * Copy-on-write, so adding or removing a listener while the list is being iterated does not
     * throw.
     */
    private static final List<ExtraPayListener> LISTENERS = new CopyOnWriteArrayList<ExtraPayListener>();

    public static void addListener(ExtraPayListener listener) { LISTENERS.add(listener); }
    public static void removeListener(ExtraPayListener listener) { LISTENERS.remove(listener); }

    public ExtraPayHelper(Activity activity) {
        super(activity, LISTENERS);
    }

    @Override
    protected String getSku(ExtraItem item) {
        return item.getPackageName();
    }
}
