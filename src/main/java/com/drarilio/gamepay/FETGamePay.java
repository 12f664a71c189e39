/*
 * Buys through HfPlatform: pay copies the shared PaymentInfo product fields and order ID into a
 * new HfPayInfo and passes it, with the constructor's activity, to buy.
 */
package com.drarilio.gamepay;

import android.app.Activity;

import com.hiiir.friday.platform.HfPayInfo;
import com.hiiir.friday.platform.HfPlatform;

public class FETGamePay {
	
	private Activity activity;

	public FETGamePay(Activity activity){
		this.activity=activity;
	}

	public void pay() {
		HfPlatform.getInstance().buy( getProduct(), activity);
	}

	private HfPayInfo getProduct(){
		PaymentInfo productInfo = PaymentInfo.getInstance();
		HfPayInfo hfPayInto = new HfPayInfo();
		hfPayInto.setProductId(productInfo.getProductId());
		hfPayInto.setProductName(productInfo.getProductName());
		// A price must be set first: getProductPrice returns null when unset, and Double.valueOf
		// then throws, as it does for non-numeric text.
		hfPayInto.setProductPrice(Double.valueOf(productInfo.getProductPrice()));
		hfPayInto.setProductImage(productInfo.getProductImageUrl());
		hfPayInto.setCustId(productInfo.getOrderId());
		return hfPayInto;
	}
}
