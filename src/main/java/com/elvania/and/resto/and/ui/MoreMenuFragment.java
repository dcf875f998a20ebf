/*
 * Builds the list rows from feature flags, the session and stored preferences, and hands taps back
 * to onItemClick through MenuListAdapter. loadMenuItems runs when the view is created and again
 * after a wifi toggle, so labels such as the wifi state follow the stored values. The share dialog
 * sets up a CallbackManager that onActivityResult later feeds, and shareClicked tells a result
 * from the share button apart from other results. Work that reaches the server runs in
 * SocialPostTask, which asks the host to refresh through the ActivityCallback set in onAttach.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.location.task.BaseTask;
import app.config.AppSession;
import app.order.service.CouponService;
import app.order.service.LocationPrefs;
import app.order.service.OrderService;
import app.order.service.Preferences;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.data.model.OfferDetail;
import app.data.model.Seating;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * Fragment behind the "More" tab: builds a sectioned action list and dispatches taps; dialogs
 * shown through AlertDialogBuilder report back through onOrderClearConfirmed, so pendingAction
 * records which prompt is open.
 */
public class MoreMenuFragment extends Fragment implements MenuListAdapter.ItemClickListener, MenuCallback {

    ListView listView;
    /**
     * Set in onAttach only when the host activity implements ActivityCallback; otherwise it stays
     * null, yet handleGiftMeal and SocialPostTask call it.
     */
    ActivityCallback callback;
    /**
     * Refreshed from the dine-in mode check on each loadMenuItems call; it gates gift meals and
     * the social post tasks.
     */
    private boolean isLoggedIn;
    // 5: login prompt pending, 9: wifi toggle pending
    int pendingAction = 0;
    /**
     * Replaced each time the share dialog opens and stays null until then, which is why
     * onActivityResult checks it before forwarding.
     */
    CallbackManager shareCallbackManager = null;
    /**
     * True only between a tap on the share button and the next onActivityResult, which resets it,
     * so a result caused by sharing does not also post "SM".
     */
    boolean shareClicked = false;
    View rootView;


    /**
     * Entries that only set intent are started by the single startActivity at the end; entries
     * that open dialogs, run helpers or start their own activity leave intent null.
     */
    @Override
    public void onItemClick(MenuItemType menuItem) {
        Intent intent = null;
        switch (menuItem){
            case FEEDBACK:
                intent = new Intent(getActivity(),FeedbackActivity.class);
                break;

            case BUY_VOUCHER:
                intent = new Intent(getActivity(),VoucherActivity.class);
                break;
            case GIFT_MEAL:
                handleGiftMeal();
                break;
            case GIFT_CARD:
                intent = new Intent(getActivity(),GiftCardActivity.class);
                intent.putExtra("isFromRestaurantSelection",false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started through the activity with CLEAR_TOP, then intent is nulled so the
                // closing startActivity does not launch it a second time.
                getActivity().startActivity(intent);
                intent = null;
                break;
            case RESTAURANT_HOURS:
                // Each restaurant-dependent entry checks hasRestaurantSelected first, which shows
                // a selection prompt and returns false when none is set.
                if (hasRestaurantSelected()) {
                    new RestaurantSchedule(getActivity()).openCalendarActivity(0, 0, 0, false, null);
                }
                break;
            case DIRECTIONS:
                if (hasRestaurantSelected()) {
                    openDirections();
                }
                break;
            case CALL:
                if (hasRestaurantSelected()) {
                    new RestaurantSync(getActivity()).callRestaurant(getActivity());
                }
                break;
            case CONTACT_US:
                AppUtil.openUrlInBrowser(getActivity(), "https://www.restaurantmenu.example/contact-us.php");
                break;
            case REFER_FRIEND:
               getActivity().startActivity(new Intent(getActivity(), ReferralFriendListActivity.class));
                break;
            case NOTIFICATION:
                intent = new Intent(getActivity(), NewNotificationActivity.class);
                break;
            case BUFFET:
                intent = new Intent(getActivity(), BuffetActivity.class);
                break;
            case FACEBOOK_LIKESHARE:
                showFacebookLikeShare();
                break;
            case WIFI:
                String msg;
                // The prompt names the change the toggle would make: disabling while stored as on,
                // enabling while off.
                if (new LocationPrefs(FacebookSdk.getApplicationContext()).isWifiOn()) {
                    msg = getResources().getString(R.string.msgWifiDisable);
                } else {
                    msg = getResources().getString(R.string.msgWifiEnable);
                }
                // Set before the dialog opens so that a confirming answer reaches
                // refreshWifiSettings through onOrderClearConfirmed.
                pendingAction = 9;
                new AlertDialogBuilder(MoreMenuFragment.this).show(getActivity(), msg, "Yes", "No");
                break;
        }
        if (intent!=null) {
            startActivity(intent);
        }
    }

    /**
     * A session restaurant id of 0 or less means none is chosen; pendingAction is reset to 0, so
     * onOrderClearConfirmed takes no action for either button of this prompt.
     */
    private boolean hasRestaurantSelected() {
        boolean hasSelected = true;
        if (AppSession.getInstance(getActivity()).getRestaurantId() <= 0) {
            hasSelected = false;
            pendingAction = 0;
            new AlertDialogBuilder(MoreMenuFragment.this).show(getActivity(), getResources().getString(R.string.msgSelectRestaurant), getResources().getString(R.string.lblOk), "Select Restaurant");
        }
        return hasSelected;
    }


    /**
     * Gift meal needs a logged-in user, a chosen restaurant and no pending "hasChangesForMenuItem"
     * update; then it stores the gift flag "Y" and asks the host to dismiss this screen.
     */
    private void handleGiftMeal() {
        if(isUserLoggedIn()){
            if (hasRestaurantSelected()) {
                if(Preferences.getInstance(FacebookSdk.getApplicationContext()).getBoolean("hasChangesForMenuItem")){
                    Toast.makeText(getActivity(),"Please wait.Restaurant data update is in progress.", Toast.LENGTH_LONG).show();
                }else {
                    new OrderService(FacebookSdk.getApplicationContext()).setGiftAMeal("Y");
                    callback.onDismiss();
                }
            }
        }
    }

    /**
     * Empty: this fragment takes no action on menu selection events.
     */
    @Override
    public void onMenuSelected(int item, int subMenu, int level) {

    }

    /**
     * Empty: this fragment takes no action on these script events.
     */
    @Override
    public void onMenuEvent(String javascriptMethod, String successData){

    }

    /**
     * The login prompt acts on its second button ("Login"), the wifi prompt on "Yes"; a pending
     * value of 0 does nothing. The login case leaves pendingAction at 5, the wifi case clears it.
     */
    @Override
    public void onOrderClearConfirmed(boolean lastOrderStatusVerified) {
        if(!lastOrderStatusVerified){
            switch (pendingAction){
                case 0 :
                    break;
                case 5 :
                    showLoginPrompt();
                    break;
            }
        } else if (pendingAction == 9) {
            // Cleared before the toggle, so a repeated confirming callback finds 0 and does not
            // flip the setting again.
            pendingAction = 0;
            refreshWifiSettings();
        }
    }

    /**
     * Uses the value cached by the last loadMenuItems; when false it arms pendingAction 5 so the
     * prompt's "Login" answer starts the login flow.
     */
    private boolean isUserLoggedIn() {
        if(isLoggedIn){
            return true;
        }else {
            pendingAction = 5;
            new AlertDialogBuilder(MoreMenuFragment.this).show(getActivity(), getResources().getString(R.string.msgLoginUser), getResources().getString(R.string.lblOk), "Login");
            return false;
        }
    }

    /**
     * Packs a row into a Seating: table holds the action type, label the text, guests the icon
     * resource, floor the view type and number the last argument. Section headers pass a null
     * type, view type 1 and View.GONE; action entries pass view type 2 and 0.
     */
    public Seating createMenuItem(MenuItemType itemType, String title, int resourceId, int viewType, int sectionHeader){
        Seating info = new Seating();
        info.setTable(itemType);
        info.setLabel(title);
        info.setGuests(resourceId);
        info.setFloor(viewType);
        info.setNumber(sectionHeader);
        return info;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ActivityCallback is only logged, leaving callback
            // null.
            callback = (ActivityCallback) activity;
        } catch (ClassCastException e) {
            Log.i("Error","class CastExecption");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Hides the review-order action while this fragment's options menu is shown;
        // setHasOptionsMenu(true) in onCreateView is what brings this call.
        menu.findItem(R.id.action_review_order).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised here, before the share dialog or its widgets can be used.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());

        rootView = inflater.inflate(R.layout.fragment_new_more_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        Typeface fontType = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
        // Needs listView assigned above, since loadMenuItems ends by setting its adapter.
        loadMenuItems();
        setHasOptionsMenu(true);
        return rootView;
    }

    public void showLoginPrompt() {
        UserAccountService as = new UserAccountService(getActivity());
        // Login is started with false as its only argument; any result returns outside this
        // fragment's shown code.
        as.startLogin(false);
    }

    public void loadMenuItems(){

        // Login state comes from the dine-in mode check and is cached for isUserLoggedIn and the
        // share paths.
        isLoggedIn = AppUtil.isDineInMode(getActivity());

        ArrayList<Seating> menuInfo  = new ArrayList<Seating>();
        //Notification
        menuInfo.add(createMenuItem(null, "NOTIFICATION", 0, 1, View.GONE));
        menuInfo.add(createMenuItem(MenuItemType.NOTIFICATION, "Notifications", R.drawable.im_notification, 2, 0));

        boolean isPromotionsAvailable = false;
        boolean isGiftCard = SettingFlags.isSettingF(getActivity());
        boolean isGiftMeal = SettingFlags.isSettingE(getActivity());
        boolean isReferFriend = SettingFlags.isSettingK(getActivity());
        boolean buyVoucher = SettingFlags.isSettingZ(getActivity());
        // The PROMOTIONS header is added only when at least one of the four promotion flags is
        // set, so it never appears with no entries beneath it.
        if (isGiftCard || isGiftMeal || isReferFriend || buyVoucher) {
            isPromotionsAvailable = true;
        }
        if(isPromotionsAvailable) {
            menuInfo.add(createMenuItem(null, "PROMOTIONS", 0, 1, View.GONE));
            if (isGiftCard) {
                menuInfo.add(createMenuItem(MenuItemType.GIFT_CARD, "Gift Card/Credit", R.drawable.ic_gift_card, 2, 0));
            }
            if (buyVoucher) {
                menuInfo.add(createMenuItem(MenuItemType.BUY_VOUCHER, "Buy Voucher", R.drawable.ic_buy_voucher, 2, 0));
            }
            if (isGiftMeal) {
                menuInfo.add(createMenuItem(MenuItemType.GIFT_MEAL, "Gift A Meal", R.drawable.ic_gift_meal, 2, 0));
            }
            if (isReferFriend) {
                menuInfo.add(createMenuItem(MenuItemType.REFER_FRIEND, "Refer A Friend", R.drawable.im_ref_friend, 2, 0));
            }
        }

        menuInfo.add(createMenuItem(null, "RESTAURANT INFO", 0, 1, View.GONE));
        menuInfo.add(createMenuItem(MenuItemType.CALL, "Call", R.drawable.ic_contact_us, 2, 0));
        menuInfo.add(createMenuItem(MenuItemType.DIRECTIONS, "Direction", R.drawable.ic_direction, 2, 0));
        menuInfo.add(createMenuItem(MenuItemType.RESTAURANT_HOURS, "Restaurant Hours", R.drawable.ic_resto_hours, 2, 0));
        // A restaurant with buffet support gets its buffet entry, under its buffet button name.
        OfferDetail buffetInfo = new RestaurantSync(getActivity()).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
        // Buffet support is read from getModel as "Y" in any case, and getNotes supplies the
        // entry's label; a missing restaurant record skips the entry.
        if (buffetInfo != null && "Y".equalsIgnoreCase(buffetInfo.getModel())) {
            menuInfo.add(createMenuItem(MenuItemType.BUFFET, buffetInfo.getNotes(), R.drawable.ic_resto_hours, 2, 0));
        }


        boolean isFBEnabled = false;
        if("Y".equals(AppSession.getInstance(getActivity()).getFbLikeFlag())){
            isFBEnabled = true;
        }
        boolean isFeedback = SettingFlags.isSettingM(getActivity());
        // The header title combines the enabled parts: both give "LIKE AND FEEDBACK", only the
        // share flag "LIKE AND SHARE", otherwise "FEEDBACK". It is only added when at least one is
        // on.
        String title = null;
        if(isFBEnabled && isFeedback){
            title = "LIKE AND FEEDBACK";
        }else if(isFBEnabled){
            title = "LIKE AND SHARE";
        }else{
            title = "FEEDBACK";
        }
        if(isFBEnabled || isFeedback) {
            menuInfo.add(createMenuItem(null, title, 0, 1, View.GONE));
            //Like and Share
            if (isFBEnabled) {
                menuInfo.add(createMenuItem(MenuItemType.FACEBOOK_LIKESHARE, "Share about us on Facebook", R.drawable.ic_share_facebook, 2, 0));
            }
            //Feedback
            if (isFeedback) {
                menuInfo.add(createMenuItem(MenuItemType.FEEDBACK, "Feedback", R.drawable.ic_feedback, 2, 0));
            }
        }
        boolean isWifiAvailable = SettingFlags.isSettingL(getActivity());
        if(isWifiAvailable) {
            String wifiMsg;
            // The label shows the stored state at build time; refreshWifiSettings rebuilds the
            // list after a toggle so the label follows the new value.
            if (new LocationPrefs(FacebookSdk.getApplicationContext()).isWifiOn()) {
                wifiMsg = "WIFI(ON)";
            } else {
                wifiMsg = "WIFI(OFF)";
            }
            menuInfo.add(createMenuItem(MenuItemType.WIFI, wifiMsg, R.drawable.ic_wifi, 2, 0));
        }

        //Contact Us
        menuInfo.add(createMenuItem(MenuItemType.CONTACT_US,"Contat Us", R.drawable.ic_contact_us, 2, View.GONE));
        // Passing this as the listener routes row taps back to onItemClick.
        MenuListAdapter adapter = new MenuListAdapter(getActivity(), menuInfo,this);

        listView.setAdapter(adapter);
    }


    /**
     * Builds a custom dialog with the like widget hidden and the share button shown. The share
     * quote is the stored share text, or an empty quote when blank, and the URL is the stored
     * share URL, falling back to likeUrl when blank. A successful share by a logged-in user posts
     * type "SS".
     */
    public void showFacebookLikeShare() {
        LayoutInflater li = getActivity().getLayoutInflater();
        final View v = li.inflate(R.layout.popup_fblikeshare_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(v, 0, 0, 0, 0);

        String likeUrl = AppSession.getInstance(getActivity()).getShareUrl();
        LikeView likeView = (LikeView) v.findViewById(R.id.likeView);
        likeView.setVisibility(View.GONE);
        TextView tv = (TextView) v.findViewById(R.id.txtViewMsg);
        tv.setText(getResources().getString(R.string.msgShareFB));
        ShareButton btnShare = (ShareButton) v.findViewById(R.id.btnShareFacebookButton);
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClicked = true;
            }
        });
        String shareLink = AppSession.getInstance(FacebookSdk.getApplicationContext()).getShareUrl();
        String shareText = AppSession.getInstance(FacebookSdk.getApplicationContext()).getShareText();

        ShareLinkContent.Builder content = new ShareLinkContent.Builder();
        if(!AppUtil.isBlank(shareText)){
            content.setQuote(shareText);
        }else{
            content.setQuote("");
        }
        String urlToShare = shareLink;
        if(AppUtil.isBlank(shareLink)){
            urlToShare = likeUrl;
        }
        content.setContentUrl(Uri.parse(urlToShare));

        btnShare.setShareContent(content.build());
        // A new manager is made per dialog and kept in the field so onActivityResult can pass the
        // share result back into the SDK.
        shareCallbackManager = CallbackManager.Factory.create();
        btnShare.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(isLoggedIn) {
                    new SocialPostTask(getActivity(), true, "SS").execute();
                }
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException e) {}
        });



        View cancelButton = v.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is only shown while the activity is not finishing, so nothing appears on a
        // closing screen.
        if(!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Results go to the share callback manager first so share outcomes reach the registered
     * callback. Any other OK result for a logged-in user, without a share tap before it, posts
     * type "SM". shareClicked is reset on every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(shareCallbackManager!=null) {
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if(resultCode == Activity.RESULT_OK){
            if(isLoggedIn && !shareClicked){
                new SocialPostTask(getActivity(), true, "SM").execute();
            }
        }
        shareClicked = false;
    }

    /**
     * Runs isCouponTypeAvailable for the post type in the background; success asks the host to
     * refresh, failure shows the service's error message, and a failure with a blank message shows
     * nothing.
     */
    public class SocialPostTask extends BaseTask {
        String postType;

        String errorMessage = null;
        boolean success;
        public SocialPostTask(Activity activity, boolean showProgress, String postType){
            super(activity, showProgress);
            this.postType = postType;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(!success){
                if(!AppUtil.isBlank(errorMessage)) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }else{
                callback.onRefresh();
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            Context context = appContext;
            try {
                // A ServiceException leaves success false and keeps its message for onPostExecute.
                success = new CouponService(context).isCouponTypeAvailable(postType);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;

        }
    }

    /**
     * Flips the stored wifi flag. Turning off disconnects once, with argument 0; turning on
     * connects once per stored restaurant. Then the list is rebuilt so the wifi label matches.
     */
    private void refreshWifiSettings() {
        LocationPrefs lp = new LocationPrefs(FacebookSdk.getApplicationContext());
        boolean updated = !lp.isWifiOn();
        lp.setWifiOn(updated);
        ArrayList<OfferDetail> restroList;
        if(!updated){
            WifiConnector wc = new WifiConnector(getActivity());
            wc.disconnect(0);
        }else{
            RestaurantSync rr = new RestaurantSync(FacebookSdk.getApplicationContext());
            restroList = rr.getAllRestaurants();
            WifiConnector wc = new WifiConnector(getActivity());
            for(OfferDetail rb:restroList){
                wc.connect(rb);
            }
        }
        loadMenuItems();
    }

    /**
     * Rechecks the selection, then builds a geo query from the restaurant record: subtitle "S",
     * title "T" and link "L" give "geo:0,0?q=S T,L", and a blank link drops the ",L" part.
     */
    private void openDirections() {
        if (hasRestaurantSelected()) {
            RestaurantSync rr = new RestaurantSync(FacebookSdk.getApplicationContext());
            int restrentId = AppSession.getInstance(FacebookSdk.getApplicationContext()).getRestaurantId();
            OfferDetail menuCategory = rr.getRestaurant(restrentId);
            AlertDialogBuilder alertDialogHelper;
            // The check fails when there is no record or both title and subtitle are blank.
            if(menuCategory != null && (!AppUtil.isBlank(menuCategory.getTitle()) || !AppUtil.isBlank(menuCategory.getSubtitle()))){
                String url = "geo:0,0?q=" + menuCategory.getSubtitle() + " " + menuCategory.getTitle();
                if(!AppUtil.isBlank(menuCategory.getLink())){
                    url = url+ "," + menuCategory.getLink();
                }
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // resolveActivity returns null when no installed app handles the geo intent, and
                // in that case a prompt asks for a map app to be installed.
                if (getActivity().getPackageManager().resolveActivity(mapIntent, 0) != null) {
                    startActivity(mapIntent);
                } else {
                    pendingAction = 0;
                    alertDialogHelper = new AlertDialogBuilder(MoreMenuFragment.this);
                    alertDialogHelper.show(getActivity(), getResources().getString(R.string.msgInstallGMap), getResources().getString(R.string.lblOk), null);
                }
            }else{
                pendingAction = 0;
                alertDialogHelper = new AlertDialogBuilder(MoreMenuFragment.this);
                alertDialogHelper.show(getActivity(), getResources().getString(R.string.msgRestoAddressNotAvailabel), getResources().getString(R.string.lblOk), null);
            }
        }
    }

}
