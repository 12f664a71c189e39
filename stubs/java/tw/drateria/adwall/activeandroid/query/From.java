// Part of the ActiveAndroid stand-in (see ActiveAndroid.java): one query on a model's table; values
// in the where clause are bound as parameters.
package tw.drateria.adwall.activeandroid.query;

import android.database.Cursor;

import tw.drateria.adwall.activeandroid.ActiveAndroid;
import tw.drateria.adwall.activeandroid.Model;

public final class From<T extends Model> {
	private final Class<T> type;
	private final boolean delete;
	private String where;
	private String[] args;
	private String orderBy;

	From(Class<T> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From<T> where(String clause, Object... values) {
		where = clause;
		args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return this;
	}

	public From<T> orderBy(String order) {
		orderBy = order;
		return this;
	}

	/** The first matching row, or null. */
	public T executeSingle() {
		Cursor c = ActiveAndroid.getDatabase().query(type.getSimpleName(), null, where, args, null, null, orderBy, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			T row = type.newInstance();
			row.loadFromCursor(c);
			return row;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
	}

	/** Runs a Delete. */
	public void execute() {
		if (delete) {
			ActiveAndroid.getDatabase().delete(type.getSimpleName(), where, args);
		}
	}
}
