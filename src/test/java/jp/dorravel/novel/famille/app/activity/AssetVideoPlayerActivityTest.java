/*
 * Plays asset videos in AssetVideoPlayerActivity on Robolectric's fake media player and checks the
 * three ways the screen closes: the video ending, the skip button, and a missing asset. The play
 * helper builds the activity with the asset path in its intent extra. It then reports the surface
 * as created by hand, because Robolectric never creates one, and runs the main looper so playback
 * starts.
 */
package jp.dorravel.novel.famille.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.time.Duration;

import jp.dorravel.common.app.activity.AssetVideoPlayerActivityBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import drarilio.dorravel.novel.famille.mycard.R;

@RunWith(RobolectricTestRunner.class)
public class AssetVideoPlayerActivityTest {

	@Before
	public void oneSecondVideos() {
		// Every video lasts 1000 ms and needs no preparation time, which fixes the timing of the
		// ending test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static AssetVideoPlayerActivity play(String assetPath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetVideoPlayerActivity.class)
				.putExtra(AssetVideoPlayerActivityBase.EXTRA_ASSET_PATH, assetPath);
		AssetVideoPlayerActivity activity = Robolectric.buildActivity(AssetVideoPlayerActivity.class, intent).setup().get();
		// The surface view's fake holder keeps the callbacks the activity registered, so calling
		// them stands in for a real surface appearing.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void playsToTheEndThenCloses() {
		AssetVideoPlayerActivity activity = play("movie/opening.mp4");
		// At 500 ms the 1000 ms video is still playing. 600 ms more makes 1100 ms in all, which
		// passes its end, so the activity is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipCloses() {
		AssetVideoPlayerActivity activity = play("movie/opening.mp4");
		activity.findViewById(R.id.video_btn_skip).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingVideoCloses() {
		// The finish already happens inside play's setup and looper run, with no clock advance
		// needed.
		assertTrue(play("movie/none.mp4").isFinishing());
	}
}
