/*
 * Shows the user's available credits in a dialog and lets them pick rows and adjust amounts, with
 * the total kept within the current order's net total. The chosen allocation goes back to the host
 * activity through CreditListener. onCreate reads the order total and the gift-card arguments, and
 * onActivityCreated starts LoadCreditTask and wires the buttons. The task's onPostExecute builds
 * one row per key of creditsByOrder and may preselect rows from a stored credit map. The
 * CreditListAdapter it installs calls back into calculateAppliedAmount and onChangeRequested.
 * selectedCredits, keyed by each row's getKind, is the shared selection, and creditUsed is always
 * recomputed from it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.config.AppSession;
import app.data.model.Bill;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.CreditService;
import app.order.service.OrderService;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApplyCreditFragment extends DialogFragment implements CreditListAdapter.CreditActionListener {

    /**
     * Null until the first row is checked or a non-blank stored credit map is loaded; the tips of
     * its values add up to creditUsed.
     */
    Map<Integer, Bill> selectedCredits = null;
    View rootView = null;
    ListView creditListView;

    /**
     * Taken from the loaded result and passed, together with the selection, to
     * serializeAllocations when credits are used.
     */
    Map<Integer, ArrayList<Bill>> creditsByOrder = null;

    Button useCreditButton;

    CreditListener creditListener;
    /**
     * creditUsed is only recomputed by updateUseButtonText; orderTotal is set once in onCreate.
     */
    float creditUsed = 0;
    float orderTotal = 0;

    int themeColor;
    int headerTextColor;

    Button editAmountButton;
    /**
     * The edit button's listener is created once, so it reads the row being edited from these
     * fields rather than from values captured at creation.
     */
    Bill editedItem;
    int editedPosition;

    LinearLayout editCreditLayout;
    View selectCreditLabel;
    View giftCardButton;

    /**
     * True when the login type is 1; the gift-card button and the select label are shown only in
     * this mode.
     */
    boolean giftCardMode = false;

    String giftCardCode;
    boolean attachGiftCard = false;

    /**
     * Recomputes creditUsed from scratch over selectedCredits, so it must run after every change
     * to the selection. For example, tips of 5 and 7.5 give creditUsed 12.5 and a label of "Use "
     * plus the currency symbol plus the formatted 12.5. A zero total falls back to "Use Credit".
     */
    private void updateUseButtonText() {
        Iterator<Integer> iter = selectedCredits.keySet().iterator();
        creditUsed = 0;
        while (iter.hasNext()) {
            Integer id = iter.next();
            creditUsed = creditUsed + selectedCredits.get(id).getTip();
        }

        if (creditUsed > 0) {
            useCreditButton.setText("Use " + AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(creditUsed));
        } else {
            useCreditButton.setText("Use Credit");
        }
    }

    @Override
    public float calculateAppliedAmount(Bill billObject, boolean creditAdded) {

        float applyAmount = 0;

        if (selectedCredits == null) {
            selectedCredits = new HashMap<Integer, Bill>();
        }

        if (creditAdded) {
            // creditUsed still excludes this row here, because it was recomputed after the
            // previous change.
            float remainingOrderAmount = orderTotal - creditUsed;
            if (remainingOrderAmount <= 0) {
                Toast.makeText(getActivity(), "You can not use credit more than order total.", Toast.LENGTH_LONG).show();
                return -1;
            }

            if (remainingOrderAmount < billObject.getTip()) {
                // This changes the row's own Bill, so the lowered amount stays with the row even
                // after it is unchecked again.
                billObject.setTip(remainingOrderAmount);
                selectedCredits.put(billObject.getKind(), billObject);
                applyAmount = remainingOrderAmount;
            } else {
                selectedCredits.put(billObject.getKind(), billObject);
                applyAmount = billObject.getTip();
            }
        } else {
            // Unchecking keeps the row's tip as it is, including any value lowered earlier.
            selectedCredits.remove(billObject.getKind());
        }
        updateUseButtonText();
        return applyAmount;
    }

    @Override
    public void onChangeRequested(Bill creditParam, int listPosition) {

        editedItem = creditParam;
        editedPosition = listPosition;

        if (editCreditLayout == null) {
            editCreditLayout = (LinearLayout) rootView.findViewById(R.id.layoutEditCreditAmt);
        }

        // The views are toggled only when the panel is hidden, so a repeated request just
        // refreshes the texts.
        if (editCreditLayout.getVisibility() == android.view.View.GONE) {
            editCreditLayout.setVisibility(android.view.View.VISIBLE);
            creditListView.setVisibility(android.view.View.GONE);
            selectCreditLabel.setVisibility(android.view.View.GONE);
            giftCardButton.setVisibility(android.view.View.GONE);
            rootView.findViewById(R.id.layoutBtns).setVisibility(android.view.View.GONE);
        }


        float custAmount = creditParam.getTip();
        // When the total used is below the order total, the hint shows the smaller of the row's
        // net total and what is left of the order plus what this row already covers.
        if (Float.compare(creditUsed, orderTotal) < 0) {
            // For example, with orderTotal 30, creditUsed 25 including this row's 10, and a net
            // total of 40, the hint shows min(40, 30 - 25 + 10) = 15.
            float rowUsed = selectedCredits != null && selectedCredits.containsKey(creditParam.getKind()) ? creditParam.getTip() : 0;
            custAmount = Math.min(creditParam.getNetTotal(), orderTotal - creditUsed + rowUsed);
        }

        ((TextView) rootView.findViewById(R.id.txtviewLblChangeCredit)).setText("Enter the amount upto "
                + AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(custAmount));
        ((TextView) rootView.findViewById(R.id.txtviewCurrentBalance)).setText(AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(creditParam.getTip()));


        // After the first call editAmountButton is non-null, so both listeners are attached once
        // per fragment.
        if (editAmountButton == null) {
            editAmountButton = (Button) rootView.findViewById(R.id.btnEditCreditAmt);
            editAmountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText editcredit = (EditText) rootView.findViewById(R.id.edittextboxEditCreditAmt);
                    // Zero or negative values are rejected by the first check below.
                    float givenAmount = AppUtil.parseFloatSafe(editcredit.getText().toString());

                    float maxAmount = 0;
                    // When the order is already fully covered, the row may only keep or lower its
                    // current tip. Otherwise it may go up to its net total, but no further than
                    // what is left of the order plus what this row already covers.
                    if ((orderTotal - creditUsed) <= 0) {
                        maxAmount = editedItem.getTip();
                    } else {
                        float rowUsed = selectedCredits != null && selectedCredits.containsKey(editedItem.getKind()) ? editedItem.getTip() : 0;
                        // For example, with orderTotal 20, creditUsed 12 including this row's 5,
                        // and a net total of 9, the maximum is min(9, 20 - 12 + 5) = 9.
                        maxAmount = Math.min(editedItem.getNetTotal(), orderTotal - creditUsed + rowUsed);
                    }
                    float orderAmount = maxAmount;

                    if (givenAmount <= 0) {
                        Toast.makeText(getActivity(), "Please enter the custom amount upto "
                                + AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(orderAmount), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (givenAmount > orderAmount) {
                        Toast.makeText(getActivity(), "Please enter the amount less than "
                                + AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(orderAmount), Toast.LENGTH_LONG).show();
                        return;
                    }

                    CreditListAdapter adapter = (CreditListAdapter) creditListView.getAdapter();
                    // The adapter returns the Bill at that position with its new amount; putting
                    // it in selectedCredits selects the row even if it was unchecked.
                    editedItem = adapter.setCreditAmount(editedPosition, givenAmount);
                    selectedCredits.put(editedItem.getKind(), editedItem);

                    updateUseButtonText();

                    Activity activity = getActivity();
                    // The field is cleared so the next edit starts with empty input.
                    AppUtil.hideKeyboardFromView(activity, editcredit);
                    editcredit.setText("");

                    editCreditLayout.setVisibility(android.view.View.GONE);
                    creditListView.setVisibility(android.view.View.VISIBLE);
                    // Restores the list screen, with the gift-card button and the label visible
                    // only in gift-card mode.
                    giftCardButton.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);
                    selectCreditLabel.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);
                    rootView.findViewById(R.id.layoutBtns).setVisibility(android.view.View.VISIBLE);
                }
            });

            // Cancel only restores the list screen; the selection and the amounts stay unchanged.
            Button btnCancelCredit = (Button) rootView.findViewById(R.id.btnCancelEditCredit);
            btnCancelCredit.setTextColor(headerTextColor);
            btnCancelCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editCreditLayout.setVisibility(android.view.View.GONE);
                    creditListView.setVisibility(android.view.View.VISIBLE);
                    selectCreditLabel.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);
                    giftCardButton.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);
                    rootView.findViewById(R.id.layoutBtns).setVisibility(android.view.View.VISIBLE);
                }
            });
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ApplyCreditFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The load starts before the fields below are set; its result handler uses giftCardButton
        // and selectCreditLabel.
        LoadCreditTask creditTask = new LoadCreditTask(getActivity());
        creditTask.execute();

        themeColor = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
        headerTextColor = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
        giftCardMode = AppUtil.getLoginType(getActivity()) == 1;

        TextView txtViewHeaderTitle = (TextView) rootView.findViewById(R.id.txtViewHeaderTitle);
        txtViewHeaderTitle.setBackgroundColor(themeColor);
        txtViewHeaderTitle.setTextColor(headerTextColor);

        useCreditButton = (Button) rootView.findViewById(R.id.btnUseCredit);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        giftCardButton = rootView.findViewById(R.id.btnUseGiftCard);
        selectCreditLabel = rootView.findViewById(R.id.txtviewLblSelectCredit);

        giftCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the host is asked to take over with gift-card
                // entry.
                dismiss();
                creditListener.onGiftCardRequested();
            }
        });

        useCreditButton.setOnClickListener(v -> {
            if (selectedCredits == null || selectedCredits.size() <= 0) {
                Toast.makeText(getActivity(), "Please select credit.", Toast.LENGTH_LONG).show();
                return;
            }

            // At least one row must be selected; the map is serialized together with
            // creditsByOrder, and creditUsed is passed alongside it.
            String creditMap = new CreditService(getActivity()).serializeAllocations(selectedCredits, creditsByOrder);
            creditListener.onCreditsApplied(creditMap, creditUsed);
            dismiss();
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancelling reports a null map and 0 used, so the host sees that no credit was
                // applied.
                creditListener.onCreditsApplied(null, 0);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement CreditListener, the cast failure is ignored and
        // creditListener stays null.
        try {
            creditListener = (CreditListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderService orderService = new OrderService(getActivity());
        // The current order's net total is the cap for all credit selections.
        orderTotal = orderService.findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0).getNetTotal();

        Bundle args = getArguments();
        // Both values are passed to fetchGiftCard by LoadCreditTask; without arguments they are
        // null and false.
        giftCardCode = args != null ? args.getString("gcCode") : null;
        attachGiftCard = args != null ? args.getBoolean("attachGiftCard") : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_applycredit_gc_new, null);
        creditListView = (ListView) rootView.findViewById(R.id.listviewAvailableCredits);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets its content view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    public interface CreditListener {

        public void onCreditsApplied(String creditMap, float creditUsed);

        public void onGiftCardRequested();
    }

    /**
     * Fetches credits, and optionally attaches a gift card, on the background step, then builds
     * the list on the UI step.
     */
    public class LoadCreditTask extends BaseTask {

        CreditService.CreditResult result = null;
        String errorMessage = null;

        public LoadCreditTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is touched once the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            rootView.findViewById(R.id.layoutBtns).setVisibility(android.view.View.VISIBLE);
            rootView.findViewById(R.id.progressBarApplyCredit).setVisibility(android.view.View.GONE);
            rootView.findViewById(R.id.txtViewHeaderTitle).setVisibility(android.view.View.VISIBLE);
            giftCardButton.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);

            // A failed or empty fetch leaves creditsByOrder null, which leads to the error or
            // zero-balance branch below.
            creditsByOrder = this.result != null ? this.result.creditsByFacility : null;

            if (creditsByOrder != null && creditsByOrder.size() > 0) {

                Map<Integer, Float> creditUsedMap = null;

                // When the "creditUsed" argument is true, earlier allocations are restored from
                // the order's stored credit map.
                if (getArguments().getBoolean("creditUsed")) {
                    OrderService orderService = new OrderService(getActivity());
                    String creditMap = orderService.getCreditMap();

                    if (!AppUtil.isBlank(creditMap)) {
                        // Entries are separated by "##", each entry is "id~amount"
                        String[] creditMapArray = creditMap.split("##");
                        creditUsedMap = new HashMap<>();
                        for (String tmpCreditString : creditMapArray) {
                            String[] tiparray = tmpCreditString.split("~");
                            // For example, "12~5.5##14~3" becomes {12: 5.5, 14: 3}.
                            creditUsedMap.put(TextUtils2.parseIntArg(tiparray, 0), TextUtils2.parseFloatArg(tiparray, 1));
                        }
                        // A fresh selection is started only when a stored map exists, so tips
                        // above zero imply selectedCredits is non-null.
                        selectedCredits = new HashMap<Integer, Bill>();
                    }
                }

                float total = 0;
                float orderDiscount = 0;
                float tip = 0;
                Bill bill = null;

                ArrayList<Bill> list = new ArrayList<Bill>();
                // Each key becomes one row that sums the totals and discounts of its bills.
                Iterator iter = creditsByOrder.keySet().iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();

                    int orderId = (Integer) obj;
                    ArrayList<Bill> bills = creditsByOrder.get(orderId);

                    total = 0;
                    orderDiscount = 0;
                    tip = 0;
                    int size = bills != null ? bills.size() : 0;
                    for (int i = 0; i < size; i++) {
                        bill = bills.get(i);
                        total += bill.getTotal();
                        orderDiscount += bill.getDiscount();

                        // Stored amounts are matched by each bill's getCount. For example, bills
                        // with counts 12 and 14 and the map above give a row tip of 8.5.
                        if (creditUsedMap != null && creditUsedMap.containsKey(bill.getCount())) {
                            tip += creditUsedMap.get(bill.getCount());
                        }
                    }
                    Bill applyCreditBill = new Bill();
                    applyCreditBill.setTotal(total);
                    applyCreditBill.setDiscount(orderDiscount);
                    applyCreditBill.setKind(orderId);
                    // bill is not reset for each group, so an empty group takes the code of the
                    // last bill seen before it; "MI" is used only when no bill has been seen yet.
                    applyCreditBill.setCode(bill != null ? bill.getCode() : "MI");
                    if (tip > 0) {
                        applyCreditBill.setPaid(true);
                        applyCreditBill.setTip(tip);
                        selectedCredits.put(orderId, applyCreditBill);
                    } else {
                        // A row without a stored amount offers its full net total by default.
                        applyCreditBill.setTip(applyCreditBill.getNetTotal());
                    }
                    list.add(applyCreditBill);
                }

                if (creditUsedMap != null) {
                    // creditUsed and the label are refreshed only when stored allocations may have
                    // preselected rows.
                    updateUseButtonText();
                }

                rootView.findViewById(R.id.txtZeroCreditBalance).setVisibility(android.view.View.GONE);
                creditListView.setVisibility(android.view.View.VISIBLE);
                selectCreditLabel.setVisibility(giftCardMode ? android.view.View.VISIBLE : android.view.View.GONE);

                CreditListAdapter mAdapter = new CreditListAdapter(list, getActivity(), ApplyCreditFragment.this);
                creditListView.setAdapter(mAdapter);

                // The gift-card outcome is reported as a toast: success, the service's own
                // message, or a generic error.
                if (attachGiftCard) {
                    String message = null;
                    if (this.result.isAttachedGiftCard()) {
                        message = "Gift Card attached successfully.";
                    } else if (!AppUtil.isBlank(this.result.getGiftCardErrorMessage())) {
                        message = this.result.getGiftCardErrorMessage();
                    } else {
                        message = "Error occured while attaching Gift card.Please try later.";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    return;
                }

            } else if (!AppUtil.isBlank(errorMessage)) {
                // With an error message the use button is hidden and the message is shown; with no
                // credits and no error, only the zero-balance text appears.
                rootView.findViewById(R.id.btnUseCredit).setVisibility(android.view.View.GONE);
                rootView.findViewById(R.id.txtZeroCreditBalance).setVisibility(android.view.View.VISIBLE);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            } else {
                rootView.findViewById(R.id.txtZeroCreditBalance).setVisibility(android.view.View.VISIBLE);
                rootView.findViewById(R.id.btnUseCredit).setVisibility(android.view.View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // result is left null if the service throws, and the message is kept for
                // onPostExecute.
                result = new CreditService(appContext).fetchGiftCard(giftCardCode, attachGiftCard);

            } catch (ServiceException ex) {
                errorMessage = ex.getMessage();
            }
            return null;
        }
    }
}
