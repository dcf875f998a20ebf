/*
 * Shows a confirmation bottom sheet with an optional image, a title, a required message and up to
 * two buttons. newInstance packs the texts into the fragment arguments, onCreate unpacks them, and
 * setupDialog inflates the layout and fills it in. A tap on yes or no reports true or false
 * through onOrderClearConfirmed and then dismisses the sheet. A static timestamp shared by every
 * instance drops a second sheet that is set up within the same second as the previous one.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

/**
 * Bottom-sheet confirmation that reports yes or no to a MenuCallback taken from the host
 * context.
 */
public class CommonBottomSheet extends BottomSheetDialogFragment {


    MenuCallback listener;
    View sheetView;
    String title;
    String message;
    String yesLabel;
    String noLabel;
    int imageId = 0;
    /**
     * Static, so it is shared by all instances; it stays 0 until the first sheet is set up, and a
     * 0 value disables the same-second check.
     */
    static long lastShownTime;

    /**
     * Every value goes into the arguments bundle so that onCreate can read it back, including
     * after the fragment is recreated. The message must be non-empty, or onCreate throws. The
     * listener used for taps comes from onAttach.
     */
    public static CommonBottomSheet newInstance(MenuCallback listener,
                                                String title,
                                                String message,
                                                String yesLabel,
                                                String noLabel,
                                                int imageId){
        CommonBottomSheet bottomSheet = new CommonBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("btnYes", yesLabel);
        bundle.putString("btnNo", noLabel);
        bundle.putInt("imageId", imageId);
        bottomSheet.setArguments(bundle);
        return bottomSheet;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Wall-clock milliseconds, compared with the previous sheet's time to find sheets set up
        // in the same second.
        long currentTime = (new Date()).getTime();

        // skip when set up again within the same second: this sheet goes away unshown
        if(lastShownTime!=0 && (TimeUtils.secondsBetween(currentTime,lastShownTime)<=0)){
            dismissAllowingStateLoss();
            return;
        }

        // Only a sheet that gets past the check records its time, so a dropped sheet does not push
        // the window forward.
        lastShownTime = currentTime;

        sheetView = View.inflate(getContext(),R.layout.layout_bottom_dialog,null);
        // The content must be set before the parent lookup further down, because the inflated view
        // has no parent until it is placed in the dialog.
        dialog.setContentView(sheetView);

        // Only a positive id loads a picture, while the visibility line below hides the view only
        // when the id is exactly 0.
        if(imageId>0){
            ((ImageView)sheetView.findViewById(R.id.imageViewBottom)).setImageResource(imageId);
        }
        ((FontTextView) sheetView.findViewById(R.id.txtViewTitle)).setText(title);
        ((FontTextView) sheetView.findViewById(R.id.txtViewMessage)).setText(message);
        ((FontButton) sheetView.findViewById(R.id.btnBottomYes)).setText(yesLabel);
        ((FontButton) sheetView.findViewById(R.id.btnBottomNo)).setText(noLabel);

        (sheetView.findViewById(R.id.imageViewBottom)).setVisibility(imageId == 0 ? View.GONE: View.VISIBLE);
        (sheetView.findViewById(R.id.txtViewTitle)).setVisibility(TextUtils2.isEmpty(title) ? View.GONE: View.VISIBLE);
        (sheetView.findViewById(R.id.btnBottomYes)).setVisibility(TextUtils2.isEmpty(yesLabel) ? View.GONE: View.VISIBLE);
        (sheetView.findViewById(R.id.btnBottomNo)).setVisibility(TextUtils2.isEmpty(noLabel) ? View.GONE: View.VISIBLE);

        (sheetView.findViewById(R.id.btnBottomYes)).setOnClickListener(clickListener);
        (sheetView.findViewById(R.id.btnBottomNo)).setOnClickListener(clickListener);

        // After setContentView, the sheet view's parent is the bottom-sheet container inside a
        // CoordinatorLayout, so its layout params carry the sheet behavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) sheetView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior<View> behavior = layoutParams.getBehavior();
        // Attaching the callback lets a swipe to the hidden state close the fragment as well as
        // the sheet.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a MenuCallback leaves listener null, and a button tap would
            // then throw.
            listener = (MenuCallback) context;
        }catch (Throwable ignored){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built through newInstance, and the reads
        // below would then throw.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        message = bundle.getString("message");
        yesLabel = bundle.getString("btnYes");
        noLabel = bundle.getString("btnNo");
        imageId = bundle.getInt("imageId");
        // A null or empty message aborts creation with an exception instead of showing a sheet
        // with no text.
        if(TextUtils2.isEmpty(message)){
            throw new NullPointerException("Message not empty CommonBottonSheetDialog.");
        }
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Swiping the sheet hidden also goes through dismiss(), with no callback to the listener.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}
    };

    /**
     * Both buttons share this listener; a click from any other view id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btnBottomYes:
                    // The listener is notified before the dismiss, so it receives the answer while
                    // the sheet is still attached.
                    listener.onOrderClearConfirmed(true);
                    dismiss();
                    break;
                case R.id.btnBottomNo:
                    listener.onOrderClearConfirmed(false);
                    dismiss();
                    break;
            }
        }
    };
}
