/*
 * The editor's magazine page, fed a single picture. setSourceBitmap passes it to the inherited
 * setSourceBitmaps; EditMagazineTempletBar.init calls it before listing pages.
 */
package com.talsabex.camera.image.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.view.MagazineCollageRelativeLayout;

/** The editor's magazine page: the one picture being edited in the page's cells. */
public class EditMagazineCollageRelativeLayout extends MagazineCollageRelativeLayout {

    public EditMagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setSourceBitmaps(bitmap);
    }
}
