/*
 * Shows a popup explaining loyalty points. The description string is split on "~": the first part
 * becomes a bold headline and each later part becomes its own line. When the session coupon mode
 * is "N", a red note is added after a blank line. A static timestamp, shared by every instance,
 * suppresses another popup while TimeUtils.secondsBetween of now and the last showing is zero or
 * less.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.config.AppSession;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class LoyaltyPointsPopup {

	private Activity activity;
	String description;
	/**
	 * Static, so all popups in the process share it; 0 means none has been shown yet.
	 */
	static long lastShownTime = 0;
	
	public LoyaltyPointsPopup(Activity activity, String description){
		this.activity = activity;
		this.description = description;
	}
	
	public void show(){
		Date now = new Date();
		long currentTime = now.getTime();
		// The check is skipped on the very first call, because 0 marks that nothing has been
		// shown.
		if(lastShownTime != 0 && TimeUtils.secondsBetween(currentTime, lastShownTime) <= 0)
			return;
		
		// The time is recorded before the dialog is built, so an overlapping call made right after
		// is suppressed too.
		lastShownTime = currentTime;
		
		// The layout is inflated with no parent, and the close button and text view are looked up
		// inside it.
		final View layout = activity.getLayoutInflater().inflate(R.layout.popup_lpdescription_new, null);
		final PopupDialog cartDialog = new PopupDialog(activity, R.style.DialogStyle, layout);
		cartDialog.show();
		View btnOk = layout.findViewById(R.id.imgClose);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View buttonView) {
				if(cartDialog != null){
					cartDialog.dismiss();
				}
			}
		});
		
		
		// first "~" separated part is the headline, the rest are point details
		String[] dArr = description.split("~");
		// split returns at least one element for a non-null description, so index 0 exists. For
		// example, "Earn points~10 per visit~Bonus on weekends" gives the headline "Earn points"
		// and two detail lines.
		SpannableString headLine = new SpannableString(dArr[0]);
		headLine.setSpan(new StyleSpan(Typeface.BOLD), 0, headLine.length(), 0);
		
		StringBuilder pointsInfo = new StringBuilder();
		for(int i=1;i<dArr.length;i++){
			// Each detail starts with a newline and a space, so the detail text begins right after
			// the headline, with no separator needed.
			pointsInfo.append("\n ").append(dArr[i]);
		}
		
		CharSequence txt = null;
		
		// Only the exact mode "N" adds the red note; any other value, or null, shows just the
		// headline and details.
		if("N".equals(AppSession.getInstance(activity).getCouponMode())){			
			SpannableString lpNote = new SpannableString(activity.getResources().getString(R.string.msgEarnLPwithCoupon));			
			lpNote.setSpan(new ForegroundColorSpan(Color.RED), 0, lpNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt = TextUtils.concat(headLine, pointsInfo.toString(), "\n\n", lpNote);			
		}else{
			txt = TextUtils.concat(headLine, pointsInfo.toString());
		}
		
		TextView descTxtView = layout.findViewById(R.id.txtViewLPDescription);
		descTxtView.setText(txt);
		descTxtView.setTextColor(ThemeColors.getColor2(activity, "APP_CUST_BODY_TEXT_COLOR"));
		// Tablets get the medium device-default text appearance, and other devices get the small
		// one.
		descTxtView.setTextAppearance(activity, AppUtil.isTablet(activity)?android.R.style.TextAppearance_DeviceDefault_Medium:android.R.style.TextAppearance_DeviceDefault_Small);
    	Typeface typeface=AppUtil.loadTypeface(activity, "poppins-regular.ttf");
    	descTxtView.setTypeface(typeface);
		// The second show call is guarded so a dialog is not shown on an activity that is already
		// finishing.
		if (!activity.isFinishing()) {
			cartDialog.show();
		}
	}
	
}
