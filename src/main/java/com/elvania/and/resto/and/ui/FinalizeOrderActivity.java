/*
 * Drives a multi-step checkout screen in which a row of radio-button tabs (time, tip, benefit,
 * details, gift a meal, summary, payment) inside a horizontal scroller swaps fragments into one
 * container. onCreate loads the order by the session's order id, binds the tabs and starts on the
 * time selector. Every other tab stays locked until onTimeSelected stores a positive value in
 * amount. Fragments and dialogs report back through the implemented listener interfaces, and the
 * activity forwards each call to whichever fragment is current. Back and Up both raise a confirm
 * prompt whose answer arrives in onOrderClearConfirmed and is routed by pendingAction.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.MenuItemCompat;

import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.config.AppSession;
import app.location.task.BaseTask;
import app.order.service.CreditService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class FinalizeOrderActivity extends AppCompatActivity
        implements MenuCallback, PaymentActivityListener,
        ApplyCreditFragment.CreditListener, GiftCardDialog.GiftCardListener,
        CloseOrderDealsDialogFragment.OnDealsClosedListener,
        TimeSelectorFragment.OrderTimeListener, ServiceChargeFragment.ServiceChargeListener {

    /**
     * Null only until the first showFragment call or a restore in onCreate; showFragment uses it to choose
     * which of its two transaction calls puts the new fragment into the container.
     */
    Fragment lastFragment;
    int pendingAction = 0; //1-back pressed, 2-home pressed, 3-attach gift card, 101-deals shown
    /**
     * Step number of the fragment on screen: 0 for the time selector and 1 for every other tab.
     * showFragment compares it with the next step to pick the slide direction.
     */
    int currentStep = 0;
    /**
     * Id of the tab to check once the tab click handler finishes, with 0 meaning none. The click
     * cases, the no-time branch and checkGiftMealDetails set it, and it is cleared after use.
     */
    int pendingViewId = 0;
    /**
     * Holds the value passed to onTimeSelected. hasAmount treats any value above zero as a chosen
     * time, and that gates every tab past the time selector.
     */
    long amount = 0;
    /**
     * Always the same object as lastFragment. Callbacks test it with instanceof and forward only
     * when it is the fragment type they need.
     */
    Object currentFragment;
    HorizontalScrollView scrollView;
    RadioButton detailsButton;
    RadioButton giftMealButton;
    RadioButton summaryButton;
    RadioButton paymentButton;
    RadioButton selectedButton;
    RadioButton selectTimeButton;
    RadioButton tipButton;
    RadioButton benefitButton;
    /**
     * Step of the fragment last opened by a show* method; the tip, benefit and payment listeners
     * in initViews compare against it.
     */
    CheckoutStep currentTab;
    /**
     * Gift-card message kept across the attach-card prompt and handed to the payment form when the
     * answer arrives with pendingAction 3.
     */
    String pendingMessage;
    /**
     * Reloaded from OrderService on creation and in several callbacks; handlers read its amount
     * due, version, type id, email and phone.
     */
    PaymentDetails order;

    /**
     * True only when AppUtil.getUserType returns 1. It controls whether the gift-a-meal tab is
     * shown and whether gift-meal details are validated.
     */
    boolean giftMealEnabled;

    /**
     * MenuCallback callbacks that this screen leaves empty.
     */
    @Override
    public void onMenuSelected(int reportType, int feedBackRating, int feedBackRatingMax) {
    }

    @Override
    public void onMenuEvent(String command, String data) {
    }

    /**
     * Shared click handler for all seven tabs. Each case opens its tab only if its guards pass and
     * then records the tab id in pendingViewId. After the switch the clicked view is scrolled into
     * place, and the recorded tab, if any, is checked and becomes selectedButton.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no time chosen, any click prompts for a time and points pendingViewId at the
            // time tab. The cases below recheck hasAmount, so only the time selector can still
            // open. Example: clicking Tip with amount 0 shows the prompt, skips the tip case and
            // ends with the time tab checked.
            if (!hasAmount()) {
                pendingViewId = R.id.txtViewSelectTime;
                scrollToView(selectedButton);
                showDialog("Select time", "Please select order time to food prepration.", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
            }

            switch (v.getId()) {
                case R.id.txtViewSelectTime:
                    showTimeSelector();
                    pendingViewId = v.getId();
                    break;
                case R.id.txtViewAddTip: //Tip Button
                    if (hasAmount()) {
                        showTip();
                        pendingViewId = v.getId();
                    }
                    break;
                case R.id.txtViewAddBenefit: //Benefit Button
                    if (hasAmount()) {
                        showBenefit();
                        pendingViewId = v.getId();
                    }
                    break;
                case R.id.txtViewAddDetails:
                    if (hasAmount()) {
                        showDetails();
                        pendingViewId = v.getId();
                    }
                    break;
                case R.id.txtViewGiftaMeal:
                    if (hasAmount()) {
                        showGiftMeal();
                        pendingViewId = v.getId();
                    }
                    break;
                case R.id.txtViewSummary:
                    // The summary needs a time, valid gift-meal details and a stored person with a
                    // phone. checkGiftMealDetails returns true on failure, hence the negation, and
                    // it leaves the details tab id in pendingViewId so that tab is checked below.
                    if (hasAmount() && !checkGiftMealDetails(R.id.txtViewAddDetails) && checkUserDetails()) {
                        showSummary();
                        pendingViewId = v.getId();
                    }
                    break;
                case R.id.txtViewPayment:
                    if (hasAmount() && !checkGiftMealDetails(R.id.txtViewAddDetails) && checkUserDetails()) {
                        // With nothing due, the payment form is skipped: the summary tab is
                        // checked again and the handler returns before any scrolling or tab
                        // selection.
                        if (order.getBalanceDue() == 0) {
                            paymentButton.setChecked(false);
                            summaryButton.setChecked(true);
                            return;
                        } else {
                            // Credit usage chosen on the summary is reset before the summary is
                            // replaced by the payment form.
                            if (currentFragment instanceof PaymentSummaryFragment) {
                                ((PaymentSummaryFragment)currentFragment).resetCreditUsage();
                            }
                            showPayment();
                            pendingViewId = v.getId();
                        }
                    }
                    break;
            }
            // The scroll follows the clicked view, but the tab that gets checked is the one in
            // pendingViewId. That can differ from the clicked tab, for example the time tab or the
            // details tab after a failed check.
            scrollToView(v);
            if (pendingViewId > 0) {
                selectedButton = (RadioButton) findViewById(pendingViewId);
                selectTab(selectedButton, pendingViewId);
                pendingViewId = 0;
            }

            String msg = "";

            if (TextUtils2.notEmpty(msg)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(FinalizeOrderActivity.this, false);
                builder.show(FinalizeOrderActivity.this, msg, getString(R.string.lblOk), null);
            }
        }
    };

    /**
     * Example: onTimeSelected(0) leaves this false, and any positive value makes it true.
     */
    public boolean hasAmount() {
       return amount > 0;
    }

    /**
     * Each show* method sets currentTab, checks and scrolls to its tab, and then passes a new
     * fragment to showFragment with its step number. Only the time selector uses step 0.
     */
    private void showTimeSelector() {
        currentTab = CheckoutStep.TIMESELECTOR;
        selectTab(selectTimeButton, R.id.txtViewSelectTime);
        TimeSelectorFragment fragment = TimeSelectorFragment.newInstance();
        showFragment(fragment, 0);
    }

    private void showDetails() {
        currentTab = CheckoutStep.DETAILS;
        selectTab(detailsButton, R.id.txtViewAddDetails);
        CheckoutUserFragment fragment = new CheckoutUserFragment();
        showFragment(fragment, 1);
    }

    private void showGiftMeal() {
        currentTab = CheckoutStep.GIFTAMEAL;
        selectTab(giftMealButton, R.id.txtViewGiftaMeal);
        GiftMealFragment fragment = new GiftMealFragment();
        showFragment(fragment, 1);
    }

    private void showBenefit() {
        currentTab = CheckoutStep.BENEFIT;
        selectTab(benefitButton, R.id.txtViewAddBenefit);
        BenefitsFragment fragment = new BenefitsFragment();
        showFragment(fragment, 1);
    }

    private void showTip() {
        currentTab = CheckoutStep.TIP;
        selectTab(tipButton, R.id.txtViewAddTip);
        TipFragment fragment = new TipFragment();
        showFragment(fragment, 1);
    }

    private void showPayment() {
        currentTab = CheckoutStep.PAYMENT;
        selectTab(paymentButton, R.id.txtViewPayment);
        PaymentFormFragment fragment = new PaymentFormFragment();
        Bundle args = new Bundle();
        args.putInt("paymentType", 3);
        // The arguments must be attached before showFragment commits the fragment.
        fragment.setArguments(args);
        showFragment(fragment, 1);
    }

    /**
     * Checks the summary tab and, when the summary fragment is current, removes it in a separate
     * transaction. currentFragment and lastFragment still refer to it afterwards.
     */
    private void removeSummaryFragment() {
        summaryButton.setChecked(true);
        if (currentFragment instanceof PaymentSummaryFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.detach((Fragment)currentFragment);
            transaction.attach((Fragment)currentFragment);
            transaction.commit();
        }
    }

    /**
     * Receives the answer to the confirm prompts. For back or Up answered yes, it reloads the
     * order and zeroes the available credit, the selected time slot and the applied credits. If
     * the order's version is above 0, it resets the version to 0 and completes the order with true
     * before leaving. pendingAction is cleared on every path.
     */
    @Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
        if (pendingAction == 1 || pendingAction == 2) {
            if (isConfirmed) {
                order = new OrderService(this).findOrder(order.getId(), null, -1, false, 0);
                new OrderService(getApplicationContext()).setAvailableCredit(0f);
                new OrderService(this).setSelectedTimeSlot(0l);
                new CreditService(this).applyCredits(order, 0f);
                if (order.getServerOrderId() > 0) {
                    order.setServerOrderId(0);
                    new OrderService(this).completeOrder(order, true);
                }

                // Action 1 calls the superclass back handling directly, because this class's
                // onBackPressed would only show the prompt again. Action 2 navigates up with
                // isSyncData set to true.
                if (pendingAction == 1) {
                    super.onBackPressed();
                } else {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.putExtra("isSyncData", true);
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
        } else if (pendingAction == 3) {
            ((PaymentFormFragment)currentFragment).showUseCreditDialogWithCard(pendingMessage, isConfirmed);
        }
        pendingAction = 0;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves at once: it records action 1 and asks for confirmation, and leaving
        // happens in onOrderClearConfirmed.
        pendingAction = 1;
        showDialog(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo), R.drawable.ic_review_order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizeorder_new);
        // Gift-a-meal is offered only to user type 1.
        if (AppUtil.getLoginType(getApplication()) == 1) {
            giftMealEnabled = true;
        } else {
            giftMealEnabled = false;
        }

        Toolbar toolbar = findViewById(R.id.toolbarMenuList);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Review Order");
        // Outside test mode the toolbar takes its background and title colors from theme keys; in
        // test mode it uses a fixed drawable background.
        if (!AppUtil.isTestMode()) {
            toolbar.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR"));
            toolbar.setTitleTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
        } else {
            toolbar.setBackground(this.getDrawable(R.drawable.toolbar_background_img));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The order is read before resetSession runs. onDealsClosed reads getOrderId again later,
        // after this reset.
        order = new OrderService(this).findOrder(AppSession.getInstance(this).getCurrentOrderId(), null, -1, false, 0);
        AppSession.getInstance(this).resetSession();

        ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR");
        ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR");
        ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR_ALT");

        // initViews must run first, because showTimeSelector needs the buttons and the scroll
        // view. On a restore the fragment manager brings back the existing fragment, so the time
        // selector and the total update run only on a fresh start. On a restore lastFragment and
        // currentFragment point at the restored fragment, and amount starts from its default.
        initViews();
        if (savedInstanceState == null) {
            showTimeSelector();
            new OrderItemService(this).updateOrderTotal(order);
        } else {
            lastFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            currentFragment = lastFragment;
        }
    }

    public void initViews() {
        scrollView = (HorizontalScrollView)findViewById(R.id.horizonatalView);
        selectTimeButton =(RadioButton) findViewById(R.id.txtViewSelectTime);
        tipButton =(RadioButton) findViewById(R.id.txtViewAddTip);
        benefitButton =(RadioButton) findViewById(R.id.txtViewAddBenefit);
        detailsButton =(RadioButton) findViewById(R.id.txtViewAddDetails);
        giftMealButton =(RadioButton) findViewById(R.id.txtViewGiftaMeal);
        summaryButton =(RadioButton) findViewById(R.id.txtViewSummary);
        paymentButton =(RadioButton) findViewById(R.id.txtViewPayment);
        // selectedButton starts on the time tab, which matches the first fragment onCreate shows.
        selectedButton = selectTimeButton;

        // When moving from the benefit or payment fragment to Tip, the source tab stays checked
        // and that fragment is asked to finish its step with TIP as the target.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != CheckoutStep.TIP) {
                    if (currentFragment instanceof BenefitsFragment) {
                        benefitButton.setChecked(true);
                        ((BenefitsFragment) currentFragment).continueToDetails(CheckoutStep.TIP);
                    } else if (currentFragment instanceof PaymentFormFragment) {
                        paymentButton.setChecked(true);
                        ((PaymentFormFragment) currentFragment).onOrderPrepared(CheckoutStep.TIP);
                    }
                }
            }
        });

        benefitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the tip listener: the tip or payment fragment finishes its step
                // with BENEFIT as the target.
                if (currentTab != CheckoutStep.BENEFIT) {
                    if (currentFragment instanceof TipFragment) {
                        tipButton.setChecked(true);
                        ((TipFragment) currentFragment).submitTip(CheckoutStep.BENEFIT);
                    } else if (currentFragment instanceof PaymentFormFragment) {
                        paymentButton.setChecked(true);
                        ((PaymentFormFragment) currentFragment).onOrderPrepared(CheckoutStep.BENEFIT);
                    }
                }
            }
        });

        // A custom tip label from the session replaces the tab text when it is not blank.
        if (!AppUtil.isBlank(AppSession.getInstance(getApplication()).getTipLabel())) {
            tipButton.setText(AppSession.getInstance(getApplication()).getTipLabel());
        }

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again: the tip or benefit fragment finishes its step with PAYMENT
                // as the target.
                if (currentTab != CheckoutStep.PAYMENT) {
                    if (currentFragment instanceof TipFragment) {
                        tipButton.setChecked(true);
                        ((TipFragment) currentFragment).submitTip(CheckoutStep.PAYMENT);
                    } else if (currentFragment instanceof BenefitsFragment) {
                        benefitButton.setChecked(true);
                        ((BenefitsFragment) currentFragment).continueToDetails(CheckoutStep.PAYMENT);
                    }
                }
            }
        });

        // setupClickListeners runs last and sets tabClickListener on every tab, including tip,
        // benefit and payment.
        setupClickListeners();
    }

    public void setupClickListeners() {
        new UserAccountService(getApplication()).isProfileComplete();
        String isGiftMealUsed = new OrderService(getApplication()).getGiftAMealValue();

        findViewById(R.id.txtViewSelectTime).setOnClickListener(tabClickListener);
        findViewById(R.id.txtViewAddTip).setOnClickListener(tabClickListener);
        findViewById(R.id.txtViewAddBenefit).setOnClickListener(tabClickListener);

        findViewById(R.id.txtViewAddDetails).setVisibility(giftMealEnabled ? View.VISIBLE : View.VISIBLE);
        findViewById(R.id.txtViewAddDetails).setOnClickListener(tabClickListener);

        findViewById(R.id.txtViewGiftaMeal).setOnClickListener(tabClickListener);
        // The gift-a-meal tab shows only when the feature is on and the order's gift-a-meal value
        // is "Y", in any letter case.
        findViewById(R.id.txtViewGiftaMeal).setVisibility((giftMealEnabled && "Y".equalsIgnoreCase(isGiftMealUsed))? View.VISIBLE : View.GONE);

        findViewById(R.id.txtViewSummary).setOnClickListener(tabClickListener);
        findViewById(R.id.txtViewPayment).setOnClickListener(tabClickListener);

    }

    public boolean isGiftMealValid() {
        String isGiftMealUsed = new OrderService(getApplication()).getGiftAMealValue();
        //when gift a meal is used, the friend's email and phone must be filled.
        if (!giftMealEnabled || !"Y".equalsIgnoreCase(isGiftMealUsed))
            return true;

        // Reached only when gift-a-meal is on and used. Example: email set and mobile empty
        // returns false.
        String frndEmail = new OrderService(getApplication()).getFriendEmail();
        String frndPhone = new OrderService(getApplication()).getFriendMobile();

        if (TextUtils2.isEmpty(frndEmail) || TextUtils2.isEmpty(frndPhone))
            return false;

        return true;
    }

    /**
     * Returns true when the details are missing, after showing a prompt and storing the tab to
     * check next in pendingViewId.
     */
    public boolean checkGiftMealDetails(int nextTabToBeSelected) {
        if (!isGiftMealValid()) {
            showDialog(getResources().getString(R.string.lblGiftMeal), getResources().getString(R.string.lblGiftMealDetails), getResources().getString(R.string.lblOk), null, R.drawable.im_giftmeal);
            pendingViewId = nextTabToBeSelected;
            return true;
        }
        return  false;
    }

    /**
     * Passes only when a stored person has a phone. A missing person also gets a prompt and the
     * details tab; a person without a phone fails with no prompt.
     */
    public boolean checkUserDetails() {
        ProfileDetails person = new UserAccountService(getApplication()).getCurrentPerson();
        if (person == null) {
            showDialog("Details", "Please enter user details.", getResources().getString(R.string.lblOk), null, R.drawable.ic_delphone);
            promptUserDetails();
        }

        return (person != null && !TextUtils2.isEmpty(person.getPhone()));
    }

    public void promptUserDetails() {
        RadioButton button =(RadioButton) findViewById(R.id.txtViewAddDetails);
        button.setChecked(true);
        scrollToView(button);
        showDetails();
    }

    /**
     * Hides the keyboard, picks the slide direction from the step numbers, commits the fragment
     * into fragmentContainer and then updates lastFragment, currentFragment and currentStep.
     * Example: step 0 to 1 enters from the right, 1 to 0 enters from the left, and 1 to 1 uses no
     * custom animation.
     */
    public void showFragment(Fragment newFragment, int stepNum) {
        AppUtil.hideKeyboard(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentStep < stepNum) {
            transaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
        } else if (currentStep != stepNum) {
            transaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
        }
        // Which transaction call is used depends only on whether this instance has shown a
        // fragment before.
        if (lastFragment != null) {
            transaction.replace(R.id.fragmentContainer, newFragment);
        } else {
            transaction.add(R.id.fragmentContainer, newFragment);
        }
        transaction.commit();
        lastFragment = newFragment;
        currentFragment = newFragment;
        currentStep = stepNum;
    }

    public void showSummary() {
        currentTab = CheckoutStep.SUMMARY;
        selectTab(summaryButton, R.id.txtViewSummary);
        PaymentSummaryFragment fragment = new PaymentSummaryFragment();
        showFragment(fragment, 1);
    }

    /**
     * Accepted deals reload the order and reprice it in OrderDealsTask; declining removes the
     * summary fragment.
     */
    @Override
    public void onDealsClosed(boolean isAccepted) {
        if (isAccepted) {
            this.order = new OrderService(this).findOrder(AppSession.getInstance(this).getCurrentOrderId(), null, -1, false, 0);
            new OrderDealsTask(this).execute();
        } else {
            removeSummaryFragment();
        }
    }

    /**
     * Runs applyItemPricing on the shared order in doInBackground. onPostExecute then shows the
     * order's email text, or else its phone text, as the deals message. With neither it removes
     * the summary fragment.
     */
    public class OrderDealsTask extends BaseTask {

        public OrderDealsTask(Activity context) {
            super(context, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            new OrderItemService(appContext).applyItemPricing(order);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!AppUtil.isBlank(order.getEmail())) {
                // The email branch marks action 101. The phone branch clears pendingAction and
                // refreshes the cart when the benefits fragment is current.
                pendingAction = 101;
                showDialog(getResources().getString(R.string.lblDeals), order.getEmail(), getResources().getString(R.string.lblOk), null, R.drawable.ic_deltag);
            } else if (!AppUtil.isBlank(order.getPhone())) {
                pendingAction = 0;
                showDialog(getResources().getString(R.string.lblDeals), order.getPhone(), getResources().getString(R.string.lblOk), null, R.drawable.ic_deltag);
                if (currentFragment instanceof BenefitsFragment) {
                    ((BenefitsFragment) currentFragment).refreshCart();
                }
            } else {
                removeSummaryFragment();
            }
        }
    }

    /**
     * Gift-card callbacks go to the payment form only when it is current and are ignored
     * otherwise.
     */
    @Override
    public void onCreditsApplied(String message, float amount) {
        if (currentFragment instanceof PaymentFormFragment) {
            ((PaymentFormFragment)currentFragment).applyGiftCard(message, amount);
        }
    }

    @Override
    public void onGiftCardRequested() {
        if (currentFragment instanceof PaymentFormFragment) {
            ((PaymentFormFragment)currentFragment).showGiftCardDialog();
        }
    }

    @Override
    public void onTimeSelected(long time) {
        // showTip does not check hasAmount, so the tip tab opens even for a time of 0, while the
        // other tabs stay locked until amount is positive.
        showTip();
        this.amount = time;
    }

    /**
     * Navigation callback from the fragments. It reloads the order and, unless the target is
     * payment, resets a positive version to 0 and completes the order with false. It then opens
     * the target, and every target except the time selector requires hasAmount.
     */
    @Override
    public void onRestaurantSelected(CheckoutStep target) {
        order = new OrderService(this).findOrder(order.getId(), null, -1, false, 0);
        if (order.getServerOrderId() > 0 && target != CheckoutStep.PAYMENT) {
            order.setServerOrderId(0);
            new OrderService(this).completeOrder(order, false);
        }
        switch (target) {
            case TIMESELECTOR:
                showTimeSelector();
                break;
            case TIP:
                if (hasAmount()) {
                    showTip();
                }
                break;
            case BENEFIT:
                if (hasAmount()) {
                    showBenefit();
                }
                break;
            case DETAILS:
                if (hasAmount()) {
                    showDetails();
                }
                break;
            case GIFTAMEAL:
                if (hasAmount()) {
                    showGiftMeal();
                }
                break;
            case SUMMARY:
                if (hasAmount()) {
                    // SUMMARY also opens the deals dialog, whose answer returns in onDealsClosed.
                    showOrderDialog();
                    showSummary();
                }
                break;
            case PAYMENT:
                if (hasAmount()) {
                    showPayment();
                }
                break;
        }
    }

    @Override
    public void onCardCodeEntered(String message) {
        if (currentFragment instanceof PaymentFormFragment) {
            pendingMessage = message;
            // User type 1 is asked whether to attach the card, and the answer is deferred through
            // action 3 to onOrderClearConfirmed. Other users go straight to the payment form with
            // false.
            if (AppUtil.getLoginType(this) == 1) {
                pendingAction = 3;
                new AlertDialogBuilder(this, false, true, true).show(this, getString(R.string.lblAttachGCMsg), "Yes", "No");
            } else {
                ((PaymentFormFragment)currentFragment).showUseCreditDialogWithCard(message, false);
            }
        }
    }

    /**
     * Checks the given button and scrolls to the view with buttonId; every caller passes the same
     * tab for both arguments.
     */
    public void selectTab(RadioButton button, int buttonId) {
        button.setChecked(true);
        scrollToView(findViewById(buttonId));
    }

    /**
     * Scrolls to the view's left edge plus its left padding.
     */
    private void scrollToView(View v) {
        scrollView.smoothScrollTo(v.getLeft() + v.getPaddingLeft(), v.getTop());
    }

    public void showOrderDialog() {
        new CloseOrderDealsDialogFragment().show(getSupportFragmentManager(), "");
    }
    
    /**
     * Single entry point for prompts. Callers that act on the answer set pendingAction before
     * calling.
     */
    public void showDialog(String title, String message, String posBtnText, String negBtnText, int icon) {
        AppUtil.showMessageDialog(this, title, message, posBtnText, negBtnText, icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finalizeorder, menu);
        // A custom layout is inflated and attached as the action view of the steps menu item.
        View badge = getLayoutInflater().inflate(R.layout.actionview_finalizeorder, null);
        MenuItemCompat.setActionView(menu.findItem(R.id.menu_steps), badge);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back but records action 2, so a yes answer navigates up instead
                // of calling the back handling.
                pendingAction = 2;
                showDialog(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo), R.drawable.ic_review_order);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setServiceCharge(float amount, boolean add) {
        // Forwarded to the summary fragment's credit handling only when that fragment is current.
        if (currentFragment instanceof PaymentSummaryFragment) {
            ((PaymentSummaryFragment)currentFragment).applyCreditAmount(amount, add);
        }
    }
}
