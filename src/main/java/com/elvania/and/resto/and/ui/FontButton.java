/*
 * Button that draws its text with a font loaded from app assets, named by the first ButtonTextFont
 * attribute in XML and falling back to poppins-regular.ttf. The two-argument constructor delegates
 * with the platform button style, so normal button styling still applies.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.imenu4u.restaurant.lovinghut.R;
import app.util2.TextUtils2;

public class FontButton extends AppCompatButton {
	
	Typeface typeface;
    public FontButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
                                         
        String fontTxt = null;
		// Only index 0 is read; a missing or empty value leads to the default asset.
		TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.ButtonTextFont);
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
    
    /**
     * Defers entirely to the superclass, so measuring is unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
