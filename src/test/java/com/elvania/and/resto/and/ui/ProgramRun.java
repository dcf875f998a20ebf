/*
 * Walks the app's screens from SplashActivity, passing the server's address to the app through the
 * resto.server system property. Each pass launches the intent the previous screen started, runs
 * the main looper for a second, prints the screen and signs in when the login screen appears. The
 * property is cleared and the server stopped in the finally block. print keeps a static toast
 * count so each new toast is printed once.
 */
package com.elvania.and.resto.and.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.RestoServer;

/**
 * The README's start command, `mvn test -Dtest=ProgramRun`: starts the replacement server, launches
 * SplashActivity under Robolectric, lets the main looper run, follows each activity that starts and
 * prints its class and visible text (and any dialog or toast). On the login screen it types a phone
 * number and the one-time password the server sent for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ProgramRun {
	/**
	 * One number serves both for typing on the login screen and for looking up the server's
	 * one-time password.
	 */
	static final String PHONE = "2175550123";

	@Test
	public void run() throws Exception {
		RestoServer server = RestoServer.start(0);
		// The URL is known only once the server has started, so the property is set after start.
		System.setProperty("resto.server", server.url());
		// The host runs the screens' background tasks where they are started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
			// The loop stops when a screen starts nothing or after eight screens, so screens that
			// keep starting each other cannot run forever.
			for (int screens = 0; next != null && screens < 8; screens++) {
				Activity screen = launch(next);
				print(screen);
				if (screen instanceof MasterAppUserLoginActivityNew) {
					logIn(screen, server);
				}
				// Robolectric hands out started intents oldest first and removes each one, so a
				// screen that started several has the rest taken on later passes.
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		} finally {
			server.stop();
			System.clearProperty("resto.server");
		}
	}

	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible before
		// the looper runs.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		letLooperRun();
		return activity;
	}

	static void letLooperRun() {
		// Ten steps of 100 ms advance the main looper by one second in total, so work posted with
		// delays up to that long has run before the screen is printed.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void logIn(Activity login, RestoServer server) {
		type(login, R.id.etMobNo, PHONE);
		login.findViewById(R.id.btnGetOtp).performClick();
		letLooperRun();
		// The code is read from the server for this phone after the request has been handled.
		String otp = server.lastOtp(PHONE);
		System.out.println("   ... phone " + PHONE + " entered; the server sent the OTP " + otp);
		print(login);
		int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
		// One character of the code goes into each of the four boxes, in order.
		for (int i = 0; i < boxes.length; i++) {
			type(login, boxes[i], otp.substring(i, i + 1));
		}
		login.findViewById(R.id.btnProceed).performClick();
		letLooperRun();
		// A new user is asked for details and an address next; both may be left empty.
		for (int id : new int[]{R.id.btnSaveDetails, R.id.btnRegister}) {
			View button = login.findViewById(id);
			// A button that is absent, or an activity already finishing, means that step does not
			// apply and is skipped.
			if (button != null && !login.isFinishing()) {
				print(login);
				button.performClick();
				letLooperRun();
			}
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Static so the count lasts across calls to print.
	 */
	static int toastsSeen = 0;

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println(text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder dialogText = new StringBuilder();
			collect(dialog.getWindow().getDecorView(), dialogText);
			System.out.println("   [dialog] " + dialogText.toString().trim());
		}
		// Comparing with the shown count prints only toasts not yet reported; if several appeared
		// since the last print, only the latest is printed.
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void collect(View view, StringBuilder out) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Newlines become spaces so each view's text takes one output line.
			String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
			if (!text.isEmpty()) {
				out.append("   ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
