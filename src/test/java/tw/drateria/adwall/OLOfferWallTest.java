/*
 * Tests the SDK's entry points without its screens: initialize and the settings it stores, the
 * mission time check run through ApiClient, hasOffer, and the HTTP client under two overlapping
 * requests. Each test starts the stub server and empties the process-wide installed-package cache.
 * It then installs packages on Robolectric's package manager to change what the SDK sees.
 * Asynchronous answers land in one-element arrays or a thread-safe list and are polled with
 * waitFor, which idles the main looper so that callbacks posted there run.
 */
package tw.drateria.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionTimeCheckTask;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.model.MissionRunRecord;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.util.HttpClientFactory;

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

	/**
	 * Polls up to 1000 times, 20 ms apart, idling the main looper each time, then asserts, so a
	 * timeout fails the test.
	 */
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
		// The key comes from the manifest meta-data of the app under test. The same Bundle is
		// edited in place to take the key away and put it back.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String key = meta.getString("online_offerwall_app_key");
		// Both values are static, so they are reset before the first call is checked.
		OLOfferWall.initialized = false;
		OfferWallConfig.appKey = "";

		meta.remove("online_offerwall_app_key");
		// Without the meta-data key, initialize leaves isInitialized false and appKey empty.
		OLOfferWall.initialize(app, "user-1", "channel-1");
		assertFalse(OLOfferWall.isInitialized());
		assertEquals("", OfferWallConfig.appKey);

		// a refusal does not block the next call; a phone id it may not read is not needed
		meta.putString("online_offerwall_app_key", key);
		// With READ_PHONE_STATE denied, initialize must still succeed and still fill a device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		OLOfferWall.initialize(app, "user-1", "channel-1");
		assertTrue(OLOfferWall.isInitialized());
		// appKey is the meta-data value, not the user argument passed to initialize.
		assertEquals("mycard-offerwall", OfferWallConfig.appKey);
		OfferWallPrefs prefs = OfferWallPrefs.getInstance();
		// Reloaded before reading, so the checks see the stored values.
		prefs.load();
		// The user argument given to initialize is the value getAppKey returns.
		assertEquals("user-1", prefs.getAppKey());
		assertEquals("channel-1", prefs.getChannel());
		assertEquals("android-init", prefs.getAndroidId());
		assertFalse(prefs.getDeviceId().isEmpty());
	}

	/** The time check's answer: "ok 1" for the first pass that finds enough play time. */
	private static String timeCheck(String packageName, String maxWait) throws InterruptedException {
		// Only packageName and maxWait are set; an empty maxWait leaves the wait to the task's
		// default.
		Mission mission = new Mission();
		mission.packageName = packageName;
		mission.maxWait = maxWait;
		CommandParams params = new CommandParams();
		params.put(mission);
		// The anonymous callback writes through this array; the slot stays null until either
		// callback fires.
		String[] answer = {null};
		ApiClient.getInstance().execute(MissionTimeCheckTask.class, params, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				answer[0] = "ok " + response.getCode();
			}

			@Override
			public void onFailure(ApiResponse response) {
				answer[0] = "fail " + response.getCode();
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void timeCheckTakesEachMissionsWaitAndReportsAPassOnce() throws Exception {
		OLOfferWall.initialize(app, "user-3", "");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.offerwall.demo.timed";
		shadowOf(app.getPackageManager()).installPackage(info);
		MissionRunRecord run = new MissionRunRecord();
		run.packageName = info.packageName;
		// The recorded run spans 1400 - 1000 = 400, which meets the 300 default but falls short of
		// 600.
		run.startTime = 1000;
		run.endTime = 1400;
		run.save();

		// a mission that asks 600 seconds leaves the next one, which names none, at the 300 default
		assertEquals("fail 3", timeCheck("com.offerwall.demo.absent", "600"));
		// The 400-long run meets the 300 default, so the first pass answers code 1.
		assertEquals("ok 1", timeCheck(info.packageName, ""));
		// Checking the same run again answers code 0, so a pass is reported only once.
		assertEquals("ok 0", timeCheck(info.packageName, ""));
	}

	@Test
	public void hasOfferAnswersWhetherOffersRemain() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-has");
		OLOfferWall.initialize(app, "user-2", "");
		// -1 means no answer yet; the listener reports 1 or 0.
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
		// Reset so the second wait cannot be satisfied by the first answer.
		answer[0] = -1;
		OLOfferWall.hasOffer(listener);
		waitFor(() -> answer[0] != -1);
		assertEquals(0, answer[0]);
	}

	@Test
	public void aRequestThatEndsFirstLeavesTheOthersConnectionsAlone() throws Exception {
		// the first request is held up after taking its connection, while a second one runs to its end
		AbstractHttpClient http = (AbstractHttpClient) HttpClientFactory.create().getHttpClient();
		// Added at index 0 so it runs before the other interceptors. It sleeps 300 ms, and only
		// for requests that carry a hold header.
		http.addRequestInterceptor((HttpRequestInterceptor) (request, context) -> {
			if (request.getFirstHeader("hold") != null) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, 0);
		final List<Object> answers = new CopyOnWriteArrayList<>();
		// The first request carries the hold header; the second passes null headers.
		for (Header[] headers : new Header[][] {{new BasicHeader("hold", "1")}, null}) {
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] responseHeaders, byte[] body) {
					answers.add(status);
				}

				@Override
				public void onFailure(int status, Header[] responseHeaders, byte[] body, Throwable error) {
					answers.add(error);
				}
			};
			// Synchronous mode makes the handler call back on the worker thread instead of posting
			// to a looper.
			handler.setUseSynchronousMode(true);
			// Request code 1001 on the server, sent with empty params and a null content type.
			HttpClientFactory.create().post(null, ApiUrls.getInstance().getUrl(1001), headers, new RequestParams(), null, handler);
			// The 50 ms gap lets the first request take its connection before the second one
			// starts.
			Thread.sleep(50);
		}
		waitFor(() -> answers.size() == 2);
		// A failure would add its Throwable instead of 200, so any cross-request breakage makes
		// the lists differ.
		assertEquals(List.of(200, 200), answers);
	}
}
