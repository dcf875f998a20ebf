package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.OrderRecord;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.BannerManager;
import app.util.TimeUtils;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * The notifications of the current restaurant (NotificationAdapter), synced from the server when
 * the screen opens; once shown they count as read.
 */
public class NewNotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		initToolbar();
		setToolbarTitle("Notifications");
		new LoadNotificationsTask(this).execute();
	}

	class LoadNotificationsTask extends BaseTask {

		LoadNotificationsTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new BannerManager(appContext).syncBanners();
			} catch (ServiceException e) {
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			BannerManager bannerManager = new BannerManager(activity);
			ArrayList<OrderRecord> notifications = bannerManager.getBanners(AppSession.getInstance(activity).getRestaurantId(),
					TimeUtils.getAdjustedNow(activity).getTime());
			RecyclerView list = (RecyclerView) findViewById(R.id.listViewNotifications);
			list.setLayoutManager(new LinearLayoutManager(activity));
			list.setAdapter(new NotificationAdapter(notifications, activity));
			findViewById(R.id.txtDataNotAvailable).setVisibility(notifications.size() > 0 ? View.GONE : View.VISIBLE);
			bannerManager.removeBanner("Y");
		}
	}
}
