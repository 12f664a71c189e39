// Stand-in for Hiiir's friDay platform SDK (Far EasTone payments): the product to pay for.
package com.hiiir.friday.platform;

public class HfPayInfo {

	String productId;
	String productName;
	double productPrice;
	String productImage;
	String custId;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}
}
