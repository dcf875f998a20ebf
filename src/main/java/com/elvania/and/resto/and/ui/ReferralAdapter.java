/*
 * Lists referred friends, one row each, with phone number, a benefit label, an order status and a
 * registration date. Settings come from the OfferDetail given to the constructor: its getDeadline
 * code picks the benefit message and its getVariant decides whether unconfirmed rows read
 * "Pending". Tapping a benefit label whose text matches benefitText shows that message as a long
 * toast.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.util.TimeUtils;
import app.data.model.OfferDetail;
import app.data.model.ProfileDetails;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Date;

public class ReferralAdapter extends BaseListAdapter{
	private LayoutInflater	  inflater2 = null;
	Context context2	  = null;
	ArrayList<ProfileDetails> referrals;
	float						earnedAmount = 0.0f;
	private float						earnedPoints = 0.0f;
	String benefitText = "";
	String currencySymbol;
	OfferDetail referralProgram;
	
	public ReferralAdapter(ArrayList<ProfileDetails> data, Context con, MenuCallback listener, PopupWindow pw, float earnedPts, OfferDetail offerDetail, String text) {
		super(con, pw);
		this.context2					= con;
		this.referrals 	 = data;
		// The inflater is taken from the passed context and used for every row instead of anything
		// held by the base class.
		inflater2 = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The amount and the symbol placed before it are read once here, so later changes to the
		// OfferDetail don't reach them.
		earnedAmount 					= offerDetail.getMinAmount();
		currencySymbol					= offerDetail.getThumbnail();
		earnedPoints					= earnedPts;
		benefitText = text;
		this.referralProgram = offerDetail;
	}
	
	/**
	 * Builds the toast text from the program's getDeadline code: "L" for loyalty points, "D" for a
	 * coupon note, "C" for credits, and an empty string for any other code or null. For example,
	 * with "L", 50 earned points and symbol "$", the text begins "You earned 50.0 loyalty points
	 * worth $", since the float points append with a decimal.
	 */
	private String buildBenefitMessage() {
		StringBuilder sb_message = new StringBuilder();
		if("L".equals(referralProgram.getDeadline())) {
			sb_message.append("You earned ").append(earnedPoints).append(" loyalty points worth ");
			sb_message.append(currencySymbol).append(TextUtils2.formatMoney(earnedAmount));
			sb_message.append(". You can redeem these points while placing order.");
		} else if("D".equals(referralProgram.getDeadline())) {
			sb_message.append("To ").append("avail the benefit, please apply coupon while placing the order\n").append(benefitText);
		} else if("C".equals(referralProgram.getDeadline())) {
			sb_message.append("You earned ").append(currencySymbol).append(TextUtils2.formatMoney(earnedAmount));
			sb_message.append(" credits. You can use these credits while placing order.");
		} else {
			return "";
		}
		return sb_message.toString();
	}
	
	public int getCount() {
		return (referrals != null) ? referrals.size() : 0;
	}

	public Object getItem(int position) {
		return (referrals != null) ? referrals.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		ReferralViewHolder holder;
		
		if(oldView == null){
			oldView =inflater2.inflate(R.layout.listview_referralfriends_layout, parent,false);
	        holder 					= new ReferralViewHolder();
	        holder.friendName 		= (TextView)oldView.findViewById(R.id.tvReferredFriend);
	        holder.benefit 	  		= (TextView)oldView.findViewById(R.id.tvBenefit);
	        holder.orderStatus 	  	= (TextView)oldView.findViewById(R.id.tvOrderStatus);
	        holder.registerDate 	= (TextView)oldView.findViewById(R.id.tvRegisterDate);
	        oldView.setTag(holder);
		}
		else
			holder = (ReferralViewHolder)oldView.getTag();
		ProfileDetails pDetail	  	= referrals.get(position);
		holder.friendName			.setText(pDetail.getPhone());
		// For the "OFO" variant only friends whose getSignature is "Y" show the benefit text; all
		// other variants show it on every row.
		if("OFO".equals(this.referralProgram.getVariant())) {
			String value = "Y".equals(pDetail.getSignature()) ? this.benefitText : "Pending";
			holder.benefit.setText(value);
		} else {
			holder.benefit.setText(this.benefitText);
		}
		// The tag holds the earned amount as a Float for confirmed friends and the string "0.0"
		// otherwise.
		holder.benefit	.setTag("Y".equals(pDetail.getSignature()) ? Float.valueOf(this.earnedAmount) : "0.0");
        holder.benefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
		        // The comparison ignores case, so a "Pending" label never opens the toast.
		        if(tv.getText().toString().equalsIgnoreCase(benefitText))
		        {
		        	Toast.makeText(context2,buildBenefitMessage(),Toast.LENGTH_LONG).show();
		        }
			}
		});

        // Only a signature of exactly "N" reads "Not yet"; any other value counts as placed.
        if(pDetail.getSignature().equals("N"))
        	holder.orderStatus.setText("Not yet");
        else
        	holder.orderStatus.setText("Placed");
        // getCreatedAt is passed to new Date, so it is taken as epoch milliseconds and shown as
        // month/day/year.
        holder.registerDate			.setText(TimeUtils.getDateFormat(context2, "MM/dd/yyyy").format(new Date(pDetail.getCreatedAt())));
		return oldView;
	}

	static class ReferralViewHolder {
		TextView friendName;
		TextView benefit;
		TextView orderStatus;
		TextView registerDate;
	}
}
