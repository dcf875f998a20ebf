/*
 * Edit text that takes its font from the asset named by the EditTextFont attribute, defaulting to
 * poppins-regular.ttf, and turns on focus in touch mode when touched. A failed font load is caught
 * here, so the field keeps its inherited typeface.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.imenu4u.restaurant.lovinghut.R;
import app.util2.TextUtils2;

public class FontEditText extends AppCompatEditText {
	
	Typeface typeface = null;

    public FontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
                                         
        String fontTxt = null;
		TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.EditTextFont);
		if (a != null) {
			fontTxt =  a.getString(0);
			a.recycle();
		}
		
		if (TextUtils2.isEmpty(fontTxt))
			fontTxt = "poppins-regular.ttf";

		//Opens the font asset named in fontTxt
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), fontTxt);
		} catch (Exception e) {
		}
		if (typeface != null) {
			setTypeface(typeface);
		}

		enableFocusOnTouch();
    }
    
    void enableFocusOnTouch() {
    	// The listener returns false, so the touch still reaches the field's own handling, and
    	// focus in touch mode is enabled before the field processes that touch.
    	this.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FontEditText.this.setFocusableInTouchMode(true);
				return false;
			}
		});
    }
}
