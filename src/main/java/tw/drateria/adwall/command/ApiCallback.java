/*
 * An abstract callback for task results. onStart is an optional no-op hook, and subclasses must
 * implement onSuccess and onFailure.
 */
package tw.drateria.adwall.command;

/**
 * 工作結果的回呼，全部在主執行緒執行。
 */
public abstract class ApiCallback {
	public void onStart() {
	}

	public abstract void onSuccess(ApiResponse response);

	public abstract void onFailure(ApiResponse response);
}
