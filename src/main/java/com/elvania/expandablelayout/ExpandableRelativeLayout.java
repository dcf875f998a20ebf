/*
 * RelativeLayout that is shown or hidden as a whole by one visibility switch; each constructor
 * just forwards to the matching RelativeLayout one.
 */
package com.elvania.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that can be expanded (shown) or collapsed (hidden) in code.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        // GONE, not INVISIBLE, so a collapsed layout takes no space in its parent.
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
