package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.config.AppSession;
import app.data.model.Booking;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.GiftCardApi;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

/**
 * A gift card by its code: the code is asked with GiftCardDialog, then the balance and the
 * history (GcHistoryFragment), linking it to the account (GiftCardLinkFragment) and recharging it
 * (RechargeFragment, then PaymentFormFragment with paymentType 4).
 */
public class GiftCardActivity extends BaseActivity implements MenuCallback, GcHistoryListener,
		GiftCardDialog.GiftCardListener, PaymentActivityListener, PaymentFormFragment.PaymentResultCallback {

	String gcCode;
	String gcAttached;
	float availableCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftcard);
		initToolbar();
		setToolbarTitle(getString(R.string.lblGiftCardTitle));
		findViewById(R.id.btnGcHistory).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showCardFragment(new GcHistoryFragment()); }
		});
		findViewById(R.id.btnGcLink).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showCardFragment(new GiftCardLinkFragment()); }
		});
		findViewById(R.id.btnGcRecharge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showCardFragment(new RechargeFragment()); }
		});
		// Buying new cards (BuyGiftCardActivity) where the restaurant sells them.
		findViewById(R.id.btnGcBuy).setVisibility(SettingFlags.isSettingJ(this) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnGcBuy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { openBuyGiftCards(getIntent().getBooleanExtra("isFromRestaurantSelection", false)); }
		});
		askCode();
	}

	void askCode() {
		new GiftCardDialog().show(getSupportFragmentManager(), "GCCODE");
	}

	@Override
	public void onCardCodeEntered(String code) {
		gcCode = code;
		new GiftCardStatusTask(this).execute();
	}

	void showCardFragment(Fragment fragment) {
		Bundle args = new Bundle();
		args.putString("gcCode", gcCode);
		args.putFloat("availableCredit", availableCredit);
		args.putString("isGcAttached", gcAttached);
		args.putBoolean("isFromRestaurantSelection", getIntent().getBooleanExtra("isFromRestaurantSelection", false));
		fragment.setArguments(args);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void onRefresh() {
		new GiftCardStatusTask(this).execute();
	}

	@Override
	public void onEntrySelected(Booking deal, String code, float amount) {
		Bundle args = new Bundle();
		args.putInt("paymentType", 4);
		args.putString("gcCode", code);
		args.putParcelable("selectedDeal", deal);
		args.putFloat("rechargeAmount", amount);
		Fragment payFragment = new PaymentFormFragment();
		payFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, payFragment)
				.addToBackStack("GCPAY").commit();
	}

	@Override
	public void onEntryRemoved(Booking deal) {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onResult(Bundle result) {
		onRefresh();
	}

	@Override
	public void onRestaurantSelected(CheckoutStep step) {
	}

	@Override
	public void onMenuEvent(String menuItemId, String extraTag) {
	}

	@Override
	public void onMenuSelected(int selectedItemId, int parentId, int groupPosition) {
	}

	@Override
	public void onOrderClearConfirmed(boolean isYes) {
		if (gcCode == null) {
			askCode();
		}
	}

	/**
	 * Asks the server for the card's status; an unknown code shows the message and asks again.
	 */
	public class GiftCardStatusTask extends BaseTask {
		String[] status;
		String errorMessage;

		public GiftCardStatusTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				status = new GiftCardApi(appContext).fetchGiftCardStatus(gcCode);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (status == null || status[0] == null) {
				gcCode = null;
				new AlertDialogBuilder(GiftCardActivity.this).show(GiftCardActivity.this,
						AppUtil.isBlank(errorMessage) ? getString(R.string.msgInvalidGiftCard) : errorMessage,
						getString(R.string.lblOk), null);
				return;
			}
			availableCredit = TextUtils2.parseFloat(status[0]);
			gcAttached = status[1];
			((TextView) findViewById(R.id.txtViewGcBalance)).setText(getString(R.string.lblAvailableCredit) + ": "
					+ AppSession.getInstance(GiftCardActivity.this).getCurrencySymbol() + TextUtils2.formatMoney(availableCredit));
			findViewById(R.id.layoutGcActions).setVisibility(View.VISIBLE);
			showCardFragment(new GcHistoryFragment());
		}
	}
}
