/*
 * Robolectric tests for GamePayProcess, the screen that lists pay ways and runs the chosen one.
 * setUp logs in, sets the app channel and calls openPayWays, which starts a purchase through
 * PaymentAccess and builds the started activity from its intent. Tests click rows, answer the pay
 * page or the external pay screen, and read the outcome words collected in results.
 * PaymentInfo.getInstance carries the current order and product ids between steps.
 */
package com.drarilio.gamepay;

import static com.drarilio.payment.PaySteps.dialogShown;
import static com.drarilio.payment.PaySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarilio.login.DrariLioInfo;
import com.drarilio.payment.PaySteps;
import com.drarilio.payment.PaymentAccess;
import com.drarilio.tool.Utilities;
import com.hiiir.friday.platform.HfPlatform;
import com.twm.pt.gamecashflow.TWMGameCash;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePayProcessTest {

	/**
	 * Set as the purchase listener; its list holds the outcomes that are reported.
	 */
	private final PaySteps.Results results = new PaySteps.Results();
	private Activity game;
	private GamePayProcess pay;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PaySteps.login(game);
		DrariLioInfo.getInstance().setAppChannel("mycard");
		openPayWays();
	}

	private void openPayWays() {
		// executePayment(1) makes the game activity start another activity, and that intent is
		// used here to build the pay screen under test.
		new PaymentAccess(game).setListener(results).setProduct("gem_030", "寶石", "30", null).setPlayerInfo("s1", "r1").executePayment(1);
		pay = Robolectric.buildActivity(GamePayProcess.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The previous purchase's notify reply may reach this screen first and give it an empty
		// list; the server's pay ways follow, since the engine runs one request at a time.
		waitFor(() -> list().getAdapter() != null && !list().getAdapter().isEmpty());
	}

	private ListView list() {
		// The list's id is looked up by resource name through Utilities.getItemID.
		return pay.findViewById(Utilities.getItemID(pay, "bp_lv_purchase_list"));
	}

	private void choose(int row) {
		// A fresh row view from the adapter is clicked directly, so the row does not need to be on
		// screen.
		list().getAdapter().getView(row, null, list()).performClick();
	}

	/** The web pay page WebViewGamePay put over the list. */
	private WebView payPage() {
		final ViewGroup page = (ViewGroup) list().getParent();
		// The pay page counts as open once the last child of the list's parent is a WebView.
		waitFor(() -> page.getChildAt(page.getChildCount() - 1) instanceof WebView);
		return (WebView) page.getChildAt(page.getChildCount() - 1);
	}

	private void pageReports(WebView page, String code) {
		((WebViewGamePay.javaScriptObj) shadowOf(page).getJavascriptInterface("drarilioBilling")).result(code, PaymentInfo.getInstance().getOrderId());
	}

	@Test
	public void listsTheServersPayWaysWithTheirIcons() {
		assertEquals(3, list().getAdapter().getCount());
		for (int row = 0; row < 3; row++) {
			// Each row is an ImageView whose id is its row index and whose tag is its pay type.
			ImageView icon = (ImageView) list().getAdapter().getView(row, null, list());
			assertEquals(row, icon.getId());
			assertEquals(Arrays.asList("MYCARD_BILLING", "TWM", "FET").get(row), icon.getTag());
			// The icons are decoded at 240 px wide.
			assertEquals(240, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}
		// An icon file is also written to the app's files directory.
		assertTrue(new File(pay.getFilesDir(), "pay_twm.png").exists());
	}

	@Test
	public void webPayPageResultVerifiesAndSucceeds() {
		choose(0);
		WebView page = payPage();
		// The page must fit within the screen height.
		assertTrue(page.getLayoutParams().height <= pay.getResources().getDisplayMetrics().heightPixels);
		// Code 1 reports a payment; the order is then verified and the screen finishes with a
		// single Sucess.
		pageReports(page, "1");
		waitFor(() -> !results.list.isEmpty());
		assertEquals(Arrays.asList("Sucess"), results.list);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void twmUnpaidEndsInCancel() {
		// The second pay way is granted the phone-state permission before it is chosen.
		shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		choose(1);
		// the TWM product id is looked up before paying; the stand-in then answers "cancelled"
		waitFor(() -> "TWM_GEM_030".equals(PaymentInfo.getInstance().getProductId()));
		// Idling lets posted work run; after that the cash object exists, but no outcome has been
		// reported yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(TWMGameCash.getGameCash());
		assertTrue(results.list.isEmpty());
		// Only backing out of the screen reports Cancel and finishes it.
		pay.onBackPressed();
		waitFor(() -> !results.list.isEmpty());
		assertEquals(Arrays.asList("Cancel"), results.list);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void anUnverifiedEarlierOrderIsRetriedFirst() {
		choose(0);
		WebView page = payPage();
		// paid, but the network is gone before the server could verify it
		ConnectivityManager cm = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network this payment's outcome is Fail; the network is restored before
		// the next attempt.
		shadowOf(cm).setActiveNetworkInfo(null);
		pageReports(page, "1");
		waitFor(() -> !results.list.isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);
		pay.onBackPressed();

		// The unverified order's id is kept to compare with the next one.
		String earlier = PaymentInfo.getInstance().getOrderId();
		choose(0);
		page = payPage();
		// Choosing a pay way again first retries the earlier order, which a dialog reports, and
		// the current purchase gets a new order id.
		assertTrue(dialogShown("先前未完成的訂單已補單成功"));
		assertNotNull(earlier);
		assertTrue(!earlier.equals(PaymentInfo.getInstance().getOrderId()));
		pageReports(page, "1");
		waitFor(() -> results.list.size() == 2);
		// Fail from the first order, then Sucess from the second.
		assertEquals(Arrays.asList("Fail", "Sucess"), results.list);
	}

	/** The friDay pay screen FETGamePay opened. */
	private Intent fetPayScreen() {
		// Waits until the pay screen has started another activity, then checks that it is the
		// external pay activity.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent screen = shadowOf(pay).getNextStartedActivity();
		assertEquals(HfPlatform.PayActivity.class.getName(), screen.getComponent().getClassName());
		return screen;
	}

	@Test
	public void aPayTypeInLowerCaseTakesItsOwnWay() {
		View fet = list().getAdapter().getView(2, null, list());
		// Changing the row's tag to lower case before the click still reaches the same external
		// pay screen.
		fet.setTag("fet");
		fet.performClick();
		fetPayScreen();
	}

	@Test
	public void fetPaidIsVerifiedOnceAndTheNextPurchaseMakesANewOrder() {
		choose(2);
		Intent payScreen = fetPayScreen();
		String fetOrder = PaymentInfo.getInstance().getOrderId();
		// Returning RESULT_OK with an empty order_result Bundle counts as paid.
		shadowOf(pay).receiveResult(payScreen, Activity.RESULT_OK, new Intent().putExtra("order_result", new Bundle()));
		waitFor(() -> !results.list.isEmpty());
		assertEquals(Arrays.asList("Sucess"), results.list);

		// A second purchase from the same game activity; the earlier order must not be verified or
		// reported again.
		openPayWays();
		choose(2);
		fetPayScreen();
		assertNotNull(PaymentInfo.getInstance().getOrderId());
		assertTrue(!fetOrder.equals(PaymentInfo.getInstance().getOrderId()));
		// Still a single Sucess: the first order was reported once, and the new one has no result
		// yet.
		assertEquals(Arrays.asList("Sucess"), results.list);
	}
}
