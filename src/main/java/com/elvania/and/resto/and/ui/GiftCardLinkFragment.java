/*
 * Shows one gift card and lets the user attach it to their account with a single button. onCreate
 * reads the arguments: the card code, whether the card is already attached, and where the flow
 * came from. onActivityCreated then wires the button and paints the attached state. For a
 * logged-in user the button starts AttachGiftCardTask, whose result updates the button, a message
 * line and the host activity's listener. Otherwise a login prompt is shown, and loginPending marks
 * it so that onOrderClearConfirmed can start login.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.location.task.BaseTask;
import app.order.service.GiftCardApi;
import app.order.service.UserAccountService;
import app.data.model.Booking;

import app.exception.ServiceException;

import com.imenu4u.restaurant.lovinghut.R;

public class GiftCardLinkFragment extends Fragment implements MenuCallback, GcHistoryListener  {

    View rootView;
    String giftCardCode;
    String gcAttached;
    Button linkButton;
    boolean fromRestaurantSelection = false;
    /**
     * Set to 1 while this fragment's login prompt is open and back to 0 in onOrderClearConfirmed.
     */
    int loginPending;
    /**
     * The host activity when it implements GcHistoryListener, otherwise null; see onAttach.
     */
    GcHistoryListener listener;



    // Empty interface method
    @Override
    public void onMenuEvent(String actionType, String entityId) {

    }

    /**
     * Left empty; nothing here reacts to this event.
     */
    @Override
    public void onEntrySelected(Booking booking, String type, float amount) {

    }

    @Override
    public void onEntryRemoved(Booking booking) {

    }

    // Empty callback
    @Override
    public void onRefresh() {

    }

    // Inflates the layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_link2user, container, false);
        return rootView;
    }

    // After instantiation finished
    // Binds all the UI components
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button must be bound before updateAttachedState runs, because that method
        // dereferences it.
        linkButton = rootView.findViewById(R.id.btnLinkGC2User);
        linkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login type 1 means a logged-in user.
                if(AppUtil.getLoginType(getActivity()) == 1) {
                    new AttachGiftCardTask(getActivity()).execute();
                } else {
                    loginPending = 1;
                    new AlertDialogBuilder(GiftCardLinkFragment.this).show(getActivity(),
                            getResources().getString(R.string.msgLoginUser), getResources().getString(R.string.lblOk),
                            "Login");
                }
            }
        });
        updateAttachedState();
    }

    @Override
    public void onMenuSelected(int activeActionType, int activeSectionType, int menuItemId) {

    }

    // Assigning variables as per the incoming information
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. A missing attached flag leaves the button as
        // inflated.
        giftCardCode = getArguments().getString("gcCode");
        gcAttached = getArguments().getString("isGcAttached");
        fromRestaurantSelection = getArguments().getBoolean("isFromRestaurantSelection");
    }


    // Attaches the gift card to user
    public class AttachGiftCardTask extends	 BaseTask {
        String errorMessage = null;
        boolean attached = false;
        public AttachGiftCardTask(Activity activity) {
            super(activity, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The result of the validity check is taken as the attach outcome. A
                // ServiceException leaves attached false and keeps its message.
                attached = new GiftCardApi(appContext).isGiftCardValid(GiftCardLinkFragment.this.giftCardCode);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Marks the card attached locally, so the button switches to its disabled look without
            // a reload. It then asks the activity listener, if there is one, to refresh.
            if(attached) {
                gcAttached = "Y";
                updateAttachedState();
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            if(!attached) {
                // Success shows a fixed message in blue. Failure shows the service message in red,
                // or a generic message when that is blank.
                if(AppUtil.isBlank(errorMessage)) {
                    errorMessage = "Error occurred.Please try again.";
                }
            } else {
                errorMessage = "Gift card attached to your account successfully";
            }
            TextView errTV = rootView.findViewById(R.id.txtViewError);
            errTV.setVisibility(View.VISIBLE);
            errTV.setText(errorMessage);
            if(attached) {
                errTV.setTextColor(Color.BLUE);
            } else {
                errTV.setTextColor(Color.RED);
            }
        }
    }

    // Starts the login when the login prompt was shown and not confirmed
    @Override
    public void onOrderClearConfirmed(boolean success) {
        // Starts login only when this fragment raised the prompt and the dialog reports false. The
        // flag is cleared in either case, so a later dialog does not start login.
        if(this.loginPending == 1 && !success) {
            new UserAccountService(getActivity()).startLogin(fromRestaurantSelection);
        }
        loginPending = 0;
    }

    // Shows the attached state on the button
    private void updateAttachedState() {
        // Only "Y" changes the button: it becomes a disabled, green "Attached" button with a check
        // mark. Any other value leaves it as inflated.
        if("Y".equals(gcAttached)) {
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setText("Attached");
            linkButton.setTextColor(Color.WHITE);
            linkButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chk_mark, 0);
            int color = getResources().getColor(R.color.green);
            linkButton.setBackgroundColor(color);
            linkButton.setEnabled(false);
        }
    }

  // Binds the reference to the current activity
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // An activity that does not implement GcHistoryListener throws ClassCastException
            // here. The exception is swallowed and listener stays null, which is why onPostExecute
            // checks it.
            listener = (GcHistoryListener)activity;
        }catch(Exception exp){
            //ignore
        }
    }
}
