/*
 * Static helpers that move the user between screens: each builds an explicit Intent for one
 * screen, copies its arguments into named extras and starts it from the given Activity or Context.
 * Some add task flags, so the menu list and restaurant selection start a fresh task while the
 * review, feedback, password and order screens reuse an existing copy through CLEAR_TOP. openUri
 * instead resolves an implicit intent for an action and Uri, and openEditReview starts its screen
 * for a result.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.data.model.OfferRule;
import app.data.model.Ticket;

import com.elvania.and.resto.and.ui.EditReviewActivity;
import com.elvania.and.resto.and.ui.FeedbackActivity;
import com.elvania.and.resto.and.ui.ForgotPasswordActivity;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.MyReviewsActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.elvania.and.resto.and.ui.SignUpActivity;
import com.elvania.and.resto.and.ui.UserReviewsActivity;
import com.elvania.and.resto.and.ui.WebViewActivity;

public class AppNavigator {

    public static void openMenuList(Activity activity){
        Intent intent = new Intent(activity, MenuListActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the existing task, so the menu list
        // becomes the root and Back leaves the app instead of returning to the screen that called
        // this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void openMyReviews(Activity activity){
        activity.startActivity(new Intent(activity, MyReviewsActivity.class));
    }

    /**
     * The Ticket's kitchen note travels as "review", its reference as "rating" and its seat as
     * "feedbackId"; request code 1016 is what the calling activity's onActivityResult receives
     * when the edit screen returns.
     */
    public static void openEditReview(Activity activity, Ticket review,int pos){
        Intent intent = new Intent(activity, EditReviewActivity.class);
        intent.putExtra("review",review.getKitchenNote());
        intent.putExtra("rating",review.getReference());
        intent.putExtra("feedbackId",review.getSeat());
        intent.putExtra("position",pos);
        activity.startActivityForResult(intent,1016);
    }

    public static void openMyReviewsWithFlags(Activity activity,boolean isFromNotification,boolean isFromMasterSearch){
        Intent intent = new Intent(activity, MyReviewsActivity.class);
        intent.putExtra("isFromNotification",isFromNotification);
        intent.putExtra("isFromMasterSearch",isFromMasterSearch);
        // setFlags replaces any flags already on the intent; CLEAR_TOP finishes the activities
        // above an existing MyReviewsActivity instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    public static void openWebView(Activity activity, String url,String title){
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("url",url);
        i.putExtra("title",title);
        activity.startActivity(i);
    }
    public static void openFeedback(Activity activity,boolean isFromMyOrder){
        Intent i = new Intent(activity, FeedbackActivity.class);
        // The isFromMyOrder argument is stored under the extra key isFromNotification.
        i.putExtra("isFromNotification",isFromMyOrder);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
    public static void openForgotPassword(Activity activity,boolean isFromRestSelection){
        Intent i = new Intent(activity, ForgotPasswordActivity.class);
        i.putExtra("isFromRestaurantSelection", isFromRestSelection);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
    public static void openMyOrders(Activity activity,boolean isFromNotification){
        Intent i = new Intent(activity, MyOrdersActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The isFromNotification argument is stored under the extra key isFromMasterSearch.
        i.putExtra("isFromMasterSearch", isFromNotification);
        activity.startActivity(i);
    }
    public static void openRestaurantSelection(Activity activity,boolean fromLaunch){
        Intent i = new Intent(activity, RestaurantSelectionActivity.class);
        i.putExtra("fromLaunch", fromLaunch);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
    }

    public static void openSignUp(Activity activity,boolean isFromRestSelection,boolean fromLaunch){
        Intent i = new Intent(activity, SignUpActivity.class);
        i.putExtra("isFromRestaurantSelection", isFromRestSelection);
        i.putExtra("fromLaunch",fromLaunch);
        activity.startActivity(i);
    }

    public static void openUri(Context context, String action, Uri uri){
        try {
            Intent i = new Intent(action, uri);
            // resolveActivity returns null when no installed app handles this action and Uri;
            // starting such an intent would throw ActivityNotFoundException, so the user sees a
            // toast instead.
            if(i.resolveActivity(context.getPackageManager())!=null){
                context.startActivity(i);
            }else{
                Toast.makeText(context, "No application found to handle this request.", Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t){
        }
    }
    public static void openUserReviews(Context context, OfferRule coupon){
        Intent i = new Intent(context, UserReviewsActivity.class);
        // The coupon's getters become the review screen's arguments: max-per-user as restId, page
        // size as orgId, page index as facilityId, source id as rest_name and extra3 as rating.
        i.putExtra("restId", coupon.getMaxPerUser());
        i.putExtra("orgId", coupon.getPageSize());
        i.putExtra("facilityId",coupon.getPageIndex());
        i.putExtra("rest_name", coupon.getSourceId());
        i.putExtra("rating", coupon.getExtra3());
        context.startActivity(i);

    }
}
