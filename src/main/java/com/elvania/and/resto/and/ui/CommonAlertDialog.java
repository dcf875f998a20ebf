/*
 * Builds and shows an alert dialog from an inflated layout, with a title taken from the session's
 * facility name or the app name. The body text gets a blue ClickableSpan on each bracketed
 * segment, and a tap passes the bracket-free text to the SelectionListener. The positive and
 * negative buttons report true or false through onOrderClearConfirmed and then dismiss. The
 * optional quit button only dismisses. A static timestamp shared by all instances throttles
 * show(), so calls that arrive too close together produce only one dialog.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppSession;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

/**
 * Shows one custom alert with a title, body text whose "(...)" parts are clickable, and up to
 * three buttons; every button reports through the MenuCallback.
 */
public class CommonAlertDialog {

    AlertDialog dialog;
    /**
     * Shared by every instance, with 0 meaning no dialog has been shown yet. show() updates it
     * before building the view, even when the activity later turns out to be finishing.
     */
    static long lastShownTime;

    private MenuCallback callback;

    /**
     * When true, show() reveals the quit button, which dismisses without calling the callback.
     */
    boolean showQuitButton = false;
    boolean hideHelpIcon = false;

    boolean highlightLinks = false;


    SelectionListener linkHandler;

    public CommonAlertDialog(MenuCallback callback, SelectionListener linkHandler, boolean highlightLinks, boolean hideHA) {
        this.callback = callback;
        this.linkHandler = linkHandler;
        this.highlightLinks = highlightLinks;
        this.hideHelpIcon = hideHA;
    }

    // Turns every "(...)" part of the text into a clickable link
    private SpannableStringBuilder formatLinks(String html) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(html);
        int idx1 = html.indexOf("(");
        int idx2 = 0;
        while (idx1 != -1) {
            // idx2 is one past the closing bracket, so each span covers both brackets. For "Call
            // (Help) now", idx1 is 5, idx2 is 11 and the link is "(Help)".
            idx2 = html.indexOf(")", idx1) + 1;

            // These ranges come from the first '-', ':', '(' and ')' of the whole text, not from
            // the current link, so every pass of the loop applies the same spans.
            if (highlightLinks) {
                ssb.setSpan(new RelativeSizeSpan(1.1f), 0, html.indexOf('-') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(1.1f), html.indexOf(')') + 1, html.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                        0, html.indexOf(':'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                        html.indexOf(')'), html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                        html.indexOf(':'), html.indexOf(')'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int boldStart = 28;
                int boldEnd = html.indexOf("(") - 1;
                ssb.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            final String link = html.substring(idx1, idx2);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Strips every bracket, so the handler receives "Help" for the link "(Help)".
                    linkHandler.onSelected(link.replaceAll("[()]", ""));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the link gets plain blue text and no underline.
                    ds.setColor(Color.BLUE);

                }
            }, idx1, idx2, 0);
            idx1 = html.indexOf("(", idx2);
        }

        return ssb;


    }

    public void show(Activity activity, String content, String pBtnLabel, String nBtnLabel) {
        long tnow = (new Date()).getTime();
        long temp = lastShownTime;
        // The first call always passes. A later call passes only when TimeUtils.secondsBetween
        // reports more than zero seconds since the last shown time; otherwise it is dropped.
        if (temp == 0 || TimeUtils.secondsBetween(tnow, temp) > 0) {
            lastShownTime = tnow;
        } else {
            return;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);

        boolean isTestMode = AppUtil.isTestMode();

        // Test mode always uses the app name. Otherwise the facility name is used, with the app
        // name as the fallback when it is blank.
        String title = isTestMode ? activity.getResources().getString(R.string.app_name) :
                AppSession.getInstance(activity).getFacilityName();
        if (AppUtil.isBlank(title)) {
            title = activity.getResources().getString(R.string.app_name);
        }
        TextView txtTitle = view.findViewById(R.id.txtViewHeaderTitle);
        txtTitle.setTextColor(isTestMode ? Color.WHITE : ThemeColors.getColor2(activity, "APP_CUST_HEADER_TEXT_COLOR"));


        txtTitle.setText(title);

        TextView txtDialogContent = view.findViewById(R.id.txtViewDialogContent);
        txtDialogContent.setTextColor(ThemeColors.getColor2(activity, "APP_CUST_BODY_TEXT_COLOR"));

        // String.valueOf turns a null content into the text "null". The LinkMovementMethod set
        // next is what lets the ClickableSpans receive taps.
        txtDialogContent.setText(formatLinks(String.valueOf(content)));
        txtDialogContent.setMovementMethod(LinkMovementMethod.getInstance());

        // The help icon is added only when it is not hidden and both button labels are non-blank.
        if (hideHelpIcon) {
            txtDialogContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (!AppUtil.isBlank(pBtnLabel) && !AppUtil.isBlank(nBtnLabel)) {
                txtDialogContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_help, 0, 0, 0);

            }
        }


        // The positive button is always shown, even with a blank label.
        Button btnPositive = (Button) view.findViewById(R.id.btnPositive);
        btnPositive.setText(pBtnLabel);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOrderClearConfirmed(true);
                dialog.dismiss();
            }
        });

        if (!AppUtil.isBlank(nBtnLabel)) {
            Button btnNegative = (Button) view.findViewById(R.id.btnNegative);
            btnNegative.setText(nBtnLabel);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOrderClearConfirmed(false);
                    dialog.dismiss();
                }
            });
        } else {
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
        }
        if (showQuitButton) {
            View v = view.findViewById(R.id.btnQuitPopup);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Showing a dialog on a finishing activity can fail with a bad window token, so show is
        // skipped in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }



}
