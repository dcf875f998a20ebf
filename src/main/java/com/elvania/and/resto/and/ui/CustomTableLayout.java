/*
 * A TableLayout with only the XML-inflation constructor, so it can be declared in layouts but adds
 * no behavior.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class CustomTableLayout extends TableLayout {

	public CustomTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
