package com.drarilio.payment;

import static com.drarilio.payment.PaySteps.dialogShown;
import static com.drarilio.payment.PaySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.PlayBillingService;
import com.drarilio.login.DrariLioInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentAccessTest {

	/** A game screen that hands its activity results to the running Play purchase. */
	public static class Host extends Activity {
		PaymentAccess access;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			access.getIabHelper().handleActivityResult(requestCode, resultCode, data);
		}
	}

	private final PaySteps.Results results = new PaySteps.Results();
	private Host host;
	private PlayBillingService play;
	private PaySteps.PlaySheet sheet;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		PaySteps.login(host);
		DrariLioInfo.getInstance().setAppChannel("google");
		play = PaySteps.playStore();
		sheet = new PaySteps.PlaySheet(host);
	}

	/** Starts a purchase; returns when the Play sheet is open or the listener has heard. */
	private void start(String productId) {
		int before = results.list.size();
		host.access = new PaymentAccess(host).setListener(results).setProduct(productId, "寶石", "30", null).setPlayerInfo("s1", "r1");
		host.access.executePayment(9001);
		waitFor(() -> results.list.size() > before || sheet.isOpen());
	}

	private void buy(String productId) {
		int before = results.list.size();
		start(productId);
		if (sheet.isOpen()) {
			sheet.answer();
		}
		waitFor(() -> results.list.size() > before);
	}

	@Test
	public void unpaidEndsInCancel() {
		buy("gem_030");
		assertEquals(Arrays.asList("Cancel"), results.list);
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndSucceeds() {
		play.answerPaid("gem_030", "NT$30", PaySteps.KEYS.getPrivate());
		buy("gem_030");
		// consumed, so it can be bought again
		buy("gem_030");
		assertEquals(Arrays.asList("Sucess", "Sucess"), results.list);
	}

	@Test
	public void anUnconsumedOwnedItemIsRestoredFirst() {
		play.answerPaid("gem_030", "NT$30", PaySteps.KEYS.getPrivate());
		start("gem_030");
		// paid, but the network is gone before the server could verify it
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		sheet.answer();
		waitFor(() -> results.list.size() == 1);
		shadowOf(cm).setActiveNetworkInfo(network);

		buy("gem_030");
		assertTrue(!sheet.isOpen());
		assertEquals(Arrays.asList("Fail", "Sucess"), results.list);
		assertTrue(dialogShown("先前未完成的購買已補發成功"));
		// the restored item was consumed
		buy("gem_030");
		assertEquals("Sucess", results.list.get(2));
	}

	@Test
	public void productsTheServerDoesNotSellAndForgedPurchasesFail() {
		buy("gem_999");
		assertTrue(dialogShown("此商品目前無法購買"));

		// signed with a key that is not the one the server gives
		play.answerPaid("gem_030", "NT$30", PaySteps.newKeys().getPrivate());
		buy("gem_030");
		assertTrue(dialogShown("Signature verification failed. (response: -1003)"));
		// the forged item is owned now: the inventory check refuses it
		buy("gem_030");
		assertTrue(dialogShown("Error refreshing inventory (verifying purchases). (response: -1003)"));
		assertEquals(Arrays.asList("Fail", "Fail", "Fail"), results.list);
	}
}
