/*
 * Lists favourite orders from OrderService each time the fragment resumes, either for the current
 * restaurant or, when opened from master search, with restaurant id 0. In dine-in mode it also
 * runs LoadFavouritesTask, which fetches orders from the server in the background and reloads the
 * list when the fetch reports favourites. Tapping a row opens ReviewOrderActivity for that order.
 * An empty result switches to a "no favourites" panel. In test mode, outside master search, a
 * red-prefixed link lets the user pick another restaurant.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.config.AppSession;
import app.data.model.PaymentDetails;
import app.order.service.OrderService;
import app.order.service.Preferences;
import app.location.task.BaseTask;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class FavouriteOrdersFragment extends Fragment implements MenuCallback {

	/**
	 * Set by LoadFavouritesTask while its fetch runs and cleared when it finishes.
	 */
	boolean loadingData;
	boolean fromMasterSearch;
	ListView favouriteList;
	View rootView;
	boolean showItemPrices = false;
	boolean showItemImages = false;

	/**
	 * onCreate reads the arguments bundle without a null check, so create the fragment through
	 * this method.
	 */
	public static FavouriteOrdersFragment newInstance(boolean isFromMasterSearch) {
		FavouriteOrdersFragment myFragment = new FavouriteOrdersFragment();
		Bundle args = new Bundle();
		args.putBoolean("isFromMasterSearch", isFromMasterSearch);
		myFragment.setArguments(args);
		return myFragment;
	}

	public FavouriteOrdersFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromMasterSearch = getArguments().getBoolean("isFromMasterSearch", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favourite_orders, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		showItemPrices = SettingFlags.isOrderTotalsEnabled(getContext());
		showItemImages = SettingFlags.isSettingG(getContext());
		favouriteList = (ListView) rootView.findViewById(R.id.listViewMyOrders);
		favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are PaymentDetails objects; only the id is passed, along with a flag
				// marking a favourite-order review.
				PaymentDetails clickedOrder = (PaymentDetails) parent.getItemAtPosition(position);
				Intent intent = new Intent(getContext(), ReviewOrderActivity.class);
				intent.putExtra("appOrderId", clickedOrder.getId());
				intent.putExtra("isFavouriteOrders", true);
				startActivity(intent);
			}
		});
		boolean offline = AppUtil.isDineInMode(getContext());

		if(offline){
			// The progress indicator is shown only when no order exists yet for the current
			// restaurant.
			new LoadFavouritesTask(getActivity(), !new OrderService(getContext()).checkOrderExists(
					null, AppSession.getInstance(getContext()).getRestaurantId(), true)).execute();
		}

		if(AppUtil.isTestMode() && !fromMasterSearch) {
			TextView txtViewOtherRestOrders = (TextView) rootView.findViewById(R.id.txtViewOtherRestOrders);
			txtViewOtherRestOrders.setVisibility(View.VISIBLE);
			SpannableString content = new SpannableString(getResources().getString(R.string.lblMsgChangeRest4FavOrder));
			// Colours the first 10 characters of the message red.
			content.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, 0);
			txtViewOtherRestOrders.setText(content);
			txtViewOtherRestOrders.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Preferences prefsStore = Preferences.getInstance(getContext());
					boolean hasNewRestaurant = prefsStore.getBoolean("hasNewRestaurant");
					// While hasNewRestaurant is set, switching restaurants is blocked and a toast
					// reports that an update is in progress.
					if (hasNewRestaurant) {
						Toast.makeText(getContext(), getResources().getString(R.string.msgUpdateInProgress), Toast.LENGTH_SHORT).show();
						return;
					}
					openRestaurantSelection();
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not only at creation, picks up orders that changed while another screen
		// was on top.
		loadFavouriteOrders();
	}

	private void loadFavouriteOrders(){
		ArrayList<PaymentDetails> orderList2Print = null;
		// Restaurant id 0 is passed for master search, and the current restaurant's id otherwise.
		if(fromMasterSearch)
			orderList2Print = new OrderService(getContext()).listOrders(0, false, true, true);
		else
			orderList2Print = new OrderService(getContext()).listOrders(
					AppSession.getInstance(getContext()).getRestaurantId(), false, true, true);

		// Only a non-null empty list shows the empty panel; setting the adapter is guarded by
		// getActivity() because LoadFavouritesTask may call this after the fragment is detached.
		if(orderList2Print != null && orderList2Print.size() <= 0) {
			showNoFavouritesMessage();
		} else if(getActivity() != null) {
			OrderListAdapter adapter = new OrderListAdapter(orderList2Print, getActivity(), this.showItemPrices, showItemImages, fromMasterSearch, true);
			favouriteList.setAdapter(adapter);
			favouriteList.setVisibility(View.VISIBLE);
			// Hides the empty panel again in case an earlier load showed it.
			rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the list and the start-new-order button, then fills the empty panel with the HTML
	 * message, made scrollable for long text.
	 */
	private void showNoFavouritesMessage(){
		favouriteList.setVisibility(View.GONE);
		rootView.findViewById(R.id.btnStartNewOrder).setVisibility(View.GONE);
		rootView.findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
		TextView txtView = ((TextView) rootView.findViewById(R.id.txtViewMsgNA));
		txtView.setText(Html.fromHtml(getResources().getString(R.string.msgFavouriteOrderNA)));
		txtView.setMovementMethod(new ScrollingMovementMethod());
		Button btnHeadline = ((Button) rootView.findViewById(R.id.btnNALogo));
		btnHeadline.setText(getResources().getString(R.string.lblNoFavOrders));
		txtView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
	}

	/**
	 * Runs the server fetch off the main thread through BaseTask, which receives the showProgress
	 * flag.
	 */
	public class LoadFavouritesTask extends BaseTask {
		boolean hasFavourites;

		public LoadFavouritesTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is reloaded only when the fetch reports favourites; the empty state is
			// shown whenever the list still has no rows, including after a failed fetch. A fragment
			// that was left before the fetch ended does neither.
			loadingData = false;
			if(getActivity() == null) return;
			if(hasFavourites)
				loadFavouriteOrders();
			if(favouriteList.getCount() <= 0) {
				showNoFavouritesMessage();
			}
		}

		@Override protected Void doInBackground(Void... params) {
			try {
				loadingData = true;
				// A ServiceException leaves hasFavourites false.
				hasFavourites = new OrderService(appContext).fetchOrdersFromServer(fromMasterSearch);
			} catch (ServiceException e) {
				e.getMessage();
			}
			return null;
		}
	}

	/**
	 * MenuCallback events need no handling in this fragment.
	 */
	@Override
	public void onMenuSelected(int requestCode, int resultCode, int groupCode) {
	}

	@Override
	public void onMenuEvent(String selectedTab, String fromTab) {

	}

	@Override
	public void onOrderClearConfirmed(boolean isCleared) {
	}

	protected void openRestaurantSelection() {
		Intent intent = new Intent(getContext(), RestaurantSelectionActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing RestaurantSelectionActivity in the task and
		// closes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
