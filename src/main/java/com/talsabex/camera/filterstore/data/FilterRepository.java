/*
 * Keeps owned packs as zip files, in one folder per kind, and works out everything else on demand.
 * getFilterStates reads the folder on each call and turns every readable zip into a FilterState.
 * getState searches that list, so every lookup rereads the folder and each pack's config. Unlock
 * marks live in ExtraUnlockUtils, keyed by package name, not in the files.
 */
package com.talsabex.camera.filterstore.data;

import com.talsabex.camera.extra.util.ExtraUnlockUtils;
import com.talsabex.camera.filterstore.bean.FilterState;
import com.talsabex.camera.filterstore.download.DownloadManager;
import com.talsabex.camera.image.filter.FilterManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filters the app owns: the packs installed in a folder (filters here, PIP packs in
 * RemoteFilterRepository). getInstance() is the filter one.
 */
public class FilterRepository {

    private final String kind;

    /**
     * Package-private, so only classes in this package can make repositories.
     */
    FilterRepository(String kind) {
        this.kind = kind;
    }

    public static FilterRepository getInstance() {
        return LocalFilterRepository.getInstance();
    }

    public File getDir() {
        return DownloadManager.getPackDir(kind);
    }

    /** The installed packs, newest name last. */
    public List<FilterState> getFilterStates() {
        List<FilterState> states = new ArrayList<FilterState>();
        String[] names = getDir().list();
        // list gives null when the folder is missing or can't be read, and that counts as an empty
        // result.
        if (names == null) {
            return states;
        }
        // Sorting by file name keeps the order alphabetical and the same between calls.
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith(".zip")) {
                continue;
            }
            File pack = new File(getDir(), name);
            // The package is the file name without ".zip": "a.b.zip" gives "a.b".
            String pkg = name.substring(0, name.length() - 4);
            String title = pkg;
            try {
                JSONObject config = DownloadManager.readConfig(pack);
                // The config's name is used when present; a config without one falls back to the
                // package name.
                title = config.optString("name", pkg);
            } catch (Exception e) {
                // A pack whose config can't be read is left out entirely, so getState won't find
                // it either.
                continue;
            }
            FilterState state = new FilterState(pkg, title, FilterState.TYPE_INSTALLED, FilterState.STATUS_DOWNLOADED);
            state.setUnlocked(ExtraUnlockUtils.getInstance().isUnlocked(pkg));
            state.setPath(pack.getPath());
            states.add(state);
        }
        return states;
    }

    /** The state of an owned pack, or null. */
    public FilterState getState(String packageName) {
        for (FilterState state : getFilterStates()) {
            if (state.getPackageName().equals(packageName)) {
                return state;
            }
        }
        return null;
    }

    /** Takes a pack DownloadManager has put in the folder. */
    public void add(FilterState state) {
        // Nothing is written to the folder here; only an unlocked state is recorded.
        if (state.isUnlocked()) {
            ExtraUnlockUtils.getInstance().unlock(state.getPackageName());
        }
    }

    /** An owned pack put in use: the camera and editor show it as new. */
    public void markInstalled(String packageName) {
        FilterManager.markNewFilter(packageName);
    }

    public void unlock(String packageName) {
        ExtraUnlockUtils.getInstance().unlock(packageName);
    }

    /** Deletes an installed pack. */
    public boolean delete(String packageName) {
        // Returns false when the file is absent or can't be deleted. Any unlock record in
        // ExtraUnlockUtils stays.
        return new File(getDir(), packageName + ".zip").delete();
    }
}
