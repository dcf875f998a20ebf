/*
 * A progress dialog that swaps in its own layout to show a stored message with an indeterminate
 * spinner on a transparent window. The message is set at construction and applied in onCreate.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.imenu4u.restaurant.lovinghut.R;

public class MessageProgressDialog extends android.app.ProgressDialog {

	/**
	 * Stays empty with the one-argument constructor, so the text view then shows nothing.
	 */
	String message = "";

	public MessageProgressDialog(Context context) {
		super(context);
	}

	public MessageProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loader);
		TextView txt = (TextView) this.findViewById(R.id.textViewLoading);
		txt.setText(message);
		// Prepare the loading dialog
		setIndeterminate(true);
		setProgressStyle(STYLE_SPINNER);
		// Color 0 is fully transparent, so only the layout shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void show() {
		super.show();
	}
}
