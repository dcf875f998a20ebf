/*
 * Shows the user's profile header and an action menu, and runs logout. populateMenu builds the
 * rows from isCompactLayout, isFromMasterSearch and two setting flags. onItemClick then dispatches
 * each tapped MenuItemType to a screen or action. Logout goes LOGOUT tap, yes/no dialog,
 * onOrderClearConfirmed. Users whose tagline is "GP" first connect the GoogleApiClient, and
 * onConnected revokes Google access. Every path then ends in LogoutTask, which deactivates the
 * account on the server and resets local data. Afterwards it either leaves the screen in test mode
 * or rebuilds the menu and header in place for a guest.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util.SettingFlags;
import app.config.AppSession;
import app.config.AppNavigator;
import app.data.model.Seating;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.LoyaltyApi;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.location.task.BaseTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class ProfileFragment extends BaseOrderFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    View rootView;
    ListView listView;
    TextView loginRegLabel;
    boolean isFromMasterSearch;
    /**
     * Set to 1 only while the logout dialog is pending, so onOrderClearConfirmed ignores
     * confirmations that belong to other dialogs.
     */
    int logoutPending;

    private GoogleApiClient apiClient;
    private LoadingDialog progressDialog ;

    @Override
    public void onItemClick(MenuItemType menuItemType) {
        switch(menuItemType){
            case LOYALTY_POINT:
                // From master search, a fixed server config and restaurant id 0 are saved before
                // the loyalty screen opens with false. Otherwise, compact layout uses the popup
                // and the other layout opens the screen with true.
                if(isCompactLayout) {
                    if(isFromMasterSearch){
                        new LocationPrefs(getContext()).saveServerConfig(2,20,"shop.example");
                        new LocationPrefs(getContext()).saveRestaurantId(0);
                        new LoyaltyApi(getContext()).openLoyaltyScreen(false);
                    }else {
                        new LoyaltyPointsPopup2(getActivity()).showLoyaltyPopup(true);
                    }
                }else {
                    if(isFromMasterSearch){
                        new LocationPrefs(getContext()).saveServerConfig(2,20,"shop.example");
                        new LocationPrefs(getContext()).saveRestaurantId(0);
                        new LoyaltyApi(getActivity()).openLoyaltyScreen(false);
                    }else{
                        new LoyaltyApi(getActivity()).openLoyaltyScreen(true);
                    }
                }
                break;
            case REVIEWS:
                AppNavigator.openMyReviewsWithFlags(getActivity(), false, isFromMasterSearch);
                break;
            case MYORDER:
                AppNavigator.openMyOrders(getActivity(), isFromMasterSearch);
                break;
            case RECEIPTS:
                getActivity().startActivity(new Intent(getContext(), ReceiptActivity.class));
                break;
            case CHANGE_PASSWORD:
                Intent intentChngPass = new Intent(getContext(), ChangePasswordActivity.class);
                getActivity().startActivity(intentChngPass);
                break;
            case FEEDBACK:
                AppNavigator.openFeedback(getActivity(), false);
                break;
            case LOGOUT:
                // Set before the dialog opens so the confirmation callback can tell this prompt
                // was the logout question.
                logoutPending = 1;
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                alertDialog.show(getActivity(), "Do you want to logout?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
                break;
            case DELIVERY_ADDRESS:
                // Only the compact layout opens the address screen. The other layout sends the
                // user to login with a notice.
                if(isCompactLayout) {
                    new DeliveryAddressService(getActivity()).openAddressScreen(getActivity(), false, 0, 0, 0f, 0f, 0d);
                }else{
                    openLogin();
                    Toast.makeText(getActivity(), getString(R.string.msgLoginUser), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onOrderClearConfirmed(boolean clearOrderConfirmed) {
        if(clearOrderConfirmed && logoutPending == 1){
            // Cleared at once so a repeated confirmation cannot start a second logout.
            logoutPending = 0;
            UserAccountService uSrv = new UserAccountService(getActivity());
            // "GP" accounts sign out of Google first. The loading dialog shown here is closed in
            // onConnectionFailed or in the revoke callback.
            if ("GP".equals(uSrv.getCurrentPerson().getTagline())) {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
                apiClient.connect();
            } else {
                new LogoutTask(getActivity(), true).execute();
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here so it exists before any logout confirmation tries to connect it.
        apiClient = buildApiClient();

        listView = (ListView) rootView.findViewById(R.id.listView_userProfile);
        loginRegLabel = (TextView) rootView.findViewById(R.id.txtViewLoginReg);
        // One listener serves the picture, the label and the arrow. Compact layout opens the
        // profile screen, otherwise the login screen.
        View.OnClickListener openUserProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCompactLayout) openUserProfile();
                else openLogin();
            }
        };

        rootView.findViewById(R.id.imageViewProfilePic).setOnClickListener(openUserProfileListener);
        loginRegLabel.setOnClickListener(openUserProfileListener);
        rootView.findViewById(R.id.imgViewNav2Profile).setOnClickListener(openUserProfileListener);

        // Needs listView, so it must come after the lookup above.
        populateMenu();

        View footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_appversion, null);
        listView.addFooterView(footerView);
        String appVersion[] = AppUtil.getAppVersion(getActivity());

        TextView appVersionView = (TextView) rootView.findViewById(R.id.txtViewAppVer);
        // Joins the two entries from getAppVersion with "/" under a fixed heading.
        appVersionView.setText("App Version\n" + appVersion[0] + "/" + appVersion[1]);


    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the argument is absent.
        isFromMasterSearch = getArguments().getBoolean("isFromMasterSearch", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.action_review_order);
        item.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Required for onCreateOptionsMenu to be called, where the review-order action is hidden.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Disconnects only an open connection. The client may never have connected if no Google
        // logout happened.
        if(apiClient.isConnected()){
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onMenuSelected(int optionNo, int menuId, int menuType) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen so the header reflects changes made in the profile or
        // login screens.
        refreshUserHeader();
    }

    protected void openUserProfile() {
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        startActivity(intent);
    }

    public void openLogin() {
        // Login is started with true only when hosted in RestaurantSelectionActivity.
        if(getActivity() instanceof RestaurantSelectionActivity){
            new UserAccountService(getActivity()).startLogin(true);
        }else{
            new UserAccountService(getActivity()).startLogin(false);
        }
    }

    @Override
    public void onMenuEvent(String eventName, String value) {

    }

    private void refreshUserHeader() {
        if (isCompactLayout) {
            loginRegLabel.setText("Edit Profile");
            UserAccountService uSrv = new UserAccountService(getActivity());
            ((TextView) rootView.findViewById(R.id.textViewUserName)).setText(uSrv.getCurrentPerson().getName());
        } else {
            loginRegLabel.setText("Click to Login/Register");
            ((TextView) rootView.findViewById(R.id.textViewUserName)).setText("Guest User");
        }
    }

    public void populateMenu() {
        ArrayList<Seating> items  = new ArrayList<Seating>();
        // Rows appear in the order they are added, with the "Actions" heading first.
        items.add(createOrderItem(null, "Actions",0, 1, 8));
        if(isCompactLayout){
            items.add(createOrderItem(MenuItemType.MYORDER, "My Orders", R.drawable.ic_my_orders_new, 2, 0));
            items.add(createOrderItem(MenuItemType.RECEIPTS, getString(R.string.lblEReceipts), R.drawable.ic_my_orders_new, 2, 0));
        }

        // Loyalty shows for master search or when setting C is on. Delivery address shows only
        // outside master search.
        if(isFromMasterSearch || SettingFlags.isSettingC(getContext())){
            items.add(createOrderItem(MenuItemType.LOYALTY_POINT, "Your Loyalty Points", R.drawable.ic_loyalty_points_new, 2,  0));
        }

        if(!isFromMasterSearch){
            items.add(createOrderItem(MenuItemType.DELIVERY_ADDRESS, "Delivery Address", R.drawable.ic_delivery_addr_new, 2, 0));
        }

        if(isCompactLayout){
            // Reviews need compact layout, setting H and no master search. Change password and
            // logout need compact layout only.
            if(SettingFlags.isSettingH(getActivity()) && !isFromMasterSearch){
                items.add(createOrderItem(MenuItemType.REVIEWS, "My Reviews", R.drawable.ic_my_reviews_new, 2, 0));
            }
            items.add(createOrderItem(MenuItemType.CHANGE_PASSWORD, "Change Password", R.drawable.ic_change_pass_new, 2,  0));
            items.add(createOrderItem(MenuItemType.LOGOUT, "Log Out", R.drawable.ic_logout_new, 2,  8));
        }

        // This fragment is handed to the adapter along with the rows, and its onItemClick handles
        // the typed taps above.
        MenuListAdapter adapter = new MenuListAdapter(getActivity(), items, this);
        listView.setAdapter(adapter);
    }

    private GoogleApiClient buildApiClient() {
        // Registers this fragment for both connection callbacks, so the connect call in
        // onOrderClearConfirmed leads to onConnected or onConnectionFailed.
        GoogleApiClient.Builder agb = new GoogleApiClient.Builder(getActivity());
        agb.addConnectionCallbacks(this);
        agb.addOnConnectionFailedListener(this);
        agb.addApi(Plus.API, Plus.PlusOptions.builder().build());
        agb.addScope(Plus.SCOPE_PLUS_LOGIN);
        return agb.build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        signOutGoogle();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects so an interrupted Google sign-out still reaches onConnected.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed( ConnectionResult result) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.stopLoading();
        }
        // A failed Google connection still logs out on the server, but only when internet is
        // available. Otherwise no task runs.
        if(AppUtil.ensureInternet(getActivity())){
            new LogoutTask(getActivity(), true).execute();
        }
    }

    private void signOutGoogle() {
        // The result callback starts LogoutTask whatever status the revoke returns.
        Plus.AccountApi.clearDefaultAccount(apiClient);
        Plus.AccountApi.revokeAccessAndDisconnect(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.stopLoading();
                    }
                    new LogoutTask(getActivity(), true).execute();
                }
            }
        );
    }

    public class LogoutTask extends BaseTask{
        boolean loggedOut;
        String errorMessage = null;
        public LogoutTask(Activity activity, boolean showErrorInToast) {
            super(activity, showErrorInToast);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Local data is reset only when the server confirms deactivation. Test mode also
                // resets the RestaurantDao store.
                loggedOut = new UserAccountService(appContext).deactivate(AppSession.getInstance(appContext).getLoginId(),
                        AppSession.getInstance(appContext).getPassword());
                if(loggedOut){
                    new UserAccountService(appContext).resetUserData(true, false, true, false);
                    new LocationPrefs(appContext).setLoggedIn(false);
                    if(AppUtil.isTestMode()){
                        new RestaurantDao(appContext).reset();
                    }
                }
            } catch (ServiceException exception) {
                // An exception leaves loggedOut false and keeps the message for the failure toast.
                errorMessage = exception.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (!loggedOut) {
                // Uses the generic failure text when no exception message was captured.
                Toast.makeText(activity, errorMessage == null?getResources().getString(R.string.msgLogoutFail):errorMessage, Toast.LENGTH_LONG).show();
            }else{
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
                // Clears every notification this app posted for the logged-out user.
                nMgr.cancelAll();
                Toast.makeText(activity, getResources().getString(R.string.msgLogoutSuccess), Toast.LENGTH_LONG).show();
                // Switched off so the later populateMenu and refreshUserHeader calls build the
                // guest view.
                isCompactLayout = false;
                // In test mode the activity is left: master search restarts login, and other flows
                // prepare restaurant selection. Otherwise login starts and the menu and header are
                // rebuilt in place.
                if (AppUtil.isTestMode()) {
                    if(isFromMasterSearch){
                        if(getActivity() instanceof RestaurantSelectionActivity)
                            new UserAccountService(activity).startLogin(true);
                        else
                            new UserAccountService(activity).startLogin(false);
                    }else{
                        ((BaseActivity)getActivity()).prepareRestaurantSelection(true);
                    }
                    getActivity().finish();
                } else {
                    new UserAccountService(activity).startLogin(false);
                    populateMenu();
                    refreshUserHeader();
                }
            }
        }
    }
}
