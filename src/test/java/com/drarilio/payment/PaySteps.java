package com.drarilio.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BillingApi;
import stubserver.StubServer;

/** Steps the payment tests share: the platform login, the Play billing stand-in and its sheet, waiting. */
public final class PaySteps {

	/** The key pair of the Play account: the server hands out the public key, the sheet signs with the private one. */
	public static final KeyPair KEYS = newKeys();

	public static KeyPair newKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the purchase listener heard, in order. */
	public static final class Results implements PurchaseCompleteListener {
		public final List<String> list = new ArrayList<>();

		@Override
		public void Unfinish() {
			list.add("Unfinish");
		}

		@Override
		public void Sucess() {
			list.add("Sucess");
		}

		@Override
		public void Fail() {
			list.add("Fail");
		}

		@Override
		public void Cancel() {
			list.add("Cancel");
		}
	}

	/** Gets a platform token and signs a new player up, as the login screen does. */
	public static void login(Activity activity) {
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ConnectEngine.instance = null;
		final List<String> done = new CopyOnWriteArrayList<>();
		ConnectEngine engine = ConnectEngine.getInstance(activity);
		engine.setOnCompleteListener(new OnConnectCompleteListener() {
			@Override
			public void onSuccess(ConnectEngine.API api, JSONObject result) {
				done.add(api.name());
			}

			@Override
			public void onError(ConnectEngine.ErrorType type, com.drarilio.login.Error error) {
				done.add(error.getErrorMessage());
			}
		});
		engine.getDrarilioToken();
		waitFor(() -> done.size() == 1);
		DrariLioInfo.getInstance().setAccount("payer" + System.nanoTime());
		DrariLioInfo.getInstance().setPassword("secret");
		engine.signUp();
		waitFor(() -> done.size() == 2);
		assertEquals(Arrays.asList("GET_DRARILIO_TOKEN", "SIGN_UP"), done);
	}

	/** Puts the Play billing stand-in behind the billing service bind and the key pair's public half on the server. */
	public static PlayBillingService playStore() {
		PlayBillingService play = new PlayBillingService(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(PlayBillingService.COMPONENT, play);
		BillingApi.googlePublicKey = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
		return play;
	}

	/** Runs the main looper until condition holds (network answers come from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Whether a message dialog (MessageDialogBuilder) with this text was shown. */
	public static boolean dialogShown(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(0x201);
			if (message != null && text.equals(message.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** The Play purchase sheet a host opens: runs the newest one and hands its answer to the host's onActivityResult. */
	public static final class PlaySheet {
		private final Activity host;
		private ShadowActivity.IntentSenderRequest answered;

		public PlaySheet(Activity host) {
			this.host = host;
		}

		public boolean isOpen() {
			return shadowOf(host).getLastIntentSenderRequest() != answered;
		}

		public void answer() {
			answered = shadowOf(host).getLastIntentSenderRequest();
			answered.send();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity sheet = Robolectric.buildActivity(PlayBillingService.Sheet.class, intent).setup().get();
			shadowOf(host).callOnActivityResult(answered.requestCode, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		}
	}
}
