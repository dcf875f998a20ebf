/*
 * Shows a customer's referred friends and the current referral offer, and lets a logged-in
 * customer share a referral message through an app they pick. onCreate loads the offer into
 * program, then LoadFriendsTask creates benefits and fetches the friend list in the background.
 * When that task completes it fills the list, then shows either the offer text from
 * showReferralMessage or, once the end time in getCreatedAt has passed, a not-available notice
 * with the button hidden. The button checks login and end time before opening the share dialog,
 * whose choice returns in onAppSelected to send the built text.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.config.AppSession;
import app.location.task.BaseTask;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.data.model.OfferDetail;
import app.data.model.PriceInfo;
import app.data.model.ProfileDetails;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener of ShareAppsDialogFragment, so the app picked in that dialog is reported
 * straight back here.
 */
public class ReferralFriendListActivity extends BaseActivity implements MenuCallback, ShareAppsDialogFragment.ShareAppListener  {

    /**
     * Created by LoadFriendsTask's constructor and handed to getReferralList; later read for the
     * currency, label and price that are shown and shared.
     */
    PriceInfo benefits;
    /**
     * The referral offer loaded in onCreate: getCreatedAt is its end time in milliseconds, where
     * only a value above 0 counts as set; getDeadline is the benefit kind; getVariant is the
     * trigger event.
     */
    OfferDetail program;

    /**
     * Both menu callbacks do nothing on this screen.
     */
    @Override
    public void onMenuSelected(int groupId, int id, int position) {

    }

    @Override
    public void onMenuEvent(String menuEventType, String message) {

    }

    /**
     * Builds the offer text from program and puts it in txtReferralFriendMsg; LoadFriendsTask
     * calls it only while the program has not ended. A logged-in user sees the referral code
     * first, with the code and any coupon text in bold; others see a login notice ahead of the
     * same text.
     */
    private void showReferralMessage(PriceInfo benefits){

        CharSequence finalMsg = "";
        ProfileDetails pd = new UserAccountService(this).getCurrentPerson();
        String imrcKey = "";
        // only the discount coupon text gets highlighted
        String currencyOrStory = "";

        // getDeadline selects the benefit kind: "L" loyalty points, "D" discount coupon, "C"
        // credit. Any other value leaves the message empty apart from the end date line, if any.
        if("L".equals(program.getDeadline()) ) {
            // The value shown is the getThumbnail text directly followed by the formatted
            // getMinAmount.
            finalMsg = "\n\nRefer a friend and get loyalty points worth "+ program.getThumbnail() + TextUtils2.formatMoney(program.getMinAmount());
            // REG adds a registration note and OFO a first-order note; any other variant adds
            // neither.
            if("REG".equals(program.getVariant())) {
                finalMsg = finalMsg + "\n\n You will get benefit after your friend's registration";
            }else if("OFO".equals(program.getVariant())){
                finalMsg = finalMsg + "\n\n You will get benefit after your friend's first order";
            }
        }else if("D".equals(program.getDeadline()) ){
            // The coupon text comes from benefits rather than program, and is kept in
            // currencyOrStory so it can be bolded later.
            currencyOrStory = benefits.getCurrency();
            finalMsg = TextUtils.concat("\nRefer a friend and get discount coupon ", "\n", currencyOrStory);
            if("REG".equals(program.getVariant())) {
                finalMsg = TextUtils.concat(finalMsg, "\n\n You will get benefit after your friend's registration");
            }else if("OFO".equals(program.getVariant())){
                finalMsg = TextUtils.concat(finalMsg, "\n\n You will get benefit after your friend's first order");
            }
        }else if("C".equals(program.getDeadline())){
            finalMsg = "\n\nRefer a friend and get "+ program.getThumbnail() + TextUtils2.formatMoney(program.getMinAmount()) + " credit";
            if("REG".equals(program.getVariant())) {
                finalMsg = finalMsg + "\n\n You will get benefit after your friend's registration";
            }else if("OFO".equals(program.getVariant())){
                finalMsg = finalMsg + "\n\n You will get benefit after your friend's first order";
            }

        }else{
            currencyOrStory = "";
        }

        // The end date line is appended for both the logged-in and the guest text.
        if(program.getCreatedAt() > 0) {
            finalMsg = finalMsg + "\nProgram ends on\t"+ TimeUtils.getDateFormat(this,"dd MMM yyyy").format(new Date(program.getCreatedAt()));
        }

        // Login type 1 counts as logged in, the same test onClickOfReferFriendButton uses.
        if(AppUtil.getLoginType(getApplicationContext()) == 1){

            imrcKey = AppUtil.makeImrcKey(pd.getFlags());

            // String.valueOf flattens the pieces to plain text, so the bold spans are applied
            // afresh to fullMsg.
            String fullMsg =  String.valueOf(TextUtils.concat("Your referral code is ", imrcKey, finalMsg, "."));
            SpannableString ss = new SpannableString(fullMsg);

            // The code follows the 22-character prefix, so a key "AB12" is bolded from 22 to 26,
            // unless the key text also occurs inside the prefix.
            int iStart = fullMsg.indexOf(imrcKey);
            int iEnd = iStart + imrcKey.length();
            StyleSpan boldSpan = new android.text.style.StyleSpan(android.graphics.Typeface.BOLD);
            ss.setSpan(boldSpan, iStart, iEnd, 0);

            // Bolds only the first occurrence of the coupon text; when it is empty, as for
            // loyalty, credit or other kinds, indexOf returns 0 and the span covers no characters.
            iStart = fullMsg.indexOf(currencyOrStory);
            iEnd = iStart + currencyOrStory.length();
            ss.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), iStart, iEnd, 0);

            TextView txtReferralFriendMsg = (TextView) findViewById(R.id.txtReferralFriendMsg);
            txtReferralFriendMsg.setText(ss);

        }else{
            TextView txtReferralFriendMsg = (TextView) findViewById(R.id.txtReferralFriendMsg);
            txtReferralFriendMsg.setText(TextUtils.concat("This feature requires user login.", finalMsg, "."));
        }



    }
    
    /**
     * Fills the share template from program.getLanguage() with the app name, the store links from
     * getSku and getTier, the referral code, both benefits, the trigger event and the end date,
     * then appends the linkToImenu string. It reads program, benefits and the current profile.
     */
    public String buildShareText(){

        ProfileDetails pd = new UserAccountService(this).getCurrentPerson();

        Spanned sp = Html.fromHtml(getString(R.string.linkToImenu));

        String replacedStr = program.getLanguage();

        String variant = program.getVariant();

        replacedStr = replacedStr
                .replace("<APP_NAME>", getString(R.string.app_name))
                .replace("<ANDROID_URL>", program.getSku())
                .replace("<IOS_URL>", program.getTier())
                .replace("<REFERRAL_CODE>", AppUtil.makeImrcKey(pd.getFlags()))
                .replace("<FRIEND_BENEFIT>", benefits.getLabel() + " discount")
                .replace("<REFERRAL_BENEFIT_EVENT>", ("REG".equals(variant)?"registration":"first order"))
                .replace("<REFERRAL_BENEFIT>", benefits.getCurrency() + " discount")
                .replace("<REFERRAL_ENDDATE>", program.getCreatedAt() > 0 ? TimeUtils.getDateFormat(this,"dd MMM yyyy").format(new Date(program.getCreatedAt())) : "")

                ;

        // += turns the Spanned from Html.fromHtml into its plain text, so only the text of the
        // resource's markup is appended.
        replacedStr += sp;

        return replacedStr;
    }

    /**
     * Sends the share text straight to the package picked in ShareAppsDialogFragment rather than
     * through the system chooser.
     */
    @Override
    public void onAppSelected(ResolveInfo app) {

        Intent share = new Intent();
        share.setPackage(app.activityInfo.packageName);
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Try out "+getString(R.string.app_name)+" app");
        share.putExtra(Intent.EXTRA_TEXT, buildShareText());
        startActivity(share);
        // Only in SRM app mode is the referrer's benefit requested, right after the share activity
        // is launched, without waiting for the share to finish.
        if("SRM".equals(AppSession.getInstance(getApplicationContext()).getAppMode())){
            new ReferralBenefitTask(this, false).execute();
        }

    }

    /**
     * Called by the login prompt dialog. pendingMarketLaunch tells this answer apart from the
     * ended-program dialog, which sets it to 0.
     */
    @Override
    public void onOrderClearConfirmed(boolean yesClicked) {

        // Resetting the flag means a later dialog answer cannot start login again until the login
        // prompt is shown anew.
        if(yesClicked && pendingMarketLaunch == 1){
            new UserAccountService(this).startLogin(false);
            pendingMarketLaunch = 0;
        }
    }

    /**
     * Checks run in order: login first, then program end, and only then the share dialog; each
     * failing check shows its own dialog and returns.
     */
    public void onClickOfReferFriendButton(View v){

        if(AppUtil.getLoginType(getApplicationContext()) != 1){
            // Marks the pending dialog as the login prompt so that a yes in onOrderClearConfirmed
            // starts login.
            pendingMarketLaunch = 1;
            AlertDialogBuilder adHelper = new AlertDialogBuilder(this);
            adHelper.show(ReferralFriendListActivity.this,
                    getResources().getString(R.string.msgLoginUser),
                    getResources().getString(R.string.lblYesNo_Yes),
                    getResources().getString(R.string.lblYesNo_NO));
            return;
        }

        // Ended means an end time is set and the adjusted current time is past it; for example, an
        // end of 1000 ms with now at 1001 ms counts as ended, while an exactly equal time still
        // counts as running.
        if(program.getCreatedAt() > 0 && TimeUtils.getAdjustedNow(this).getTime() > program.getCreatedAt()){

            // Clearing the flag stops this dialog's OK from being taken as a login request.
            pendingMarketLaunch = 0;
            AlertDialogBuilder adHelper = new AlertDialogBuilder(this);
            adHelper.show(ReferralFriendListActivity.this,
                    "Referral program ended on " + TimeUtils.getDateFormat(this,"dd MMM yyyy").format(new Date(program.getCreatedAt())),
                    getString(R.string.lblOk), null);
            return;

        }

        new ShareAppsDialogFragment().show(getSupportFragmentManager(), "Refer a Friend");
    }


    /**
     * Calls isActive on the account service in the background and toasts the outcome; it is
     * started after a share in SRM mode.
     */
    private class ReferralBenefitTask extends BaseTask {

        String errorMessage = null;
        boolean succeeded;

        public ReferralBenefitTask(Activity act, boolean flag) {
            super(act, flag);
        }

        @Override
        protected Void doInBackground(Void... parms) {

            try {
                // A ServiceException leaves succeeded false and keeps its message for the toast.
                succeeded = new UserAccountService(appContext).isActive();
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void param) {

            super.onPostExecute(param);

            if(succeeded){
                Toast.makeText(activity, "Referral Benifit allocated.", Toast.LENGTH_LONG).show();
            }else{
                // Every non-success case shows errorMessage, which is set only when isActive
                // threw.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The order matters here: program is loaded on this thread before LoadFriendsTask starts,
     * because the task's completion and the share path both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referralfriend_layout);

        View v = findViewById(R.id.parentLayout);
        // The background colour comes from a theme colour key instead of the layout.
        v.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_BACKGROUND_COLOR"));


        initToolbar();
        setToolbarTitle("Refer A Friend");

        Button btnReferFriend = (Button) findViewById(R.id.btnReferFriend);

        program = new RestaurantSync(getApplicationContext()).getRestaurant(AppSession.getInstance(getApplicationContext()).getRestaurantId());

        new LoadFriendsTask(this ,true).execute();
    }

    /**
     * Hides the home and review-order actions so they never show on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_home);
        item.setVisible(false);
        item = menu.findItem(R.id.action_review_order);
        item.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Fetches the referred friends, passing benefits along, and on completion sets up the list and
     * the offer message.
     */
    private class LoadFriendsTask extends BaseTask {

        String loadError = null;
        ArrayList<ProfileDetails> friendList = null;
        public LoadFriendsTask(Activity act, boolean flag) {
            super(act, flag);
            // Creating benefits here, on the calling thread before execute, gives doInBackground
            // an object to pass to getReferralList and replaces any earlier one.
            benefits = new PriceInfo();

        }

        @Override
        protected Void doInBackground(Void... parms) {

            try {
                friendList = new UserAccountService(appContext).getReferralList(benefits);
            } catch (ServiceException e) {
                loadError = e.getMessage();
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void param) {

            super.onPostExecute(param);

            // An error is only toasted; the offer message below is still shown.
            if(!AppUtil.isBlank(loadError)) {
                Toast.makeText(activity, loadError, Toast.LENGTH_LONG).show();
            }

            // The heading, table header and list appear only when at least one friend was
            // returned; a null or empty result leaves them as laid out.
            if(friendList!=null && friendList.size() > 0){

                TextView txtHead = (TextView)findViewById(R.id.txtViewHeading);
                txtHead.setVisibility(View.VISIBLE);

                LinearLayout layoutTableHeader = (LinearLayout)findViewById(R.id.layoutTableHeader);
                layoutTableHeader.setVisibility(View.VISIBLE);

                ReferralAdapter adapter =
                        new ReferralAdapter(friendList, activity, ReferralFriendListActivity.this, ReferralFriendListActivity.this.popupWindow, benefits.getPrice(), program, benefits.getCurrency());
                ListView listViewDishes = (ListView) findViewById(R.id.listViewReferralFriendList);
                View header = getLayoutInflater().inflate(R.layout.listview_referralfriends_layout, null);
                listViewDishes.setAdapter(adapter);

            }

            // Same end check as the button: an ended program replaces the message and removes the
            // button, so no share can start from it.
            if(program.getCreatedAt() > 0 && TimeUtils.getAdjustedNow(ReferralFriendListActivity.this).getTime() > program.getCreatedAt()){

                TextView txtReferralFriendMsg = (TextView) findViewById(R.id.txtReferralFriendMsg);
                txtReferralFriendMsg.setText("Referral program is not available now.");

                findViewById(R.id.btnReferFriend).setVisibility(View.GONE);

            }else{
                showReferralMessage(benefits);
            }

        }
    }


}
