/*
 * Caches user and device settings in memory and persists them to the private SharedPreferences
 * file ol_sdk_prefs. getInstance creates the instance and loads it once, and setters change only
 * memory until save is called. gfsId is never stored in preferences; it is read lazily from the
 * Google Services content provider and cached in the field. Points and the user id each have
 * several getters over one field.
 */
package tw.drateria.adwall.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.util.StringUtils;

/**
 * 使用者與裝置的設定，存在 SharedPreferences；第一次取用時載入。
 * 點數（bonus/points）與使用者 id（id/userId/account）各是同一個值。
 */
public class OfferWallPrefs {
	private static OfferWallPrefs instance;

	private String appKey = "";
	private String channel = "";
	private String deviceId = "";
	private String androidId = "";
	private String gfsId = "";
	private String id = "";
	private String phone = "";
	private int bonus;

	/**
	 * Creation and load both happen inside the lock, so any other caller of getInstance waits
	 * until the fields are loaded.
	 */
	public static synchronized OfferWallPrefs getInstance() {
		if (instance == null) {
			instance = new OfferWallPrefs();
			instance.load();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return OfferWallConfig.getAppContext().getSharedPreferences("ol_sdk_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys fall back to empty strings and zero points. gfsId is not read here.
	 */
	public void load() {
		SharedPreferences p = prefs();
		appKey = p.getString("appKey", "");
		channel = p.getString("channel", "");
		deviceId = p.getString("deviceId", "");
		androidId = p.getString("androidId", "");
		id = p.getString("id", "");
		phone = p.getString("phone", "");
		bonus = p.getInt("bonus", 0);
	}

	/**
	 * Writes every persisted field at once with a synchronous commit; the setters alone do not
	 * persist anything.
	 */
	public void save() {
		prefs().edit().putString("appKey", appKey).putString("channel", channel)
				.putString("deviceId", deviceId).putString("androidId", androidId)
				.putString("id", id).putString("phone", phone).putInt("bonus", bonus).commit();
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/** Google Services Framework 的裝置 id（十六進位）；取不到時為空字串。 */
	public String getGfsId() {
		// The provider is queried only while the cached value is empty, so a failed lookup is
		// retried on the next call.
		if (StringUtils.isEmpty(gfsId)) {
			Cursor c = null;
			try {
				c = OfferWallConfig.getAppContext().getContentResolver().query(
						Uri.parse("content://com.google.android.gsf.gservices"), null, null,
						new String[] {"android_id"}, null);
				// The value is expected in the second column. A null cursor, an empty cursor or
				// fewer than two columns leave gfsId empty.
				if (c != null && c.moveToFirst() && c.getColumnCount() >= 2) {
					// The provider's decimal string is parsed as a long and rewritten in hex, for
					// example "255" becomes "ff". A non-numeric value throws, the catch swallows
					// it, and gfsId stays empty.
					gfsId = Long.toHexString(Long.parseLong(c.getString(1)));
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return gfsId;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public int getPoints() {
		return bonus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return id;
	}

	public String getAccount() {
		return id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Login state depends only on the user id; phone and points are not checked.
	 */
	public boolean isLoggedIn() {
		return !StringUtils.isEmpty(id);
	}

	/**
	 * Clears the account fields and persists at once. appKey, channel and the device ids are kept.
	 */
	public void logout() {
		id = "";
		phone = "";
		bonus = 0;
		save();
	}
}
