/*
 * Parses one details JSON string: productId is required and throws JSONException when absent,
 * while price and price_currency_code fall back to empty strings.
 */
package com.drarilio.googleBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品資訊: Google Play 回傳的售價字串與幣別
 */
public class SkuDetails {

	private String sku;
	private String price;
	private String priceCurrencyCode;

	public SkuDetails(String skuDetails) throws JSONException {
		JSONObject json = new JSONObject(skuDetails);
		sku = json.getString("productId");
		price = json.optString("price");
		priceCurrencyCode = json.optString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
