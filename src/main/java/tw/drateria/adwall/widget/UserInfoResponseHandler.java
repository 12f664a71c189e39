/*
 * Handles an HTTP reply on behalf of a WidgetHost. On failure it shows a fixed error string. On
 * success it parses the body as a JsonResponse, calls handleSuccess for code 1111 and otherwise
 * shows the server's "message" if one is present. Both paths return early when the owner's
 * activity is finishing, which skips dismissProgress; otherwise the progress indicator is
 * dismissed last.
 */
package tw.drateria.adwall.widget;

import org.apache.http.Header;

import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.images.StringResources;

class UserInfoResponseHandler extends AsyncHttpResponseHandler {
	final WidgetHost owner;

	UserInfoResponseHandler(WidgetHost owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		if (owner.getActivity().isFinishing()) {
			return;
		}
		owner.showMessage(StringResources.getString(20));
		owner.dismissProgress();
	}

	@Override
	public void onSuccess(int statusCode, String responseString) {
		// Parsing happens before the finishing check, so it runs even when the result is then
		// dropped.
		JsonResponse resp = new JsonResponse(responseString);
		if (owner.getActivity().isFinishing()) {
			return;
		}
		Logger.debug(responseString);
		switch (resp.getCode()) {
		case 1111:
			owner.handleSuccess();
			break;
		default:
			if (!StringUtils.isEmpty(resp.getString("message"))) {
				owner.showMessage(resp.getString("message"));
			}
			break;
		}
		owner.dismissProgress();
	}
}
