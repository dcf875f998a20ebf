/*
 * Wraps a given view in a bottom sheet that keeps a one-pixel peek height, cannot be hidden by
 * dragging, and resizes its window for the soft keyboard.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PopupDialog extends BottomSheetDialog {
	
	View contentView = null;

	public PopupDialog(Context context, int theme, View contentView) {
		super(context, theme);
		this.contentView = contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		
		getBehavior().setState(3);
		getBehavior().setPeekHeight(1);
		getBehavior().setHideable( false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
}
