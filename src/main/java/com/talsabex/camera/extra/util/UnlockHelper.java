/*
 * Buys a sticker pack through PayHelper, using the pack's package name as the product. The answer
 * goes to the UnlockListeners in one static list that every instance shares.
 */
package com.talsabex.camera.extra.util;

import android.app.Activity;

import com.talsabex.camera.extra.bean.ExtraBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PayHelper for a sticker pack of the sticker details screen. */
public class UnlockHelper extends PayHelper<ExtraBean> {

    public interface UnlockListener extends PayListener<ExtraBean> {
        void onUnlock(boolean unlocked, ExtraBean item);
        /**
         * Bridges PayHelper's callback to onUnlock, so implementors only need to write onUnlock.
         */
        default void onPayResult(boolean isSuccess, ExtraBean item) { onUnlock(isSuccess, item); }
    }

    /**
     * Copy-on-write, so a listener may remove itself inside the callback loop; a listener stays
     * registered until removeListener is called.
     */
    private static final List<UnlockListener> LISTENERS = new CopyOnWriteArrayList<UnlockListener>();

    public static void addListener(UnlockListener listener) { LISTENERS.add(listener); }
    public static void removeListener(UnlockListener listener) { LISTENERS.remove(listener); }

    public UnlockHelper(Activity activity) {
        super(activity, LISTENERS);
    }

    public void unlock(ExtraBean item) { pay(item); }

    @Override
    protected String getSku(ExtraBean item) {
        return item.getPackageName();
    }
}
