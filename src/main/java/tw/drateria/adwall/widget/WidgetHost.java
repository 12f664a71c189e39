/*
 * Base for form screens that post one request. The constructor adds a white top bar with the title
 * and a close listener, and views a subclass adds afterwards stack below it in the vertical
 * layout. A subclass calls send and implements handleSuccess.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;

/**
 * 送出一個請求的表單畫面（例如登入）：上方是可關閉畫面的標題列，
 * 回覆交給 UserInfoResponseHandler，代碼 1111 時呼叫 handleSuccess。
 */
public abstract class WidgetHost extends BaseWidget {

	public WidgetHost(Activity activity, Bundle args, String title) {
		super(activity, args);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		Topbar topbar = new Topbar(activity);
		topbar.setTitle(title);
		topbar.setBackListener(new CloseClickListener(this));
		addView(topbar);
	}

	/** 顯示處理中並送出請求。 */
	protected void send(int code, RequestParams params) {
		// showProgress comes before the post; dismissProgress, through hideLoading, is the
		// matching call for when the reply has been handled.
		showProgress();
		// The request code selects the URL from ApiUrls, and the reply goes to a
		// UserInfoResponseHandler that holds this screen.
		HttpClientFactory.getInstance().post(ApiUrls.getInstance().getUrl(code), params.build(),
				new UserInfoResponseHandler(this));
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void dismissProgress() {
		hideLoading();
	}

	public abstract void handleSuccess();
}
