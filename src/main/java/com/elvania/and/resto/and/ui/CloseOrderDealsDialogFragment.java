/*
 * Shows a one-time dialog listing deals for the current order and tells the host activity, through
 * OnDealsClosedListener, whether the order was changed. The work happens in onActivityCreated,
 * after onCreateView has inflated dialogView. The dialog closes at once and reports false when the
 * session flag is not "Y" or the prompt was already shown. Otherwise it loads the order and its
 * deals into a reverse-ordered RecyclerView. Once deals are shown, the prompt is marked as shown,
 * so later openings close straight away. The close button, the continue button and a cancel all
 * report order.isEnabled().
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.PaymentDetails;
import app.order.service.LocationPrefs;
import app.order.service.MenuItemService;
import app.order.service.OrderService;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CloseOrderDealsDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the host activity; each dismiss path below reports through it.
     */
    OnDealsClosedListener listener;
    ArrayList<Invoice> deals;
    PaymentDetails order;
    RecyclerView dealsList;

    public interface OnDealsClosedListener {
        public void onDealsClosed(boolean order_modified);
    }

    public CloseOrderDealsDialogFragment() {
    }

    View dialogView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A back press or an outside touch reports order.isEnabled(), just like the close buttons.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onDealsClosed(order.isEnabled());
            }
        });

        // The comparison is case-insensitive and null-safe because the literal is the receiver, so
        // an unset flag also closes the dialog with false.
        if (!"Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getFlagValue())) {
            dismiss();
            listener.onDealsClosed(false);
        } else if (new LocationPrefs(getActivity()).isPromptShown()){
            dismiss();
            listener.onDealsClosed(false);
        } else {
            // The same order object is given to CloseOrderDealAdapter and read again by every
            // close path.
            order = new OrderService(getActivity()).findOrder(
                    AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
            deals = new MenuItemService(getActivity()).getItemsForOrder(order);

            if(deals != null && deals.size() > 0) {
                Typeface normalFont = Typeface.createFromAsset(getActivity().getAssets(), "ptsans.ttf");

                dialogView.findViewById(R.id.btnContinue4ClosedDeal).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dismiss();
                        // The toast appears only when the order ended up enabled.
                        if(order.isEnabled()) Toast.makeText(getActivity(), "Order updated.", Toast.LENGTH_SHORT).show();
                        listener.onDealsClosed(order.isEnabled());
                    }
                });

                dealsList = (RecyclerView) dialogView.findViewById(R.id.listviewCloseOrderDeals);
                // The divider is light grey and 2 dp thick; DealsDividerDecoration converts the dp
                // value to pixels.
                DealsDividerDecoration dealsDecoration = new DealsDividerDecoration(getActivity(), Color.LTGRAY, 2);
                dealsList.addItemDecoration(dealsDecoration);
                // With reverse layout set below, the list starts from the bottom, so the last deal
                // in the list appears at the top.
                RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
                CloseOrderDealAdapter mAdapter = new CloseOrderDealAdapter(deals, getActivity(), normalFont, order);
                dealsList.setAdapter(mAdapter);
                ((LinearLayoutManager)recyclerLayoutManager).setReverseLayout(true);
                dealsList.setLayoutManager(recyclerLayoutManager);

                // The prompt is marked only after deals are really shown, so an order without
                // deals does not use up the one-time prompt.
                new LocationPrefs(getActivity()).setPromptShown(true);

                // The close icon dismisses the dialog and reports whether the order was modified.
                dialogView.findViewById(R.id.imageViewMenuClose).setOnClickListener(view -> {
                    dismiss();
                    listener.onDealsClosed(order.isEnabled());
                });
            } else {
                dismiss();
                listener.onDealsClosed(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnDealsClosedListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.popup_closeorderdeals, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a screen 1080 pixels wide, for example, the content is at least 1030 pixels wide.
        dialogView.setMinimumWidth(metrics.widthPixels - 50);
        return dialogView;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar, so only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Draws a line below each deal row and reserves the same height under the row, so rows do not
     * overlap the line.
     */
    public  class DealsDividerDecoration extends RecyclerView.ItemDecoration {

        private final Paint dividerPaint;

        public DealsDividerDecoration(Context context, int dividerColor, float dividerWeight) {
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
            // Converts the weight from dp to pixels: 2 dp on a density-2.0 screen gives a 4-pixel
            // stroke, used both as the bottom inset and as the line width.
            dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWeight, context.getResources().getDisplayMetrics()));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // We can supply forced insets for each item view here in the Rect
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Only the bottom is inset, by the stroke width truncated to an int.
            int position = params.getViewAdapterPosition();
            if (position < state.getItemCount()) {
                outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
            } else {
                outRect.setEmpty(); // 0, 0, 0, 0
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws a divider line below each child view
            final int dividerOffset = (int) (dividerPaint.getStrokeWidth() / 2);
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int position = params.getViewAdapterPosition();
                if(position < state.getItemCount()) {
                    // Drawing half a stroke below the bottom edge centres the line inside the
                    // reserved inset: a 4-pixel stroke is drawn at bottom + 2 and spans bottom to
                    // bottom + 4.
                    c.drawLine(child.getLeft(), child.getBottom() + dividerOffset, child.getRight(), child.getBottom() + dividerOffset, dividerPaint);
                }
            }
        }
    }
}
