/*
 * Fetches one page of reviews for a restaurant, organization and facility, filtered by rating and
 * name, on a background thread, then hands the list or an error message to a callback on the main
 * thread. doInBackground sorts the page by creation time and records a ServiceException's message;
 * onPostExecute passes both fields to deliver, so on failure the list is null and the message is
 * set.
 */
package app.location.task;

import android.app.Activity;

import app.data.model.Ticket;
import app.exception.ServiceException;
import app.order.service.FeedbackService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReviewListTask extends BaseTask{

    ReviewListCallback callback;
    ArrayList<Ticket> reviews;
    int restId;
    int orgId;
    int facilityId;
    String errorMessage;
    int rating = 0;
    String name;
    int page;

    public ReviewListTask(Activity activity,ReviewListCallback callback, int restId,int orgId,int facilityId,int rating,String name, int page) {
        super(activity, false);
        this.facilityId = facilityId;
        this.restId = restId;
        this.orgId = orgId;
        this.rating = rating;
        this.callback = callback;
        this.name = name;
        this.page = page;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(callback != null){
            callback.deliver(reviews, errorMessage);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            FeedbackService service = new FeedbackService(appContext);
            reviews = service.getFeedbackPage(orgId, facilityId, restId, rating, name, page);

            if(reviews != null){
                // newest first
                Collections.sort(reviews, new Comparator<Ticket>() {
                    @Override
                    public int compare(Ticket m1, Ticket m2) {
                        if (m1.getCreatedAt() == m2.getCreatedAt()) {
                            return 0;
                        }
                        // Returning 1 when m1 is older places it after m2: for creation times 200
                        // and 100, compare(200, 100) gives -1, so the review created at 200 comes
                        // first.
                        return m1.getCreatedAt() < m2.getCreatedAt() ? 1 : -1;
                    }
                });
            }
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (ServiceException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        }
        return null;
    }

    public static interface ReviewListCallback {

        /**
         * Called on the main thread, with reviews null when the service threw.
         */
        public void deliver(ArrayList<Ticket> reviews,String errorMsg);
    }

}
