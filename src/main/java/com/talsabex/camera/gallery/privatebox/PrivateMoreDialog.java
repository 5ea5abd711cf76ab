/*
 * Builds the gallery's more-menu popup once and, on each show, picks which entries are visible
 * from the key the manager holds and the current tab type. With a key, modify and switch are
 * shown, with the switch text following the key's on/off flag. Without one, the set-password entry
 * is shown instead. Entries a6z and a70 are hidden on the other-albums tab. Clicks on all entries
 * go to one caller-given listener, and handleOptionClick opens the set-password page.
 */
package com.talsabex.camera.gallery.privatebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.view.SetPasswordActivity;
import com.ygy.mini.two.photo.R;

/**
 * The gallery's more menu. With a password: modify it, turn it on or off; without one: set it.
 * Always: app lock; backup and restore of the private box except on the other-albums tab.
 */
public class PrivateMoreDialog {

    private final Activity activity;
    private final PopupWindow popup;
    private final View content;
    private int type;

    public PrivateMoreDialog(Activity activity, View.OnClickListener listener, int type) {
        this.activity = activity;
        this.type = type;
        content = activity.getLayoutInflater().inflate(R.layout.private_more, null);
        // All six entries share the listener, which must tell them apart by view id.
        int[] ids = {R.id.private_more_modify, R.id.private_more_switch, R.id.private_more_option, R.id.a6y, R.id.a6z, R.id.a70};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(listener);
        }
        // The popup is focusable, and together with a background drawable and outside touch, a tap
        // outside closes it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void show(int x, int y) {
        PrivateBoxKey key = EncryptionManager.getInstance().getKey();
        // Visibility is decided afresh on each show, from the manager's current key. Any non-null
        // key counts, even one with a null hash.
        boolean password = key != null;
        getModifyPasswordView().setVisibility(password ? View.VISIBLE : View.GONE);
        getPasswordSwitchView().setVisibility(password ? View.VISIBLE : View.GONE);
        ((TextView) getPasswordSwitchView()).setText(password && key.isEnabled() ? R.string.private_password_off
            : R.string.private_password_on);
        getOptionView().setVisibility(password ? View.GONE : View.VISIBLE);
        // The tab type set through the constructor or setType decides whether these two entries
        // appear.
        int box = type == GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY ? View.GONE : View.VISIBLE;
        content.findViewById(R.id.a6z).setVisibility(box);
        content.findViewById(R.id.a70).setVisibility(box);
        // The menu is anchored to the window's top-right corner and dropped y pixels down.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public View getModifyPasswordView() {
        return content.findViewById(R.id.private_more_modify);
    }

    public View getPasswordSwitchView() {
        return content.findViewById(R.id.private_more_switch);
    }

    /** "Set password", shown while the box has none. */
    public View getOptionView() {
        return content.findViewById(R.id.private_more_option);
    }

    /**
     * Opened with startActivity, so no result comes back to this menu or to the fragment.
     */
    public void handleOptionClick() {
        activity.startActivity(new Intent(activity, SetPasswordActivity.class)
            .putExtra("mode", SetPasswordActivity.MODE_SETTING_PASSWORD));
    }
}
