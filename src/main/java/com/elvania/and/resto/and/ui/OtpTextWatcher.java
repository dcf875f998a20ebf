/*
 * Moves focus between one-character OTP boxes as the user types or deletes.
 */
package com.elvania.and.resto.and.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

public class OtpTextWatcher implements TextWatcher {

	private EditText nextBox;
	private EditText previousBox;

	public OtpTextWatcher(EditText newBox, EditText previousBox) {
		this.previousBox = previousBox;
		this.nextBox = newBox;
	}

	/**
	 * One character moves focus to nextBox, an emptied box moves it back to previousBox, and
	 * longer text leaves focus where it is. Before that, the keyboard is hidden when previousBox
	 * is etOTP3 and nextBox already holds text.
	 */
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if(previousBox.getId()== R.id.etOTP3 && nextBox.getText().toString().length()>0){
			AppUtil.hideKeyboardFromView(nextBox.getContext(),this.nextBox);
		}
		if (text.length() == 1) {
			this.nextBox.requestFocus();
		} else if (text.length() == 0) {
			this.previousBox.requestFocus();
		} else {
			return;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
