/*
 * Shows OfferRule entries as restaurant rows with a logo, address, distance, order types, open
 * status, rating, a call button and a favorite checkbox. The list passed in is shown directly,
 * while a copy taken at construction is the source that filter rebuilds it from. Favorite ids are
 * loaded from the delivery table of DatabaseHolder when the user is logged in. Favorite changes
 * are written to that table and announced through a local "OnMarkFavRest" broadcast that carries
 * the caller's name and a position. The caller name also decides whether the favorite and call
 * controls are shown at all.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtil;
import app.config.AppNavigator;
import app.data.model.OfferRule;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;
import app.util2.TextUtils2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RestaurantAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context=null;
	ArrayList<OfferRule> restaurants;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * Formats at most two decimal places and drops trailing zeros, such as 1.5 rather than 1.50.
	 */
	DecimalFormat distanceFormat;
	/**
	 * Full unfiltered copy; filter always rebuilds the shown list from this, so it must stay
	 * intact.
	 */
	ArrayList<OfferRule> allRestaurants;
	String callerFragmentName;
	boolean loggedIn;
	/**
	 * True when the list shows favorites only: every checkbox then starts checked and unchecking
	 * removes the favorite.
	 */
	boolean allChecked = false;
	/**
	 * Stays null when allRestFlag is true; the binding code only reads it when allChecked is
	 * false.
	 */
	Set<Integer> favoriteIds;
	RestaurantPickListener listener;

	public RestaurantAdapter(Context context, ArrayList<OfferRule> data, MenuCallback dlgListener, boolean allRestFlag, String fragName, LoadingListener loadLstn, RestaurantPickListener listener) {
		super();
		restaurants = data;
		this.context = context;
		this.callerFragmentName = null;
		this.loggedIn = false;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		//Imageloader Configuration
		imageLoader = ImageLoader.getInstance();
		// The image loader is a shared singleton and is initialised with default settings on every
		// construction.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Failed loads and empty URLs both fall back to the same placeholder, and RGB_565 uses
		// less memory per bitmap than the default config.
		builder.showImageOnFail(R.drawable.img_not_available);
		builder.showImageForEmptyUri(R.drawable.img_not_available);
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = builder.build();
		distanceFormat = new DecimalFormat("#.##");
		allChecked = allRestFlag;
		allRestaurants = data!=null ? new ArrayList<OfferRule>(data) : new ArrayList<OfferRule>();
		callerFragmentName = fragName;


		// Stored location preferences are cleared each time an adapter is built.
		new LocationPrefs(context).clear();

		int loginStatus = AppUtil.getLoginType(context);
		// Only a login type of 1 counts as logged in; any other value is treated as a guest.
		loggedIn = loginStatus == 1;
		if(!allRestFlag)
			if(loggedIn) {
				favoriteIds = DatabaseHolder.getInstance(context).getDeliveryTable().getFavouriteIds();
			} else {
				favoriteIds = new HashSet<>();
			}


		this.listener = listener;
	}

	private void sendFavoriteBroadcast(int idx){
		Intent intent = new Intent("OnMarkFavRest");
		intent.putExtra("callerFragmentName", callerFragmentName);
		intent.putExtra("position", idx);
		LocalBroadcastManager broadcastMngr = LocalBroadcastManager.getInstance(context);
		broadcastMngr.sendBroadcast(intent);
	}

	/**
	 * Matches charText against the name, the joined address, the description and the space-joined
	 * order-type labels of each entry. Only those candidate strings are lowercased, so a query
	 * with capitals never matches. An empty or blank query restores the full list.
	 */
	public void filter(String charText) {
		if (TextUtils2.isEmpty(charText)) {
			if(restaurants != null) {
				restaurants.clear();
				restaurants.addAll(allRestaurants);
			}
		}
		else
		{
			if(restaurants != null)
				restaurants.clear();
			for (OfferRule wp : allRestaurants) {
				StringBuilder sb = new StringBuilder();
				if("Y".equalsIgnoreCase(wp.getNote())) {
					sb.append(context.getResources().getString(R.string.DeliveryType_Dining));
				}
				if("Y".equalsIgnoreCase(wp.getZone())) {
					sb.append(sb.length() > 0?" ":"").append(context.getResources().getString(R.string.DeliveryType_Takeaway));
				}
				if ("Y".equalsIgnoreCase(wp.getOrigin())) {
					sb.append(sb.length() > 0?" ":"").append(context.getResources().getString(R.string.DeliveryType_HomeDelivery));
				}
				// The address is joined the same way as the row text but with a space instead of a
				// line break, so a query can span the first two parts.
				String addr = wp.getReason() + " " + wp.getOwner() + ", " + wp.getChannel() + (AppUtil.isBlank(wp.getGroup())?"":", " + wp.getGroup());
				String desc = AppUtil.isBlank(wp.getSource()) ? "" : wp.getSource();
				if (wp.getSourceId().toLowerCase().contains(charText) || addr.toLowerCase().contains(charText) || desc.toLowerCase().contains(charText) || sb.toString().toLowerCase().contains(charText)) {
					restaurants.add(wp);
				}
			}
		}	
		notifyDataSetChanged();  
	}
	
	/**
	 * Catering counts as available for any value except a blank one or exactly "NO".
	 */
	public boolean isCateringAvailable(Context context, String zoneValue) {
		if(AppUtil.isBlank(zoneValue) || "NO".equals(zoneValue)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Call this after favorites change elsewhere so that checkbox state on rebind matches the
	 * table; a guest always gets an empty set.
	 */
	public void reloadFavorites() {
		if(loggedIn)
			favoriteIds = DatabaseHolder.getInstance(context).getDeliveryTable().getFavouriteIds();
		else
			favoriteIds = new HashSet<>();
	}
	
	@Override
	public int getCount() {
		return (null != restaurants)?restaurants.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (null != restaurants)?restaurants.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View oldView, ViewGroup parent) {
		RestaurantViewHolder holder;
		View vi = null;
		if(oldView == null){
			vi = inflater.inflate(R.layout.listview_restlist_layout_new, parent, false);
			holder = new RestaurantViewHolder();
			holder.name = vi.findViewById(R.id.txtViewRestoName);
			holder.icon = vi.findViewById(R.id.imgRestoIcon);
			holder.address = vi.findViewById(R.id.txtViewRestoAddress);
			holder.cuisines = vi.findViewById(R.id.txtViewCuisions);
			holder.orderTypes = vi.findViewById(R.id.txtViewOrderTypes);
			holder.distance = vi.findViewById(R.id.txtViewDistance);
			holder.favoriteCheck = vi.findViewById(R.id.checkBoxMarFavRest);
         	holder.callButton = vi.findViewById(R.id.imageViewCall);
         	holder.openStatus = vi.findViewById(R.id.txtViewRestOpenStatus);
         	holder.rating =  vi.findViewById(R.id.txtViewRating);

			vi.setTag(holder);
		} else {
            vi = oldView;
			holder = (RestaurantViewHolder) vi.getTag();
		}
		
		// Rows are bound through getItem, so the row must lie within the current, possibly
		// filtered, list.
		final OfferRule store				      = (OfferRule) getItem(position);
		holder.name.setText(store.getSourceId());
		holder.name.setTypeface(AppUtil.loadTypeface(context, "poppins_medium.ttf"));


		String distInfo = "";
		// getMultiplier is read as metres and shown in miles; for example 2500 becomes 2500 /
		// 1609.344 = 1.553…, shown as "| 1.55 mi". Zero or negative values hide the distance view.
		if(store.getMultiplier() > 0){
			double distanceMeters = store.getMultiplier();
			double distanceMiles = distanceMeters / 1609.344;
			distInfo = distanceFormat.format(distanceMiles)+" mi";
		}
		holder.distance.setText("| "+distInfo);
		holder.distance.setVisibility(AppUtil.isBlank(distInfo) ? View.GONE : View.VISIBLE);

		String addrStr = store.getReason()+"\n"+store.getOwner()+", "+store.getChannel()+(AppUtil.isBlank(store.getGroup())?"":", "+store.getGroup());
		holder.address.setText(addrStr);

		// The open-status text is hidden but still takes its space when blank; its colour depends
		// on whether getEnabled is "Y".
		holder.openStatus.setVisibility(AppUtil.isBlank(store.getExtra())?View.INVISIBLE:View.VISIBLE);
		holder.openStatus.setTextColor(("Y".equalsIgnoreCase(store.getEnabled())?context.getResources().getColor(R.color.btnOpenStatus):context.getResources().getColor(R.color.defAppThemeColor)));
		holder.openStatus.setText(AppUtil.isBlank(store.getExtra()) ? "" : store.getExtra());
		holder.openStatus.setTag(position);
		holder.openStatus.setTypeface(null, Typeface.BOLD);

		holder.openStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onRestaurantPicked(store);
			}
		});
		
		String statusStr				      = AppUtil.isBlank(store.getSource()) ? "" : store.getSource();
		String cuisine					      = statusStr;
		holder.cuisines.setVisibility(cuisine.equalsIgnoreCase("")?View.GONE : View.VISIBLE);
		holder.cuisines.setText(cuisine);
		
		String offerInfo = "";
		// Labels are joined with " | ", so a row with dining and home delivery reads as the two
		// labels with " | " between them; with no labels the view is hidden.
		StringBuilder sb = new StringBuilder();
		boolean isCateringAvailable = isCateringAvailable(context, store.getDetail());
		if("Y".equalsIgnoreCase(store.getNote())) {
			sb.append(context.getResources().getString(R.string.DeliveryType_Dining));
		}
		if("Y".equalsIgnoreCase(store.getZone())) {
			sb.append(sb.length() > 0?" | ":"").append(context.getResources().getString(R.string.DeliveryType_Takeaway));
		}
		if("Y".equalsIgnoreCase(store.getOrigin())) {
			sb.append(sb.length() > 0?" | ":"").append(context.getResources().getString(R.string.DeliveryType_HomeDelivery));
		}
		if(isCateringAvailable) {
			sb.append(sb.length() > 0?" | ":"").append(context.getResources().getString(R.string.DeliveryType_Catering));
		}
		offerInfo = sb.toString();

		holder.orderTypes.setText(offerInfo);
		holder.orderTypes.setVisibility(sb.length()>0 ? View.VISIBLE : View.GONE);

		// The rating is hidden when getMeta is "N" or getExtra3 parses to zero or less; otherwise
		// it is shown on a rounded box coloured by its value.
		if("N".equalsIgnoreCase(store.getMeta()) || TextUtils2.parseFloat(store.getExtra3()) <= 0){
			holder.rating.setVisibility(View.GONE);
			holder.rating.setTag(position);
		} else {
			float ratingValue = TextUtils2.parseFloat(store.getExtra3());
			holder.rating.setVisibility(View.VISIBLE);
			holder.rating.setTag(position);
			holder.rating.setText(store.getExtra3());
			holder.rating.setBackground(AppUtil.createRoundedBox(AppUtil.getRatingColor(context, ratingValue), 15, 2));

			holder.rating.setOnClickListener(v -> {
				// The position is read back from the tag so that a recycled view opens reviews for
				// the entry it currently shows.
				OfferRule restaurant = ((OfferRule)getItem((Integer) v.getTag()));
				AppNavigator.openUserReviews(context, restaurant);
			});
		}

		String logoUrl = AppUtil.getReceiptLogoUrl(store.getPageIndex());

		imageLoader.displayImage(logoUrl, holder.icon, displayOptions, null);
		holder.icon.setClipToOutline(true);

		// Rows bound for the search screen and the map list hide the favorite and call controls,
		// and their listeners are left as they are.
		if(SearchRestaurantActivity.class.getName().equals(callerFragmentName)) {
			holder.favoriteCheck.setVisibility(View.INVISIBLE);
			holder.callButton.setVisibility(View.INVISIBLE);
		} else if(RestoMapListFragment.class.getName().equals(callerFragmentName)) {
			holder.favoriteCheck.setVisibility(View.INVISIBLE);
			holder.callButton.setVisibility(View.INVISIBLE);
		}else {
			// The old listener is removed before setChecked below, so setting a recycled row's
			// state does not fire a favorite change for the wrong entry.
			holder.favoriteCheck.setOnCheckedChangeListener(null);
		
			// The phone number travels on the tag; dialling starts only when it is non-null and
			// non-empty, and FLAG_ACTIVITY_NEW_TASK lets the dialer start from a context that may
			// not be an activity.
			holder.callButton.setTag(store.getExtra2());
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() != null && !TextUtils2.isEmpty(String.valueOf(v.getTag()))) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag()));
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					}
				}
			});
		
			// In the favorites-only mode every box starts checked; otherwise the entry's
			// getMaxPerUser id is looked up in favoriteIds.
			holder.favoriteCheck.setChecked(allChecked ? true : favoriteIds.contains(store.getMaxPerUser()));
			holder.favoriteCheck.setTag(position);
			holder.favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					OfferRule currObj = (OfferRule) getItem((Integer)buttonView.getTag());
					int currIdx = currObj.getMaxPerUser();

					if (loggedIn) {
						// In the favorites-only mode any change deletes the favorite and
						// broadcasts the row position; otherwise -1 is broadcast first and the
						// table is updated to match the new state.
						if(allChecked) {
							DatabaseHolder.getInstance(context).getDeliveryTable().deleteFavourite(currIdx);
							sendFavoriteBroadcast((Integer) buttonView.getTag());
						} else {
							sendFavoriteBroadcast(-1);

							if(isChecked) {
								DatabaseHolder.getInstance(context).getDeliveryTable().insertFavourite(currIdx);
								Toast.makeText(context, "Added as favorite successfully.",
										Toast.LENGTH_SHORT).show();
							}else
							{
								DatabaseHolder.getInstance(context).getDeliveryTable().deleteFavourite(currIdx);
								Toast.makeText(context, "Removed as favorite.",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if(buttonView.isChecked())
							Toast.makeText(context, "Login to Mark Favorite", Toast.LENGTH_SHORT).show();
						// Guests cannot keep a box checked; clearing it fires this listener once
						// more with false, which shows no toast and changes nothing.
						buttonView.setChecked(false);
					}
				}
			});
		}
		
		return vi;
	}
	
	static class RestaurantViewHolder {
		TextView name;
		TextView address;
		TextView cuisines;
		TextView orderTypes;
		TextView distance;
		ImageView icon;
		CheckBox favoriteCheck;
		ImageView callButton;
		TextView openStatus;
		TextView rating;
	}

}
