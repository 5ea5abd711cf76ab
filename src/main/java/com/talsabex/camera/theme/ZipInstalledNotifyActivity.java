/*
 * Base activity that listens from onCreate to onDestroy for packs being installed or removed, and
 * turns each broadcast into one of four empty hooks for subclasses. One receiver is registered
 * under two filters: one for DownloadManager's zip actions and one for system package changes.
 */
package com.talsabex.camera.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talsabex.camera.extra.bean.ExtraItem;
import com.talsabex.camera.filterstore.download.DownloadManager;

/**
 * A themed screen told when sticker or theme packs are installed or removed: zips through
 * DownloadManager's broadcasts (second argument false), apps through the system's (true).
 */
public class ZipInstalledNotifyActivity extends CustomThemeActivity {

    private BroadcastReceiver installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_ZIP_INSTALLED.equals(action) || DownloadManager.ACTION_ZIP_UNINSTALLED.equals(action)) {
                    boolean installed = DownloadManager.ACTION_ZIP_INSTALLED.equals(action);
                    String pkg = intent.getStringExtra("packageName");
                    // A missing type extra counts as a sticker, and any type other than TYPE_THEME
                    // goes to the sticker hooks.
                    if (intent.getIntExtra("type", ExtraItem.TYPE_STICKER) == ExtraItem.TYPE_THEME) {
                        if (installed) {
                            onThemeInstalled(pkg, false);
                        } else {
                            onThemeUninstalled(pkg, false);
                        }
                    } else if (installed) {
                        onStickerInstalled(pkg, false);
                    } else {
                        onStickerUninstalled(pkg, false);
                    }
                } else if (intent.getData() != null) {
                    String pkg = intent.getData().getSchemeSpecificPart();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        onStickerInstalled(pkg, true);
                        onThemeInstalled(pkg, true);
                    } else {
                        onStickerUninstalled(pkg, true);
                        onThemeUninstalled(pkg, true);
                    }
                }
            }
        };
        IntentFilter zipFilter = new IntentFilter(DownloadManager.ACTION_ZIP_INSTALLED);
        zipFilter.addAction(DownloadManager.ACTION_ZIP_UNINSTALLED);
        registerReceiver(installReceiver, zipFilter);
        IntentFilter appFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without that scheme would not
        // match them.
        appFilter.addDataScheme("package");
        registerReceiver(installReceiver, appFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes the receiver from both filters it was registered with.
        unregisterReceiver(installReceiver);
    }

    public void onCurrentThemeUpdated(String packName) {
    }

    public void onThemeInstalled(String packName, boolean isApp) {
    }

    public void onThemeUninstalled(String packName, boolean isApp) {
    }

    public void onStickerInstalled(String packName, boolean isApp) {
    }

    public void onStickerUninstalled(String packName, boolean isApp) {
    }
}
