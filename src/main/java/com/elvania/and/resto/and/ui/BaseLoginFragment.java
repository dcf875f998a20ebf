/*
 * Provides the shared Google and Facebook sign-in flow for login screens, ending in a background
 * registration call that reports back through an abstract success hook. Subclasses call
 * setupLoginButtons once the view exists; it wires the Google, Facebook and phone sign-up buttons
 * and creates the Facebook callback manager that onActivityResult relies on. Google results arrive
 * in onActivityResult under request code 0 and Facebook results through a Graph "me" request, and
 * both funnel into loginWithSocial, which packs the identity into a ProfileDetails and runs
 * SocialLoginTask. The Firebase token fetched in onCreate is kept in deviceToken and sent with the
 * registration, while UserLookupTask stores OTP lookup results in restaurantIds.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.config.AppNavigator;
import app.data.model.ProfileDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.LocationPrefs;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util2.TextUtils2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Arrays;

import org.json.JSONObject;

public abstract class BaseLoginFragment extends BaseOrderFragment
            implements GoogleApiClient.OnConnectionFailedListener, MenuCallback, View.OnClickListener
{

	protected Button signInButton;
	protected Button facebookLoginButton;
	/**
	 * Replaced with a new dialog each time the Facebook Graph callback runs.
	 */
	protected LoadingDialog progressDialog;
	/**
	 * Not created in this class; startGoogleSignIn and onStop use whatever a subclass assigns, and
	 * onStop skips it while null.
	 */
	protected GoogleApiClient googleApiClient;
	/**
	 * Filled asynchronously by the Firebase callback in onCreate; it stays null until that
	 * completes, and SocialLoginTask sends whatever value is present when it runs.
	 */
	String deviceToken;
	/**
	 * Created in setupLoginButtons; onActivityResult dereferences it, so setupLoginButtons must
	 * have run before any activity result is delivered.
	 */
	CallbackManager callbackManager;
    /**
     * Written by UserLookupTask.doInBackground and read in its onPostExecute; null means the OTP
     * request produced no ids.
     */
    private String[] restaurantIds = null;

	public BaseLoginFragment() {
		super();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request code so the Facebook SDK can pick out its own login result;
		// the Google result is handled separately below.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// 0 is the request code startGoogleSignIn uses.
		if (requestCode == 0) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				String personId = acct.getId();
				String personEmail = acct.getEmail();
				String fullName = acct.getDisplayName();
				// Google supplies a display name, so last and first name are passed empty;
				// loginWithSocial only builds a name from them when the display name is blank.
				loginWithSocial(getActivity(),personId,"GP","","",personEmail,fullName);
			} else {
				Toast.makeText(getContext(), "Login failed.Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Falls back to the generic failure text when Play services gives no message.
		String err = connectionResult.getErrorMessage();
		Toast toast = null;
		if(!AppUtil.isBlank(err)){
			toast = Toast.makeText(getContext(), err, Toast.LENGTH_LONG);
		}else{
			toast = Toast.makeText(getContext(), "Login failed.Please try again.", Toast.LENGTH_LONG);
		}

		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialised here, before setupLoginButtons uses LoginManager.
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		FirebaseApp.initializeApp(getContext());
		// The token request is asynchronous; on failure deviceToken keeps its previous value,
		// which is null on a new fragment.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				if (task.getException() == null) {
					InstanceIdResult result = task.getResult();
					String newToken = result.getToken();
					deviceToken = newToken;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onStop() {
		super.onStop();
		// Only a connected client is released; stopAutoManage detaches it from the activity's
		// auto-managed lifecycle before disconnecting.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.stopAutoManage(getActivity());
			googleApiClient.disconnect();
		}
	}

	/**
	 * True when a background result can no longer be shown: activity destroyed, no view, or
	 * fragment being removed, detached or not added. SocialLoginTask checks this before any UI
	 * work.
	 */
	protected boolean isScreenUnusable() {
		Activity fragmentActivity = getActivity();
		return  AppUtil.isActivityDestroyed(fragmentActivity) || getView() == null
				|| isRemoving() || isDetached() || !isAdded();
	}

	/**
	 * Maps a social identity onto ProfileDetails fields and starts SocialLoginTask with a progress
	 * dialog and fromRestaurantSelection false.
	 */
	public void loginWithSocial(Activity activity, String socialId, String socialType,
								String lastName,String firstName,String email, String fullName1){
		ProfileDetails userInfo = new ProfileDetails();
		// Without a display name the name becomes last name, a space, then first name, e.g. last
		// "Doe" and first "Jane" give "Doe Jane".
		if( AppUtil.isBlank(fullName1)){
			fullName1 = lastName+' '+firstName ;
		}
		userInfo.setName(fullName1);
		userInfo.setPhone("");
		userInfo.setCity("");
		// The email, social id and provider code ("GP" or "FB") travel in the street, website and
		// tagline fields of the object handed to registerPerson.
		userInfo.setStreet(email);
		userInfo.setAvatarUrl("null");
		userInfo.setPostcode("SUB");
		userInfo.setTitle("");
		userInfo.setWebsite(socialId);
		userInfo.setTagline(socialType);
		SocialLoginTask loginTask = new SocialLoginTask(activity,true,userInfo,false);
		loginTask.execute();
	}

    /**
     * Called only after a successful social registration when the stored registration flag is not
     * "Y".
     */
    protected abstract void onLoginSuccess();

	protected void startGoogleSignIn() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		// Request code 0 must match the check in onActivityResult.
		startActivityForResult(signInIntent, 0);
	}

	/**
	 * Uses getView(), so it must be called after the view is created; it also creates
	 * callbackManager, which onActivityResult needs.
	 */
	public void setupLoginButtons() {
		signInButton = (Button) getView().findViewById(R.id.sign_in_button1);
		signInButton.setOnClickListener(this);
		facebookLoginButton = (Button) getView().findViewById(R.id.btnFbLogin1);
		final LoginManager loginManager = LoginManager.getInstance();
		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login result comes back through onActivityResult and callbackManager into
				// the callback registered below.
				LoginManager.getInstance().logInWithReadPermissions(BaseLoginFragment.this, Arrays.asList("public_profile", "email"));
			}
		});
		callbackManager = CallbackManager.Factory.create();
		loginManager.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					// Cancelling leaves the screen unchanged and shows no message.
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException e) {
						String errTxt = "Error Occured";
						// Uses the exception's localized message when present, otherwise a generic
						// text.
						if( !AppUtil.isBlank(e.getLocalizedMessage())){
							errTxt = e.getLocalizedMessage();
						}
						Toast.makeText(BaseLoginFragment.this.getContext(),  errTxt, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(LoginResult loginResult) {
						// Fetches the profile fields set in parameters below; the callback runs
						// after executeAsync completes.
						GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject user, GraphResponse response) {
								progressDialog = new LoadingDialog(BaseLoginFragment.this.getContext());
								progressDialog.show();
								try {
									if(progressDialog!=null && progressDialog.isShowing()){
										progressDialog.stopLoading();
									}
									// fullName is null, so loginWithSocial builds the name from
									// last and first name; optString returns an empty string for
									// any missing field.
									loginWithSocial(BaseLoginFragment.this.getActivity(),user.optString("id"), "FB",
											user.optString("last_name"), user.optString("first_name"),
											user.optString("email"), null);
									// Ends the Facebook session once its data has been passed to
									// registration.
									LoginManager.getInstance().logOut();
								}
								catch(Exception e) {
									// Any failure while reading the response shows the generic
									// failure toast.
									e.printStackTrace();
									Toast.makeText(BaseLoginFragment.this.getContext(), "Login failed.Please try again.", Toast.LENGTH_LONG).show();
									if(progressDialog!=null && progressDialog.isShowing()){
										progressDialog.stopLoading();
									}
								}

							}
						});


						Bundle parameters = new Bundle();
						// Only these fields are requested; the callback reads id, email,
						// first_name and last_name.
						parameters.putString("fields", "id,email,first_name,last_name,name");
						request.setParameters(parameters);
						request.executeAsync();

					}

				});

		//Sign up with phone button
		View signUpWithPhone = getView().findViewById(R.id.btnSignUpWithPhone);
		signUpWithPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current intent's flags through to sign-up, each defaulting to false
				// when absent.
				AppNavigator.openSignUp(getActivity(),getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection",false),
						getActivity().getIntent().getBooleanExtra("fromLaunch",false));
			}
		});
	}

	/**
	 * Requests an OTP for a login id and, when ids come back, opens the OTP screen in the host
	 * activity, which must be a MasterAppUserLoginActivityNew for the cast to succeed.
	 */
	public class UserLookupTask extends BaseTask {
		String errorMessage = null;
		String username;

		public UserLookupTask(Activity activity, String loginId) {
			super(activity, true);
			this.username = loginId;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skips all UI work when the activity is gone or finishing.
			if(activity==null || activity.isFinishing()){
				return;
			}

			if(restaurantIds!=null){
                ((MasterAppUserLoginActivityNew)getActivity()).showOtpFragment(username,restaurantIds);
			}else{
				AlertDialogBuilder helper = new AlertDialogBuilder();
				// Shows the service error if one was captured, otherwise the invalid-user string.
				helper.showMessage(activity, !TextUtils2.isEmpty(errorMessage)?errorMessage:
						AppUtil.getStringResource(activity, R.string.invalidUser));
			}

		}


		@Override
		protected Void doInBackground(Void... voids) {
			// Cleared first so ids from an earlier lookup are not reused when this request throws.
			restaurantIds = null;
			try {
				UserAccountService accountService = new UserAccountService(appContext);
				restaurantIds = accountService.requestOtp(username);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Registers the social profile off the main thread, then either opens the registration details
	 * screen, calls onLoginSuccess, or shows an error toast.
	 */
	public class SocialLoginTask extends BaseTask {
		boolean loginSuccess = false;
		String errorMessage = null;
		ProfileDetails userInfo;
		boolean fromRestaurantSelection;
		public SocialLoginTask(Activity activity, boolean showDialog, ProfileDetails userInfo, boolean fromRestaurantSelection) {
			super(activity, showDialog);
			this.userInfo = userInfo ;
			this.fromRestaurantSelection = fromRestaurantSelection;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Returns without any message if the fragment can no longer show UI.
			if (isScreenUnusable()) {
				return;
			}

			Context toastContext;
			String message;
			// A failure other than ServiceException leaves errorMessage null and loginSuccess
			// false, so it shows the generic failure text.
			if (errorMessage != null || !loginSuccess) {
				toastContext = getActivity();
				message = errorMessage != null ? errorMessage : "Login failed.Please try again.";
			} else {
				LocationPrefs prefs = new LocationPrefs(getContext());
				String firstTimeFlag = prefs.getRegistrationFlag();
				// First-time users (flag "Y", any case) go to the registration details screen
				// instead of onLoginSuccess, and no toast is shown; the host must be a
				// MasterAppUserLoginActivityNew.
				if(!AppUtil.isBlank(firstTimeFlag) && "Y".equalsIgnoreCase(firstTimeFlag)){
					((MasterAppUserLoginActivityNew)getActivity()).showProfileFragment(RegistrationDetailsFragment.newInstance());
					return;
				}else{
					onLoginSuccess();
					toastContext = getContext();
					message = getResources().getString(R.string.msgLogInSuccess);
				}
			}
			Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				UserAccountService accountService = new UserAccountService(activity);
				// The device token sent is whatever onCreate has stored so far.
				loginSuccess = accountService.registerPerson(userInfo, false, true, deviceToken,fromRestaurantSelection);
                // In test mode a successful registration also resets RestaurantDao data.
                if(AppUtil.isTestMode() && loginSuccess){
					RestaurantDao restaurantDao= new RestaurantDao(appContext);
					restaurantDao.reset();
				}
            } catch (ServiceException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}catch(Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}
}
