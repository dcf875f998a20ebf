/*
 * Pages the user's reviews into a RecyclerView, using Ticket objects both as review rows and as a
 * trailing placeholder row. A Ticket with the rush flag set is the placeholder: with the voided
 * flag it shows a spinner for a request in flight, and without it a "load more" text. loadMore and
 * the placeholder's click start a ReviewListTask for the current page. deliver then removes the
 * last row, shows an error or an empty state, or appends the page and advances page. updateReview
 * writes an edited text and rating back from an Intent and counts the edit.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppNavigator;
import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.Ticket;
import app.location.task.ReviewListTask;
import app.order.service.RestaurantSync;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * Acts as its own ReviewListTask callback, so each request started here reports back through
 * deliver.
 */
public class ReviewsAdapter extends RecyclerView.Adapter implements ReviewListTask.ReviewListCallback {

    private Activity activity;
    /**
     * The list passed in is kept and changed in place; placeholder rows live in it beside real
     * reviews.
     */
    ArrayList<Ticket> reviews;
    int facilityId;
    int restId;
    int orgId;
    int rating;
    /**
     * View types: 1 for a review row, 0 for the placeholder row.
     */
    private int itemType = 1;
    private int loadMoreType = 0;
    ImageLoader imageLoader;
    /**
     * The page number for the next request. It advances only after a non-empty successful result,
     * so an error or an empty result asks for the same page next time.
     */
    int page = 0;

    public ReviewsAdapter(Activity activity,
                          ArrayList<Ticket> reviews,
                          int facilityId,
                          int restId,
                          int orgId,
                          int rating) {
        this.activity = activity;
        this.reviews = reviews;
        this.facilityId = facilityId;
        this.restId = restId;
        this.orgId = orgId;
        this.rating = rating;
        this.imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public void deliver(ArrayList<Ticket> reviews, String errorMsg) {
        // A result that arrives after the activity has closed is dropped without touching any
        // views.
        if(activity == null || activity.isFinishing()){
            return;
        }

        // This assumes the last row is the spinner placeholder added before the request, and
        // removes it in every case, including an error.
        removeLoadingItem();

        if (TextUtils2.notEmpty(errorMsg)) {
            AppUtil.showSnackbar(activity.findViewById(android.R.id.content), errorMsg);
        } else if ((reviews == null || reviews.size() == 0)) {
            // The empty view appears only when nothing has been loaded at all; otherwise the user
            // just sees "No more reviews...".
            if (this.reviews.size() == 0) {
                activity.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
            AppUtil.showSnackbar(activity.findViewById(android.R.id.content),  "No more reviews...");
        } else {
            activity.findViewById(R.id.emptyView).setVisibility(View.GONE);
            addReviews(reviews);
            page++;
        }
    }

    /**
     * Adds a spinner row (rush and voided both set) before fetching. After the add the list is
     * never empty, so the inserted index is always size - 1.
     */
    public void loadMore(){
        Ticket ticket = new Ticket();
        ticket.setRush(true);
        ticket.setVoided(true);
        reviews.add(ticket);
        notifyItemInserted(reviews.size()>0? reviews.size()-1 : 0);


        ReviewListTask reviewListTask = new ReviewListTask(activity, this, orgId, facilityId, restId, page,"", AppSession.getInstance(activity).getPersonId());
        reviewListTask.execute();
    }

    /**
     * The range starts at the old size, which is the first new index; with an empty list this is
     * 0.
     */
    public void addReviews(ArrayList<Ticket> reviews){
        int size = 0;
        if((this.reviews.size() > 0 )){
            // With 5 items already present the range starts at 5, the first new item.
            size = this.reviews.size();
        }
        this.reviews.addAll(reviews);
        // page is still the pre-increment value here. A first page with 12 reviews gets no
        // placeholder row, so no more loading is offered, while a first page with 20 reviews, or
        // any later page, ends with a "load more" row (rush set, voided clear).
        if(!(page==0 && reviews.size() < 20)) {
            Ticket ticket = new Ticket();
            ticket.setRush(true);
            this.reviews.add(ticket);
        }
        // The count covers the page and any trailing row added here.
        notifyItemRangeInserted(size, this.reviews.size() - size);
    }

    /**
     * Removes whatever row is last; an empty list is left unchanged.
     */
    public void removeLoadingItem(){
        if((reviews.size() > 0 )){
            int pos = reviews.size() -1;
            reviews.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return reviews!=null? reviews.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // the rush flag marks the trailing "load more" row
        boolean isItem = reviews.get(position).isRush();
        return isItem?loadMoreType: itemType;
    }

    /**
     * The Intent carries the row position (default 0), the new text and the rating. The rating is
     * stored as a string in the reference field, and routed counts the edits; once it is above 0,
     * onBindViewHolder hides the edit button.
     */
    public void updateReview(Intent intent){
        int position = intent.getIntExtra("position",0);
        String feedback = intent.getStringExtra("feedback");
        int rating = intent.getIntExtra("rating",0);
        Ticket reviewToEdit = reviews.get(position);
        reviewToEdit.setKitchenNote(feedback);
        reviewToEdit.setReference(String.valueOf(rating));
        int edits = reviewToEdit.getRouted();
        reviewToEdit.setRouted(edits + 1);
        reviews.set(position, reviewToEdit);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Reads the row through the holder's current adapter position rather than the position
        // argument.
        Ticket review = reviews.get(holder.getAdapterPosition());

        if(holder.getItemViewType() == itemType){
            ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
            viewHolder.reviewText.setText(review.getKitchenNote());
            viewHolder.ratingText.setText(review.getReference());
            // The rating string is parsed to a float to pick the color of the rounded box behind
            // it.
            viewHolder.ratingText.setBackground(AppUtil.createRoundedBox(AppUtil.getRatingColor(activity,TextUtils2.parseFloat(review.getReference())),5,2));
            viewHolder.dateText.setText(TimeUtils.getDateFormat(activity,"MM/dd/yyyy").format(review.getUpdatedAt()));
            if(review.getRouted() > 0){
                viewHolder.editButton.setVisibility(View.GONE);
            }else{
                viewHolder.editButton.setVisibility(View.VISIBLE);
            }

            // The logo address is built from restId alone, so every reply row shows the same
            // restaurant logo.
            String url  = "https://restaurant.example/RestoWeb/FileRendererServlet?fileName=" + restId + "_" + "logo.png&imgLoc=" + "receipt_images";

            // The reply field is split on backticks into separate replies, and each part on
            // "#FD#", keeping the piece at index 1. For example, "a#FD#Thanks`b#FD#Welcome" shows
            // as "Thanks\nWelcome\n".
            if(!review.getServer().isEmpty()){
                // The restaurant record for orgId is looked up each time a row with a reply is
                // bound, to show its name.
                OfferDetail offerDetail = new RestaurantSync(activity).getRestaurant(orgId);
                viewHolder.restoNameText.setText(offerDetail.getLabel());
                if(TextUtils2.notEmpty(review.getServer())) {
                    StringBuilder replies = new StringBuilder();
                    String[] reply = review.getServer().split("`");
                    for (String s : reply) {
                        String[] reviewText = s.split("#FD#");
                        replies.append(AppUtil.getStringAt(reviewText,1) + "\n");
                    }
                    viewHolder.replyText.setText(replies.toString());
                    viewHolder.replyText.setVisibility(View.VISIBLE);
                    viewHolder.restoNameText.setVisibility(View.VISIBLE);
                    viewHolder.logoImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(url,viewHolder.logoImage);
                }else{
                    viewHolder.replyText.setVisibility(View.GONE);
                    viewHolder.restoNameText.setVisibility(View.GONE);
                    viewHolder.logoImage.setVisibility(View.GONE);
                }
            }else{
                viewHolder.replyText.setVisibility(View.GONE);
                viewHolder.restoNameText.setVisibility(View.GONE);
                viewHolder.logoImage.setVisibility(View.GONE);
            }
        }else {
            // The placeholder row: voided means a request is running, so the spinner is shown;
            // otherwise the tappable "load more" text is shown.
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            if(!review.isVoided()) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.loadMoreText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.loadMoreText.setVisibility(View.GONE);
            }
            // The tag keeps the row position from bind time so that the click handler knows which
            // placeholder to mark.
            viewHolder.loadMoreText.setTag(holder.getAdapterPosition());
            viewHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides the text, marks the placeholder voided, starts the request for
                    // the current page and rebinds the row so that it switches to the spinner.
                    v.setVisibility(View.GONE);
                    reviews.get((int) v.getTag()).setVoided(true);
                    ReviewListTask reviewListTask = new ReviewListTask(activity,ReviewsAdapter.this, orgId, facilityId, restId, page,"", AppSession.getInstance(activity).getPersonId());
                    reviewListTask.execute();
                    if(v.getTag()!=null){
                        ReviewsAdapter.this.notifyItemChanged((Integer) v.getTag());
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The type comes from getItemViewType, so rush-flagged Tickets get the progress layout.
        if(viewType == itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_my_reviews, parent, false);
            holder = new ReviewViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_reviews_progressbar, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }



    /**
     * Holds the views of one review row. The edit button passes the row's Ticket and its position
     * to AppNavigator.openEditReview.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder{

        Button editButton;
        TextView reviewText;
        TextView ratingText;
        TextView dateText;
        TextView replyText;
        TextView restoNameText;
        ImageView logoImage;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            this.editButton = itemView.findViewById(R.id.btnEditReview);
            this.reviewText = itemView.findViewById(R.id.txtViewMyReview);
            this.ratingText = itemView.findViewById(R.id.txtViewGivenRating);
            this.dateText = itemView.findViewById(R.id.txtViewDate);
            TextView titleText = itemView.findViewById(R.id.txtViewRated);
            this.replyText = itemView.findViewById(R.id.txtViewRestoReply);
            this.restoNameText = itemView.findViewById(R.id.txtViewRestoName);
            this.logoImage = itemView.findViewById(R.id.imgRestoLogo);


            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder whose row is being removed reports NO_POSITION, and reading the
                    // list with it would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    //getting ticket from holder
                    Ticket ticket = adapter().reviews.get(getAdapterPosition());
                    //opening the editor for this review
                    AppNavigator.openEditReview(activity,ticket,getAdapterPosition());
                }
            });

        }

        final ReviewsAdapter adapter(){ return ReviewsAdapter.this; }
    }


    /**
     * Holds the spinner and the "load more" text of the trailing placeholder row.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pBarUserReviews);
            loadMoreText = itemView.findViewById(R.id.txtViewLoadMoreReviews);
        }
    }



}
