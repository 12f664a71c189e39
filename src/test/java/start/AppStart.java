/*
 * Launches the host app's main activity the way the launcher would, with the stub server running,
 * and prints what the title screen draws and then what the login screen shows, without asserting
 * anything. The title's surface callbacks are fired by hand so drawing starts, and one touch event
 * is offered until the activity accepts it. The login activity is then built from the Intent the
 * main activity started for a result. frame, describe and print turn drawables and view trees into
 * short text lines.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dorravel.novel.famille.app.activity.LoginView;
import jp.dorravel.novel.famille.app.activity.MainActivity;
import jp.dorravel.novel.famille.app.activity.StartView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import drarilio.dorravel.novel.famille.mycard.R;
import stubserver.StubServer;

/**
 * Starts the app under Robolectric from its launcher activity, with the stand-in server up, and
 * prints what the title screen and then the login screen show. Not part of the test run:
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// the host's package has no signing certificate; the login screen logs its hash
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
		// the host's SurfaceView gives no canvas to draw on: StartView prints that for each frame
		PrintStream err = System.err;
		// Stderr is muted until the title screen has finished and is restored afterwards.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The title screen is the first child of the content view.
		StartView title = (StartView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(title)).getFakeSurfaceHolder();
		// The fake holder only records callbacks, so surfaceCreated is called on each one here to
		// start the title's drawing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Gives the title's drawing time to run before the first frame is sampled.
		Thread.sleep(500);
		System.out.println("title screen: " + frame(title));
		long start = SystemClock.uptimeMillis();
		// An ACTION_UP at (100, 100). The same event is offered repeatedly until onTouchEvent
		// returns true, meaning the title has taken the touch.
		MotionEvent touch = MotionEvent.obtain(start, start, MotionEvent.ACTION_UP, 100, 100, 0);
		waitFor(() -> main.onTouchEvent(touch));
		System.out.println("title screen, ready: " + frame(title) + "; touched");
		// After the touch the main activity starts the login activity for a result and then
		// finishes.
		waitFor(main::isFinishing);
		System.setErr(err);

		LoginView login = Robolectric.buildActivity(LoginView.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ViewGroup root = (ViewGroup) login.findViewById(R.id.mainLayout);
		// The first image in the layout is polled until it has a drawable, since it may be loaded
		// from the server.
		waitFor(() -> ((ImageView) root.getChildAt(0)).getDrawable() != null);
		System.out.println("login screen:");
		print(login.findViewById(android.R.id.content), "");
		StubServer.stop();
	}

	/** The drawables the title screen draws now. */
	private static String frame(StartView title) {
		// A 320x480 bitmap-backed canvas; Robolectric's shadow canvas records draw calls as text,
		// not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		title.drawBitmap(canvas);
		// The leading greedy match keeps only the last drawable resource name in the description.
		// If no drawable/ appears, nothing matches and the whole description comes back.
		return shadowOf(canvas).getDescription().replaceAll("(?s).*drawable/(\\w+).*", "$1");
	}

	/**
	 * Unlike the test classes' helpers, this one does not assert: after 400 polls, 25 ms apart
	 * (about 10 s), it returns, so a stalled step shows in the printed output rather than as a
	 * failure.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** A drawable's resource name, or the size of a picture from elsewhere (the server). */
	private static String describe(View view, Drawable drawable) {
		// getCreatedFromResId is -1 for drawables not made from a resource, such as bitmaps
		// decoded from downloaded bytes.
		if (shadowOf(drawable).getCreatedFromResId() != -1) {
			return view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
		}
		Bitmap picture = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// Any other drawable without a resource id gives an empty string, and print then drops a
		// line that has nothing else on it.
		return picture == null ? "" : "picture " + picture.getWidth() + "x" + picture.getHeight();
	}

	private static void print(View view, String indent) {
		// isShown also checks ancestors, so a hidden group hides its whole subtree.
		if (!view.isShown()) {
			return;
		}
		String line = view.getTag() == null ? "" : "[" + view.getTag() + "] ";
		// EditText is tested before TextView because it is a subclass; fields print their hint,
		// not their text.
		if (view instanceof EditText) {
			line += "field: " + ((EditText) view).getHint();
		} else if (view instanceof TextView) {
			line += ((TextView) view).getText();
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line += describe(view, ((ImageView) view).getDrawable());
		} else if (view.getBackground() != null) {
			line += describe(view, view.getBackground());
		}
		// A view with neither a tag nor content prints no line, but its children are still walked.
		if (!line.trim().isEmpty()) {
			System.out.println(indent + line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of nesting adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
