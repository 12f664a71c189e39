/*
 * Returns the shared Universal Image Loader and initializes it on first use with the library's
 * default configuration for the app context.
 */
package tw.drateria.adwall.comm;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import tw.drateria.adwall.OfferWallConfig;

/**
 * 第一次取用時以預設設定初始化 Universal Image Loader。
 */
public class ImageLoaderProxy {
	public static synchronized ImageLoader imageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// The method is synchronized so that two threads cannot both see an uninitialized loader
		// and call init twice.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(OfferWallConfig.getAppContext()));
		}
		return loader;
	}
}
