package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for appcompat-v7's DialogTitle (its resources clash with this app's own names): the
 * title text of a dialog layout.
 */
public class DialogTitle extends TextView {

    /**
     * Only the inflation constructor exists in this stub, and it keeps TextView's measuring,
     * unlike appcompat's DialogTitle, which refits a title that ellipsizes.
     */
    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
