/*
 * Startup activity that shows StartView, whose drawing thread posts READY and then LOGIN to
 * handler. After READY, a touch-up sets the static showLogin flag. That flag ends StartView's
 * blinking loop, which leads to LOGIN, and LOGIN opens LoginView and finishes this activity.
 * onActivityResult goes straight to Game when the session is non-empty.
 */
package jp.dorravel.novel.famille.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.appjolt.sdk.Appjolt;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.tool.AppLaunch;

import jp.dorravel.framework.maidengine.model.info.AuthInfo;

public class MainActivity extends Activity 
{

	private Activity activity;
	private StartView startView;
	private boolean isReadyToLogin;

	//タッチされてログイン画面を表示するかどうか.
	public static boolean showLogin = false;

	//バックグラウンド処理中の処理順序をこの列挙型で管理する.
	public enum Process 
	{
		READY, 
		LOGIN
	};

	//バックグラウンド処理中の処理をこの中で行う.
	public Handler handler = new Handler() 
	{

		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			// msg.what is a Process ordinal as sent by StartView; any value outside 0..1 throws
			// ArrayIndexOutOfBoundsException here.
			switch (Process.values()[msg.what]) 
			{
				case READY:
					//バックグラウンド処理中でのLOGINボタンを見せる前の準備
					isReadyToLogin = true;
					break;
				case LOGIN:
					//ログイン画面を表示させる操作.
					callLoginPage();
					break;
				default:
					break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//Activityを格納しておく.
		activity = this;
		// showLogin is static and outlives the activity, so it is reset here; left true, a second
		// launch would leave StartView's ready loop at once.
		showLogin = false;

		//Appjoltの初期化.
		Appjolt.init(activity);

		//AppLaunchでの起動処理を行う.
		AppLaunch.getInstance(this).activateApp(this);

		//カスタムで作ったViewを構築して画面上に表示させておく.
		startView = new StartView(this);
		setContentView(startView);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		startView = null;
	}

	private void callLoginPage() 
	{
		Intent intent = new Intent();

		intent.setClass(this, LoginView.class);
		startActivityForResult(intent, 999);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 999) 
		{
			showLogin = false;
			// A null or empty session means login did not complete, and enterGame is not called.
			if (DrariLioInfo.getInstance().getSession() != null
					&& !DrariLioInfo.getInstance().getSession().equals("")) 
			{
				enterGame();
			}

		}
	}

	private void enterGame() 
	{
		AuthInfo.getInstance(this).setUuid(DrariLioInfo.getInstance().getUserID());

		// ログインが成功した時にしたい動作をここに実装(次のActivityに遷移とか)
		Intent intent = new Intent();
		intent.setClass(this, Game.class);
		startActivityForResult(intent, 888);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}

	// StartViewではなくMainActivityの画面でタッチを受け取る.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch that comes before READY, or that is not ACTION_UP, returns false and so is not
		// consumed.
		boolean ret = false;

		// イベントタイプが「アクションアップ」かつログイン可能状態だったらログイン画面を表示させる.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isReadyToLogin) {
				showLogin = true;
				ret = true;
			}
		}

		return ret;
	}
}
