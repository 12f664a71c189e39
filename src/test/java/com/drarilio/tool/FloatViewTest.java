/*
 * Runs the floating purchase button from start to stop. After a platform login and a paid Play
 * answer, the controller is enabled and asked to create the button from an action bundle. The
 * started FloatView service is built by hand, and the test waits for its main layout. It then
 * checks the countdown, opens the offer by touching the icon and buys through the Play sheet.
 * Finally it expects the service stopped and its windows gone after destroy. The static fields
 * FloatView.mFloatMainLayout and FloatView.paymentAccess carry state between steps.
 */
package com.drarilio.tool;

import static com.drarilio.payment.PaySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.payment.PaySteps;

import java.time.Duration;

import jp.dorravel.novel.famille.app.activity.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	/** "9m59s" is 599 */
	private static int seconds(TextView counter) {
		// Splitting on m or s drops the trailing empty part, so "9m59s" gives ["9", "59"] and 9 *
		// 60 + 59.
		String[] parts = counter.getText().toString().split("[ms]");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	@Test
	public void getsItsSettingCountsDownAndBuysThroughPaymentAccess() {
		Application app = RuntimeEnvironment.getApplication();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		PaySteps.login(game);
		DrariLioInfo.getInstance().setAppChannel("google");
		PlayBillingService play = PaySteps.playStore();
		play.answerPaid("gem_030", "NT$30", PaySteps.KEYS.getPrivate());
		// The controller is enabled before createFloatView is called with the action bundle.
		FloatViewController.setFloatEnable(true);

		Bundle action = new Bundle();
		action.putString("actId", "guide");
		action.putString("serverId", "s1");
		action.putString("roleId", "r1");
		action.putInt("requestCode", 7);
		FloatViewController.createFloatView(game, action);
		// createFloatView only records the service start, so the service is built from that
		// recorded intent.
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<FloatView> service = Robolectric.buildService(FloatView.class, start).create().startCommand(0, 1);
		waitFor(() -> FloatView.mFloatMainLayout != null);

		// the setting's period: 600 seconds
		TextView counter = FloatView.mFloatMainLayout.findViewById(Utilities.getItemID(app, "counter_view"));
		// Idling runs the first posted tick; a few seconds may already have passed, so left is
		// checked as a range up to 600.
		shadowOf(Looper.getMainLooper()).idle();
		int left = seconds(counter);
		assertTrue(left > 590 && left <= 600);
		// idleFor moves the main looper clock 61 seconds, so the counter drops by exactly 61, e.g.
		// from 598 to 537.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(left - 61, seconds(counter));

		// a tap on the icon opens the offer, a tap on the offer buys its product
		View icon = FloatView.mFloatMainLayout.findViewById(Utilities.getItemID(app, "float_view"));
		// A DOWN event at (5, 5) reaches the icon's touch handling before the click that opens the
		// offer.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.performClick();
		int offerId = Utilities.getItemID(app, "expansion_layout");
		View offerWindow = null;
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Each window holding the offer id replaces the earlier match, so the last such window is
		// kept.
		for (View window : windows.getViews()) {
			offerWindow = window.findViewById(offerId) != null ? window : offerWindow;
		}
		assertEquals(View.VISIBLE, offerWindow.getVisibility());
		((ViewGroup) offerWindow.findViewById(offerId)).getChildAt(0).performClick();

		PaySteps.PlaySheet sheet = new PaySteps.PlaySheet(game);
		waitFor(sheet::isOpen);
		// The offer's purchase goes through a PaymentAccess the service keeps in a static field.
		assertNotNull(FloatView.paymentAccess);
		// the game hands the sheet's answer on; the one purchase the setting allows closes the button
		sheet.answer();
		Intent[] stopped = new Intent[1];
		// The one-slot array lets the lambda store the stopped intent for the assertion after the
		// wait.
		waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		assertEquals(FloatView.class.getName(), stopped[0].getComponent().getClassName());
		// the stopped service takes its windows with it
		service.destroy();
		for (View window : windows.getViews()) {
			assertNull(window.findViewById(offerId));
			assertNull(window.findViewById(icon.getId()));
		}
	}
}
