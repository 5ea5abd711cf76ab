package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK's Like button: there is no Facebook here, so it keeps its settings
 * and shows nothing.
 */
public class LikeView extends FrameLayout {

    public enum ObjectType { DEFAULT, OPEN_GRAPH, PAGE }
    public enum Style { STANDARD, BUTTON, BOX_COUNT }
    public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }
    public enum HorizontalAlignment { CENTER, LEFT, RIGHT }

    private String objectId;
    private ObjectType objectType;
    private Style style;
    private AuxiliaryViewPosition auxiliaryViewPosition;
    private HorizontalAlignment horizontalAlignment;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored in this stub; the SDK's view loads and shows the like state of this object.
     */
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public void setLikeViewStyle(Style style) {
        this.style = style;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
        auxiliaryViewPosition = position;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }
}
