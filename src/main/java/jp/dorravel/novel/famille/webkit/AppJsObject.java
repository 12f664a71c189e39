/*
 * Binds the shared JsObject bridge to this app. The overrides return string resource ids for share
 * and cache messages, and turn voice, music and sound-effect names into asset paths through the
 * media enums. Three native calls from the web view go to the hosting activity's Fox and Noah
 * clients. The activity is stored and cast to Game for most calls, so it has to be a Game.
 * isEnableNoahOffer is the only method that checks the type first.
 */
package jp.dorravel.novel.famille.webkit;

import android.app.Activity;

import jp.dorravel.common.app.view.ConversationToastFactory;
import jp.dorravel.common.webkit.JsObject;
import jp.dorravel.common.webkit.JsObjectActivityInterface;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.common.webkit.NativeCallInterface;
import jp.dorravel.novel.famille.app.activity.AdvertisementSdkActivity;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.view.ConversationToastFactoryImpl;
import jp.dorravel.novel.famille.client.ad.FoxClient;
import jp.dorravel.novel.famille.media.CharacterSampleVoice;
import jp.dorravel.novel.famille.media.WebBackgroundMusic;
import jp.dorravel.novel.famille.media.WebSoundEffect;
import jp.dorravel.plugin.noah.NoahClient;

import drarilio.dorravel.novel.famille.mycard.R;

public class AppJsObject extends JsObject {
	/**
	 * The same activity given to the superclass, kept here so it can be cast to Game or
	 * AdvertisementSdkActivity.
	 */
	private Activity mActivity;

	public AppJsObject(Activity activity, JsView view) {
		super(activity, view);
		mActivity = activity;
	}

	@Override
	protected JsObjectActivityInterface getJsObjectActivityInterface() {
		return (Game) mActivity;
	}

	@Override
	protected int getShareActivityNotFoundId() {
		return (R.string.share_activity_not_found);
	}

	@Override
	protected int getShareNameLineId() {
		return (R.string.share_name_line);
	}

	@Override
	protected int getShareLinkLineId() {
		return (R.string.share_line_link);
	}

	@Override
	protected int getShareNameTwitterId() {
		return (R.string.share_name_twitter);
	}

	@Override
	protected int getShareLinkTwitterId() {
		return (R.string.share_twitter_link);
	}

	@Override
	protected int getCacheClearedId() {
		return (R.string.cache_cleared);
	}

	@Override
	protected String getCharacterSampleVoiceAssetPath(String voice) throws IllegalArgumentException {
		// valueOf throws IllegalArgumentException when voice names no CharacterSampleVoice
		// constant, and that exception leaves this method as declared.
		CharacterSampleVoice characterSampleVoice =
			CharacterSampleVoice.valueOf(voice);
		return (characterSampleVoice.getAssetPath());
	}

	@Override
	protected String getWebBgmAssetPath(String webBgm) {
		WebBackgroundMusic webBackgroundMusic = WebBackgroundMusic.fromString(webBgm);
		return (webBackgroundMusic.getAssetPath());
	}

	@Override
	protected String getWebSoundEffectAssetPath(String webSe) {
		WebSoundEffect se = WebSoundEffect.fromString(webSe);
		return (se.getAssetPath());
	}

	@Override
	public ConversationToastFactory createConversationToastFactory() {
		return (new ConversationToastFactoryImpl());
	}

	@Override
	@NativeCallInterface(
		uriPath = "/native/start_fox",
		uiThread = true
	)
	public void startFox(String keyword) {
		FoxClient foxClient = ((Game) mActivity).getFoxClient();

		// When the Game has no FoxClient, the keyword is dropped without any notice.
		if (foxClient != null) {
			foxClient.notifyEvent(keyword);
		}
	}

	/**
	 * bannerId is not used; every call shows the Noah offer through the Game.
	 */
	@Override
	@NativeCallInterface(
		uriPath = "/native/start_noah",
		uiThread = true
	)
	public void startNoah(String bannerId) {
		((Game) mActivity).noahShowOffer();
	}

	/**
	 * A synchronous call, so the page gets the text "true" or "false" back. It is "false" unless
	 * the activity is an AdvertisementSdkActivity whose NoahClient exists and reports its offer
	 * flag as set.
	 */
	@Override
	@NativeCallInterface(
		sync = true,
		uriPath = "/native/noah_offer_enable"
	)
	public String isEnableNoahOffer() {
		boolean isEnable = false;

		if (mActivity instanceof AdvertisementSdkActivity) {
			NoahClient noahClient =
				((AdvertisementSdkActivity) mActivity).getNoahClient();

			if (noahClient != null) {
				isEnable = noahClient.getOfferFlag();
			}
		}

		return (String.valueOf(isEnable));
	}
}
