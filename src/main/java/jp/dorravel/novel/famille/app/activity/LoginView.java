/*
 * Login screen built on DrarilioLogin. It reads the app name and channel from string resources,
 * and once login succeeds it stores the user id in AuthInfo and switches to Game.
 */
package jp.dorravel.novel.famille.app.activity;

import android.app.Activity;
import android.content.Intent;

import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.DrarilioLogin;
import com.drarilio.tool.Utilities;

import jp.dorravel.framework.maidengine.model.info.AuthInfo;

public class LoginView extends DrarilioLogin {

	@Override
	public String getAppName() {
		return Utilities.getString(this, "Drarilio_App_Name");
	}

	@Override
	public String getAppChannel() {
		return Utilities.getString(this, "Drarilio_App_Channel");
	}

	@Override
	public void playGame(Activity activity) {


		// The uuid is stored before Game starts, so Game can read it from AuthInfo.
		AuthInfo.getInstance(this).setUuid(DrariLioInfo.getInstance().getUserID());

		// ログインが成功した時にしたい動作をここに実装(次のActivityに遷移とか)
		Intent intent = new Intent();
		intent.setClass(this, Game.class);
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// finish removes the login screen, so pressing back in Game does not return here.
		finish();
	}

}
