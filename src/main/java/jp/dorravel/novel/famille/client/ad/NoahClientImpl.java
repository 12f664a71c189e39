/*
 * Gives the ad plugin's base client its configuration from this app's resources. That covers the
 * app id, secret key and action id strings, a debug-mode flag, and the view ids of the banner and
 * reward layouts. The strings and the flag are read from resources on every call.
 */
package jp.dorravel.novel.famille.client.ad;

import android.app.Activity;

import jp.dorravel.plugin.noah.NoahClient;

import drarilio.dorravel.novel.famille.mycard.R;

public class NoahClientImpl extends NoahClient {
	public NoahClientImpl(Activity activity) {
		super(activity);
	}

	@Override
	protected String getAppId() {
		return getContext().getString(R.string.sdk_noah_app_id);
	}

	@Override
	protected String getSecretKey() {
		return getContext().getString(R.string.sdk_noah_secret_key);
	}

	@Override
	protected String getActionId() {
		return getContext().getString(R.string.sdk_noah_action_id);
	}

	@Override
	protected boolean isDebugMode() {
		return getContext().getResources().getBoolean(R.bool.sdk_noah_debug_mode);
	}

	@Override
	protected int getNoahBannerLayoutId() {
		return R.id.noah_banner_layout;
	}

	@Override
	protected int getNoahRewordLayoutId() {
		return R.id.noah_reward_layout;
	}
}
