/*
 * Shows the CONST.EXTRA_MESSAGE text of each received intent as a long toast; intents without that
 * extra are ignored.
 */
package com.drarilio.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 收到 CONST.DISPLAY_MESSAGE_ACTION 時顯示其訊息(CONST.EXTRA_MESSAGE)
 */
public class UjetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(CONST.EXTRA_MESSAGE);
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
