/*
 * Lists the customer's e-receipts for the current restaurant and opens a tapped order's tracking
 * page in WebViewActivity. Orders come from OrderService for the session's restaurant id and are
 * shown through OrderReceiptAdapter in a ListView drawn in theme colours. In test mode a partly
 * blue message is also shown; tapping it opens restaurant selection unless the "hasNewRestaurant"
 * preference says an update is still running.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.order.service.OrderService;
import app.data.model.PaymentDetails;
import app.order.service.Preferences;
import app.config.AppSession;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class ReceiptActivity extends BaseActivity implements MenuCallback {
	
	/**
	 * The MenuCallback methods in this class are left empty.
	 */
	@Override
	public void onMenuSelected(int menuGroup, int menuId, int menuPos) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders_layout);
		initToolbar();
		
		View v = findViewById(R.id.parentLayout);
		v.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_BACKGROUND_COLOR"));
		setToolbarTitle(getResources().getString(R.string.lblEReceipts));

		ListView listViewMyOrders = (ListView)findViewById(R.id.listViewMyOrders);
		
		// The 1 px divider between rows uses the theme colour, matching the background set from
		// the theme above.
		Drawable divideDrawable = new ColorDrawable(ThemeColors.getColor2(this.getApplicationContext(), "APP_CUST_THEME_COLOR"));
		listViewMyOrders.setDivider(divideDrawable);
		listViewMyOrders.setDividerHeight(1);
		
		OrderService orderService = new OrderService(this.getApplicationContext());
		// Only orders of the restaurant held in AppSession are listed.
		ArrayList<PaymentDetails> orderList = orderService.listOrders(AppSession.getInstance(this.getApplicationContext()).getRestaurantId(), true, true, false);

		OrderReceiptAdapter ordersAdapter = new OrderReceiptAdapter(orderList, this, this); 
		listViewMyOrders.setAdapter(ordersAdapter);
	
		listViewMyOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// The row's getServerOrderId value is used to build the tracking URL, and getCount makes
				// the page title, so these fields must be set on every listed item.
				PaymentDetails rvo = (PaymentDetails) adapterView.getItemAtPosition(pos);
				Intent intent = new Intent(ReceiptActivity.this, WebViewActivity.class);
				intent.putExtra("url", AppUtil.getTrackOrderUrl(rvo.getServerOrderId()));
				intent.putExtra("title", "Order " + rvo.getCount());
				startActivity(intent);
			}
		});
		
		if(AppUtil.isTestMode()) {
			TextView txtViewOtherRestOrders = (TextView)findViewById(R.id.txtViewOtherRestOrders);
			txtViewOtherRestOrders.setVisibility(TextView.VISIBLE);
			
			SpannableString content = new SpannableString(getResources().getString(R.string.lblMsgChangeRest4Receipt));
			// Colours the first 10 characters blue, so the string resource must have at least 10
			// characters or setSpan throws.
			content.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 10, 0);
			txtViewOtherRestOrders.setText(content);
			txtViewOtherRestOrders.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v)  {
					// While "hasNewRestaurant" is true, only a short update-in-progress toast is
					// shown instead of opening restaurant selection.
					if((Preferences.getInstance(ReceiptActivity.this.getApplicationContext())).getBoolean("hasNewRestaurant")) {
						Toast.makeText(ReceiptActivity.this, ReceiptActivity.this.getResources().getString(R.string.msgUpdateInProgress), Toast.LENGTH_SHORT).show();
					} else {
						openRestaurantSelection();
					}
				}
			});
		}
	}
	
	@Override
	public void onMenuEvent(String ev, String data) {
	}

	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		
	}
	
}
