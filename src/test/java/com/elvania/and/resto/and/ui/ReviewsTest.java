/*
 * Exercises feedback, a restaurant's review list and a person's own reviews under Robolectric,
 * with a new in-process server for each test. The static helpers are reused by other tests: review
 * submits one review through FeedbackService for the signed-in person and the restaurant in
 * AppSession, and reviewTheRestaurant writes a fixed set of 21. next opens whatever screen the app
 * started last, and rows counts a RecyclerView's items, including any "load more" row. Most tests
 * first reach the menu through AccountTest.home, which provides the signed-in person and
 * restaurant that review reads.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config.AppNavigator;
import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.data.model.Ticket;
import app.order.service.FeedbackService;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;

/** Feedback and its history, a restaurant's reviews, my reviews and editing one. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

	/** A fresh server each test: the reviews of one test don't show in another's lists. */
	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.inlineTasks();
	}

	@After
	public void tearDown() {
		Screens.stopServer();
	}

	/**
	 * Needs a signed-in person and a restaurant in AppSession, as after AccountTest.home; the
	 * rating is sent as a string in the reference field and the person and restaurant ids travel
	 * in the number and covers fields.
	 */
	static void review(String text, int rating) {
		ProfileDetails me = new UserAccountService(Screens.app()).getCurrentPerson();
		Ticket feedback = new Ticket();
		feedback.setStation(me.getName());
		feedback.setCustomer(me.getStreet());
		feedback.setKitchenNote(text);
		feedback.setReference(String.valueOf(rating));
		feedback.setPrinter("A");
		feedback.setNumber(AppSession.getInstance(Screens.app()).getPersonId());
		feedback.setCovers(AppSession.getInstance(Screens.app()).getRestaurantId());
		new FeedbackService(Screens.app()).submitFeedback(feedback);
	}

	/** 21 reviews of the restaurant: 15 with five stars, 6 with three. */
	static void reviewTheRestaurant() {
		// Ratings by index: 0 to 14 get five stars, 15 to 20 get three, so 15 of 21 are five-star,
		// 71% when rounded down.
		for (int i = 0; i < 21; i++) {
			review("Visit " + i, i < 15 ? 5 : 3);
		}
	}

	/**
	 * Returns null when nothing was started; otherwise ProgramRun launches the started intent so
	 * the test can work on the new screen.
	 */
	static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : ProgramRun.launch(intent);
	}

	/**
	 * Counts adapter items, which include the "load more" row when one is shown.
	 */
	static int rows(Activity activity, int list) {
		return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
	}

	/**
	 * Opens the reviews of restaurant 101 after writing its 21 reviews; home() must run first
	 * because review reads the signed-in person.
	 */
	static Activity restaurantReviews() throws Exception {
		Activity menu = AccountTest.home();
		reviewTheRestaurant();
		AppNavigator.openUserReviews(menu, new RestaurantDao(menu).findItem(101));
		return next();
	}

	@Test
	public void feedbackWithARatingShowsInTheHistory() throws Exception {
		MenuListActivity menu = AccountTest.home();
		((MoreMenuFragment) AccountTest.tab(menu, 3)).onItemClick(MenuItemType.FEEDBACK);
		Activity feedback = next();
		((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
		ProgramRun.type(feedback, R.id.editTxtFeedback, "Lovely peanut noodles");
		feedback.findViewById(R.id.btnSubmitFeedback).performClick();
		ProgramRun.letLooperRun();
		assertTrue(AccountTest.dialogMessage().startsWith("Thank you for your feedback."));

		// The history is reached through the options menu; a RoboMenuItem stands in for the
		// toolbar item.
		feedback.onOptionsItemSelected(new RoboMenuItem(R.id.action_FeedbackHistory));
		ProgramRun.letLooperRun();
		Activity history = next();
		assertTrue(history instanceof MyReviewsActivity);
		String text = StartTest.visibleText(history);
		assertTrue(text, text.contains("Lovely peanut noodles"));
	}

	@Test
	public void aRestaurantsReviewsHaveASummaryPagesAndARatingFilter() throws Exception {
		Activity reviews = restaurantReviews();
		assertTrue(reviews instanceof UserReviewsActivity);
		assertEquals("21 reviews", ((TextView) reviews.findViewById(R.id.txtViewTotalRating)).getText().toString());
		// 15 five-star reviews out of 21 give 0.714, shown as 71%.
		assertEquals("71%", ((TextView) reviews.findViewById(R.id.txtViewTotalRating5)).getText().toString());
		assertEquals(21, rows(reviews, R.id.rvUserReviews)); // a page of 20 and the "load more" row

		reviews.findViewById(R.id.txtViewLoadMoreReviews).performClick();
		ProgramRun.letLooperRun();
		assertEquals(22, rows(reviews, R.id.rvUserReviews)); // all 21 and the "load more" row

		// Clicking the 3-star bar filters the list to the six three-star reviews, with no "load
		// more" row in the count.
		reviews.findViewById(R.id.progressBar3Star).performClick();
		ProgramRun.letLooperRun();
		assertEquals(6, rows(reviews, R.id.rvUserReviews));
	}

	@Test
	public void myReviewCanBeEdited() throws Exception {
		AccountTest.home();
		review("Too salty", 2);
		Activity mine = ProgramRun.launch(new Intent(Screens.app(), MyReviewsActivity.class));
		String text = StartTest.visibleText(mine);
		assertTrue(text, text.contains("Too salty"));

		mine.findViewById(R.id.btnEditReview).performClick();
		// The edit screen is started for a result; it is launched by hand and its result intent is
		// later handed back with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		Activity edit = ProgramRun.launch(started.intent);
		((RatingBar) edit.findViewById(R.id.ratingBarEdit)).setRating(4);
		ProgramRun.type(edit, R.id.editTextReview, "Better the second time");
		edit.findViewById(R.id.btnSubmitReview).performClick();
		ProgramRun.letLooperRun();
		assertTrue(edit.isFinishing());

		shadowOf(mine).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		ProgramRun.letLooperRun();
		RecyclerView list = mine.findViewById(R.id.rvMyReviews);
		View row = list.getLayoutManager().findViewByPosition(0);
		assertEquals("Better the second time", ((TextView) row.findViewById(R.id.txtViewMyReview)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.txtViewGivenRating)).getText().toString());
		// After the edit the row shows the new text and rating, and its edit button is no longer
		// shown.
		assertTrue(!row.findViewById(R.id.btnEditReview).isShown());
	}

	@Test
	public void anEmptyPageKeepsTheReviewsAndARatingIsRequired() throws Exception {
		Activity reviews = restaurantReviews();
		reviews.findViewById(R.id.txtViewLoadMoreReviews).performClick();
		ProgramRun.letLooperRun();
		reviews.findViewById(R.id.txtViewLoadMoreReviews).performClick();
		ProgramRun.letLooperRun();
		// The second click finds no further reviews; the list still holds 21 rows, so the earlier
		// reviews stay.
		assertEquals(21, rows(reviews, R.id.rvUserReviews));

		Activity feedback = ProgramRun.launch(new Intent(Screens.app(), FeedbackActivity.class));
		ProgramRun.type(feedback, R.id.editTxtFeedback, "No stars given");
		feedback.findViewById(R.id.btnSubmitFeedback).performClick();
		// Submitting with no stars shows the rating dialog instead of sending the feedback.
		assertEquals("Please give rating.", AccountTest.dialogMessage());

		// The rating extra is a string; setting the bar to 0 before submitting makes the editor
		// show a toast and stay open.
		Intent edit = new Intent(Screens.app(), EditReviewActivity.class).putExtra("review", "Fine").putExtra("rating", "3");
		Activity editor = ProgramRun.launch(edit);
		((RatingBar) editor.findViewById(R.id.ratingBarEdit)).setRating(0);
		editor.findViewById(R.id.btnSubmitReview).performClick();
		assertEquals("Please give rating", ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.isFinishing());
	}
}
