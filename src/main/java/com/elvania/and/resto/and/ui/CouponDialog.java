/*
 * Shows a full-screen popup with a coupon's subtitle and expiry date, and lets the user copy the
 * coupon's headline or email the coupon. `show` must run first, because it sets the activity,
 * coupon, popup and email fields that `onClick` and the send task read. One second after showing,
 * the coupon is sent automatically without a progress dialog if the account has a stored email.
 * Otherwise the email button reveals an address field, and Send checks the address before running
 * the task. The task calls `CouponService` in the background; on success it closes the popup, and
 * on failure it keeps the popup open and shows a toast.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.data.model.OfferInfo;
import app.location.task.BaseTask;
import app.order.service.CouponService;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class CouponDialog implements View.OnClickListener {
    Activity activity;
    OfferInfo coupon;
    String email;
    View popupView;
    PopupWindow popupWindow;

    /**
     * Sleeps 100 ms on the calling thread before dismissing. Any exception is printed and
     * swallowed, including a `NullPointerException` when `show` was never called.
     */
    public void dismissPopup() {
        try {
            Thread.sleep(100);
            this.popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(Activity activity, OfferInfo coupon) {
        this.activity = activity;
        this.coupon = coupon;
        this.popupView = activity.getLayoutInflater().inflate(R.layout.popup_coupon_dialog, null);
        // -1 is `MATCH_PARENT` for both width and height, so the popup covers the window;
        // focusable `true` lets the email `EditText` take keyboard input.
        this.popupWindow = new PopupWindow(this.popupView, -1, -1, true);
        // Gravity 0 with offset 0,0 anchors the full-size popup at the window's top-left corner.
        this.popupWindow.showAtLocation(this.popupView, 0, 0, 0);
        this.popupWindow.setOutsideTouchable(false);
        this.popupView.findViewById(R.id.btnClose).setOnClickListener(this);
        this.popupView.findViewById(R.id.btnSend).setOnClickListener(this);
        this.popupView.findViewById(R.id.btnCopy).setOnClickListener(this);
        this.popupView.findViewById(R.id.btnEmailId).setOnClickListener(this);
        ((TextView) this.popupView.findViewById(R.id.txtViewCoupon)).setText(coupon.getSubtitle());
        this.popupView.findViewById(R.id.txtViewCoupon).requestFocus();
        ((TextView) this.popupView.findViewById(R.id.txtViewExpiryDate)).setText(TimeUtils.getDateFormat(this.activity, "dd/MM/yyyy").format(Long.valueOf(coupon.getEndDate())));
        // This stored address decides whether the auto-send runs and whether `btnEmailId` asks for
        // an address or sends straight away.
        this.email = new UserAccountService(this.activity).getPublicMediaEmail();
        // Posted once; the runnable reads `email` when it runs, not when it is posted, so a Send
        // that cleared it in the meantime stops the auto-send.
        new Handler(Looper.getMainLooper()).postDelayed(this.autoSendRunnable, 1000);
    }

    /**
     * Passes `false` so the automatic send shows no progress dialog; nothing happens when the
     * email is null or empty.
     */
    Runnable autoSendRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils2.isEmpty(CouponDialog.this.email)) {
                new SendCouponEmailTask(CouponDialog.this.activity, false).execute();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismissPopup();
                break;

            case R.id.btnCopy:
                // Copies the headline, while the dialog itself displays the subtitle.
                AppUtil.copyToClipboard(this.activity, this.coupon.getHeadline());
                Toast.makeText(this.activity, "Coupon code copied successfully.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btnEmailId:
                // With no stored address, the entry layout is shown; otherwise `performClick`
                // reuses the Send branch, so the stored address is validated and sent the same
                // way.
                if (TextUtils2.isEmpty(this.email)) {
                    this.popupView.findViewById(R.id.layoutEmail).setVisibility(View.VISIBLE);
                } else {
                    this.popupView.findViewById(R.id.btnSend).performClick();
                }
                break;

            case R.id.btnSend:
                EditText editTextEmail = (EditText) this.popupView.findViewById(R.id.editTextEmail);
                // The typed text is read only when no address is stored, so a stored address
                // always wins over the field's contents.
                this.email = TextUtils2.isEmpty(this.email) ? editTextEmail.getText().toString() : this.email;
                this.email = this.email.trim();
                if (TextUtils2.isEmpty(this.email) || !AppUtil.isValidEmail(this.email)) {
                    // The activity must implement MenuCallback or this cast throws.
                    new AlertDialogBuilder((MenuCallback) this.activity).show(this.activity, "Please enter valid email address.", "OK", null);
                    // Clearing the address makes the next Send read the field again.
                    this.email = null;
                } else {
                    // `true` shows a progress dialog for a send the user asked for.
                    new SendCouponEmailTask(this.activity, true).execute();
                }
                // The keyboard is hidden whether or not the address was accepted.
                AppUtil.hideKeyboardFromView(this.activity, editTextEmail);
                break;
        }
    }

    /**
     * `doInBackground` writes `success` and `onPostExecute` reads it, so the result passes from
     * the background step to the UI step through this field.
     */
    class SendCouponEmailTask extends BaseTask {
        boolean success;

        public SendCouponEmailTask(Activity activity, boolean showPgDialog) {
            super(activity, showPgDialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (this.success) {
                // Success closes the whole popup; failure leaves it open so the user can retry or
                // copy the code.
                CouponDialog.this.dismissPopup();
                Toast.makeText(this.activity, "Email send successfully.", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this.activity, "Email send failed please try again or copy code.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null coupon sends 0 as the coupon id; any exception leaves success false,
                // which shows the failure toast.
                this.success = new CouponService(CouponDialog.this.activity).sendCouponByEmail(CouponDialog.this.email, CouponDialog.this.coupon != null ? CouponDialog.this.coupon.getCouponId() : 0);
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }
}
