/*
 * Static helpers that edit or rebuild photo lists by comparing ids only. updatePhoto changes the
 * list in place, while refreshList returns a new list.
 */
package com.talsabex.camera.community.utils;

import com.talsabex.camera.community.bean.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/** Keeps a list of photos in step with a changed or new photo. */
public class PhotoListUtils {

    /** Replaces the photo with the same id. */
    public static void updatePhoto(List<PhotoItem> list, PhotoItem photo) {
        // Every entry with that id is replaced, not just the first. A null photo leaves the list
        // untouched.
        for (int i = 0; photo != null && i < list.size(); i++) {
            if (list.get(i).getId() == photo.getId()) {
                list.set(i, photo);
            }
        }
    }

    public static void updateItem(List<PhotoItem> list, PhotoItem photo) {
        updatePhoto(list, photo);
    }

    /** The list with the photo first (a new post) and any older copy of it dropped. */
    public static ArrayList<PhotoItem> refreshList(ArrayList<PhotoItem> list, PhotoItem photo) {
        ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
        // Example: list ids [5, 3, 7] and a photo with id 3 give [3, 5, 7], with the new object in
        // front and the old id-3 entry skipped. The list passed in is not changed.
        result.add(photo);
        for (PhotoItem item : list) {
            if (item.getId() != photo.getId()) {
                result.add(item);
            }
        }
        return result;
    }
}
