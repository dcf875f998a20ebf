package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.Ticket;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * The signed-in user's reviews, a page at a time (ReviewsAdapter); an edited review (request 1016)
 * updates its row.
 */
public class MyReviewsActivity extends BaseActivity {

	ReviewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reviews);
		initToolbar();
		setToolbarTitle("My Reviews");

		AppSession session = AppSession.getInstance(this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvMyReviews);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// ReviewsAdapter hands these on to the review page request as organization, facility and
		// restaurant.
		adapter = new ReviewsAdapter(this, new ArrayList<Ticket>(), session.getOrganizationId(),
				session.getFacilityId(), session.getRestaurantId(), 0);
		recyclerView.setAdapter(adapter);
		adapter.loadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1016 && resultCode == Activity.RESULT_OK && data != null) {
			adapter.updateReview(data);
		}
	}
}
