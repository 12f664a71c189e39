// Part of the ActiveAndroid stand-in (see ActiveAndroid.java).
package tw.drateria.adwall.activeandroid.query;

import tw.drateria.adwall.activeandroid.Model;

public final class Delete {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type, true);
	}
}
