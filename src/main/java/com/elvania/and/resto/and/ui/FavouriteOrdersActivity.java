/*
 * Shows the favourite past orders stored locally for the current restaurant, and opens
 * ReviewOrderActivity for the tapped order. In dine-in mode a background task first fetches orders
 * from the server. isLoading keeps the empty-state panel hidden until that task ends, and its
 * onPostExecute reloads the list or shows the empty state. onResume re-reads the local store each
 * time the screen returns. In test mode an extra message lets the user switch restaurants unless
 * an update is pending.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.config.AppSession;
import app.data.model.PaymentDetails;
import app.order.service.OrderService;
import app.order.service.Preferences;
import app.location.task.BaseTask;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class FavouriteOrdersActivity extends BaseActivity implements MenuCallback {

	ListView favouritesList;
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders_layout_new);
		initToolbar();
	    setToolbarTitle(getResources().getString(R.string.lblFavouriteOrders));

		favouritesList = (ListView) findViewById(R.id.listViewMyOrders);
		favouritesList.setDivider(new ColorDrawable(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR")));
		favouritesList.setDividerHeight(1);
		favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Each row holds a PaymentDetails; its id is passed as the order to open, flagged
				// as coming from favourites.
				PaymentDetails pd = (PaymentDetails) adapterView.getItemAtPosition(i);
				Intent intent = new Intent(FavouriteOrdersActivity.this, ReviewOrderActivity.class);
				intent.putExtra("appOrderId", pd.getId() );
				intent.putExtra("isFavouriteOrders", true);
				startActivity(intent);
			}
		});
		// Set before any load so that onResume, which runs right after onCreate, does not show the
		// empty state while the fetch (dine-in mode only) is still running.
		isLoading = AppUtil.isDineInMode(this);

		if(AppUtil.isDineInMode(this)) {
			OrderService orderService = new OrderService(this);
			boolean orderExists = orderService.checkOrderExists(null, AppSession.getInstance(getApplicationContext()).getRestaurantId(), true);
			// The progress indicator is shown only when no local order exists, i.e. when nothing
			// useful is on screen while fetching.
			new LoadFavouriteOrdersTask(this, !orderExists).execute();
		}
		if(AppUtil.isTestMode()) {
			TextView txtViewMsg = (TextView) findViewById(R.id.txtViewOtherRestOrders);
			txtViewMsg.setVisibility(View.VISIBLE);
			SpannableString text = new SpannableString(getResources().getString(R.string.lblMsgChangeRest4FavOrder));
			// Colours the first ten characters red, so the string resource must be at least ten
			// characters long or setSpan throws.
			text.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, 0);
			txtViewMsg.setText(text);
			txtViewMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Preferences pStore = Preferences.getInstance(getApplicationContext());
					// While the "hasNewRestaurant" preference is true, switching is blocked and an
					// update-in-progress message is shown instead.
					if (pStore.getBoolean("hasNewRestaurant")) {
						Toast.makeText(FavouriteOrdersActivity.this, getResources().getString(R.string.msgUpdateInProgress), Toast.LENGTH_SHORT).show();
					}else {
						openRestaurantSelection();
					}
				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_home);
		item.setVisible(false); item = menu.findItem(R.id.action_review_order);
		item.setVisible(false); return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFavouriteOrders();
	}

	public class LoadFavouriteOrdersTask extends BaseTask{

		boolean hasFavourites;
		public LoadFavouriteOrdersTask(Activity _activity, boolean _showInProgress) {
			super(_activity, _showInProgress);
		}

		@Override
		protected void onPostExecute(Void _void) {
			super.onPostExecute(_void);
			// Cleared before reloading so loadFavouriteOrders can show the empty state if the
			// fetched list is still empty.
			isLoading = false;
			if(hasFavourites){
				loadFavouriteOrders();
			}
			// Example: if the fetch fails or returns false, no adapter is set, the count is 0 and
			// the empty state appears.
			if(favouritesList.getCount() <= 0){
				showEmptyState();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				isLoading = true;
				OrderService orderService = new OrderService(appContext);
				// A ServiceException leaves hasFavourites false, so onPostExecute skips the reload
				// and falls through to the count check.
				hasFavourites = orderService.fetchOrdersFromServer(false);
			} catch (ServiceException e) {
				e.getMessage();
			}
			return null;
		}
	}

	/**
	 * Reads only the local store; an empty or null result shows the empty state unless a fetch is
	 * still running.
	 */
	private void loadFavouriteOrders() {
		OrderService orderService = new OrderService(getApplicationContext());
		int restaurantId = AppSession.getInstance(getApplicationContext()).getRestaurantId();
		ArrayList<PaymentDetails> pdList = orderService.listOrders(restaurantId, false, true, true);
		if(pdList != null && pdList.size() > 0) {
			FavouriteOrdersAdapter adapter = new FavouriteOrdersAdapter(pdList, this);
			favouritesList.setAdapter(adapter);
			favouritesList.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
		}else{
			// While a fetch runs, the empty case does nothing here; LoadFavouriteOrdersTask shows
			// the empty state afterwards if needed.
			if(!isLoading) {
				showEmptyState();
			}
		}
	}

	/**
	 * Hides the list and the start-new-order button, and fills the no-data panel with the
	 * favourites-specific message and label.
	 */
	private void showEmptyState(){
		favouritesList.setVisibility(View.GONE);
		findViewById(R.id.btnStartNewOrder).setVisibility(View.GONE);
		findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.txtViewMsgNA);
		// The message resource is parsed as HTML and made scrollable in case it is longer than the
		// panel.
		textView.setText(Html.fromHtml(getResources().getString(R.string.msgFavouriteOrderNA)));
		textView.setMovementMethod(new ScrollingMovementMethod());
		Button buttonView = (Button) findViewById(R.id.btnNALogo);
		buttonView.setText(getResources().getString(R.string.lblNoFavOrders));
		textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
	}

	@Override
	public void onOrderClearConfirmed(boolean _confirm) {

	}

	@Override
	public void onMenuSelected(int _menuItem, int _params, int _appOrderId) {

	}

	@Override
	public void onMenuEvent(String source, String event) {

	}
}
