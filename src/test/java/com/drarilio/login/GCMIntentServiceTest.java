/*
 * Drives one push message end to end. The receiver is called with a RECEIVE intent, and the
 * service it started is built and run. The test then checks the posted notification and the dialog
 * started while the app's process is listed as foreground. It presses the dialog's settings, start
 * and close buttons. Last, it checks that clearing a checkbox in the settings screen takes sound
 * off the next notification. The process list is set before the first push, and the notification
 * manager field is shared by push and the assertions.
 */
package com.drarilio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.dorravel.novel.famille.app.activity.LoginViewTest;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager is what every notification assertion reads, so cancelAll on it
	 * resets what size() counts.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A push message as GCM delivers it to the app's receiver, handled by the app's service. */
	private void push(String message) throws Exception {
		// The extras msg, msg_id and msg_url make up the message, and msg_url later shows up as
		// the notification's and the dialog's target address.
		new MyGCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("msg", message).putExtra("msg_id", "42").putExtra("msg_url", "http://game.famille.example/event"));
		// The receiver's call is only recorded, so the started service intent is taken from the
		// shadow application and run through create and a single startCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(GCMIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		Thread.sleep(300);
	}

	@Test
	public void aMessagePostsANotificationAndInFrontTheDialogWhoseButtonsAct() throws Exception {
		// A single process with the app's package name at foreground importance; pid 0 and the
		// null package list play no part in the checks.
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));
		push("新活動開始了");
		LoginViewTest.waitFor(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新活動開始了", shadowOf(notification).getContentText().toString());
		// The content intent's data is msg_url, the same address the dialog's start button opens
		// below.
		assertEquals("http://game.famille.example/event", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		// Sound is on for this first push, before the setting is changed further down.
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);

		Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowDialog.class.getName(), dialogIntent.getComponent().getClassName());
		ShowDialog dialog = Robolectric.buildActivity(ShowDialog.class, dialogIntent).setup().get();
		// 0x101 and 0x103 are the ids of the dialog's top and bottom rows; buttons are then picked
		// by child position, so reordering them breaks these clicks.
		ViewGroup top = (ViewGroup) dialog.findViewById(0x101);
		ViewGroup bottom = (ViewGroup) dialog.findViewById(0x103);

		// settings: the push settings screen, where turning sound off reaches the next notification
		top.getChildAt(2).performClick();
		Intent settings = shadowOf(dialog).getNextStartedActivity();
		assertEquals(GCMSetting.class.getName(), settings.getComponent().getClassName());
		GCMSetting setting = Robolectric.buildActivity(GCMSetting.class, settings).setup().get();
		// The first child of the content view holds the checkboxes; the box at index 1 is the one
		// the last assertion ties to notification sound.
		LinearLayout boxes = (LinearLayout) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) boxes.getChildAt(1)).setChecked(false);

		// start: opens the message's page and closes
		bottom.getChildAt(0).performClick();
		assertEquals("http://game.famille.example/event", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());
		// close: only closes
		ShowDialog another = Robolectric.buildActivity(ShowDialog.class, dialogIntent).setup().get();
		((ViewGroup) another.findViewById(0x103)).getChildAt(1).performClick();
		// Close finishes the activity without starting anything, unlike start above.
		assertTrue(another.isFinishing());
		assertEquals(null, shadowOf(another).getNextStartedActivity());

		// Clearing first makes size() == 1 match only the second push's notification.
		notifications.cancelAll();
		push("第二則");
		LoginViewTest.waitFor(() -> shadowOf(notifications).size() == 1);
		// Unchecking the box in the settings screen now leaves DEFAULT_SOUND out of the new
		// notification.
		assertFalse((shadowOf(notifications).getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND) != 0);
	}
}
