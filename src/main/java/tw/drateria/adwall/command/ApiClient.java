/*
 * Runs Task subclasses. The task is created by reflection and given its params and callback,
 * onStart is sent to the main thread, and execute runs on a cached thread pool. Tasks report back
 * through deliver, which posts onSuccess or onFailure to the main thread.
 */
package tw.drateria.adwall.command;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.drateria.adwall.util.Logger;

/**
 * 執行 Task：onStart 在主執行緒，execute() 在背景執行緒（MissionRunTimeTask 會長時間輪詢），
 * 成功與失敗的回呼再轉回主執行緒。
 */
public class ApiClient {
	private static final ApiClient instance = new ApiClient();

	/**
	 * A cached pool creates threads on demand, so one long-running task does not stop others from
	 * starting.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static ApiClient getInstance() {
		return instance;
	}

	public void execute(Class<?> taskClass) {
		execute(taskClass, null, null);
	}

	public void execute(Class<?> taskClass, ApiCallback callback) {
		execute(taskClass, null, callback);
	}

	public void execute(Class<?> taskClass, CommandParams params, final ApiCallback callback) {
		final Task task;
		try {
			// The task class needs an accessible no-argument constructor. If creation fails, the
			// error is logged and no callback fires, not even onStart.
			task = (Task) taskClass.newInstance();
		} catch (Exception e) {
			Logger.error("ApiClient: " + e);
			return;
		}
		// setup runs before execution so that getArgs and the callback are ready inside execute.
		// args is null when one of the shorter overloads is used.
		task.setup(params, callback);
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}
		// When execute is called off the main thread, onStart is only posted, so the task may
		// begin before onStart runs. On the main thread, onStart runs first and synchronously.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.execute();
				} catch (Exception e) {
					// Exceptions thrown from execute are only logged, and no callback is delivered
					// for them.
					Logger.error(task.getClass().getSimpleName() + ": " + e);
				}
			}
		});
	}

	/**
	 * This method is package-private so that Task can call it. A null callback means the result is
	 * dropped.
	 */
	void deliver(final ApiCallback callback, final ApiResponse result, final boolean success) {
		if (callback == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(result);
				}
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// Runs the Runnable immediately when already on the main thread; otherwise posts it to the
		// main looper's queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
