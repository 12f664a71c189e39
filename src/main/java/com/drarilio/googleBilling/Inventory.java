/*
 * Two maps keyed by SKU, so a later entry for the same SKU replaces the earlier one, and lookups
 * return null for unknown SKUs. The add methods are package-private, so only the billing package
 * fills them. getAllOwnedSkus returns a copy.
 */
package com.drarilio.googleBilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查詢結果: 已擁有(尚未消耗)的購買與商品資訊, 以商品 ID 為鍵
 */
public class Inventory {

	private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
	private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
