/*
 * Base for game activities that ties ad, notification and alarm clients to the activity lifecycle.
 * onCreate builds these clients, and the lifecycle methods, the Noah callbacks and the alarm
 * methods all use the fields without null checks. Most Noah callbacks pass their arguments
 * unchanged to mNoahClient. onPurchased only logs, and four others do nothing.
 */
package jp.dorravel.novel.famille.app.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.List;

import jp.dorravel.common.app.activity.Cocos2dxMaidActivity;
import jp.dorravel.common.client.AppResourceLoader;
import jp.dorravel.common.client.AppResourceLoaderRequest;
import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.dorravel.novel.famille.client.AppResourceLoaderRequestFactoryImpl;
import jp.dorravel.novel.famille.client.ad.BannerAdClient;
import jp.dorravel.novel.famille.client.ad.FoxClient;
import jp.dorravel.novel.famille.client.ad.NoahClientImpl;
import jp.dorravel.novel.famille.gcm.AlarmService;
import jp.dorravel.plugin.noah.NoahClient;
import jp.noahapps.sdk.Noah;

public abstract class AdvertisementSdkActivity extends Cocos2dxMaidActivity 
		implements 
		Noah.OnBannerListener, 
		Noah.OnBannerViewListener, 
		Noah.On15minutesListener, 
		Noah.OnCommittedListener, 
		Noah.OnConnectedListener, 
		Noah.OnDeletedListener, 
		Noah.OnPurchasedListener, 
		Noah.OnReviewListener, 
		Noah.OnRewardViewListener, 
		Noah.OnUsePointListener,
		Noah.OnGUIDListener,
        Noah.OnGetPointListener
{
	private NoahClient mNoahClient; 
	private FoxClient mFoxClient; 
	
    private AlarmService mAlarmService;

    /*
     *  バナーアドクライアント
     */
    private BannerAdClient mBannerAdClient;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The banner client, mNoahClient, mFoxClient and mAlarmService are all set during this
		// call, which must finish before onResume, onPause or any callback uses them.
		initBannerAdClient();
		
		// Noahの初期化
		initNoah();
		
		// Foxの初期化、コンバージョン
		initFox(); 

        //アラーム
        initAlarm();
        
	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so the getIntent() that onResume passes to
        // KonectNotificationsAPI.processIntent is the newest intent rather than the one that
        // launched the activity.
        setIntent(intent);
    }
	
	@Override 
	protected void onResume() { 
	// Runs on every resume: the Noah and Fox resume hooks run, the notification SDK reads the
	// current intent, then every notification posted by this app is cancelled.
	super.onResume(); 
	 
	// ノアの再開処理 
	mNoahClient.onResume();
	 
	// フォックス設定 
	mFoxClient.handleOnResume(); 
	
	// 【ＧＣＭ】アクティビティ が再開されるたびに呼び出すこと 
	KonectNotificationsAPI.processIntent(getIntent()); 
	
	// 【ＧＣＭ】通知を格納しているアクティビティが再開されたときに呼び出すこと 
	clearNotificationManager(); 
	 
	}    

	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Pairs with mNoahClient.onResume in onResume.
		mNoahClient.onPause();
	} 
	
	/**
	 * バナーアドクライアントの初期化
	 */
	public void initBannerAdClient(){

	    mBannerAdClient = new BannerAdClient();

	    mBannerAdClient.check(this);
	    
	}
		
	/**
	 * ノアの初期化
	 */
	public void initNoah() {
	
		// ノア設定 
		mNoahClient = new NoahClientImpl(this);
		// init runs before the my-page request is built, so the client is set up before any
		// callback can reach it through this activity.
		mNoahClient.init();
		
		// サーバにIDを保存したいので、マイページの情報をとりに行くリクエスト
		AppResourceLoaderRequestFactoryImpl factory = new AppResourceLoaderRequestFactoryImpl();
		AppResourceLoaderRequest request = factory.createForMyPage(getApplicationContext());
		AppResourceLoader.getInstance(getApplicationContext()).requestSaveInviteId(request);
	}
	
	/**
	 * ノアのバナーを閉じる
	 */
	public void closeNoahBanner(){
		mNoahClient.closeBanner();
	}
	
	/**
	 * ノアのクライアントを取得する
	 * @return ノアのクライアント
	 */
	public NoahClient getNoahClient(){
		// Returns the client set in initNoah; it is null until onCreate has run.
		return mNoahClient;
	}

	/* ************************ *
	 * Noah 広告SDK
	 * ************************ */
	/**
	 * Noahの広告画面表示
	 */
	public void noahShowOffer() {
		mNoahClient.noahShowOffer();
	}

	/* ****************************************************
	 * ノアのコールバック
	 * **************************************************** */
	@Override
	public void on15minutes() {
		mNoahClient.on15minutes();
	}

	@Override
	public void onBanner(int status) {
		mNoahClient.onBanner(status);
	}

	@Override
	public void onBannerView(int status, View view) {
		mNoahClient.onBannerView(status, view);
	}

	@Override
	public void onCommit(int status, String actionId) {
		mNoahClient.onCommit(status, actionId);
	}

	@Override
	public void onConnect(int status) {
		mNoahClient.onConnect(status);
	}

	@Override
	public void onDelete(int status) {
		mNoahClient.onDelete(status);
	}

    /**
     * ユーザーのユニークIDが得られたときに、通知
     *
     * @param status: Noah.STATIC_CODE_***
     */
    @Override
    public void onGUID(int status) {
    	mNoahClient.onGUID(status);
    }

	@Override
	public void onPurchased(int result, List<String> items) {
		// Items are logged only when result equals 900; any other result is ignored.
		if (result == 900) {
			AppLog.logd(2, "[NoahController]Number of items: "
					+ items.size());
			for (String itemId : items) {
				AppLog.logd(2, "[NoahController]Item ID: " + itemId);
			}
			AppLog.logd(2, "[NoahController]END of ITEM LIST");
		}

	}

	/**
	 * onReview, onRewardView, onUsedPoint and onGetPoint ignore their arguments; the listener
	 * interfaces still require them.
	 */
	@Override
	public void onReview(int status) {
		// 未処理
	}

	@Override
	public void onRewardView(int status, View view) {
		// 未処理
	}

	@Override
	public void onUsedPoint(int status, int pt) {
		// 未処理
	}

    /**
     * ポイント情報の取得に成功したときに、通知
     *
     * @param status: Noah.STATIC_CODE_***
     * @param pt: 取得したポイント情報
     */
    @Override
    public void onGetPoint(int status, int pt) {
        // 未処理
    }

	/**
	 * フォックスの初期化
	 */
	public void initFox() {
	
		// フォックス設定 
		mFoxClient = new FoxClient(this);
		
		// インストールのタイミングで送信
		mFoxClient.sendConversion();
	}
    /**
     * フォックスクライアントを取得
     *
     */
    public FoxClient getFoxClient() {
    	// Returns the client set in initFox; it is null until onCreate has run.
    	return mFoxClient;
    }


    /**
     *  【ＧＣＭ】通知マネージャーをクリーンアップ 
     * 
     */
    public void clearNotificationManager() {
    
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
        // cancelAll removes every notification this app has posted, not only those from the
        // notification SDK.
        nm.cancelAll(); 
        
    }

    /**
     * アラームサービス初期化
     *
     */
    protected void initAlarm() {
    	mAlarmService = new AlarmService();

    }
    
    /**
     * アラームの開始
     */
    public void startAlarmService(String second, String message) {
		// いったんストップ.
		stopAlarmService();
		// second must be a decimal integer string: Integer.parseInt throws NumberFormatException
		// for an empty or non-numeric value, and by then the earlier alarm has already been
		// stopped.
		mAlarmService.onStart(getApplicationContext(), Integer.parseInt(second), message);
    }

    /**
     * アラームの停止
     */
    public void stopAlarmService() {
    	// Uses the same application context that startAlarmService passes to onStart.
    	mAlarmService.onStop(getApplicationContext());
    }
    
}
