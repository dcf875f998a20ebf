/*
 * Shows a restaurant's review summary and its review list. onCreate reads the restaurant
 * identifiers from the intent, shows the average rating passed in, and sets up UserReviewsAdapter.
 * It then starts ReviewsLoadTask for the per-star counts and asks the adapter to load reviews.
 * When the task finishes, showRatings turns the counts into per-star percentage bars, each of
 * which reloads the list filtered by its star value. A failed load shows the error layout, whose
 * refresh button repeats both loads.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.FeedbackService;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util2.TextUtils2;

import androidx.core.view.ViewCompat;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserReviewsActivity extends BaseActivity {

    int restaurantId;
    int organizationId;
    int facilityId;

    String restaurantName;
    NestedScrollView scrollView;
    UserReviewsAdapter adapter;
    RecyclerView reviewsList;
    /**
     * Per-star counts keyed "1" to "5", plus "totalRatingCount", all stored as strings. It is null
     * until a load succeeds, and a failed reload leaves the previous value in place.
     */
    HashMap<String, String> ratingCounts;
    LinearLayout ratingsLayout;
    LinearLayout errorLayout;
    ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reviews);
        initToolbar();
        setToolbarTitle("Reviews");

        // Missing id extras default to 0.
        restaurantId = getIntent().getIntExtra("restId", 0);
        organizationId = getIntent().getIntExtra("orgId", 0);
        facilityId = getIntent().getIntExtra("facilityId", 0);
        restaurantName = getIntent().getStringExtra("rest_name");
        // The average rating stays text: it is parsed for the box color and shown as received.
        String avgRating = getIntent().getStringExtra("rating");

        ((TextView) findViewById(R.id.txtViewTitleRating)).setText("Reviews Of  " + restaurantName);
        loadingBar = findViewById(R.id.pBarGetRatings);
        scrollView = findViewById(R.id.nsvUserReviews);
        ratingsLayout = findViewById(R.id.layoutRatings);
        errorLayout = findViewById(R.id.layoutException);

        // Refresh restarts both the count load and the adapter's review load, and hides the error
        // view.
        findViewById(R.id.btnRefreshReviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReviewsLoadTask(UserReviewsActivity.this).execute();
                adapter.loadMore();
                errorLayout.setVisibility(View.GONE);
            }
        });

        TextView avgRatingView = findViewById(R.id.txtViewRatingDisplay);
        avgRatingView.setBackground(AppUtil.createRoundedBox(
                AppUtil.getRatingColor(this, TextUtils2.parseFloat(avgRating)),
                5, 2));
        // The suffix is gray at 80% size, so a rating of 4.2 shows as 4.2 followed by a smaller
        // gray /5. With no rating, the text is left as the layout has it.
        SpannableString appendedText = new SpannableString(" /5");
        appendedText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, appendedText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        appendedText.setSpan(new RelativeSizeSpan(0.8f), 0, appendedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if(TextUtils2.notEmpty(avgRating)) {
            avgRatingView.setText(TextUtils.concat(avgRating, appendedText));
        }

        reviewsList = (RecyclerView) findViewById(R.id.rvUserReviews);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        reviewsList.addItemDecoration(dividerItemDecoration);
        reviewsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView.
        reviewsList.setNestedScrollingEnabled(false);
        setupAdapter();
        new ReviewsLoadTask(this).execute();
        // adapter.loadMore is called right after starting the task, not from the task's result.
        adapter.loadMore();
    }

    /**
     * The adapter starts with an empty list and gets the restaurant ids and the current person id
     * from the session.
     */
    private void setupAdapter() {
        int currentCustomerId = AppSession.getInstance(this).getPersonId();
        adapter = new UserReviewsAdapter(this, new ArrayList<>(), organizationId, facilityId,
                restaurantId, restaurantName, currentCustomerId);
        reviewsList.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(reviewsList, false);
    }

    /**
     * Called after every count load. It scrolls to the top and shows either the rating summary or
     * the error view.
     */
    private void showRatings() {
        scrollView.scrollTo(0, 0);
        if(ratingCounts != null) {
            errorLayout.setVisibility(View.GONE);
            ratingsLayout.setVisibility(View.VISIBLE);

            int totalRatingCount = TextUtils2.parseInt(ratingCounts.get("totalRatingCount"));

            TextView totalRatingText = findViewById(R.id.txtViewTotalRating);
            totalRatingText.setText(totalRatingCount + " reviews");
            totalRatingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the total reloads the list with an empty filter, while each bar
                    // passes its own star tag.
                    adapter.reload("");
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag() != null) {
                        adapter.reload(String.valueOf(view.getTag()));
                    }
                }
            };

            // Each bar shows that star's share rounded to a whole percent; 3 of 8 reviews gives
            // 300 / 8 = 37.5, shown as 38%.
            double ratingPercent = TextUtils2.parseDouble(ratingCounts.get("1")) * 100;
            int percent = (int)Math.round(ratingPercent/totalRatingCount);
            ProgressBar progressBar = findViewById(R.id.progressBar1Star);
            progressBar.setProgress(percent);
            // The tag holds the star value that the shared listener passes to adapter.reload.
            progressBar.setTag("1");
            progressBar.setOnClickListener(onClickListener);
            totalRatingText = findViewById(R.id.txtViewTotalRating1);
            totalRatingText.setText(percent + "%");

            ratingPercent = TextUtils2.parseDouble(ratingCounts.get("2")) * 100;
            percent = (int)Math.round(ratingPercent/totalRatingCount);
            progressBar = findViewById(R.id.progressBar2Star);
            progressBar.setProgress(percent);
            progressBar.setTag("2");
            progressBar.setOnClickListener(onClickListener);
            totalRatingText = findViewById(R.id.txtViewTotalRating2);
            totalRatingText.setText(percent + "%");

            ratingPercent = TextUtils2.parseDouble(ratingCounts.get("3")) * 100;
            percent = (int)Math.round(ratingPercent/totalRatingCount);
            progressBar = findViewById(R.id.progressBar3Star);
            progressBar.setProgress(percent);
            progressBar.setTag("3");
            progressBar.setOnClickListener(onClickListener);
            totalRatingText = findViewById(R.id.txtViewTotalRating3);
            totalRatingText.setText(percent + "%");

            ratingPercent = TextUtils2.parseDouble(ratingCounts.get("4")) * 100;
            percent = (int)Math.round(ratingPercent/totalRatingCount);
            progressBar = findViewById(R.id.progressBar4Star);
            progressBar.setProgress(percent);
            progressBar.setTag("4");
            progressBar.setOnClickListener(onClickListener);
            totalRatingText = findViewById(R.id.txtViewTotalRating4);
            totalRatingText.setText(percent + "%");


            ratingPercent = TextUtils2.parseDouble(ratingCounts.get("5")) * 100;
            percent = (int)Math.round(ratingPercent/totalRatingCount);
            progressBar = findViewById(R.id.progressBar5Star);
            progressBar.setProgress(percent);
            progressBar.setTag("5");
            progressBar.setOnClickListener(onClickListener);
            totalRatingText = findViewById(R.id.txtViewTotalRating5);
            totalRatingText.setText(percent + "%");
        } else {
            ratingsLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == 1016) {
                adapter.onReviewEdited(data);
            }
        }
    }
    /**
     * Loads the rating counts without a progress dialog and shows the inline loading bar instead.
     * ratingCounts is written in doInBackground and read in onPostExecute.
     */
    class ReviewsLoadTask extends BaseTask {
        String errorMessage = null;
        public ReviewsLoadTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loadingBar.setVisibility(View.GONE);
            showRatings();

            // The error text is set after showRatings has shown the error view. A ServiceException
            // message takes priority over the generic text.
            if(ratingCounts == null) {
                TextView tvErrorMsg = findViewById(R.id.tvErrorMsg);
                tvErrorMsg.setText(TextUtils2.notEmpty(errorMessage) ? errorMessage :
                        "Something went wrong. Please try again.");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                FeedbackService feedbackSvc = new FeedbackService(appContext);
                // Only ServiceException is caught; its message is kept for the error view.
                ratingCounts = feedbackSvc.getFacilityDetails(organizationId, facilityId, restaurantId);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
