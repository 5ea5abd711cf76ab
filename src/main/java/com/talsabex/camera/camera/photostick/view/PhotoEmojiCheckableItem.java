/*
 * A selectable emoji tile that inflates its layout into itself and shows the icon
 * PhotoStickManager returns for its package-name key. Theme colors come from the host activity, so
 * the view's context must be a CustomThemeActivity. Checked state and color changes pass straight
 * to the inner CheckableImageView.
 */
package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.theme.ThemeAware;
import com.ygy.mini.two.photo.R;

/**
 * 定制的可选择的表情控件
 */
public class PhotoEmojiCheckableItem extends RelativeLayout implements ThemeAware {

    /**
     * Set in initView during construction; setPackageName, setChecked and the theme methods all
     * dereference it.
     */
    public CheckableImageView mIcon;

    public PhotoEmojiCheckableItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.d_, this, true);
        mIcon = (CheckableImageView) findViewById(R.id.sp);
        // Throws ClassCastException if the context is not a CustomThemeActivity, for example an
        // application context.
        doThemeChanged(((CustomThemeActivity) getContext()).getPrimaryColor(),
                ((CustomThemeActivity) getContext()).getEmphasisColor());
    }

    /**
     * 包名,同时也是表情素材唯一的key
     */
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pkgName) {
        packageName = pkgName;
        // Stores the key and refreshes the icon; setPkgName stores only the key, leaving the
        // previous icon showing.
        mIcon.setImageDrawable(PhotoStickManager.getInstance().getIcon(getContext(), pkgName));
    }

    /**
     * 只设置包名,不更新图标
     */
    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    /**
     * 设置控件选中状态
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        mIcon.setChecked(checked);
    }

    @Override
    public void doColorUIChange(int primary, int accent) {
        mIcon.doColorUIChange(primary, accent);
    }

    public void doThemeChanged(int primary, int accent) {
        mIcon.setThemeBackgroundColor(0, ((CustomThemeActivity) getContext()).getThemeColor(R.color.image_edit_checked_bg_color, R.color.accent_color));
    }
}
