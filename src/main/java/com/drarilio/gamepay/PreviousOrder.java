/*
 * Persists one earlier order's seven identifiers in SharedPreferences, so they survive a restart,
 * through a lazily created singleton. setSharedPreferences must be called before any other method,
 * because every read and write dereferences the stored preferences object. Only one order is kept:
 * storing again overwrites each key.
 */
package com.drarilio.gamepay;

import android.content.SharedPreferences;

public class PreviousOrder {

	private SharedPreferences sharedPreferences;

	private static PreviousOrder instance;

	public static PreviousOrder getInstance() {
		if (instance == null)
			instance = new PreviousOrder();
		return instance;
	}

	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * All seven keys go into one editor and are saved by a single synchronous commit. Passing null
	 * to putString removes that key, so its getter then returns "0".
	 */
	public void storePreviousOrder(String previousV1OrderId,
			String previousOrderId, String previousServerId,
			String previousRoleId, String previousProductId,
			String previousTransactionId, String previousPayType) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Game_Pay_V1_Order_ID", previousV1OrderId);
		editor.putString("Game_Pay_Order_ID", previousOrderId);
		editor.putString("Game_Pay_Server_ID", previousServerId);
		editor.putString("Game_Pay_Role_ID",
				previousRoleId);
		editor.putString("Game_Pay_Product_ID", previousProductId);
		editor.putString("Game_Pay_Transaction_ID",
				previousTransactionId);
		editor.putString("Game_Pay_Type", previousPayType);
		editor.commit();
	}

	/**
	 * Every getter falls back to the string "0" when its key is absent, for example before any
	 * store or after clearPreviousOrder.
	 */
	public String getPreviousV1OrderId() {
		return sharedPreferences.getString("Game_Pay_V1_Order_ID", "0");
	}

	public String getPreviousOrderId() {
		return sharedPreferences.getString("Game_Pay_Order_ID", "0");
	}

	public String getPreviousServerId() {
		return sharedPreferences.getString("Game_Pay_Server_ID", "0");
	}

	public String getPreviousRoleId() {
		return sharedPreferences
				.getString("Game_Pay_Role_ID", "0");
	}

	public String getPreviousProductId() {
		return sharedPreferences.getString("Game_Pay_Product_ID", "0");
	}

	public String getPreviousTransactionId() {
		return sharedPreferences.getString("Game_Pay_Transaction_ID",
				"0");
	}

	public String getPreviousPayType() {
		return sharedPreferences.getString("Game_Pay_Type", "0");
	}

	/**
	 * Removes the same seven keys that storePreviousOrder writes, in one commit. A key added there
	 * must be removed here too.
	 */
	public void clearPreviousOrder() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("Game_Pay_V1_Order_ID");
		editor.remove("Game_Pay_Order_ID");
		editor.remove("Game_Pay_Server_ID");
		editor.remove("Game_Pay_Role_ID");
		editor.remove("Game_Pay_Product_ID");
		editor.remove("Game_Pay_Transaction_ID");
		editor.remove("Game_Pay_Type");
		editor.commit();
	}
}
