/*
 * Builds display options that cache each loaded image both in memory and on disk.
 */
package tw.drateria.adwall.comm;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {
	public static DisplayImageOptions build() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
