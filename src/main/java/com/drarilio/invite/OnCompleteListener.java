package com.drarilio.invite;

import com.drarilio.login.Error;

public interface OnCompleteListener {
	/**
	 * @param error 成功時為 null
	 */
	void onComplete(Error error);

	void onClose();
}
