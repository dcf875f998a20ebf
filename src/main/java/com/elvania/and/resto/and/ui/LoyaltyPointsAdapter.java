/*
 * Adapts a list of `Counter` records into loyalty-points history rows for a `ListView`, each with
 * a signed amount, a title and a date. Rows whose label is "E" are credits; all others are
 * redemptions. When a row carries a positive limit, or is a redemption, its title becomes partly
 * clickable through `linkifyOrderText`, which opens a tracking URL in a browser. The date format
 * is built once in the constructor and reused for every row, and recycled rows keep their child
 * views in a `ViewHolder` tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppSession;
import app.data.model.Counter;
import app.order.service.ServerUrl;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LoyaltyPointsAdapter extends BaseAdapter {
	private LayoutInflater inflater=null;
	ArrayList<Counter> items;
	Context context = null;
	SimpleDateFormat dateFormat;

	/**
	 * `items` may be null, in which case `getCount` reports 0 rows; the context is kept for
	 * inflating, formatting and starting the browser from a span click.
	 */
	public LoyaltyPointsAdapter(ArrayList<Counter> items, Context context)  {	     
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AppSession.getInstance(context).getCurrencySymbol();
		// Pattern is month/day/year with a 24-hour time, e.g. 03/07/2024 14:05.
		dateFormat = TimeUtils.getDateFormat(context, "MM/dd/yyyy HH:mm");
	}

	/**
	 * Underlines the whole text, then makes the part from the first ":" to the end underlined,
	 * blue and clickable. For "Loyaltypoints Redeemed for Order Id : 17" with orderId 905, the
	 * span covers ": 17", and a click opens the base URL plus "tracko?trackorderId=" plus
	 * `appendDigitCodes(905, "C")`.
	 */
	private SpannableStringBuilder linkifyOrderText(String text, final int orderId) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		// Make the entire text underlined
		TextViewUnderLine underlineSpan = new TextViewUnderLine(context);
		ssb.setSpan(underlineSpan, 0, ssb.length(), 0);

		// Target substring starting at the first ":"
		String targetString = ":";
		// With no ":" in the text, the loop is skipped and only the whole-text span is applied.
		int startIndex = text.indexOf(targetString);

		while (startIndex != -1) {
			// `endIndex` is the text's end, so the search at the bottom of the loop returns -1 and
			// the body runs at most once.
			int endIndex = text.length();
			String substring = text.substring(startIndex, endIndex);

			// Underline the substring
			UnderlineSpan underlineSpan2 = new UnderlineSpan();
			ssb.setSpan(underlineSpan2, startIndex, endIndex, 0);

			// Make the substring blue and clickable
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ServerUrl url = new ServerUrl(context);
					// `orderId` is the method's final argument captured by the span, not the
					// number shown in the text.
					String urlString = url.getBaseUrl()+"tracko?trackorderId="+ TextUtils2.appendDigitCodes(orderId,"C") ;

					// Create an intent to open the URL in a browser
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlString));

					// Start the intent only if there is an app to handle it
					if (context.getPackageManager().resolveActivity(intent, 0) != null) {
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "Could not open the URL. Browser app not found.", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// `super` is not called, so the span's default underline is not drawn here;
					// the `UnderlineSpan` over the same range supplies it.
					ds.setColor(Color.BLUE); // Set the text color to blue
				}
			};
			ssb.setSpan(clickableSpan, startIndex, endIndex, 0);

			// Find the next occurrence of the target string
			startIndex = text.indexOf(targetString, endIndex);
		}

		return ssb;
	}

	@Override
	public int getCount() {
		if (null != items) return items.size();
		return 0;
	}
	@Override
	public Object getItem(int position) {
		if (null != items) return items.get(position);
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A view is inflated only when none is recycled; the holder is stored in the tag so reused
		// rows skip `findViewById`.
		if(convertView == null){
			vi = inflater.inflate(R.layout.listview_available_loyaltypoints, parent, false);
			holder = new ViewHolder();
			holder.amountText = (TextView) vi.findViewById(R.id.txtViewAvailableLPAmt);
			holder.titleText = (TextView)vi.findViewById(R.id.txtViewLPShortTitle);
			holder.dateText = vi.findViewById(R.id.txtviewLPDate);
			holder.expiryDateText = vi.findViewById(R.id.txtviewLPExpiryDate);
			holder.dividerView = vi.findViewById(R.id.viewDivider);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder) vi.getTag();
		}

		Counter p = items.get(position);
		// `LinkMovementMethod` is required for `ClickableSpan` clicks to fire in the title.
		holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
		// The comparison ignores case; any other label, including an empty one, is shown as a
		// redemption, and a null label throws.
		if (p.getLabel().equalsIgnoreCase("E")) {
			holder.amountText.setText("+ "+p.getCount());
			// Credited rows with a limit of zero or less get plain text and no link.
			if (p.getLimit() <= 0) {
				holder.titleText.setText("Loyaltypoints Credited");
			} else {
				String linkText = "Loyaltypoints Earned for Order Id : "+p.getLevel();
				holder.titleText.setText(linkifyOrderText(linkText, p.getLimit()) );
			}
		} else {
			holder.amountText.setText("- "+p.getCount());
			String linkText = "Loyaltypoints Redeemed for Order Id : "+p.getLevel();
			holder.titleText.setText(linkifyOrderText(linkText,p.getLimit()) );
		}
		// The value from `getExpiry` fills the date column, while the expiry view and divider are
		// always hidden.
		holder.dateText.setText(dateFormat.format(p.getExpiry()));
		holder.expiryDateText.setVisibility(View.GONE);
		holder.dividerView.setVisibility(View.GONE);
		return vi;
		
	}

	private static class ViewHolder {		
		TextView amountText;
		TextView titleText;
		TextView dateText;
		TextView expiryDateText;
		View dividerView;
	}	 
}
