/*
 * A progress dialog that appears as soon as it is constructed and is closed with stopLoading. The
 * one-argument form uses the request-in-progress string as its text.
 */
package app.util;

import android.content.Context;

import com.imenu4u.restaurant.lovinghut.R;

public class LoadingDialog extends MessageProgressDialog {

	public LoadingDialog(Context context) {
		this(
				context,
				AppUtil.getStringResource(context,
						R.string.requestInProgressString));
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.AppCompatAlertDialogStyle, message);
		startLoading(message);
	}

	public void startLoading(String message) {
		// Prepare the loading dialog
		setIndeterminate(true);
		show();
	}

	public void stopLoading() {
		// Checking isShowing lets stopLoading be called more than once.
		if (isShowing()) {
			dismiss();
		}
	}
}
