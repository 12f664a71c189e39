package tw.drateria.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class OLOfferWallTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// the installed-package cache is process-wide; each test has its own package manager
		ServiceLocator.get(InstalledPackages.class).getPackages().clear();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void initializeStoresKeysAndIdsAndRefusesWithoutTheMetaDataKey() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-init");
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String key = meta.getString("online_offerwall_app_key");
		OLOfferWall.initialized = false;
		OfferWallConfig.appKey = "";

		meta.remove("online_offerwall_app_key");
		OLOfferWall.initialize(app, "user-1", "channel-1");
		assertFalse(OLOfferWall.isInitialized());
		assertEquals("", OfferWallConfig.appKey);

		// a refusal does not block the next call
		meta.putString("online_offerwall_app_key", key);
		OLOfferWall.initialize(app, "user-1", "channel-1");
		assertTrue(OLOfferWall.isInitialized());
		assertEquals("mycard-offerwall", OfferWallConfig.appKey);
		OfferWallPrefs prefs = OfferWallPrefs.getInstance();
		prefs.load();
		assertEquals("user-1", prefs.getAppKey());
		assertEquals("channel-1", prefs.getChannel());
		assertEquals("android-init", prefs.getAndroidId());
		assertFalse(prefs.getDeviceId().isEmpty());
	}

	@Test
	public void hasOfferAnswersWhetherOffersRemain() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-has");
		OLOfferWall.initialize(app, "user-2", "");
		final int[] answer = {-1};
		OLOfferWall.HasMissionListener listener = new OLOfferWall.HasMissionListener() {
			@Override
			public void onResult(int isHasOffer) {
				answer[0] = isHasOffer;
			}
		};
		OLOfferWall.hasOffer(listener);
		waitFor(() -> answer[0] != -1);
		assertEquals(1, answer[0]);

		// every listed app already installed and none started: nothing is left to do
		for (String pkg : new String[] {"com.offerwall.demo.farm", "com.offerwall.demo.puzzle", "com.offerwall.demo.race"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		answer[0] = -1;
		OLOfferWall.hasOffer(listener);
		waitFor(() -> answer[0] != -1);
		assertEquals(0, answer[0]);
	}
}
