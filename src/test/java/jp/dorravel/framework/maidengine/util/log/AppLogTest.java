/*
 * Checks AppLog's static switches (the enable flag, the level filter and the channel filter) by
 * logging messages and reading back what Robolectric's ShadowLog captured. The settings are static
 * and shared between tests, so each test sets the switches it relies on before clearing the log.
 */
package jp.dorravel.framework.maidengine.util.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

	/**
	 * Keeps only the message texts, in logging order, so the assertions compare ordered lists.
	 */
	private static List<String> logged() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void channelMask556PassesOnlyItsBits() {
		AppLog.setEnableLog(true);
		AppLog.setLevelFilter(new LevelLogFilter(LogLevel.debug));
		// 556 is 512 + 32 + 8 + 4, so channels 4, 8, 32 and 512 pass. Channel 12 (8 + 4) passes
		// too, while 1, 2, 16 and 256 share no bit with the mask and are dropped.
		AppLog.setChannelFilter(new ChannelLogFilter(556));
		// The log is cleared only after the filters are set, so just the loop's messages are
		// counted.
		ShadowLog.clear();
		for (int channel : new int[] {1, 2, 4, 8, 16, 32, 256, 512, 12}) {
			AppLog.logd(channel, "ch%d", channel);
		}
		assertEquals(List.of("ch4", "ch8", "ch32", "ch512", "ch12"), logged());
	}

	@Test
	public void levelFilterDropsBelowItsLevelAndDisabledLogDropsAll() {
		AppLog.setEnableLog(true);
		AppLog.setChannelFilter(new ChannelLogFilter(4));
		AppLog.setLevelFilter(new LevelLogFilter(LogLevel.error));
		ShadowLog.clear();
		AppLog.logd(4, "debug");
		AppLog.loge(4, "error %s", "e");
		assertEquals(List.of("error e"), logged());

		// Disabling the log drops even an error-level message on an allowed channel, so the list
		// keeps only the earlier entry.
		AppLog.setEnableLog(false);
		AppLog.loge(4, "off");
		assertEquals(List.of("error e"), logged());
	}
}
