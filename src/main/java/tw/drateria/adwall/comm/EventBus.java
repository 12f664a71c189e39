/*
 * Holds one shared greenrobot EventBus subclass instance, created when the class loads and
 * returned by getInstance.
 */
package tw.drateria.adwall.comm;

/**
 * 任務牆自己的事件匯流排（greenrobot EventBus）。
 */
public class EventBus extends de.greenrobot.event.EventBus {
	private static final EventBus instance = new EventBus();

	public static EventBus getInstance() {
		return instance;
	}
}
