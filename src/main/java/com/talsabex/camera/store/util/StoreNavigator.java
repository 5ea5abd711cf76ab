/*
 * Builds explicit intents, addressed by class-name strings, that open the store, the
 * installed-packs screen and the sticker detail screen, each carrying the type and entrance extras
 * the opened screen reads. Every opener goes through storeIntent or builds its Intent directly.
 * The Activity overloads use startActivityForResult, so the caller gets a result under its request
 * code, while the Context overload starts plainly. The nested Entrance and Source classes only
 * classify entrance codes, so screens can tell a camera entrance from an editor one.
 */
package com.talsabex.camera.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talsabex.camera.filterstore.sticker.StickerBean;

/**
 * Opens the store's screens with the extras they read. Types: 1 filters, 2 stickers, 3 themes,
 * 4 PIP. Entrances (where the store was opened from): 1 home, 2 camera filter bar, 3 camera
 * stickers, 4 editor, 9 old filter store, 11 settings, 12 camera filter prompt, 13 home guide.
 */
public class StoreNavigator {

    /**
     * Targets are named by string, so a renamed or moved activity is not caught at compile time
     * and fails only when it is started.
     */
    public static final String STORE_ACTIVITY = "com.talsabex.camera.store.activity.StoreActivity";
    public static final String LOCAL_ACTIVITY = "com.talsabex.camera.store.activity.LocalResourcesActivity";
    public static final String STICKER_DETAIL_ACTIVITY = "com.talsabex.camera.filterstore.sticker.StickerDetailActivity";

    /**
     * These keys must match what the opened screens read; EXTRA_STORE_ENTRANCE is shared by the
     * store, the installed-packs screen and the detail screen.
     */
    public static final String EXTRA_STORE_TYPE = "extra_store_type";
    public static final String EXTRA_STORE_ENTRANCE = "extra_store_entrance";
    public static final String EXTRA_MORE_STORE_ENTRANCE = "extra_more_store_entrance";
    public static final String EXTRA_STORE_PACKAGE = "extra_store_package";
    public static final String EXTRA_LOCAL_TAB = "extra_local_tab";

    private static Intent storeIntent(Context context, int type, int entrance) {
        return new Intent().setClassName(context, STORE_ACTIVITY)
                .putExtra(EXTRA_STORE_TYPE, type).putExtra(EXTRA_STORE_ENTRANCE, entrance);
    }

    public static void open(Context context, int type, int entrance) {
        openStore(context, type, entrance);
    }

    public static void openStore(Context context, int type, int entrance) {
        Intent intent = storeIntent(context, type, entrance);
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The sticker store, at that pack (or its details when the map id is known), for a result. */
    public static void openStore(Activity activity, String packageName, int mapId, int moreEntrance, int entrance, int requestCode) {
        // -1 marks an unknown map id; any other value skips the store and opens that pack's
        // details, passing entrance as both the store and the detail entrance.
        if (mapId != -1) {
            startDetail(activity, mapId, entrance, moreEntrance, entrance, requestCode);
            return;
        }
        // Type 2 is the sticker store; the pack name and the more-entrance go along so the store
        // can show that pack.
        activity.startActivityForResult(storeIntent(activity, 2, entrance).putExtra(EXTRA_STORE_PACKAGE, packageName)
                .putExtra(EXTRA_MORE_STORE_ENTRANCE, moreEntrance), requestCode);
    }

    public static void startStore(Activity activity, int requestCode, int type, int entrance) {
        activity.startActivityForResult(storeIntent(activity, type, entrance), requestCode);
    }

    public static void openFilterStore(Activity activity, int requestCode, int type) {
        // An entrance of -1 records that no entrance was given.
        startStore(activity, requestCode, type, -1);
    }

    public static void openFilterStoreFrom(Activity activity, int requestCode, int type, int entrance) {
        startStore(activity, requestCode, type, entrance);
    }

    /** The installed packs of a store tab (0 filters, 1 stickers, 2 themes, 3 PIP). */
    public static void openLocalResources(Activity activity, int tab, int entrance, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, LOCAL_ACTIVITY)
                .putExtra(EXTRA_LOCAL_TAB, tab).putExtra(EXTRA_STORE_ENTRANCE, entrance), requestCode);
    }

    public static void startDetail(Activity activity, int mapId, int storeEntrance, int moreEntrance, int detailEntrance) {
        // A negative request code makes startActivityForResult behave like startActivity, so this
        // overload gets no result back.
        startDetail(activity, mapId, storeEntrance, moreEntrance, detailEntrance, -1);
    }

    private static void startDetail(Activity activity, int mapId, int storeEntrance, int moreEntrance, int detailEntrance, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, STICKER_DETAIL_ACTIVITY)
                .putExtra("extra_map_id", mapId).putExtra(EXTRA_STORE_ENTRANCE, storeEntrance)
                .putExtra(EXTRA_MORE_STORE_ENTRANCE, moreEntrance)
                .putExtra("extra_detail_store_entrance", detailEntrance), requestCode);
    }

    /** A sticker pack of a store page. */
    public static void startDetail(Activity activity, StickerBean bean, int storeEntrance) {
        // The request code is always 1002, so the caller's onActivityResult must test for that
        // value.
        activity.startActivityForResult(new Intent().setClassName(activity, STICKER_DETAIL_ACTIVITY)
                .putExtra("extra_data", bean).putExtra(EXTRA_STORE_ENTRANCE, storeEntrance), 1002);
    }

    /** From a pack's details back to the store of its type. */
    public static void navigateBack(Activity activity, int type) {
        // Passes on the entrance this detail screen was itself opened with, or -1 when its intent
        // has none; since an Activity is passed, no new-task flag is added.
        openStore(activity, type, activity.getIntent().getIntExtra(EXTRA_STORE_ENTRANCE, -1));
    }

    /**
     * True for entrances 2, 3 and 12; for example, 4 gives false.
     */
    static boolean isCamera(int entrance) {
        return entrance == 2 || entrance == 3 || entrance == 12;
    }

    public static class Entrance {
        public static class Store {
            public static boolean isCamera(int entrance) { return StoreNavigator.isCamera(entrance); }
            public static boolean isImageEdit(int entrance) { return entrance == 4; }
        }

        /**
         * Detail counts only 3 as a camera entrance, which is narrower than Store, where 2 and 12
         * count too.
         */
        public static class Detail {
            public static boolean isCamera(int entrance) { return entrance == 3; }
            public static boolean isImageEdit(int entrance) { return entrance == 4; }
        }
    }

    /**
     * Aliases of the Entrance checks under other names; More uses the same single camera code as
     * Detail.
     */
    public static class Source {
        public static class Main {
            public static boolean isCameraEntrance(int entrance) { return Entrance.Store.isCamera(entrance); }
            public static boolean isEditEntrance(int entrance) { return Entrance.Store.isImageEdit(entrance); }
        }

        public static class More {
            public static boolean isCameraEntrance(int entrance) { return entrance == 3; }
        }

        public static class Detail {
            public static boolean isCameraEntrance(int entrance) { return Entrance.Detail.isCamera(entrance); }
            public static boolean isEditEntrance(int entrance) { return Entrance.Detail.isImageEdit(entrance); }
        }
    }
}
