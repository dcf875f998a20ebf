/*
 * Draws a colored stroke below each laid-out line of text, and sets up its look from styled
 * attributes and a font asset. init reads the color, font asset name and stroke width, builds the
 * shared Paint and applies the typeface. onDraw then walks every layout line, draws the stroke,
 * and lets the normal text drawing run on top. The setters change the same Paint and redraw, so
 * the color and width can change after inflation.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.imenu4u.restaurant.lovinghut.R;
import app.util2.TextUtils2;

public class TextViewUnderLine extends AppCompatTextView {
     Typeface typeface = null;

    private Paint underlinePaint;
    private Rect bounds;

    float strokeWidth;

    public TextViewUnderLine(Context context) {
        this(context, null);
    }

    public TextViewUnderLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewUnderLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        float dpi = context.getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewUnderLine,
                defStyleAttr, 0);

        // Indexes 0, 1 and 2 read the font asset name, color and width. The color falls back to
        // red and the width to 2dp, e.g. 2 × 3.0 density = 6px.
        int underLineColor = a.getColor(1, Color.RED);
        String fontAssetName = a.getString(0);
        strokeWidth = a.getDimension(2, 2 * dpi);
        if (a != null) {
            fontAssetName =a.getString(0);
        }
        a.recycle();
        bounds = new Rect();

        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setColor(underLineColor);
        underlinePaint.setStrokeWidth(strokeWidth);

        // With no font attribute a bundled default asset is used, so createFromAsset always gets a
        // name.
        if (TextUtils2.isEmpty(fontAssetName)) {
            fontAssetName = "poppins_bold.ttf";

        }

        typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        if (typeface != null) {
            setTypeface(typeface);
        }
        // Bottom padding is fixed at 10px, which leaves room below the text for a stroke drawn
        // under the baseline.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 10);
    }
    public int getUnderLineColor() {
        return underlinePaint.getColor();
    }

    public float getUnderlineWidth() {
        return underlinePaint.getStrokeWidth();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        final int count = getLineCount();
        final Layout layout = getLayout();

        for (int i = 0; i < count; i++) {
            // getLineBounds fills bounds and returns the line's baseline y; the stroke is drawn
            // strokeWidth + 10px below it.
            int baseline = getLineBounds(i, bounds);

            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);

            float left = layout.getPrimaryHorizontal(start);
            float right = layout.getPrimaryHorizontal(start + 1) - left + layout.getPrimaryHorizontal(end - 1);

            canvas.drawLine(left, baseline + strokeWidth + 10, right + 10, baseline + strokeWidth + 10, underlinePaint);
        }
        super.onDraw(canvas);
    }

    public void setUnderLineColor(@ColorInt int underLineColor) {
        underlinePaint.setColor(underLineColor);
        invalidate();
    }

    public void setUnderlineWidth(float underlineWidth) {
        underlinePaint.setStrokeWidth(underlineWidth);
        // strokeWidth is kept in step with the Paint because onDraw uses it for the stroke's
        // vertical offset.
        strokeWidth = underlineWidth;
        invalidate();
    }
}
