/*
 * Checks the alarm path from AlarmService to the notification. The fire helper has the service
 * schedule an alarm with a message, fires it through Robolectric's alarm manager, and runs the
 * main looper. The tests then read what was posted. A notification carrying the message and
 * opening Game is expected while another app is in front, and none while this app is. frontApp
 * fakes the activity manager's view of which app is in front.
 */
package jp.dorravel.novel.famille.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import java.util.Collections;

import jp.dorravel.novel.famille.app.activity.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** As recent platforms tell it: the running tasks show this app's own task whichever app is in front. */
	private void frontApp(String packageName) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The task list always names this app's Game on top, so only the process importance set
		// below tells the two cases apart.
		task.topActivity = new ComponentName(app.getPackageName(), Game.class.getName());
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		// IMPORTANCE_FOREGROUND when the given package is this app, and IMPORTANCE_CACHED for any
		// other.
		process.importance = packageName.equals(app.getPackageName()) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	private NotificationManager fire(String message) {
		// The service is expected to schedule exactly one alarm, which the next lines fire.
		new AlarmService().onStart(app, 1, message);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// fireAlarm sends the alarm's PendingIntent at once instead of waiting for its trigger
		// time.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firedAlarmPostsItsMessageThatOpensTheGame() {
		frontApp("com.example.other");
		NotificationManager nm = fire("体力が回復しました");

		// The first posted notification must show the message as both its text and its ticker, and
		// its content intent must start Game.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("体力が回復しました", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("体力が回復しました", notification.tickerText.toString());
		assertEquals(Game.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noNotificationWhileTheAppIsInFront() {
		frontApp(app.getPackageName());
		assertTrue(shadowOf(fire("体力が回復しました")).getAllNotifications().isEmpty());
	}
}
