/*
 * Base activity that the app's screens build on: toolbar setup and titles, an options menu with a
 * cart badge, helpers that start other screens, Play Store and URL launching, a blocking update
 * dialog, and a background logout. initToolbar must run before setToolbarTitle or setTitleText,
 * since both write through the toolbar and title view it looks up. onResume invalidates the
 * options menu, so onCreateOptionsMenu and setupCartMenu run again and the cart count reflects
 * changes made elsewhere. Most navigation helpers use FLAG_ACTIVITY_CLEAR_TOP, so an existing
 * instance of the target is reused and the activities above it are closed.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.MenuItemCompat;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.location.task.BaseTask;
import app.order.service.LocationPrefs;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.Preferences;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.config.AppNavigator;
import app.config.AppSession;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.restaurant.lovinghut.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reset to 0 by openMarketUrl whenever the store link cannot be opened; a successful launch
     * leaves it unchanged.
     */
    protected int pendingMarketLaunch = 0;
    PopupWindow popupWindow = null;
    TextView titleView;
    Toolbar toolbar;
    /**
     * Set in onCreate from AppUtil.isTestMode; only decides whether setToolbarTitle shows the
     * restaurant name as subtitle.
     */
    boolean isRegisteredUser = false;

    /**
     * Turns the part of the string from the first "Privacy" to the end into a black link to the
     * fixed policy page; LinkMovementMethod is what makes that span respond to taps. A null view
     * is ignored.
     */
    public static void setPrivacyPolicyText(TextView view, int textId) {
        if (view == null) {
            return;
        }
        view.setTypeface(AppUtil.loadTypeface(view.getContext(), "poppins-regular.ttf"));
        String fullText = view.getContext().getString(textId);
        int index = fullText.indexOf("Privacy");
        SpannableString ss = new SpannableString(fullText);
        URLSpan span = new URLSpan("https://www.restaurant-app.example/PrivacyPolicyAndTermOfService.html");
        ss.setSpan(span, index, ss.length(), 0);
        ss.setSpan(new ForegroundColorSpan(AppUtil.getColorById(view.getContext(), R.color.black)), index, ss.length(), 0);
        view.setMovementMethod(new LinkMovementMethod());
        view.setText(ss);
    }

    protected void openBuyGiftCards(boolean displayNext) {
        Intent i = new Intent(this, BuyGiftCardActivity.class);
        // The flag travels under the "isFromRestaurantSelection" key, the same key openGiftCards
        // and openVouchers use.
        i.putExtra("isFromRestaurantSelection", displayNext);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void openNewCredit() {
        Intent i = new Intent(this, GiftCardActivity.class);
        startActivity(i);
    }

    protected void openMyReviews(boolean isFromNotification) {
        Intent i = new Intent(this, MyReviewsActivity.class);
        i.putExtra("isFromNotification", isFromNotification);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * A blank URL, or one no installed app can open, gives a toast and resets pendingMarketLaunch
     * instead of starting anything.
     */
    protected void openMarketUrl(String appUrl) {
        if(!AppUtil.isBlank(appUrl)) {
            Uri uri = Uri.parse(appUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,  uri);
            // resolveActivity returns null when no installed app handles the URI, so checking
            // first avoids starting an intent that nothing can open.
            if (getPackageManager().resolveActivity(goToMarket, 0) != null) {
                startActivity(goToMarket);
            } else {
                pendingMarketLaunch = 0;
                Toast.makeText(this, "Please install Google Play app.",
                        Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "App URL not available.",
                    Toast.LENGTH_LONG).show();
            pendingMarketLaunch = 0;
        }

    }

    protected void openFeedback(boolean isFromNotification) {
        Intent i = new Intent(this, FeedbackActivity.class);
        i.putExtra("isFromNotification", isFromNotification);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void openGiftCards(boolean displayNext) {
        Intent i = new Intent(this, GiftCardActivity.class);
        i.putExtra("isFromRestaurantSelection", displayNext);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void openMyOrders(boolean displayNext) {
        Intent i = new Intent(this, MyOrdersActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isFromMasterSearch", displayNext);
        startActivity(i);
    }


    /**
     * Returns true only after an activity was found and started; false means nothing could handle
     * the URL and nothing was launched.
     */
    protected boolean tryOpenUrl(String url) {
        boolean urlExists = true;
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        PackageManager pkManager = getPackageManager();
        if (pkManager.resolveActivity(goToMarket, 0) != null) {
            // An activity can handle the URL
            startActivity(goToMarket);
        } else {
            urlExists = false;
        }
        return urlExists;

    }

    protected void openRestaurantSelection() {
        Intent i = new Intent(this, RestaurantSelectionActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void prepareRestaurantSelection(boolean launchHome) {
        Intent i = new Intent(this, RestaurantSelectionActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(launchHome){
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
    }

    /**
     * Does nothing but warn while the "hasChangesForMenuItem" preference is true, and returns
     * silently when there is no current order (id 0 or below).
     */
    public void openReviewOrder(){
        Preferences pref = Preferences.getInstance(getApplicationContext());
        if (pref.getBoolean("hasChangesForMenuItem")) {
            Toast.makeText(this, "Please wait.Restaurant data update is in progress.", Toast.LENGTH_LONG).show();
            return;
        }
        if (AppSession.getInstance(getApplicationContext()).getCurrentOrderId() <= 0) {
            return;
        }
        Intent intent = new Intent(this, ReviewOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current order id is passed along so the review screen opens that order.
        intent.putExtra("appOrderId", AppSession.getInstance(getApplicationContext()).getCurrentOrderId());
        startActivity(intent);
    }

    protected void openVouchers(boolean displayNext) {
        Intent i = new Intent(this, VoucherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isFromRestaurantSelection", displayNext);
        startActivity(i);
    }

    /**
     * Set toolbar title
     *
     * @param title
     */
    protected void setToolbarTitle(String title) {
        // titleView and toolbar come from initToolbar, so this must be called after it.
        titleView.setText(title);
        if (isRegisteredUser) {
            toolbar.setSubtitle(AppSession.getInstance(getApplicationContext()).getRestaurantName());
        }
    }

    protected void setToolbarSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    protected void setTitleText( String title) {
        // A null or blank title falls back to the app name.
        if (AppUtil.isBlank(title)) {
            title = getResources().getString(R.string.app_name);
        }
        titleView.setText(title);
    }

    /**
     * Only called when there is a current order. The review item is always shown; the count view
     * and the home action view are added only when the order has at least one item.
     */
    protected void setupCartMenu(Menu menu) {
        menu.findItem(R.id.action_review_order).setVisible(true);
        int totalItems = new OrderItemService(getApplicationContext()).getItemQuantity(AppSession.getInstance(getApplicationContext()).getCurrentOrderId());

        if (totalItems > 0 ) {
            View actionOpenDS = getLayoutInflater().inflate(
                    R.layout.actionview_menu_cart, null);
            TextView tv = (TextView) actionOpenDS.findViewById(R.id.txtCartItems);
            tv.setTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
            // Concatenation with an empty string turns the int count into text, e.g. 2 becomes
            // "2".
            tv.setText("" + totalItems);
            MenuItemCompat.setActionView(menu.findItem(R.id.action_review_order),
                    actionOpenDS);
            // The menu item is stored as the view's tag so the click below can go through
            // onOptionsItemSelected, which opens the review screen.
            actionOpenDS.setTag(menu.findItem(R.id.action_review_order));
            actionOpenDS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected((MenuItem) v.getTag());
                }
            });


            MenuItemCompat.setActionView(menu.findItem(R.id.action_home), R.layout.actionview_home);
            View homeMenu = MenuItemCompat.getActionView(menu.findItem(R.id.action_home));

            homeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new OrderService(BaseActivity.this).openMenuList();
                }
            });



        }


    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitleView);

        // Clearing the built-in title and subtitle leaves titleView as the only visible title.
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        // In test mode the toolbar keeps its layout colors and skips the theme ones.
        if(!AppUtil.isTestMode()) {
            toolbar.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR"));
            toolbar.setTitleTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showUpdateRequiredDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Neither the flag nor a back press can dismiss this; OK opens this app's store page and
        // closes the activity.
        builder.setMessage("Latest update for the App is available and you need to upgrade your app to proceed further.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openMarketUrl("market://details?id="+getPackageName());
                        finish();
                    }
                }) ;
        builder.setCancelable(false);
        // Any cancel also closes the activity, so the screen cannot be used past this dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether the restaurant subtitle is shown depends only on test mode here.
        isRegisteredUser = AppUtil.isTestMode();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if(AppSession.getInstance(getApplicationContext()) != null) {
            // Tags later crash reports with the restaurant id, but only when a session exists.
            crashlytics.setCustomKey("RestaurantId", AppSession.getInstance(getApplicationContext()).getRestaurantId());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.application_menu, menu);
        // With no current order the review item is hidden; otherwise setupCartMenu shows it and
        // adds the badge.
        if (AppSession.getInstance(getApplicationContext()).getCurrentOrderId() <= 0) {
            menu.findItem(R.id.action_review_order).setVisible(false);
        }else {
            setupCartMenu(menu);
        }

        MenuItem clearItem = menu.findItem(R.id.action_clear_order);
        // The clear-order item is always hidden on these screens.
        clearItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Coming from a notification the normal back stack may be missing, so it is
                // rebuilt from the parent intent instead of navigating up directly.
                if (getIntent().getBooleanExtra("isFromNotification", false)) {
                    // Opened from a notification: rebuild the back stack up to the parent
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntentWithParentStack(upIntent);
                    stackBuilder.startActivities();
                } else {
                    // The plain up path marks the parent intent with "isSyncData" set to true.
                    upIntent.putExtra("isSyncData", true);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.action_home:
                new OrderService(BaseActivity.this).openMenuList();
                return true;
            case R.id.action_review_order:
                openReviewOrder();
                return true;
            case R.id.action_feedback:
                openFeedback(false);
                // Unlike the other cases this one breaks instead of returning true, so it also
                // reaches the super call after the switch.
                break;
            case R.id.action_setlocation:
                LocationPickerDialog locationDialog = new LocationPickerDialog();
                // The dialog is shown with the "Set Location" tag.
                locationDialog.show(getSupportFragmentManager(),
                        "Set Location");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the menu to be rebuilt so the cart badge count is current after returning from
        // another screen.
        supportInvalidateOptionsMenu();
    }
    /**
     * Signs the user out in the background and then clears local state and moves to login or home.
     */
    public class LogoutTask extends BaseTask {
        String errorMessage = null;
        boolean loggedOut;

        public LogoutTask(Activity activity, boolean isFinishRequired) {
            super(activity, isFinishRequired);

        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // loggedOut stays false when deactivate throws, so a ServiceException message is shown
            // if present and the generic failure string otherwise.
            if (!loggedOut) {
                String eMsg;
                if (errorMessage != null) {
                    eMsg = errorMessage;
                }else {
                    eMsg = getResources().getString(R.string.msgLogoutFail);
                }
                Toast.makeText(activity, eMsg,
                        Toast.LENGTH_LONG).show();
            } else {
                // remove all previous notifications
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels all notifications shown by the app so none are left from the signed-out
                // account.
                notificationManager.cancelAll();
                LocationPrefs locPrefs = new LocationPrefs(getApplicationContext());
                locPrefs.setLocationEnabled(false);
                if(AppUtil.isTestMode()){
                    new RestaurantDao(appContext).reset();
                }

                Toast.makeText(activity, getResources().getString(R.string.msgLogoutSuccess), Toast.LENGTH_LONG).show();
                // Outside test mode the login flow starts and this activity closes; in test mode
                // the user is sent home instead.
                if(!AppUtil.isTestMode()) {
                    UserAccountService userAccountService = new UserAccountService(activity);
                    userAccountService.startLogin(false);
                    finish();
                }else{
                    AppNavigator.openRestaurantSelection(BaseActivity.this,false);
                }



            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                UserAccountService userAccountService = new UserAccountService(appContext);


                // Deactivates using the email and password stored in the session; local user data
                // is reset only when this succeeds.
                loggedOut = userAccountService.deactivate(AppSession.getInstance(appContext).getLoginId(),AppSession.getInstance(appContext).getPassword());
                if (loggedOut) {

                    new UserAccountService(activity).resetUserData(true,false,true,false);
                }

            } catch (ServiceException se) {
                errorMessage = se.getMessage();
            }
            return null;
        }

    }
}
