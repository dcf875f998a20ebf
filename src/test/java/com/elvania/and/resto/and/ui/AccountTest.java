/*
 * Drives the account screens through Robolectric, using the stub server from Screens. Views are
 * filled with ProgramRun.type and clicked with click(), and each step lets the main looper run so
 * listeners and dialogs finish before the assertions. Results are read from three places: the next
 * activity the application was asked to start, the latest alert dialog's message, and the current
 * person held by UserAccountService. Several tests begin from the shared test user of
 * Screens.signIn, either signed out on the device or landed on the menu list home. Screens are
 * switched by opening activities directly.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.order.service.LocationPrefs;
import app.order.service.UserAccountService;
import app.util.AppUtil;

/** Sign-up, password login, forgot password, profile, password change, referral, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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

	static Activity open(Class<? extends Activity> type) throws Exception {
		return ProgramRun.launch(new Intent(Screens.app(), type));
	}

	/**
	 * Robolectric removes the intent it returns, so each call consumes one started activity; null
	 * means nothing was started since the last call.
	 */
	static Class<?> nextScreen() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : classOf(intent);
	}

	/**
	 * A class named in the intent that cannot be loaded fails the test instead of returning null.
	 */
	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Running the looper after the click lets posted work and listeners finish before the caller
	 * checks results.
	 */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ProgramRun.letLooperRun();
	}

	/**
	 * Expects the latest alert dialog to use the app's layout with txtViewDialogContent; a dialog
	 * without that view would throw a NullPointerException here.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.txtViewDialogContent)).getText().toString();
	}

	/**
	 * Returns null when no one is signed in, which several tests assert.
	 */
	static ProfileDetails me() {
		return new UserAccountService(Screens.app()).getCurrentPerson();
	}

	/** The test user of Screens.signIn, known to the server but signed out on this device. */
	static void knownButSignedOut() {
		Screens.signIn();
		// resetUserData clears the signed-in state on the device while the server still knows the
		// user, so a later login has an account to match.
		new UserAccountService(Screens.app()).resetUserData(true, false, true, false);
	}

	static Activity signUpScreen(int tab) throws Exception {
		SignUpActivity signUp = (SignUpActivity) open(SignUpActivity.class);
		((TabLayout) signUp.findViewById(R.id.tabLayoutSignUp)).getTabAt(tab).select();
		ProgramRun.letLooperRun();
		return signUp;
	}

	@Test
	public void signUpWithPhoneAndPasswordThenDetailsAndAddress() throws Exception {
		Activity signUp = signUpScreen(1);
		ProgramRun.type(signUp, R.id.editTxtPhoneNo, "2175550301");
		ProgramRun.type(signUp, R.id.editTxPassword, "secret9");
		ProgramRun.type(signUp, R.id.etConfirmPwd, "secret9");
		// Register is clicked twice on this screen: first for phone and password, then again after
		// the details and address steps.
		click(signUp, R.id.btnRegister);

		ProgramRun.type(signUp, R.id.editTxtEmail, "mia@example.com");
		ProgramRun.type(signUp, R.id.editTxtName, "Mia Park");
		click(signUp, R.id.btnSaveDetails);

		ProgramRun.type(signUp, R.id.editTxtAddress, "55 Elm Street");
		ProgramRun.type(signUp, R.id.editTxtCity, "Springfield");
		ProgramRun.type(signUp, R.id.editTxtState, "IL");
		ProgramRun.type(signUp, R.id.editTxtZipcode, "62701");
		click(signUp, R.id.btnRegister);

		assertEquals(MenuListActivity.class, nextScreen());
		assertEquals("Mia Park", me().getName());
		assertEquals("mia@example.com", me().getStreet());
	}

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		knownButSignedOut();
		Activity signIn = signUpScreen(0);
		ProgramRun.type(signIn, R.id.editTxtLoginId, "test.user@example.com");
		ProgramRun.type(signIn, R.id.editTxtPwd, "secret1");
		click(signIn, R.id.btnLogin);

		assertEquals(MenuListActivity.class, nextScreen());
		assertEquals("Test User", me().getName());
	}

	@Test
	public void aWrongPasswordOrAKnownPhoneShowsTheServersMessage() throws Exception {
		knownButSignedOut();
		Activity signIn = signUpScreen(0);
		ProgramRun.type(signIn, R.id.editTxtLoginId, "2175550199");
		ProgramRun.type(signIn, R.id.editTxtPwd, "not-it");
		click(signIn, R.id.btnLogin);
		// A refused login starts no screen and stores no person; the server's message appears in
		// the dialog instead.
		assertNull(nextScreen());
		assertFalse(dialogMessage().isEmpty());
		assertNull(me());

		// This phone belongs to the known test user, as the login near the end of the referral
		// test shows, so registering it is refused and the message appears inline in txtViewLine2
		// rather than in a dialog.
		Activity signUp = signUpScreen(1);
		ProgramRun.type(signUp, R.id.editTxtPhoneNo, "2175550199");
		ProgramRun.type(signUp, R.id.editTxPassword, "other1");
		ProgramRun.type(signUp, R.id.etConfirmPwd, "other1");
		click(signUp, R.id.btnRegister);
		assertTrue(signUp.findViewById(R.id.txtViewLine2).isShown());
		assertFalse(((TextView) signUp.findViewById(R.id.txtViewLine2)).getText().toString().isEmpty());
		assertNull(nextScreen());
	}

	@Test
	public void forgotPasswordSendsThePassword() throws Exception {
		knownButSignedOut();
		Activity forgot = open(ForgotPasswordActivity.class);
		ProgramRun.type(forgot, R.id.editTxtLoginId, "test.user@example.com");
		click(forgot, R.id.btnSubmit);
		assertFalse(dialogMessage().isEmpty());
	}

	/** A signed-in user's start: the menu list, with the restaurant loaded. */
	static MenuListActivity home() throws Exception {
		// Sign-in comes before StartTest.start so that the start lands on the menu list; the cast
		// fails if it lands anywhere else.
		Screens.signIn();
		return (MenuListActivity) StartTest.start();
	}

	static Fragment tab(MenuListActivity menu, int position) {
		((AHBottomNavigation) menu.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
		ProgramRun.letLooperRun();
		return menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void theProfileOpensFromTheProfileTabAndSavesEdits() throws Exception {
		MenuListActivity menu = home();
		tab(menu, 1);
		assertEquals("Test User", ((TextView) menu.findViewById(R.id.textViewUserName)).getText().toString());
		// While signed in, this click requests the profile screen; the test then opens that
		// activity itself, since Robolectric only records the start.
		click(menu, R.id.txtViewLoginReg);
		assertEquals(UserProfileActivity.class, nextScreen());

		Activity profile = open(UserProfileActivity.class);
		// btnCreateProfile is clicked twice: the first click comes before the name is typed, and
		// the second click saves it.
		click(profile, R.id.btnCreateProfile);
		ProgramRun.type(profile, R.id.editTxtName, "Tess User");
		click(profile, R.id.btnCreateProfile);
		// The latest toast text is the assertion's failure message, so a save that does not finish
		// the screen reports why.
		assertTrue(ShadowToast.getTextOfLatestToast(), profile.isFinishing());
		assertEquals("Tess User", me().getName());
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
		ProfileDetails person = new ProfileDetails();
		person.setName("Pat Change");
		person.setPhone("2175550188");
		person.setTitle("secret1");
		new UserAccountService(Screens.app()).registerPerson(person, false, true, "device-token", false);
		Activity change = open(ChangePasswordActivity.class);
		ProgramRun.type(change, R.id.editTxtNewPwd, "newpass7");
		ProgramRun.type(change, R.id.editTxtReenterNewPwd, "newpass7");
		click(change, R.id.btnSubmit);
		assertTrue(change.isFinishing());
		// The new password must be in AppSession after the change, and the server must accept it
		// for a fresh login.
		assertEquals("newpass7", AppSession.getInstance(Screens.app()).getPassword());

		new UserAccountService(Screens.app()).resetUserData(true, false, true, false);
		assertEquals("Y", new UserAccountService(Screens.app()).loginUser("2175550188", "newpass7", null));
	}

	static String friendStatus(ListView friends) {
		// Builds row 0's view straight from the adapter, so the first friend's status is read
		// without laying out the ListView.
		return ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.tvOrderStatus)).getText().toString();
	}

	@Test
	public void theReferralProgrammeInvitesUntilItsEndDate() throws Exception {
		MenuListActivity menu = home();
		((MoreMenuFragment) tab(menu, 3)).onItemClick(MenuItemType.REFER_FRIEND);
		AppCompatActivity referral = (AppCompatActivity) ProgramRun.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String message = ((TextView) referral.findViewById(R.id.txtReferralFriendMsg)).getText().toString();
		// The expected code is made by AppUtil.makeImrcKey from the signed-in user's getFlags
		// value, and the screen's message must contain it.
		String code = AppUtil.makeImrcKey(me().getFlags());
		assertTrue(message, message.contains("Your referral code is " + code) && message.contains("Program ends on\t01 Jan 2100"));
		click(referral, R.id.btnReferFriend);
		assertTrue(referral.getSupportFragmentManager().findFragmentByTag("Refer a Friend") instanceof ShareAppsDialogFragment);

		// A friend signs up with that code: the referrer's list shows them with the referrer's benefit.
		UserAccountService accounts = new UserAccountService(Screens.app());
		accounts.resetUserData(true, false, true, false);
		ProfileDetails friend = new ProfileDetails();
		friend.setPhone("2175550166");
		friend.setTitle("secret6");
		// The friend registers as a new user, and its person id is kept for the order that is
		// placed later.
		accounts.registerPerson(friend, false, true, "device-token", false);
		int friendId = AppSession.getInstance(Screens.app()).getPersonId();
		// Passing the referrer's code with the invite is what puts this friend on the referrer's
		// list.
		assertTrue(accounts.sendReferralInvite("Fay Friend", "fay@example.com", code, 0));
		accounts.resetUserData(true, false, true, false);
		accounts.loginUser("2175550199", "secret1", null);
		ListView friends = open(ReferralFriendListActivity.class).findViewById(R.id.listViewReferralFriendList);
		assertEquals("$5 credit", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.tvBenefit)).getText().toString());
		assertEquals("Not yet", friendStatus(friends));

		// once the friend has ordered, the list says so
		LoyaltyCreditsCouponsTest.orderAtGreenLeaf(friendId, "2175550166", 0);
		assertEquals("Placed", friendStatus(open(ReferralFriendListActivity.class).findViewById(R.id.listViewReferralFriendList)));

		// The other restaurant's programme ended on 1 Jan 2024.
		new LocationPrefs(Screens.app()).saveRestaurantId(102);
		Activity ended = open(ReferralFriendListActivity.class);
		click(ended, R.id.btnReferFriend);
		assertEquals("Referral program ended on 01 Jan 2024", dialogMessage());
	}

	@Test
	public void logOutClearsTheUserAndShowsTheLogin() throws Exception {
		ProfileFragment profile = (ProfileFragment) tab(home(), 1);
		// The logout item asks for confirmation first; the sign-out happens when that dialog's
		// positive button is clicked.
		profile.onItemClick(MenuItemType.LOGOUT);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPositive).performClick();
		ProgramRun.letLooperRun();

		assertNull(me());
		assertEquals(MasterAppUserLoginActivityNew.class, nextScreen());
		assertTrue(ShadowToast.showedToast(Screens.app().getString(R.string.msgLogoutSuccess)));

		// A Google user is signed out of Google (here: no service to reach) and then of the app.
		ProfileDetails google = new ProfileDetails();
		google.setStreet("gina@example.com");
		google.setWebsite("google-4711");
		google.setTagline("GP");
		new UserAccountService(Screens.app()).registerPerson(google, false, true, "device-token", false);
		profile = (ProfileFragment) tab((MenuListActivity) StartTest.start(), 1);
		profile.onItemClick(MenuItemType.LOGOUT);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPositive).performClick();
		// Google's client reports from its own threads: wait a little for the sign-out
		for (int i = 0; i < 50 && me() != null; i++) {
			// Waits up to 50 rounds of 100 ms, about five seconds, with a looper run after each
			// sleep so that posted callbacks are delivered.
			Thread.sleep(100);
			ProgramRun.letLooperRun();
		}
		assertNull(me());
	}
}
