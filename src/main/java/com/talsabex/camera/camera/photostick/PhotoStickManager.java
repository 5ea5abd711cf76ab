/*
 * Keeps the list of sticker pack names for the sticker bar and reads each pack's tab icon. The
 * list is built on first request, with the built-in pack first and then every sticker entry the
 * extras store reports. It stays cached until refresh clears it, and both methods are synchronized
 * on the singleton so a refresh can't race a rebuild. Icons come from the built-in resource, or
 * from icon.png inside an installed pack's zip.
 */
package com.talsabex.camera.camera.photostick;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talsabex.camera.extra.bean.ExtraBean;
import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.extra.util.ExtraDataManager;
import com.ygy.mini.two.photo.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * The sticker packs the camera's sticker strip offers: the app's own pack first, then the packs
 * installed from the store.
 */
public class PhotoStickManager {

    /** The app's own sticker pack. */
    public static final String DEFAULT_PACKAGE = "com.ygy.mini.two.photo";

    private static final PhotoStickManager sInstance = new PhotoStickManager();

    /**
     * Null means not read yet. getPackageNames returns this list itself, so callers share it and
     * should not change it.
     */
    private ArrayList<String> packageNames;

    public static PhotoStickManager getInstance() {
        return sInstance;
    }

    public synchronized ArrayList<String> getPackageNames() {
        if (packageNames == null) {
            packageNames = new ArrayList<String>();
            packageNames.add(DEFAULT_PACKAGE);
            for (ExtraBean bean : ExtraDataManager.getInstance().queryAll(ExtraItem.TYPE_STICKER)) {
                packageNames.add(bean.getPackageName());
            }
        }
        return packageNames;
    }

    /** Reads the installed packs again (after an install or delete). */
    public synchronized void refresh() {
        // The next getPackageNames call reads the store again; lists handed out earlier keep their
        // old contents.
        packageNames = null;
    }

    /** The pack's icon: icon.png of its zip, the app's own icon for its pack, null if none. */
    public Drawable getIcon(Context context, String packageName) {
        if (DEFAULT_PACKAGE.equals(packageName)) {
            return context.getResources().getDrawable(R.drawable.store_sticker_icon);
        }
        ExtraBean bean = ExtraDataManager.getInstance().query(packageName, ExtraItem.TYPE_STICKER);
        // A pack that is recorded but whose zip isn't installed has no icon.
        if (bean == null || !bean.isZipInstalled()) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(ExtraDataManager.getZip(bean));
            try {
                // A zip without icon.png gives a null entry; the failure that follows is caught
                // below, and the result is null.
                InputStream in = zip.getInputStream(zip.getEntry("icon.png"));
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                // Closed in every case, after the picture has been decoded.
                zip.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
