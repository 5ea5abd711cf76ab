/*
 * Shows one media item's details as five text rows built in code. The item and a private flag come
 * from the launching intent, and a missing width, height or date is filled in from the file
 * itself. A private item is never decoded and shows "-" for its folder. The activity closes at
 * once when the intent carries no item or the item has no path.
 */
package com.talsabex.camera.image.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.MediaTypeChecker;
import com.ygy.mini.two.photo.R;

import java.io.File;

/** An item's details: name, size, date, resolution and path. */
public class MoreInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapBean bean = getIntent().getParcelableExtra("extra_bean");
        // Without a path there is no file to read, so the screen closes before any layout is
        // built.
        if (bean == null || bean.mPath == null) {
            finish();
            return;
        }
        boolean isPrivate = getIntent().getBooleanExtra("extra_private", false);
        setTitle(R.string.preview_info);
        File file = new File(bean.mPath);
        int width = bean.mWidth;
        int height = bean.mHeight;
        // Only images without a stored size are measured, and never private ones.
        // inJustDecodeBounds reads the header without allocating pixels, and a failed decode
        // leaves negative sizes, so the resolution row shows "-".
        if ((width <= 0 || height <= 0) && MediaTypeChecker.isImage(bean.mType) && !isPrivate) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bean.mPath, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        // A date of 0 or less falls back to the file's modification time, which is itself 0 when
        // the file does not exist.
        long date = bean.mDate > 0 ? bean.mDate : file.lastModified();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = getResources().getDimensionPixelSize(R.dimen.h5);
        layout.setPadding(pad, pad, pad, pad);
        add(layout, getString(R.string.preview_info_name, file.getName()));
        // length() is 0 for a missing file, so the size row still appears and reads as zero bytes.
        add(layout, getString(R.string.preview_info_size, Formatter.formatFileSize(this, file.length())));
        add(layout, getString(R.string.preview_info_date, DateFormat.format("yyyy-MM-dd HH:mm", date)));
        add(layout, getString(R.string.preview_info_resolution,
                width > 0 && height > 0 ? width + " x " + height : "-"));
        add(layout, getString(R.string.preview_info_path, isPrivate ? "-" : file.getParent()));
        setContentView(layout);
    }

    private void add(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }
}
