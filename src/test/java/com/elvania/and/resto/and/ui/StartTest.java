/*
 * Walks the app's start from SplashActivity against an in-process server shared by the class.
 * start launches the splash and opens whatever it starts next; requestOtp and enterOtp drive the
 * phone login and read the OTP the server recorded. The three tests cover a returning customer
 * logging in by OTP, a wrong OTP and a person already signed in on the device.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.order.service.UserAccountService;

/** The start from SplashActivity, phone login with the server's OTP, the menu list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Screens.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Screens.stopServer();
	}

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : ProgramRun.launch(intent);
	}

	/**
	 * The splash decides the next screen: the login when nobody is signed in, the menu list
	 * otherwise.
	 */
	static Activity start() throws Exception {
		ProgramRun.launch(new Intent(Screens.app(), SplashActivity.class));
		return next();
	}

	/** The phone, then the OTP boxes; returns what the server sent. */
	static String requestOtp(Activity login, String phone) {
		ProgramRun.type(login, R.id.etMobNo, phone);
		login.findViewById(R.id.btnGetOtp).performClick();
		ProgramRun.letLooperRun();
		return Screens.server.lastOtp(phone);
	}

	static void enterOtp(Activity login, String otp) {
		int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
		for (int i = 0; i < boxes.length; i++) {
			// Puts one digit in each of the four boxes, so the OTP must have at least four
			// characters or substring throws.
			ProgramRun.type(login, boxes[i], otp.substring(i, i + 1));
		}
		login.findViewById(R.id.btnProceed).performClick();
		ProgramRun.letLooperRun();
	}

	/**
	 * Gathers the text of every view under the window's decor view into one string for contains
	 * checks.
	 */
	static String visibleText(Activity activity) {
		StringBuilder text = new StringBuilder();
		ProgramRun.collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	@Test
	public void noUserLogsInByPhoneAndOtpAndSeesTheMenu() throws Exception {
		// A returning customer: known to the server, nobody signed in on this device.
		Screens.signIn();
		// Clears the local sign-in while the server still knows the person, so the splash goes to
		// the login screen.
		new UserAccountService(Screens.app()).resetUserData(true, false, true, false);

		Activity login = start();
		assertTrue(login instanceof MasterAppUserLoginActivityNew);
		String otp = requestOtp(login, "2175550199");
		assertEquals(4, otp.length());
		assertTrue(((EditText) login.findViewById(R.id.etOTP1)).isShown());

		enterOtp(login, otp);
		Activity menu = next();
		assertTrue(menu instanceof MenuListActivity);
		String text = visibleText(menu);
		assertTrue(text, text.contains("Bowls") && text.contains("Tofu Rice Bowl"));
		// The order-type popup: the restaurant's labels and types, no catering.
		StringBuilder types = new StringBuilder();
		// The latest dialog is the order-type popup shown on the menu; its text must name pick up
		// and must not name catering.
		ProgramRun.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), types);
		assertTrue(types.toString(), types.toString().contains("Pick up") && !types.toString().contains("Catering"));
	}

	@Test
	public void aWrongOtpShowsTheError() throws Exception {
		Activity login = start();
		String otp = requestOtp(login, "2175550142");
		// Picks a four-digit value that differs from the real OTP: 2222 when the OTP is 1111, 1111
		// otherwise.
		enterOtp(login, otp.equals("1111") ? "2222" : "1111");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String message = ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.txtViewDialogContent)).getText().toString();
		assertEquals("OTP does not match.", message);
	}

	@Test
	public void aSavedUserSeesTheMenuAtOnce() throws Exception {
		// A person already signed in on the device makes the splash go straight to the menu list.
		Screens.signIn();
		Activity menu = start();
		assertTrue(menu instanceof MenuListActivity);
		assertTrue(visibleText(menu).contains("Bowls"));
	}
}
