/*
 * Keeps one lazily created instance per class in a static map behind a synchronized getter.
 * Creation needs a no-argument constructor, and a BasePackages instance runs onInit before it is
 * cached and returned.
 */
package tw.drateria.adwall.pkg;

import java.util.HashMap;

/**
 * 每個類別一個共用實例，第一次取用時建立。
 */
public class ServiceLocator {
	private static final HashMap<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public static synchronized <T> T get(Class<T> type) {
		Object service = services.get(type);
		if (service == null) {
			try {
				service = type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (service instanceof BasePackages) {
				((BasePackages) service).onInit();
			}
			services.put(type, service);
		}
		return type.cast(service);
	}
}
