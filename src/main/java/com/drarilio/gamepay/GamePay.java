/*
 * Entry point for a purchase, kept as a lazily created singleton. Callers chain setProduct and
 * setPlayerInfo, which write into the shared PaymentInfo, may call setListener, and then call
 * executePayment, which records the activity and starts GamePayProcess. Results go out through
 * getListener, which falls back to a listener that shows one dialog per outcome.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;

import com.drarilio.tool.MessageDialogBuilder;

public class GamePay {

	private static GamePay instance;

	private Activity activity;

	private PaymentInfo productInfo;

	private PurchaseCompleteListener purchaseCompleteListener;

	/**
	 * Not synchronized. The setters below return this same instance, so calls can be chained off
	 * getInstance.
	 */
	public static GamePay getInstance() {
		if (instance == null)
			instance = new GamePay();
		return instance;
	}

	public GamePay setListener(PurchaseCompleteListener l) {
		purchaseCompleteListener = l;
		return instance;
	}

	/**
	 * These dialogs use the activity field, which only executePayment sets, so this fallback needs
	 * executePayment to have run first.
	 */
	private PurchaseCompleteListener defaultPurchaseCompleteListener = new PurchaseCompleteListener() {

		@Override
		public void Unfinish() {
			new MessageDialogBuilder(activity).setMessage("Unfinish").build()
					.show();
		}

		@Override
		public void Sucess() {
			new MessageDialogBuilder(activity).setMessage("Success").build()
					.show();
		}

		@Override
		public void Fail() {
			new MessageDialogBuilder(activity).setMessage("Failed").build()
					.show();
		}

		@Override
		public void Cancel() {
			new MessageDialogBuilder(activity).setMessage("Cancel").build()
					.show();
		}
	};

	public PurchaseCompleteListener getListener() {
		return purchaseCompleteListener == null ? defaultPurchaseCompleteListener
				: purchaseCompleteListener;
	}

	/**
	 * Does not touch the order ID. Order and player fields in PaymentInfo keep whatever earlier
	 * calls left there.
	 */
	public GamePay setProduct(String productId, String productName,
			String productPrice, String productImageUrl) {
		productInfo = PaymentInfo.getInstance();
		productInfo.setProductId(productId);
		productInfo.setProductName(productName);
		productInfo.setProductPrice(productPrice);
		productInfo.setProductImageUrl(productImageUrl);
		return instance;
	}
	public GamePay setPlayerInfo(String serverId, String roleId) {
		productInfo = PaymentInfo.getInstance();
		productInfo.setServerId(serverId);
		productInfo.setRoleId(roleId);
		return instance;
	}
	public void executePayment(Activity activity) {
		this.activity = activity;
		Intent intent = new Intent();
		intent.setClass(activity, GamePayProcess.class);
		activity.startActivity(intent);
	}

}
