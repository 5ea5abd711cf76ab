/*
 * Decides on every show or refresh whether to list the box's items or to show a panel asking to
 * set, enter or reset the PIN. The decision depends on resetting, the key, mode and the shared
 * GalleryViewState.locked flag. Lifecycle callbacks drive the lock: onStop locks the box unless
 * the fragment itself launched a page, and onStart records in relocked a lock that happened while
 * away, so the next refresh asks for the PIN again. Results from the set-PIN and enter-PIN pages
 * come back through onActivityResult, which reopens the tab or shows it again.
 */
package com.talsabex.camera.gallery.privatebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.common.GalleryFragment;
import com.talsabex.camera.gallery.common.GalleryItem;
import com.talsabex.camera.gallery.common.GalleryListener;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.encrypt.EncryptionManager;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.gallery.view.ConfirmPasswordActivity;
import com.talsabex.camera.gallery.view.GalleryViewState;
import com.talsabex.camera.gallery.view.PrivateBoxState;
import com.talsabex.camera.gallery.view.SetPasswordActivity;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapUtils;
import com.talsabex.camera.image.MediaTypeChecker;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;

/**
 * The Private tab: the media of the private box, shown once its PIN is set and entered. Mode 1:
 * the password is on and the box opens with the PIN; mode 2: the password is off; mode 0: just
 * reset, open.
 */
public class PrivateGalleryFragment extends GalleryFragment {

    /**
     * These request codes let onActivityResult tell the two pages apart. The modify and reset
     * pages use the caller's code and return to the activity instead.
     */
    private static final int REQUEST_SET_PASSWORD = 201;
    private static final int REQUEST_CONFIRM_PASSWORD = 202;
    /** Panel actions. */
    public static final int ACTION_SET = 1;
    /**
     * The action picks the panel's text and button. Only ACTION_CONFIRM also shows the forgot
     * link.
     */
    public static final int ACTION_CONFIRM = 2;
    public static final int ACTION_RESET = 3;

    private PrivateBoxKey key;
    /**
     * Only mode 1 makes the lock matter in isOpen; modes 0 and 2 count as open once a PIN exists.
     */
    private int mode;
    private boolean resetting;
    /**
     * Set just before this fragment starts its own pages and cleared in onStart, so leaving for
     * them does not lock the box in onStop.
     */
    private boolean startingActivity;
    /**
     * Set when the box gets locked while the user is away, and consumed by refresh.
     */
    private boolean relocked;
    /** Items waiting to be moved in once the box is open. */
    private ArrayList<ThumbnailBean> pending;
    private final StateController stateController = new StateController();

    public PrivateGalleryFragment(SelectionListener selectionListener, GalleryListener galleryListener) {
        super(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY, selectionListener, galleryListener);
        // a new gallery opens the box with the PIN
        if (PrivateBoxState.isEnabled()) {
            // locked is static and shared, so every tab and the later onStart checks see this
            // lock.
            GalleryViewState.locked = true;
        }
    }

    /** Shows the box's items (state 0) or a panel asking to set, enter or reset the PIN (state 1). */
    public class StateController {
        /**
         * State 0 shows the list and state 1 shows the panel. The values are stored even before
         * the view exists, so onCreateView can apply them.
         */
        int state;
        int action;

        public void setState(int state, int action) {
            this.state = state;
            this.action = action;
            // With no view yet, only the values are kept. onCreateView applies them later.
            if (root == null) {
                return;
            }
            View panel = root.findViewById(R.id.private_panel);
            panel.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            listView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
            if (state == 1) {
                // The empty view is hidden so it cannot show through alongside the panel.
                emptyView.setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.private_panel_text)).setText(action == ACTION_SET ? R.string.private_set_hint
                    : action == ACTION_RESET ? R.string.private_reset_hint : R.string.private_locked_hint);
                ((Button) root.findViewById(R.id.private_panel_button)).setText(action == ACTION_SET ? R.string.p4
                    : action == ACTION_RESET ? R.string.private_reset : R.string.l3);
                root.findViewById(R.id.private_panel_forgot).setVisibility(action == ACTION_CONFIRM ? View.VISIBLE : View.GONE);
            }
        }
    }

    public StateController getStateController() {
        return stateController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        stateController.setState(stateController.state, stateController.action);
        root.findViewById(R.id.private_panel_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host().resetPassword();
            }
        });
        root.findViewById(R.id.private_panel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateController.action == ACTION_SET) {
                    // Marked first, so the onStop caused by opening the page does not lock the
                    // box.
                    markStartingActivity();
                    startActivityForResult(new Intent(getActivity(), SetPasswordActivity.class)
                        .putExtra("mode", SetPasswordActivity.MODE_SETTING_PASSWORD), REQUEST_SET_PASSWORD);
                } else if (stateController.action == ACTION_RESET) {
                    host().resetPassword();
                } else {
                    askPassword();
                }
            }
        });
        return view;
    }

    public void setKey(PrivateBoxKey key) {
        this.key = key;
    }

    public PrivateBoxKey getKey() {
        return key;
    }

    public boolean isPasswordSet() {
        // A key whose hash is null counts as no password, and the panel then asks to set one.
        return key != null && key.getKeyBytes() != null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    /** Takes the key the box holds now. */
    public void prepare() {
        PrivateBoxKey current = EncryptionManager.getInstance().getKey();
        // A null from the manager never clears a key the fragment already holds.
        if (current != null) {
            key = current;
        }
    }

    private boolean isOpen() {
        // Example: in mode 1 with the password on and locked set, the box is closed. In mode 2 the
        // same lock leaves it open. Resetting always keeps it closed.
        return isPasswordSet() && !resetting && !(mode == 1 && key.isEnabled() && GalleryViewState.locked);
    }

    @Override
    public void show() {
        if (!isAdded()) {
            return;
        }
        // The checks run in priority order: a reset first, then a missing PIN, then a locked box,
        // and only then the items.
        if (resetting) {
            stateController.setState(1, ACTION_RESET);
        } else if (!isPasswordSet()) {
            stateController.setState(1, ACTION_SET);
        } else if (!isOpen()) {
            stateController.setState(1, ACTION_CONFIRM);
            // The confirm panel stays behind the PIN page, so backing out of that page leaves the
            // panel rather than the items.
            askPassword();
        } else {
            stateController.setState(0, 0);
            if (pending != null) {
                // The pending list is cleared before the move, so a show triggered during the move
                // cannot move the same items twice. Here the items move into the box, while
                // onMoveClick passes false to move them out.
                ArrayList<ThumbnailBean> beans = pending;
                pending = null;
                moveMedia(beans, true);
            } else {
                super.show();
            }
        }
    }

    /** On return to the gallery: a box locked meanwhile asks for the PIN again. */
    @Override
    public void refresh() {
        // The key is refreshed first, because the set and reset pages may have changed it. Nothing
        // happens unless this tab is the one the host shows.
        prepare();
        if (!isAdded() || host().getType() != GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY) {
            return;
        }
        // A lock that happened while away goes through show, which opens the PIN page again.
        if (relocked) {
            relocked = false;
            show();
        } else if (isOpen() || !isPasswordSet()) {
            show();
        } else {
            // A box already locked before the user left gets only the panel, without launching the
            // PIN page automatically.
            stateController.setState(1, ACTION_CONFIRM);
        }
    }

    private void askPassword() {
        markStartingActivity();
        startActivityForResult(new Intent(getActivity(), ConfirmPasswordActivity.class)
            .putExtra("is_from_private_box", true), REQUEST_CONFIRM_PASSWORD);
    }

    /** The items to move into the box, once it is open. */
    public void showImages(int type, ArrayList<ThumbnailBean> thumbnails, int position) {
        // Replaces any list still waiting. The list waits until a later show finds the box open.
        pending = thumbnails;
        show();
    }

    public void clearCheckState() {
        selection.clear();
    }

    /** The gallery is starting a screen of its own: leaving for it does not lock the box. */
    public void markStartingActivity() {
        startingActivity = true;
    }

    /** The user left the PIN page without entering the PIN: back to the All tab. */
    public void onPasswordConfirmed() {
        host().showFragment(GalleryActivity.TYPE_FRAGMENT_GALLERY);
    }

    public void startModifyPassword(int requestCode) {
        startPasswordPage(SetPasswordActivity.MODE_MODIFY_PASSWORD, requestCode);
    }

    public void startResetPassword(int requestCode) {
        startPasswordPage(SetPasswordActivity.MODE_RESET_PASSWORD, requestCode);
    }

    private void startPasswordPage(int mode, int requestCode) {
        markStartingActivity();
        getActivity().startActivityForResult(new Intent(getActivity(), SetPasswordActivity.class)
            .putExtra("mode", mode), requestCode);
    }

    /** Turns the password on or off; turning it off takes the PIN while the box is locked. */
    public void switchPassword() {
        if (!isPasswordSet()) {
            return;
        }
        // Switching while locked only opens the PIN page. The switch itself is not applied by this
        // call.
        if (key.isEnabled() && GalleryViewState.locked) {
            askPassword();
            return;
        }
        // Builds a new key with the flag flipped and the same hash, saves it, and sets mode to
        // match, so isOpen follows the new setting at once.
        key = new PrivateBoxKey(!key.isEnabled(), key.getKeyBytes());
        EncryptionManager.getInstance().saveKey(key);
        mode = key.isEnabled() ? 1 : 2;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean wasLocked = GalleryViewState.locked;
        GalleryViewState.lockPrivateBox(getActivity());
        // relocked is set only on an unlocked-to-locked change. The |= keeps a relock that refresh
        // has not yet consumed.
        relocked |= !wasLocked && GalleryViewState.locked;
        startingActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!startingActivity) {
            lock();
        }
    }

    private void lock() {
        // Acts only on a real change from unlocked to locked, so relocked is never set for a box
        // that was already locked.
        if (PrivateBoxState.isEnabled() && !GalleryViewState.locked) {
            GalleryViewState.locked = true;
            relocked = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == Activity.RESULT_OK) {
            // The key is read back from the manager after the set page succeeds. The box is
            // unlocked because the PIN was just chosen, and the host shows this tab again.
            key = EncryptionManager.getInstance().getKey();
            mode = 1;
            GalleryViewState.locked = false;
            host().showFragment(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
        } else if (requestCode == REQUEST_CONFIRM_PASSWORD && resultCode == Activity.RESULT_OK) {
            show();
        }
    }

    @Override
    protected boolean isPrivate() {
        return true;
    }

    @Override
    protected int previewEntrance() {
        return 3;
    }

    /** Out of the box. */
    @Override
    public void onMoveClick(View v) {
        ArrayList<ThumbnailBean> checked = selection.getChecked();
        // The checked list is taken before doCancel ends select mode, and only a non-empty list is
        // moved out.
        host().doCancel(selection);
        if (!checked.isEmpty()) {
            moveMedia(checked, false);
        }
    }

    /** One item at a time, decrypted first. */
    @Override
    public void onShareClick(View v) {
        final ArrayList<ThumbnailBean> checked = selection.getChecked();
        host().doCancel(selection);
        // Sharing acts only when exactly one item is checked. Any other count just leaves select
        // mode.
        if (checked.size() == 1) {
            host().decryptImage(checked.get(0).getUri(), new com.jb.zcamera.image.shareimage.ShareFileCallback() {
                @Override
                public void onFileReady(java.io.File file) {
                    // A null file means decryption gave nothing, so no share starts.
                    if (file != null) {
                        startShare(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                            android.net.Uri.fromFile(file)), checked);
                    }
                }
            }, true);
        }
    }

    @Override
    protected ArrayList<ThumbnailBean> loadItems(Context context) {
        ArrayList<ThumbnailBean> list = new ArrayList<ThumbnailBean>();
        // A null result from the query gives an empty list, not null.
        ArrayList<BitmapBean> beans = BitmapUtils.queryPrivateMedia(context);
        if (beans != null) {
            for (BitmapBean b : beans) {
                list.add(new ThumbnailBean(b.mPath, b.mDate, b.mIsAble, b.mUri, b.mDegree, b.mType));
            }
        }
        return list;
    }

    @Override
    protected void displayThumbnail(GalleryItem item, ThumbnailBean bean) {
        // Private items are shown by URI through displayPrivate, which decrypts a temporary copy.
        ImageCacheManager.getThumbnailCache().displayPrivate(bean.getUri(), bean.getDegree(), item,
            !MediaTypeChecker.isVideo(bean.getType()));
    }
}
