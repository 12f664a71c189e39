/*
 * Configures process-wide services once at startup. Two bool resources decide whether AppLog
 * writes at all and whether the signature line is logged. AppLog then gets its tag, a debug level
 * filter and a channel filter. Last, the image processor, the audio processor and the notification
 * SDK are initialized.
 */
package jp.dorravel.novel.famille.app;

import android.support.multidex.MultiDexApplication;

import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.framework.maidengine.util.ImageProcessor;
import jp.dorravel.framework.maidengine.util.Security;
import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.dorravel.framework.maidengine.util.log.ChannelLogFilter;
import jp.dorravel.framework.maidengine.util.log.LevelLogFilter;
import jp.dorravel.framework.maidengine.util.log.LogLevel;
import jp.dorravel.novel.famille.gcm.NotificationsCallback;

import drarilio.dorravel.novel.famille.mycard.R;

/**
 * Applicationを継承するクラス.
 * <p/>
 * プロセスの生成時に一度だけ実行される処理の記述.
 */
public class MaidApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		//ログ出力の設定をリソースから取得する.
		boolean isLogEnabled = getResources().getBoolean(R.bool.app_log);
		// Both flags are read from bool resources, so changing those resource values turns logging
		// on or off without touching this code.
		boolean isPurchaseLogEnabled = getResources().getBoolean(R.bool.purchase_log);
		
		// ログ出力設定
		AppLog.setTag(this);

		// 出力可否設定
		AppLog.setEnableLog(isLogEnabled);

		// デフォルトのログレベル.
		AppLog.setLevelFilter(new LevelLogFilter(LogLevel.debug));

		// ログ出力チャンネルの指定.
		// Logグループを一括で取り扱う. タグの中からチャンネルごとにログを分類するため複数のロググループを設定可能
		AppLog.setChannelFilter(new ChannelLogFilter(556));

		// The application signature is read and logged only when the purchase flag is set, turned
		// into a string by Security.byte2HexStr.
		if (isPurchaseLogEnabled) {
			byte[] signature = Security.getApplicationSignature(this);
			AppLog.logd(2, "[security] base64: %s", Security.byte2HexStr(signature));
		}

		ImageProcessor.init(this);

		AudioProcessor.init(this);
        
        KonectNotificationsAPI.initialize(this, new NotificationsCallback());
        KonectNotificationsAPI.setupNotifications();
	}
}
