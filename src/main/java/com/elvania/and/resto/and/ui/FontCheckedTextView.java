/*
 * Checked text view that loads its typeface from the asset named by the FontText attribute, or
 * else from poppins-regular.ttf. The two-argument constructor passes defStyle 0, so no default
 * style attribute is applied.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.imenu4u.restaurant.lovinghut.R;
import app.util2.TextUtils2;

public class FontCheckedTextView extends AppCompatCheckedTextView {
	
	Typeface typeface = null;
	
    public FontCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
                                         
        String fontTxt = null;
		// Only index 0 is read; an empty value uses the default asset.
		TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.FontText);
		if (a != null) {
			fontTxt =  a.getString(0);
			a.recycle();
		}
		
		if (TextUtils2.isEmpty(fontTxt))
			fontTxt = "poppins-regular.ttf";
		
		//Opens the font asset named in fontTxt
		typeface = Typeface.createFromAsset(context.getAssets(),fontTxt);
		if (typeface != null) {
			setTypeface(typeface);
		}
		
    }
}
