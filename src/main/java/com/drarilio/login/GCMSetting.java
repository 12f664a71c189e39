/*
 * Builds three checkboxes in code, one per preference key, with no layout resource; each toggle
 * saves its key at once, so there is no save step.
 */
package com.drarilio.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.drarilio.tool.Utilities;

/**
 * 推播設定: 是否接收推播、音效、震動, 存入 SharedPreferences "DRARILIO" 供 GCMIntentService 讀取
 */
public class GCMSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences settings = getSharedPreferences(CONST.PREFERENCE_NAME, MODE_PRIVATE);
		String[] keys = {CONST.PREFS_GCM_OPEN, CONST.PREFS_GCM_SOUND, CONST.PREFS_GCM_SHOCK};
		// labels pairs with keys by index, so both arrays must keep the same length and order.
		String[] labels = {"gcm_setting_open", "gcm_setting_sound", "gcm_setting_shock"};

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < keys.length; i++) {
			// Copied into a final local so each listener writes its own key.
			final String key = keys[i];
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(Utilities.getString(this, labels[i]));
			// 預設值與 GCMIntentService 相同: 全部開啟
			checkBox.setChecked(settings.getBoolean(key, true));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// apply updates memory at once and writes to disk in the background.
					settings.edit().putBoolean(key, isChecked).apply();
				}
			});
			layout.addView(checkBox);
		}
		setContentView(layout);
	}
}
