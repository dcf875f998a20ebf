package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 15: a gift card by its code. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Screens.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Screens.stopServer();
	}

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	static void enterCode(GiftCardActivity screen, String code) {
		View dialog = screen.getSupportFragmentManager().findFragmentByTag("GCCODE").getView();
		((EditText) dialog.findViewById(R.id.editTxtGCCode)).setText(code);
		dialog.findViewById(R.id.btnProceed).performClick();
		Screens.idle();
	}

	@Test
	public void anUnknownCodeIsRefusedAndAKnownOneShowsItsBalanceAndHistory() throws Exception {
		Screens.openMenu(1);
		GiftCardActivity screen = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
		Screens.idle();

		enterCode(screen, "NO-SUCH-CARD");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", ((TextView) screen.findViewById(R.id.txtViewGcBalance)).getText().toString());
		assertEquals(null, screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));

		screen.onOrderClearConfirmed(true);
		Screens.idle();
		enterCode(screen, "GC-1001");
		assertEquals("Available Credit: $25.00", ((TextView) screen.findViewById(R.id.txtViewGcBalance)).getText().toString());
		Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		assertTrue(shown instanceof GcHistoryFragment);
	}
}
