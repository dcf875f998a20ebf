/*
 * Edits an existing review: it pre-fills the text and star rating from intent extras, checks both
 * on submit, and sends them through FeedbackService in a background task. On success it finishes
 * with RESULT_OK, returning the list position, text and whole-number rating so the caller can
 * update its row. On failure it shows the service's message or a generic one.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.order.service.FeedbackService;
import app.location.task.BaseTask;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class EditReviewActivity extends BaseActivity {
	
	int feedbackId;
	RatingBar ratingBar;
	EditText reviewInput;
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_review); 
		initToolbar();
		setToolbarTitle("Edit Review");
		feedbackId = getIntent().getIntExtra("feedbackId", 0);
		position = getIntent().getIntExtra("position", 0);
		this.ratingBar = (RatingBar) findViewById(R.id.ratingBarEdit);
		this.reviewInput = (EditText) findViewById(R.id.editTextReview);
		this.reviewInput.setText(getIntent().getStringExtra("review"));
		// The rating arrives as a string extra and is parsed before being shown on the bar.
		this.ratingBar.setRating(TextUtils2.parseFloat(getIntent().getStringExtra("rating")));

		// mutate() gives this bar its own drawable, so the colour filters below do not tint other
		// rating bars that share it.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable().mutate();
		// Layer 2 (filled stars) is coloured for the starting rating; layer 0 (empty stars) is
		// light gray.
		stars.getDrawable(2).setColorFilter(AppUtil.getRatingColor(this, ratingBar.getRating()), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.lightGray), PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.btnSubmitReview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String feedbackStr = EditReviewActivity.this.reviewInput.getText().toString().trim();
				// The cast drops the fraction: 3.5 stars is sent as 3, and 0.5 becomes 0 and is
				// rejected below.
				int rating = (int) EditReviewActivity.this.ratingBar.getRating();
				if (TextUtils2.isEmpty(feedbackStr)){
					EditReviewActivity.this.reviewInput.setError("Please enter review");
					return;
				}
				if(rating == 0){
					Toast.makeText(EditReviewActivity.this, "Please give rating", Toast.LENGTH_LONG).show();
					return;
				}
				new SubmitReviewTask(EditReviewActivity.this, feedbackStr, rating).execute();
			}
		});
	}

	class SubmitReviewTask extends BaseTask {

		boolean submitted = false;
		String reviewText;
		int rating;
		String submitError = null;

		public SubmitReviewTask(Activity _activity, String reviewText, int rating) {
			super(_activity, true);
			this.reviewText = reviewText;
			this.rating = rating;
		}

		@Override
		protected void onPostExecute(Void _void) {
			super.onPostExecute(_void);
			// The result is skipped if the screen was closed while the request ran, since
			// setResult and a dialog need a live activity.
			if(activity == null || activity.isFinishing() || activity.isDestroyed()){
				return;
			}
			if(submitted){
				Intent intent = new Intent();
				// position is echoed back unchanged so the caller knows which row to update.
				intent.putExtra("position", position);
				intent.putExtra("feedback", reviewText);
				intent.putExtra("rating", rating);
				EditReviewActivity.this.setResult(Activity.RESULT_OK, intent);
				EditReviewActivity.this.finish();
			}else{
				String msg = TextUtils2.notEmpty(submitError) ? submitError : "Something went wrong. Please try again.";
				new AlertDialogBuilder().showMessage(activity, msg);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On a ServiceException submitted stays false, so the error text is shown instead
				// of finishing.
				submitted = new FeedbackService(EditReviewActivity.this).replyToFeedback(feedbackId, this.reviewText, this.rating);
			} catch (ServiceException e) {
				submitError = e.getMessage();
			}
			return null;
		}
	}
}
