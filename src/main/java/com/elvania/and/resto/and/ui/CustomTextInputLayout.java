/*
 * Extends the material TextInputLayout so the edit text's background color filter survives state
 * changes and error updates. Both overrides read the current filter, let the superclass run, then
 * put the saved filter back.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

	public CustomTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing without an edit text or background; a null filter is applied as null, which
	 * clears any filter.
	 */
	private void applyColorFilter(ColorFilter colorFilter) {
		if(this.getEditText() != null && this.getEditText().getBackground() != null) {
			this.getEditText().getBackground().setColorFilter(colorFilter);
		}
	}

	private ColorFilter getBackgroundDefaultColorFilter() {
		return this.getEditText() != null && this.getEditText().getBackground() != null ? DrawableCompat.getColorFilter(this.getEditText().getBackground()) : null;
	}

	// Keeps the edit text's background filter from being replaced by the state change
	@Override
	protected void drawableStateChanged() {
		// Captured before super so that whatever filter super sets on the background is
		// overwritten afterwards.
		ColorFilter colorFilter = getBackgroundDefaultColorFilter();

		super.drawableStateChanged();

		applyColorFilter(colorFilter);
	}

	@Override
	public void setError(CharSequence error) {
		// The same save-and-restore around setError, so showing or clearing an error leaves the
		// background tint as it was.
		ColorFilter colorFilter = getBackgroundDefaultColorFilter();

		super.setError(error);

		applyColorFilter(colorFilter);
	}


}
