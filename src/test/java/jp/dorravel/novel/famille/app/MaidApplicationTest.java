/*
 * Starts the application the manifest names and checks two things it sets up. The first is AppLog
 * output under the package-name tag, gated by the app_log resource and a channel filter. The
 * second is background music driven through AudioProcessor on Robolectric's fake media player,
 * where play, pause, resume and stop each report whether the state changed.
 */
package jp.dorravel.novel.famille.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;

import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.framework.maidengine.util.log.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import drarilio.dorravel.novel.famille.mycard.R;

@RunWith(RobolectricTestRunner.class)
public class MaidApplicationTest {

	private static List<ShadowLog.LogItem> logs(String tag) {
		return ShadowLog.getLogsForTag(tag);
	}

	@Test
	public void startsFromManifestAndLogsAsAppLogSays() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MaidApplication);
		// The app_log boolean resource must be true, or nothing would be logged and the asserts
		// below would fail.
		assertTrue(app.getResources().getBoolean(R.bool.app_log));

		String tag = app.getPackageName();
		ShadowLog.clear();
		AppLog.logd(4, "shown %d", 4);
		// Channel 256 shares no bit with 556, the channel filter this test expects the application
		// to install, so only the first message reaches the log.
		AppLog.logd(256, "dropped by channel 556");
		assertEquals(1, logs(tag).size());
		assertEquals("shown 4", logs(tag).get(0).msg);
	}

	@Test
	public void audioProcessorDrivesSoundPlayerThroughAnAsset() {
		// Every data source reports a 1000 ms duration with no preparation delay, so any asset
		// that exists can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(AudioProcessor.playBgm("sound/bgm/title.wav"));
		// Runs the main looper so the posted prepare and start callbacks finish before the state
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		// resume is refused while playing, accepted after a pause
		assertTrue(!AudioProcessor.resumeBgm());
		assertTrue(AudioProcessor.pauseBgm());
		assertTrue(AudioProcessor.resumeBgm());
		assertTrue(AudioProcessor.stopBgm());
		// A second stop, and a pause after stopping, both report false because nothing is playing.
		assertTrue(!AudioProcessor.stopBgm());
		assertTrue(!AudioProcessor.pauseBgm());
		// a missing asset is refused at once
		assertTrue(!AudioProcessor.playBgm("sound/bgm/none.wav"));
	}
}
