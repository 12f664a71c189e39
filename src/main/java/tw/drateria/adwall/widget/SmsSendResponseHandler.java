/*
 * Handles the reply to PhoneVerifyView's SMS send request. Both outcomes first dismiss the
 * progress dialog. A failed request shows a fixed error toast.
 */
package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.images.StringResources;

class SmsSendResponseHandler extends AsyncHttpResponseHandler {
	
	final PhoneVerifyView verifyView;
	
	SmsSendResponseHandler(PhoneVerifyView v) {
		verifyView = v;
	}
	
	@Override
	public void onFailure(int code, Header[] headers, byte[] response, Throwable err) {

		verifyView.dismissProgress();
		verifyView.showToast(StringResources.getString(20));
	}

	@Override
	public void onSuccess(int code, String resp) {
    	JsonResponse response = new JsonResponse(resp);
		verifyView.dismissProgress();
		
		// Code 1111 is treated as sent: the phone field is cleared and a message dialog is shown,
		// reusing the view's previous dialog reference. Any other code shows the server's message
		// as a toast, or a fallback string formatted with 0 when that message is empty.
		if (response.getCode() == 1111) {
			verifyView.phoneInput.setPhone("");
    		verifyView.smsDialog = DialogUtil.showMessageDialog(verifyView.activity, verifyView.smsDialog, "密碼簡訊發送成功");
    	} else {
    		if (!StringUtils.isEmpty(response.getString("message"))) {
        		verifyView.showToast(response.getString("message"));
        	} else {
        		verifyView.showToast(String.format(StringResources.getString(30),  0));
        	}
        }
	}
	
}
