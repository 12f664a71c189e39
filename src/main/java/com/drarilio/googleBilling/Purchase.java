/*
 * Parses the purchase JSON once. productId is required, and a missing one throws JSONException.
 * orderId defaults to an empty string. The token comes from "token", falling back to
 * "purchaseToken", then to an empty string.
 */
package com.drarilio.googleBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一筆購買: Google Play 回傳的購買資料(JSON)中的商品 ID、訂單編號與購買憑證
 */
public class Purchase {

	private String itemType;
	private String sku;
	private String orderId;
	private String token;

	public Purchase(String itemType, String purchaseData) throws JSONException {
		this.itemType = itemType;
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		orderId = json.optString("orderId");
		token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}
}
