/*
 * Builds a tooltip bubble from chained settings: each setter only stores a value and returns the
 * builder, and nothing is drawn until show(). show() turns the stored text, colours, radius and
 * padding into a TextView with a rounded GradientDrawable background, wraps it in a content-sized
 * PopupWindow placed below the anchor, and returns that window to the caller. Each call to show()
 * builds a new view and a new popup from the current settings.
 */
package lib.ui.tooltip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A plain tooltip: a text bubble shown below its anchor view in a popup window. */
public class TooltipBuilder {

	private final View anchor;
	private CharSequence text = "";
	private boolean dismissOnClick;
	private boolean cancelable;
	private int textColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	/**
	 * Defaults to 0, giving square corners; padding likewise defaults to 0 on all four sides.
	 */
	private float cornerRadius;
	private int padding;

	public TooltipBuilder(View anchor) {
		this.anchor = anchor;
	}

	public TooltipBuilder setText(CharSequence text) {
		this.text = text;
		return this;
	}

	public TooltipBuilder setDismissOnClick(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
		return this;
	}

	public TooltipBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public TooltipBuilder setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public TooltipBuilder setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public TooltipBuilder setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	public TooltipBuilder setPadding(int padding) {
		this.padding = padding;
		return this;
	}

	public PopupWindow show() {
		TextView view = new TextView(anchor.getContext());
		view.setText(text);
		view.setTextColor(textColor);
		view.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(cornerRadius);
		view.setBackground(background);

		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// With a transparent background drawable set and outside touches allowed, a tap outside
		// the bubble dismisses it; otherwise the popup stays up until dismissed in code or, with
		// dismissOnClick, by a tap on the text itself.
		if (cancelable) {
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popup.setOutsideTouchable(true);
		}
		if (dismissOnClick) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		}
		popup.showAsDropDown(anchor);
		return popup;
	}
}
