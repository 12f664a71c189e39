/*
 * Holds one purchase's data in a lazily created, process-wide singleton that GamePay fills and the
 * provider pay classes read. Most getters turn an unset (null) field into an empty string, so
 * callers can pass values on without null checks; getWebViewUrl and getProductPrice return null
 * instead. onDestroy drops the instance, so the next getInstance starts with every field empty.
 */
package com.drarilio.gamepay;

public class PaymentInfo {

	private static PaymentInfo instance;

	private String webViewUrl;

	private String orderId;

	private String v1orderId;

	private String transactionId;

	private String serverId;

	private String roleId;

	private String productId;

	private String productName;

	private String productPrice;

	private String productImageUrl;
	
	private String contentId;

	/**
	 * Not synchronized, so the first creation is only guaranteed to yield a single instance when
	 * called from one thread.
	 */
	public static PaymentInfo getInstance() {
		if (instance == null)
			instance = new PaymentInfo();
		return instance;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId == null ? "" : orderId;
	}

	public void setV1OrderId(String v1orderId) {
		this.v1orderId = v1orderId;
	}

	public String getV1OrderId() {
		return v1orderId == null ? "" : v1orderId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId == null ? "" : transactionId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId == null ? "" : serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleId() {
		return roleId == null ? "" : roleId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId == null ? "" : productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName == null ? "" : productName;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	/**
	 * Unlike most getters this returns null when unset; FETGamePay parses the value with
	 * Double.valueOf.
	 */
	public String getProductPrice() {
		return productPrice;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getProductImageUrl() {
		return productImageUrl == null ? "" : productImageUrl;
	}

	/**
	 * References that callers already hold, such as GamePay's productInfo field, still point at
	 * the old object after this.
	 */
	public static void onDestroy() {
		instance = null;
	}

}
