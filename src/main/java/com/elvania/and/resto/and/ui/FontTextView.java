/*
 * Text view whose typeface comes from an asset named by the FontText attribute, with
 * poppins-regular.ttf as the default. Only the attribute-set constructor applies the font, so one
 * built from code keeps the inherited typeface.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.imenu4u.restaurant.lovinghut.R;
import app.util2.TextUtils2;

public class FontTextView extends AppCompatTextView {

    Typeface typeface = null;
    /**
     * No attributes are available here, so applyFont is not called.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        String fontTxt = null;
        // Reads index 0 of the FontText set; an empty or missing value falls back to the default
        // asset.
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
