package tw.drateria.adwall.command;

/**
 * 背景工作：由 ApiClient 在背景執行緒呼叫 execute()，結束時以 succeed/fail 回報，
 * 回呼會轉到主執行緒。
 */
public abstract class Task {
	private CommandParams args;
	private ApiCallback callback;
	private final ApiResponse result = new ApiResponse();

	public abstract void execute();

	void setup(CommandParams args, ApiCallback callback) {
		this.args = args;
		this.callback = callback;
	}

	public ApiResponse getResult() {
		return result;
	}

	public CommandParams getArgs() {
		return args;
	}

	public CommandParams getParams() {
		return args;
	}

	void succeed() {
		notifySuccess();
	}

	void fail() {
		notifyFailure();
	}

	public void notifySuccess() {
		ApiClient.getInstance().deliver(callback, result, true);
	}

	public void notifyFailure() {
		ApiClient.getInstance().deliver(callback, result, false);
	}
}
