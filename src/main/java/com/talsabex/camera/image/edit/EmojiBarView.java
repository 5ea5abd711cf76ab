/*
 * Runs the sticker bar: a row of text tabs, one per loaded sticker pack, and a grid panel with the
 * chosen pack's stickers. Tapping a sticker adds it to the CanvasEditEmojiView and hides the
 * panel. Every change there sets the activity's confirm button to whether any sticker is placed.
 * checkEmojiData rebuilds the tab row whenever the packs may have changed (on init, when loading
 * finishes, after the store), keeping the chosen pack by package name. setCanvasEditEmojiView, and
 * optionally setContentView, must come before init.
 */
package com.talsabex.camera.image.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsabex.camera.image.emoji.CanvasEditEmojiView;
import com.talsabex.camera.image.emoji.util.StickerManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.IUIChange;
import com.talsabex.camera.utils.DialogUtils;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker tool: a tab per sticker pack; a tab opens the pack's panel, a sticker in it goes
 * onto the picture (CanvasEditEmojiView), where it is moved, scaled, turned or deleted. The store
 * button opens the sticker store (request 1009).
 */
public class EmojiBarView extends LinearLayout implements IUIChange {

    private static final int REQUEST_STICKER_STORE = 1009;
    private static final int STORE_TYPE_STICKER = 2;
    private static final int ENTRANCE_EDIT = 4;

    private CanvasEditEmojiView canvasView;
    private RelativeLayout contentView;
    private GridView panel;
    private LinearLayout tabs;
    private List<StickerManager.StickerPackage> packages = new ArrayList<StickerManager.StickerPackage>();
    /**
     * Index into packages, or -1 for no tab; refreshTabs colours the tab at this index.
     */
    private int selectedTab = -1;
    private int emphasisColor = 0xFFFF9800;
    private ProgressDialog waitingDialog;

    public EmojiBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanvasEditEmojiView(CanvasEditEmojiView view) {
        canvasView = view;
    }

    /** The screen's content, which a tap outside the panel returns to. */
    public void setContentView(RelativeLayout view) {
        contentView = view;
    }

    public void init() {
        panel = (GridView) findViewById(R.id.edit_emoji_panel);
        tabs = (LinearLayout) findViewById(R.id.edit_emoji_tabs);
        findViewById(R.id.edit_emoji_store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.startStore((Activity) getContext(), REQUEST_STICKER_STORE, STORE_TYPE_STICKER,
                        ENTRANCE_EDIT);
            }
        });
        panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item is the sticker bitmap itself, as returned by the adapter's
                // getItem.
                canvasView.addEmoji((Bitmap) parent.getItemAtPosition(position));
                setEmojiPanelVisible(false, true);
            }
        });
        canvasView.setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                ((AbsMediaEditActivity) getContext()).setConfirmEnable(getEmojiIsNeedSave());
            }
        });
        // With no content view set, a tap outside the panel does not close it.
        if (contentView != null) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEmojiPanelVisible(false, true);
                }
            });
        }
        // No packs yet means loading is still under way; the dialog stays until
        // dismissWaitingDialog, and init still builds an empty tab row.
        if (StickerManager.getPackages().isEmpty()) {
            waitingDialog = DialogUtils.showProgressDialog(getContext(), true, false);
        }
        checkEmojiData();
    }

    /** The packs have loaded. */
    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        checkEmojiData();
    }

    /** Rebuilds the tabs from the loaded packs. */
    public void checkEmojiData() {
        if (tabs == null) {
            return;
        }
        // The chosen pack is remembered by package name, not index, since the new list may order
        // or hold packs differently; if it is gone, no tab stays chosen.
        String current = selectedTab >= 0 && selectedTab < packages.size() ? packages.get(selectedTab).packageName : null;
        // A copy, so later changes to the manager's list do not shift the indexes the tab
        // listeners captured.
        packages = new ArrayList<StickerManager.StickerPackage>(StickerManager.getPackages());
        tabs.removeAllViews();
        selectedTab = -1;
        for (int i = 0; i < packages.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(packages.get(i).name);
            // 12 dp padding on every side; at density 3 that is 36 px.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index, true);
                }
            });
            tabs.addView(tab);
            if (packages.get(i).packageName.equals(current)) {
                selectedTab = i;
            }
        }
        refreshTabs();
        AbsMediaEditActivity activity = (AbsMediaEditActivity) getContext();
        // A pack requested by the activity is opened once, with its panel, then cleared so later
        // rebuilds do not reopen it.
        if (activity.needGoToPkg() && !packages.isEmpty()) {
            dealSelectEmojiTab(activity.getStickerPkgName(), true);
            activity.setCheckedStickerPkgNameNull();
        }
    }

    /** Opens the tab of {@code packageName} (the first tab if there is none), and its panel if asked. */
    public void dealSelectEmojiTab(String packageName, boolean showPanel) {
        // Starts at 0 so an unknown name falls back to the first tab; with duplicate names the
        // last match wins.
        int index = 0;
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equals(packageName)) {
                index = i;
            }
        }
        // False only for an empty list, where index 0 would be out of range.
        if (index < packages.size()) {
            selectTab(index, showPanel);
        }
    }

    private void selectTab(int index, boolean showPanel) {
        selectedTab = index;
        // The adapter reads this pack's list directly for count, items and cells.
        final List<Bitmap> stickers = packages.get(index).stickers;
        panel.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid passes one; every cell is 64 dp square with
                // the sticker fitted inside.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                int size = (int) (64 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageBitmap(stickers.get(position));
                return view;
            }
        });
        refreshTabs();
        setEmojiPanelVisible(showPanel, true);
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == selectedTab ? emphasisColor : 0xFFFFFFFF);
        }
    }

    /** No sticker here is for SVIP members only, so no SVIP dialog's result comes back. */
    public boolean onSVipDialogActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Back from the sticker store: the packs may have changed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        checkEmojiData();
    }

    /** The sticker panel, null before the bar is set up. */
    public View getEmojiPanelButNotInit() {
        return panel;
    }

    public void setEmojiPanelVisible(boolean visible, boolean animate) {
        // The visibility is set before the fade starts, so callers can read the new state at once.
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            panel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }

    /** Leaves no tab chosen. */
    public void restore(boolean clearTab) {
        // With false the chosen tab stays and nothing is redrawn.
        if (clearTab) {
            selectedTab = -1;
            refreshTabs();
        }
    }

    /** Whether stickers were placed that confirm should draw in. */
    public boolean getEmojiIsNeedSave() {
        return canvasView.getItemCount() > 0;
    }

    public void destroy() {
        // The change listener is removed first; dismissing then also rebuilds the tabs one last
        // time.
        canvasView.setOnChangeListener(null);
        dismissWaitingDialog();
    }

    @Override
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // Before init there are no tabs; the colour is kept for the first refresh.
        if (tabs != null) {
            refreshTabs();
        }
    }
}
