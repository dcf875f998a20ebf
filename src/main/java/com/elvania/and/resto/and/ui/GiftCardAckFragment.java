/*
 * Confirmation screen shown after gift cards are bought. onCreate reads the argument bundle:
 * amount, buyer email, and comma-separated card numbers and recipient emails. onActivityCreated
 * fills the screen once the view from onCreateView exists. It shows the payment transaction
 * number, a list with one row per card number, and notices about failed emails. The list adapter
 * reads the fields set in onCreate, so that order of lifecycle calls is required. Its menu
 * callbacks do nothing, and it hides the home, review-order and filter actions.
 */
package com.elvania.and.resto.and.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GiftCardAckFragment extends Fragment implements MenuCallback{
	View rootView;
	Bundle arguments;
	String buyerEmail;
	ArrayList<String> giftCardNos;
	ArrayList<String> toEmailIds;
	
	/**
	 * One amount shared by every card row; the adapter formats it once.
	 */
	float gcAmount;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView txtViewHeading3 = (TextView) rootView.findViewById(R.id.txtViewHeading3);
		
		SpannableString paymentRefNoHeading = new SpannableString(getString(R.string.lblGCPaymentTransactionNo));
		StyleSpan ss = new StyleSpan(Typeface.BOLD);
		// The bold span covers only the label; TextUtils.concat keeps spans, so the transaction id
		// after the newline stays in normal weight.
		paymentRefNoHeading.setSpan(ss, 0, paymentRefNoHeading.length(), 0);
		String paymentRefNoValue = arguments.getString("paymentTransactionId");		
		txtViewHeading3.setText(TextUtils.concat(paymentRefNoHeading, "\n", paymentRefNoValue));	
		
		RecyclerView gcRecyclerView = (RecyclerView) rootView.findViewById(R.id.listviewGCDetails);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		gcRecyclerView.setHasFixedSize(false);
		gcRecyclerView.setLayoutManager(layoutManager);
		gcRecyclerView.setAdapter(new GiftCardAdapter());
		gcRecyclerView.addItemDecoration(new SpacingDecoration());
		
		// Stays null when the server reported no failed emails, which the buyer check below relies
		// on.
		Set failedSet = null;
		
		String failedEmails = arguments.getString("failedEmails");
		if(!AppUtil.isBlank(failedEmails)) {
			String [] emailIds = failedEmails.split(",");
			failedSet = new HashSet();
			for (String emailId : emailIds) {
				failedSet.add(emailId);
			}
			TextView txtViewFailedEmails = (TextView) rootView.findViewById(R.id.txtViewFailedEmails);
			txtViewFailedEmails.setText("Gift Card email sending failed for - " + failedEmails);
		} else {
			rootView.findViewById(R.id.txtViewFailedEmails).setVisibility(View.GONE);
		}
		
		// The buyer confirmation line is hidden only when the buyer's own address is in the failed
		// list; otherwise it reads "Gift Card sent to" plus the buyer email.
		if(failedSet != null && failedSet.contains(buyerEmail)) {
			rootView.findViewById(R.id.txtViewHeader4Email).setVisibility(View.GONE);
		} else {
			TextView emailConfirmationTextLabel = (TextView) rootView.findViewById(R.id.txtViewHeader4Email);
			emailConfirmationTextLabel.setText("Gift Card sent to "+buyerEmail);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onPrepareOptionsMenu is called and can hide the three actions.
		setHasOptionsMenu(true);
		
		// Requires an argument bundle containing giftCardNos, since that value is split without a
		// null check.
		arguments = getArguments();
		
		gcAmount = arguments.getFloat("gcAmount");		
		buyerEmail = arguments.getString("buyerEmail");
		giftCardNos = new ArrayList<String>();
		// "A1,B2" gives two rows; an empty string still gives one row holding "", since split
		// returns a single empty element.
		giftCardNos.addAll(Arrays.asList(arguments.getString("giftCardNos").split(",")));
		
		// Left null when blank, which makes each adapter row hide its recipient line.
		if(!AppUtil.isBlank(arguments.getString("toEmailIds"))) {
			toEmailIds = new ArrayList<String>();
			toEmailIds.addAll(Arrays.asList(arguments.getString("toEmailIds").split(",")));
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buygc_ack, container, false);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		menu.findItem(R.id.action_filter).setVisible(false);
	}
	
	@Override
	public void onMenuSelected(int arg0, int arg1, int arg2) {
		// Not implemented.
	}

	@Override
	public void onMenuEvent(String arg0, String arg1) {
		// Not implemented.	
	}

	@Override
	public void onOrderClearConfirmed(boolean arg0) {
		// Not implemented.
	}
	
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing = 15;

		@Override  
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Raw pixels, not dp: 15 left, right and bottom, and 20 on top, applied around every
			// row.
			outRect.set(spacing, spacing + 5, spacing, spacing);
		}
		
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}
	}
	
	public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.GiftCardViewHolder> {
		int count;
		/**
		 * Field initializers run before the constructor body, so this needs gcAmount and an
		 * attached activity at construction; e.g. symbol "$" and amount 25 give "$" plus the
		 * formatted money text.
		 */
		String amountText = AppSession.getInstance(getActivity()).getCurrencySymbol()+TextUtils2.formatMoney(gcAmount);
		
		public GiftCardAdapter() {
			// Count is fixed here; later changes to giftCardNos are not reflected in the list.
			count = giftCardNos != null ? giftCardNos.size() : 0;
		}
		
		@Override
	    public GiftCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_purchased_gc_detail, parent, false);
	        GiftCardAdapter.GiftCardViewHolder holder = new GiftCardViewHolder(view);
	        return holder;
	    }
			
		@Override  
		public void onBindViewHolder(GiftCardViewHolder holder, int position) {			
			// Recipient emails are matched to cards by position, so the emails list must be at
			// least as long as the card list, or get throws for the extra rows.
			if(toEmailIds != null && toEmailIds.size() > 0) {
				SpannableString emailLabel = new SpannableString(getString(R.string.lblGCRecipient));
				StyleSpan ss = new StyleSpan(Typeface.BOLD);
				emailLabel.setSpan(ss, 0, emailLabel.length(), 0);
				holder.emailView.setText(TextUtils.concat(emailLabel, " ", toEmailIds.get(holder.getAdapterPosition())));			
			} else {
				// The same branch is taken for every row because toEmailIds never changes, so a
				// recycled holder never needs to be made visible again.
				holder.emailView.setVisibility(View.GONE);
			}
			
			SpannableString cardNoLabel = new SpannableString(getString(R.string.lblGCNumber));
			StyleSpan ss = new StyleSpan(Typeface.BOLD);
			cardNoLabel.setSpan(ss, 0, cardNoLabel.length(), 0);
			holder.numberView.setText(TextUtils.concat(cardNoLabel, " ", giftCardNos.get(holder.getAdapterPosition())));
			
			SpannableString amountLabel = new SpannableString(getString(R.string.lblGCAmount));
			amountLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, amountLabel.length(), 0);
			holder.amountView.setText(TextUtils.concat(amountLabel, " ", amountText));	
		}
		@Override
		public int getItemCount() {			
			return count;
		}
		
		public class GiftCardViewHolder extends RecyclerView.ViewHolder {
			TextView emailView;
			TextView numberView;
			TextView amountView;
		    
		    public GiftCardViewHolder(View itemView) {
		        super(itemView);
		        emailView = (TextView)itemView.findViewById(R.id.txtViewGCEmail);
		        numberView = (TextView)itemView.findViewById(R.id.txtViewGCNumber);
		        amountView = (TextView)itemView.findViewById(R.id.txtViewGCAmount);
		    }
		}
	}
}
