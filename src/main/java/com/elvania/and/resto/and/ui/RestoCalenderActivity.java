/*
 * Shows a restaurant's weekly opening hours as a list themed with the app's colors. The restaurant
 * id comes from the intent when the screen is opened from restaurant selection, and from the
 * session otherwise. Hours already stored by RestaurantSchedule are shown at once. Only in the
 * selection case with nothing stored does FetchHoursTask download schedules in the background and
 * then read the stored hours again. showHours hides the progress bar and shows either the list or
 * a not-available message.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.ServiceException;
import app.util.ThemeColors;
import app.config.AppSession;
import app.order.service.RestaurantSchedule;
import app.location.task.BaseTask;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RestoCalenderActivity extends BaseActivity {

	/**
	 * Chosen in onCreate and read later by FetchHoursTask.
	 */
	int restaurantId;
	boolean fromSelection;
	/**
	 * Shows the restaurant hours list, or a message when no hours data is available.
	 * 
	 * @param hours
	 */
	private void showHours(ArrayList<String> hours) {
		findViewById(R.id.progressBarRestCal).setVisibility(View.GONE);
		// A null list means no hours are stored, so a message is shown instead of the list.
		if (hours == null) {
			TextView textView = (TextView) findViewById(R.id.txtDataNotAvailable);
	    	textView.setText("Restaurant hours data is not available.");
	    	textView.setVisibility(View.VISIBLE);
		} else {
			ListView listNews = (ListView) findViewById(R.id.listViewRestaurantHrs);
			listNews.setDivider(new ColorDrawable(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR")));
			listNews.setVisibility(View.VISIBLE);
			RestoHoursAdapter adapter = new RestoHoursAdapter(hours, this);
			listNews.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender_layout);
		initToolbar();

        String tag = getIntent().getStringExtra("bussinessTag");
        if(!TextUtils2.isEmpty(tag)) {
            setTitleText(getResources().getString(R.string.lblRestaurantHrs) + " - " + tag);
        } else {
            setToolbarTitle(getResources().getString(R.string.lblRestaurantHrs));
        }

		View parentLayout = findViewById(R.id.parentLayout);
		parentLayout.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_BACKGROUND_COLOR"));
		fromSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", false);
		restaurantId = getIntent().getIntExtra("restaurantId", 0);
		// The intent's restaurantId is used only when coming from restaurant selection; otherwise
		// the session's restaurant replaces it.
		restaurantId = fromSelection ? restaurantId : AppSession.getInstance(this).getRestaurantId();

		ArrayList<String> hours = new RestaurantSchedule(this).getWeeklyHours(restaurantId);
		// Outside the selection case, null hours are never fetched and lead straight to the
		// not-available message.
		if (fromSelection && hours == null) {
			FetchHoursTask task = new FetchHoursTask(this);
			task.execute();
		} else {
			findViewById(R.id.listViewRestaurantHrs).setVisibility(View.VISIBLE);
			showHours(hours);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating leaves the toolbar without menu items when opened from
		// selection.
		if(fromSelection) {
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items are checked for null, since the menu may not have been inflated.
		if(menu.findItem(R.id.action_home) != null && menu.findItem(R.id.action_review_order) != null){
			(menu.findItem(R.id.action_home)).setVisible(false);
			(menu.findItem(R.id.action_review_order)).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public class FetchHoursTask extends BaseTask {

		public FetchHoursTask(Activity activity) {
			// No progress dialog is used; the layout's own progress bar is hidden later by
			// showHours.
			super(activity, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reads the stored hours again after the download; if the download failed, null leads
			// to the not-available message.
			ArrayList<String> hours = new RestaurantSchedule(appContext).getWeeklyHours(restaurantId);
			showHours(hours);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The facility id defaults to 2 and the organization id to 0 when the intent lacks
				// them; a ServiceException is ignored.
				new RestaurantSchedule(appContext)
						.getOrFetchFacilities(restaurantId, getIntent().getIntExtra("facilityId", 2),
							getIntent().getIntExtra("organizationId", 0), null);
			} catch (ServiceException e) {
				e.getMessage();
			}
			return null;
		}
	}
}
