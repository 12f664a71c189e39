/*
 * Checks the title screen in MainActivity. Touches are ignored while the logo shows. The first
 * touch once the screen is ready opens LoginView for a result and finishes the activity. A later
 * launch in the same process does not move on without its own touch. Robolectric creates no
 * surfaces, so surfaceCreated reports one by hand to each callback on the StartView's fake holder.
 */
package jp.dorravel.novel.famille.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static void surfaceCreated(MainActivity main) {
		// The StartView is expected to be the first child of the content view.
		StartView title = (StartView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(title)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		surfaceCreated(main);
		return main;
	}

	@Test
	public void aTouchOnTheReadyTitleScreenOpensTheLoginScreen() throws Exception {
		MainActivity main = launch();
		// the user leaves and comes back while the logo shows: the surface is made again
		surfaceCreated(main);
		// An ACTION_UP at (10, 10), reused for every touch in this test.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
		// while the logo shows, a touch does nothing
		assertFalse(main.onTouchEvent(touch));
		// Polls until a touch is accepted, that is, until the title screen is ready.
		LoginViewTest.waitFor(() -> main.onTouchEvent(touch));
		LoginViewTest.waitFor(main::isFinishing);
		assertEquals(LoginView.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After 1 s more no second start is queued, so one touch opens the login screen only once.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// the next launch in the same process waits for its own touch
		MainActivity next = launch();
		// 3.5 s without a touch must not finish the new title screen.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(next.isFinishing());
	}
}
