/*
 * Pages user reviews into a `RecyclerView` from `ReviewListTask` results, with a trailing footer
 * row used for loading. Rows whose `isRush` is true are footers (view type 0): they show a spinner
 * when `voided` and a tappable load-more text otherwise. All other rows are reviews (view type 1).
 * `loadMore` or a footer tap starts a request for `pageIndex`; `deliver` then removes the last row
 * and either shows a snackbar or appends the page, adding a new footer when more may follow.
 * `pendingRequests` counts requests in flight, and `reload` marks those as stale so their late
 * results are dropped. The edit button appears only on the current user's unedited reviews in
 * dine-in mode, and `onReviewEdited` writes the edit back into the row.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppNavigator;
import app.data.model.Ticket;
import app.location.task.ReviewListTask;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class UserReviewsAdapter extends RecyclerView.Adapter implements ReviewListTask.ReviewListCallback {

    /**
     * Holder for the footer row: the spinner shows while a request runs, and the text is tapped to
     * ask for the next page.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadMoreText;

        public LoadMoreViewHolder(View v) {
            super(v);
            this.progressBar = (ProgressBar) v.findViewById(R.id.pBarUserReviews);
            this.loadMoreText = (TextView) v.findViewById(R.id.txtViewLoadMoreReviews);
        }
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        Button editButton;
        ImageView logoImage;
        TextView nameText;
        RatingBar ratingBar;
        TextView replyText;
        TextView restoNameText;
        TextView reviewText;

        public ReviewViewHolder(View v) {
            super(v);
            this.nameText = (TextView) v.findViewById(R.id.txtViewCustName);
            this.dateText = (TextView) v.findViewById(R.id.txtViewReviewDate);
            this.ratingBar = (RatingBar) v.findViewById(R.id.ratingBarStar);
            this.reviewText = (TextView) v.findViewById(R.id.txtViewReview);
            this.replyText = (TextView) v.findViewById(R.id.txtViewRestoReply);
            this.restoNameText = (TextView) v.findViewById(R.id.txtViewRestoName);
            this.logoImage = (ImageView) v.findViewById(R.id.imgRestoLogo);
            this.editButton = (Button) v.findViewById(R.id.btnEditReview);
            // The position is read when the button is clicked, not when the row is bound, so it
            // follows inserts and removals; `onReviewEdited` later reads a "position" extra to
            // find the row to update.
            this.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Ticket review = UserReviewsAdapter.this.reviews.get(ReviewViewHolder.this.getAdapterPosition());
                    AppNavigator.openEditReview(UserReviewsAdapter.this.activity, review, ReviewViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    private Activity activity = null;
    int branchId;
    ImageLoader imageLoader;
    int outletId;
    String query = "";
    /**
     * `onCreateViewHolder` and `getItemViewType` use these two values to tell review rows (1) from
     * footer rows (0).
     */
    private int reviewViewType = 1;
    private ArrayList<Ticket> reviews;
    private int progressViewType = 0;
    /**
     * Next page to request; it advances only when `deliver` appends a non-empty page, and `reload`
     * resets it to 0.
     */
    int pageIndex = 0;
    /**
     * `pendingRequests` counts requests started and not yet delivered; `staleRequests` is how many
     * of those to ignore after a reload.
     */
    private int pendingRequests = 0;
    private int staleRequests = 0;
    int restoId;
    String restoName;
    int currentUserId;

    public UserReviewsAdapter(Activity activity, ArrayList<Ticket> reviews, int outletId, int restoId, int branchId, String restoName, int currentUserId) {
        this.reviews = reviews;
        this.activity = activity;
        this.branchId = branchId;
        this.outletId = outletId;
        this.restoId = restoId;
        this.restoName = restoName;
        this.imageLoader = ImageLoader.getInstance();
        // Initialises the shared image loader with a default configuration each time an adapter is
        // built.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        this.currentUserId = currentUserId;
    }

    @Override
    public void deliver(ArrayList<Ticket> all, String statusMsg) {
        // Kept from going negative, so a delivery without a counted request does no harm.
        if (this.pendingRequests > 0) {
            this.pendingRequests--;
        }
        // Results of requests made before the last reload belong to an older query.
        if (this.staleRequests > 0) {
            this.staleRequests--;
            return;
        }
        // When the activity is finishing, the counters are still updated but the list is left
        // untouched.
        if (this.activity != null && !this.activity.isFinishing()) {
            // Drops the last row, which is the footer added by `loadMore` or `appendReviews`.
            removeLoadMoreFooter();
            // A status message takes priority over any results. A null or empty page shows "No
            // more reviews..." and adds no new footer, so paging stops there.
            if (TextUtils2.notEmpty(statusMsg)) {
                AppUtil.showSnackbar(this.activity.findViewById(16908290), statusMsg);
            } else if (all == null || all.size() == 0) {
                AppUtil.showSnackbar(this.activity.findViewById(16908290), "No more reviews...");
            } else {
                appendReviews(all);
                this.pageIndex++;
            }
        }
    }

    public void loadMore() {
        // `rush` plus `voided` makes a footer that binds as a spinner straight away.
        Ticket rush = new Ticket();
        rush.setRush(true);
        rush.setVoided(true);
        this.reviews.add(rush);
        // The list has at least one row after the add, so this always notifies at `size - 1`.
        notifyItemInserted(this.reviews.size() > 0 ? this.reviews.size() - 1 : 0);
        this.pendingRequests++;
        new ReviewListTask(this.activity, this, this.branchId, this.outletId, this.restoId, this.pageIndex, this.query, 0).execute();
    }

    public void appendReviews(ArrayList<Ticket> dishes) {
        // startPos is the old end, e.g. 5 items gives 5, and the range notified covers the added
        // reviews and any footer added below.
        int startPos = this.reviews.size();
        this.reviews.addAll(dishes);
        // A load-more footer is added when this is not the first page or the page has 20 or more
        // reviews. A first page of 12 gets none, a first page of 20 gets one, and every later page
        // gets one whatever its size.
        if (this.pageIndex != 0 || dishes.size() >= 20) {
            Ticket rush = new Ticket();
            rush.setRush(true);
            this.reviews.add(rush);
        }
        notifyItemRangeInserted(startPos, this.reviews.size() - startPos);
    }

    @Override
    public int getItemCount() {
        if (this.reviews != null) {
            return this.reviews.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int pos) {
        // Uses each row's seat value as its id; an empty list answers 0.
        if (this.reviews == null || this.reviews.size() <= 0) {
            return 0;
        }
        return (long) this.reviews.get(pos).getSeat();
    }

    @Override
    public int getItemViewType(int position) {
        // A row's `isRush` flag alone decides whether it binds as a footer or a review.
        if (this.reviews.get(position).isRush()) {
            return this.progressViewType;
        }
        return this.reviewViewType;
    }

    /**
     * Clears every row in one range removal, resets paging, and marks all in-flight requests stale
     * before `loadMore` adds a spinner and requests page 0. With two requests pending,
     * `staleRequests` becomes 2, so the next two deliveries are dropped and the third is shown.
     */
    public void reload(String query) {
        this.query = query;
        this.pageIndex = 0;
        if (this.reviews.size() > 0) {
            int total = this.reviews.size();
            this.reviews.clear();
            notifyItemRangeRemoved(0, total);
        }
        this.staleRequests = this.pendingRequests;
        loadMore();
    }

    public void removeLoadMoreFooter() {
        // Removes whatever row is last; nothing happens on an empty list.
        if (this.reviews.size() > 0) {
            int last = this.reviews.size() - 1;
            this.reviews.remove(last);
            notifyItemRemoved(last);
        }
    }

    /**
     * A missing "position" extra means row 0. The new feedback replaces the review text, the
     * rating is stored as a string in `reference`, and raising `routed` above 0 hides the edit
     * button on rebind.
     */
    public void onReviewEdited(Intent intent) {
        int pos = intent.getIntExtra("position", 0);
        Ticket reviewNew = this.reviews.get(pos);
        reviewNew.setKitchenNote(intent.getStringExtra("feedback"));
        reviewNew.setReference(String.valueOf(intent.getIntExtra("rating", 0)));
        reviewNew.setRouted(reviewNew.getRouted() + 1);
        this.reviews.set(pos, reviewNew);
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        // Reads the row at the holder's current adapter position rather than at `pos`.
        Ticket review = this.reviews.get(viewHolder.getAdapterPosition());
        LoadMoreViewHolder loadMoreVHold;
        if (viewHolder.getItemViewType() == this.reviewViewType) {
            ReviewViewHolder reviewVHold = (ReviewViewHolder) viewHolder;
            reviewVHold.nameText.setText(review.getStation());
            reviewVHold.reviewText.setText(review.getKitchenNote());
            // `updatedAt` is boxed and formatted as milliseconds in month/day/year form.
            reviewVHold.dateText.setText(TimeUtils.getDateFormat(this.activity, "MM/dd/yyyy").format(Long.valueOf(review.getUpdatedAt())));
            // The rating is parsed from the string in `reference`; the same value picks the star
            // colour below.
            reviewVHold.ratingBar.setRating(TextUtils2.parseFloat(review.getReference()));
            String logoImageUrl = "https://app.example/RestoWeb/FileRendererServlet?fileName=" + this.restoId + "_logo.png&imgLoc=receipt_images";
            if (TextUtils2.notEmpty(review.getServer())) {
                StringBuilder replies = new StringBuilder();
                // Reply entries are separated by backticks, and each entry's fields by "#FD#";
                // field 1 of each entry becomes one line. "a#FD#Thanks`b#FD#Welcome" yields
                // "Thanks\nWelcome\n".
                String[] replyEntries = review.getServer().split("`");
                for (String replyEntry : replyEntries) {
                    String[] replyDetail = replyEntry.split("#FD#");
                    replies.append(AppUtil.getStringAt(replyDetail, 1) + "\n");
                }
                reviewVHold.replyText.setVisibility(View.VISIBLE);
                reviewVHold.restoNameText.setVisibility(View.VISIBLE);
                reviewVHold.logoImage.setVisibility(View.VISIBLE);
                reviewVHold.replyText.setText(replies.toString());
                this.imageLoader.displayImage(logoImageUrl, reviewVHold.logoImage);
                reviewVHold.restoNameText.setText(this.restoName);
            } else {
                reviewVHold.replyText.setVisibility(View.GONE);
                reviewVHold.restoNameText.setVisibility(View.GONE);
                reviewVHold.logoImage.setVisibility(View.GONE);
            }
            // `mutate` gives this bar its own drawable state, so its tint does not spread to other
            // bars sharing the drawable. Layer 2 is tinted by rating and layer 0 light gray.
            LayerDrawable stars = (LayerDrawable) reviewVHold.ratingBar.getProgressDrawable().mutate();
            stars.getDrawable(2).setColorFilter(AppUtil.getRatingColor(this.activity, TextUtils2.parseFloat(review.getReference())), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this.activity, R.color.lightGray), PorterDuff.Mode.SRC_ATOP);
            // The button is visible only in dine-in mode, when `printed` equals the current user
            // id and `routed` is 0 or less.
            if (!AppUtil.isDineInMode(this.activity) || review.getPrinted() != this.currentUserId) {
                reviewVHold.editButton.setVisibility(View.GONE);
            } else if (review.getRouted() > 0) {
                reviewVHold.editButton.setVisibility(View.GONE);
            } else {
                reviewVHold.editButton.setVisibility(View.VISIBLE);
            }
        } else {
            loadMoreVHold = (LoadMoreViewHolder) viewHolder;
            // A `voided` footer means a request is running, so the spinner shows; otherwise the
            // load-more text does.
            if (review.isVoided()) {
                loadMoreVHold.progressBar.setVisibility(View.VISIBLE);
                loadMoreVHold.loadMoreText.setVisibility(View.GONE);
            } else {
                loadMoreVHold.progressBar.setVisibility(View.GONE);
                loadMoreVHold.loadMoreText.setVisibility(View.VISIBLE);
            }
            // The footer's position at bind time is kept in the tag so the click handler can find
            // its row.
            loadMoreVHold.loadMoreText.setTag(Integer.valueOf(viewHolder.getAdapterPosition()));
            loadMoreVHold.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap hides the text, marks the footer `voided`, counts the request and
                    // fetches `pageIndex`; rebinding then shows the spinner in place of the text.
                    v.setVisibility(View.GONE);
                    UserReviewsAdapter.this.reviews.get(((Integer) v.getTag()).intValue()).setVoided(true);
                    UserReviewsAdapter.this.pendingRequests++;
                    new ReviewListTask(UserReviewsAdapter.this.activity, UserReviewsAdapter.this, UserReviewsAdapter.this.branchId, UserReviewsAdapter.this.outletId, UserReviewsAdapter.this.restoId, UserReviewsAdapter.this.pageIndex, UserReviewsAdapter.this.query, 0).execute();
                    if (v.getTag() != null) {
                        UserReviewsAdapter.this.notifyItemChanged(((Integer) v.getTag()).intValue());
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the review layout; any other type gets the footer layout.
        if (viewType == this.reviewViewType) {
            return new ReviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_user_reviews, parent, false));
        }
        return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_reviews_progressbar, parent, false));
    }
}
