/*
 * Base for package lists. Subclasses implement onInit, and the two notify hooks only log the
 * package name at debug level.
 */
package tw.drateria.adwall.pkg;

import tw.drateria.adwall.util.Logger;

/**
 * 套件清單的基底；ServiceLocator 建立後呼叫 onInit()。
 */
public abstract class BasePackages {
	public abstract void onInit();

	protected void notifyChanged(String packageName) {
		Logger.debug("package added: " + packageName);
	}

	protected void notifyRemoved(String packageName) {
		Logger.debug("package removed: " + packageName);
	}
}
