/*
 * Shows the signed-in person's profile for viewing and editing, and offers account deletion.
 * loadProfile fills the fields from UserAccountService and, when a profile exists, switches to
 * edit mode. In edit mode the main button runs saveProfile, which validates the fields, writes
 * them into the shared profile object and hands it to ProfileUpdateTask. Deletion is a two-step
 * flow keyed by pendingMarketLaunch: 1 while the delete question is open, 2 after a successful
 * delete, each read by onOrderClearConfirmed. DateInputWatcher keeps the birth date field in MM/DD
 * form as digits are typed.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserProfileActivity extends BaseActivity implements MenuCallback {

    /**
     * True while the fields are enabled; it decides whether the main button enters edit mode or
     * saves.
     */
    boolean editing = false;
    /**
     * Loaded in loadProfile and changed in place by saveProfile before upload; null when no person
     * is stored.
     */
    ProfileDetails profile = null;
    /**
     * Birth date field, which DateInputWatcher also rewrites as the user types.
     */
    EditText dobField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprofile);
        initToolbar();
        // Background color comes from the theme setting read through ThemeColors.
        findViewById(R.id.parentLayout).setBackgroundColor( ThemeColors.getColor2(this, "APP_CUST_BACKGROUND_COLOR"));
        Button createProfileBtn = (Button)findViewById(R.id.btnCreateProfile);
        loadProfile();


        findViewById(R.id.imgViewDOBInfo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(UserProfileActivity.this,"We are requesting only month and date and special deals will be given on birthday week.",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleBackNavigation() {
        boolean hasLocations = AppSession.getInstance(getApplicationContext()).getRestaurantCount() > 0;
        // Opens restaurant selection before finishing only when the session holds no restaurants
        // and the screen was opened from restaurant selection; otherwise it just finishes.
        if (!hasLocations && getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
            boolean isFromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", false);
            if (!isFromRestaurantSelection) {
                return;
            }
            openRestaurantSelection();
        }
        finish();
    }

    @Override
    public void onMenuSelected(int groupPos, int childPos, int defaultQty) {
    }

    /**
     * A first click while read-only enables the fields; a click while editing runs saveProfile.
     */
    public void onClickOfCreateProfileButton(View view) {
        if(! editing) {
            setEditMode(true);
        } else {
            saveProfile();
        }

    }


    /**
     * Enables or disables the four input fields together, relabels the button, and shows the
     * delete-account link only while editing.
     */
    private void setEditMode(boolean isEditMode) {
        final EditText personName = (EditText) findViewById(R.id.editTxtName);
        personName.setEnabled(isEditMode);

        final EditText personPhoneNo = (EditText) findViewById(R.id.editTxtPersonContactNo);
        personPhoneNo.setEnabled(isEditMode);

        final EditText personEmailId = (EditText) findViewById(R.id.editTxtPersonEmail);
        personEmailId.setEnabled(isEditMode);

        // dobField is set in loadProfile whether or not a profile exists.
        dobField.setEnabled(isEditMode);

        Button createProfileBtn = (Button)findViewById(R.id.btnCreateProfile);
        createProfileBtn.setText(isEditMode ? "Save Profile" : getResources().getString(R.string.lblEditProfile));

        TextView textViewDeleteAcc = (TextView) findViewById(R.id.txtViewDeleteAcc);
        if(isEditMode) {
            textViewDeleteAcc.setVisibility(View.VISIBLE);
            textViewDeleteAcc.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            textViewDeleteAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the open question as the delete request, so a positive answer in
                    // onOrderClearConfirmed starts ProfileDeleteTask.
                    pendingMarketLaunch = 1;
                    new AlertDialogBuilder(UserProfileActivity.this).show(
                            UserProfileActivity.this
                            , "Do you want to delete account?"
                            , getResources().getString(R.string.lblYesNo_Yes)
                            , getResources().getString(R.string.lblYesNo_NO)
                    );
                }
            });
        } else {
            textViewDeleteAcc.setVisibility(View.GONE);
        }

        // Set last, so the button handler sees the new mode on the next click.
        editing = isEditMode;
    }
    /**
     * Hides the keyboard, reads the stored person and fills the fields. With no stored person the
     * fields keep their layout state and edit mode is not entered.
     */
    public void loadProfile() {
        setToolbarTitle(getResources().getString(R.string.lblMyProfile));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UserAccountService userAccountService = new UserAccountService(this);
        profile = userAccountService.getCurrentPerson();

        EditText personName = (EditText) findViewById(R.id.editTxtName);
        EditText contactNoEdtxt = (EditText) findViewById(R.id.editTxtPersonContactNo);
        EditText emailIdEdTxt = (EditText) findViewById(R.id.editTxtPersonEmail);
        dobField = ((EditText) findViewById(R.id.editTxtDOB));

        Button createProfileBtn = (Button)findViewById(R.id.btnCreateProfile);
        createProfileBtn.setText(getResources().getString(R.string.lblEditProfile));

        if (profile != null) {
            personName.setText(profile.getName());
            contactNoEdtxt.setText(profile.getPhone());
            // Formats the phone text in place, in North American number style, through the field's
            // Editable.
            PhoneNumberUtils.formatNanpNumber(contactNoEdtxt.getEditableText());

            dobField = ((EditText) findViewById(R.id.editTxtDOB));
            // The watcher is attached before setText, so a loaded date also passes through it; for
            // example a stored March 5 is set as 03/05 and becomes the watcher's current text.
            DateInputWatcher watcher = new DateInputWatcher();
            dobField.addTextChangedListener(watcher);
            if (profile.getTimestamp() > 0) {
                SimpleDateFormat sdf = TimeUtils.getDateFormat(this, "MM/dd");
                dobField.setText(sdf.format(new Date(profile.getTimestamp())));
            }

            // The stored street value is what this screen shows and saves as the email address.
            // When one exists, the label switches to the compulsory-email text.
            emailIdEdTxt.setText(profile.getStreet());
            if(TextUtils2.notEmpty(profile.getStreet())) {
                TextView tvLblEmailId = (TextView) findViewById(R.id.txtViewLblEmailId);
                tvLblEmailId.setText(getResources().getString(R.string.lblEmailIdCompulsory));
            }

            // Entering edit mode right away makes the first button click save.
            setEditMode(true);
        }
    }


    /**
     * Validates in a fixed order and stops at the first failure with a toast. A name, email, phone
     * or birth date that already has a stored value can't be saved blank.
     */
    public void saveProfile() {
        //get values from edit text
        final EditText personName = (EditText) findViewById(R.id.editTxtName);
        String name = personName.getText().toString().trim();
        final EditText editTxtPersonContactNo = (EditText) findViewById(R.id.editTxtPersonContactNo);
        String personContactNo = editTxtPersonContactNo.getText().toString().trim();
        final EditText editTxtPersonEmail = (EditText) findViewById(R.id.editTxtPersonEmail);
        String personEmailId = editTxtPersonEmail.getText().toString().trim();


        if (AppUtil.isBlank(name) && !AppUtil.isBlank(profile.getName())) {
            Toast.makeText(UserProfileActivity.this, "Please enter your name", Toast.LENGTH_LONG).show();
            return;
        }

        if (!AppUtil.isValidName(name)) {
            Toast.makeText(this, "Please enter valid name", Toast.LENGTH_LONG).show();
            return;
        }

        // Email becomes required only once one has been saved, and any typed email must pass
        // isValidEmail.
        if (!AppUtil.isBlank(profile.getStreet()) && AppUtil.isBlank(personEmailId)) {
            Toast.makeText(UserProfileActivity.this, "Please enter Email Id", Toast.LENGTH_LONG).show();
            return;
        }

        if (!AppUtil.isBlank(personEmailId) && !AppUtil.isValidEmail(personEmailId)) {
            Toast.makeText(UserProfileActivity.this, "Please enter valid Email address", Toast.LENGTH_LONG).show();
            return;
        }

        if (AppUtil.isBlank(personContactNo) && !AppUtil.isBlank(profile.getPhone())) {
            Toast.makeText(this, "Please enter Mobile Number", Toast.LENGTH_LONG).show();
            return;
        } else {
            // validateMobile returns a message for a rejected number; a blank result means the
            // number passed.
            String validationMsg = AppUtil.validateMobile(personContactNo);
            if (!AppUtil.isBlank(validationMsg)) {
                Toast.makeText(this, validationMsg, Toast.LENGTH_LONG).show();
                return;
            }
        }

        long birthDateTimetamp = 0;
        String birthDate = ((EditText) findViewById(R.id.editTxtDOB)).getText().toString().trim();
        if (!AppUtil.isBlank(birthDate)) {
            // The text is expected as MM/DD from DateInputWatcher, so "03/15" gives month 3 and
            // day 15. The month must be within 1–12 and the day within 1–31.
            String dateValues[] = birthDate.split("/");
            int month = TextUtils2.parseInt(AppUtil.getStringAt(dateValues, 0));
            int day = TextUtils2.parseInt(AppUtil.getStringAt(dateValues, 1));
            if (day <= 0 || month <= 0 || day > 31 || month > 12) {
                Toast.makeText(this, "Please enter the valid birth date.", Toast.LENGTH_LONG).show();
                return;
            }
            // The timestamp keeps today's year and time of day, with only the day and month
            // replaced; 03/15 saved now becomes March 15 of the current year. Calendar months are
            // zero-based, hence month - 1.
            Calendar cal = TimeUtils.getCalendar(this, new Date());
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month - 1);
            birthDateTimetamp = cal.getTime().getTime();
        } else if (profile.getTimestamp() > 0) {
            Toast.makeText(this, "Please enter birth date", Toast.LENGTH_LONG).show();
            return;
        }

        //persist customer
        profile.setName(name);
        // The phone is stored through normalizePhoneNumber rather than as typed.
        profile.setPhone(AppUtil.normalizePhoneNumber(personContactNo));
        profile.setStreet(personEmailId);
        // Avatar URL and postcode are overwritten with fixed values on every save.
        profile.setAvatarUrl("null");
        profile.setPostcode("SUB");
        profile.setTimestamp(birthDateTimetamp);

        // The upload runs in the background with a progress indicator, and the activity finishes
        // only after success.
        new ProfileUpdateTask(this, true, profile).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In test mode this method handles home itself and reports every item as consumed;
        // otherwise the superclass handles it.
        if(AppUtil.isTestMode()) {
            //handles click of back button
            if (item.getItemId() == android.R.id.home) {
                handleBackNavigation();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Home and review-order actions are hidden on this screen.
        MenuItem homeItem = menu.findItem(R.id.action_home);
        homeItem.setVisible(false);

        MenuItem reviewOrderItem = menu.findItem(R.id.action_review_order);
        reviewOrderItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMenuEvent(String key, String value) {

    }


    @Override
    public void onOrderClearConfirmed(boolean b) {

        // Only a positive answer acts. The stored value tells whether it answers the delete
        // question (1) or the post-delete notice (2).
        if (b) {
            // pendingMarketLaunch is cleared before starting the follow-up so a second
            // confirmation doesn't repeat the action.
            if(pendingMarketLaunch == 1) {
                pendingMarketLaunch = 0;
                // Deletion uses the phone, email (street) and name of the loaded profile, not the
                // edited field text.
                new ProfileDeleteTask(this, true, profile.getPhone(), profile.getStreet(), profile.getName()).execute();
            } else if ((pendingMarketLaunch == 2)) {
                pendingMarketLaunch = 0;
                new UserAccountService(this).startLogin(false);
            }
        }
    }

    /**
     * Sends the given profile through registerPerson with the session's FCM token. updated and
     * errorMessage are written in doInBackground and read in onPostExecute.
     */
    public class ProfileUpdateTask extends BaseTask {
        ProfileDetails profile;
        boolean updated = false;
        String errorMessage = null;

        public ProfileUpdateTask(Activity activity, boolean progress, ProfileDetails profile) {
            super(activity, progress);
            this.profile = profile;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(updated) {
                Toast.makeText(activity, "Profile updated successfully", Toast.LENGTH_LONG).show();
                UserProfileActivity.this.finish();
            } else {
                // A ServiceException message is shown when there is one; any other failure gives
                // the generic text.
                Toast.makeText(activity, !AppUtil.isBlank(errorMessage)?errorMessage:"Error  occured while updating profile", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                UserAccountService userSvc = new UserAccountService(activity);
                updated = userSvc.registerPerson(profile, true, true, AppSession.getInstance(appContext).getFcmToken(), false);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Calls UserAccountService.verifyRegistration with the phone, email and name passed in, and
     * treats its boolean as the deletion result. On success it arms the login step and shows the
     * deletion notice; otherwise it shows an error dialog.
     */
    public class ProfileDeleteTask extends BaseTask {
        String phone,email,name;
        boolean deleted;
        String errorMessage = null;

        public ProfileDeleteTask(Activity activity, boolean progress, String phone, String email, String name) {
            super(activity, progress);
            this.phone=phone;
            this.email=email;
            this.name=name;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(deleted) {
                // Set before showing the notice, so its positive confirmation starts login in
                // onOrderClearConfirmed.
                pendingMarketLaunch = 2;
                AlertDialogBuilder alertHelper =
                        new AlertDialogBuilder(UserProfileActivity.this);
                alertHelper.show(
                        UserProfileActivity.this,
                        getResources().getString(R.string.lblMsgDeleteAccount),
                        getResources().getString(R.string.lblOk),
                        null
                );
            } else {
                AlertDialogBuilder alertHelper =
                        new AlertDialogBuilder(UserProfileActivity.this);
                alertHelper.show(
                        UserProfileActivity.this,
                        !AppUtil.isBlank(errorMessage) ? errorMessage : getResources().getString(R.string.lblMsgError),
                        getResources().getString(R.string.lblOk),
                        null
                );
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                UserAccountService userSvc = new UserAccountService(appContext);
                // Only ServiceException is caught here; its message feeds the error dialog.
                deleted = userSvc.verifyRegistration(phone, email, name);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
                deleted=false;
            }
            return null;
        }
    } //..class ProfileDeleteTask


    /**
     * Formats the typed digits of a birth date
     * into the format MM/DD.
     *
     */
    class DateInputWatcher implements TextWatcher {
        /**
         * The last text this watcher wrote. When the field already holds it, afterTextChanged does
         * nothing, which stops its own setText from looping.
         */
        private String current = "";
        /**
         * Placeholder letters fill the positions not yet typed; one typed digit 1 gives 1MDD,
         * shown as 1M/DD.
         */
        private String dateTemplate = "MMDD";
        /**
         * Reused to find how many days the entered month has in the current year.
         */
        private Calendar cal = TimeUtils.getCalendar(UserProfileActivity.this, new Date());

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String cleanC = editable.toString();
            // If only the placeholder remains, the field is emptied.
            if(cleanC.equals("MM/DD")) {
                dobField.setText("");
                return;
            }

            if(cleanC.equals("")) {
                return;
            }

            if (!editable.toString().equals(current)) {
                // Keeps digits and dots and drops the placeholder letters and the slash, so 12/DD
                // gives 12.
                String clean = editable.toString().replaceAll("[^\\d.]", "");
                String cleanCurrent = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                // Cursor position is the digit count plus one for each completed pair, up to two
                // pairs; 2 digits give 3, which puts the cursor after the slash.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanCurrent)) sel--;

                String cleans;
                int datePos;
                int monthPos;
                // Fewer than four digits are padded from the template; otherwise the first four
                // digits are read as MMDD and clamped.
                if (clean.length() < 4){
                    cleans = clean + dateTemplate.substring(clean.length());
                }
                else{
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    datePos = Integer.parseInt(clean.substring(2,4));
                    monthPos = Integer.parseInt(clean.substring(0,2));
                    // A month above 12 becomes 12, and the day is capped at that month's length in
                    // the current year; 0231 becomes 02/28 outside a leap year.
                    if (monthPos > 12)
                        monthPos = 12;
                    // The day is set to 1 before the month so that a long current day, such as the
                    // 31st, can't roll the calendar into the next month.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, monthPos - 1);
                    if (datePos > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) datePos = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    cleans = String.format("%02d%02d", monthPos, datePos);
                }
                // Inserts the slash between the month and day pairs.
                cleans = String.format("%s/%s", cleans.substring(0,2),
                        cleans.substring(2,4));
                sel = sel < 0 ? 0 : sel;
                current = cleans;
                dobField.setText(current);
                // The cursor is clamped to the text length, which is five characters.
                dobField.setSelection(sel < current.length() ? sel : current.length());

            }
        }
    }
}
