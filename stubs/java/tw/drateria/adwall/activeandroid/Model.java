// Part of the ActiveAndroid stand-in (see ActiveAndroid.java): a row of the class's table.
package tw.drateria.adwall.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.drateria.adwall.activeandroid.annotation.Column;

public abstract class Model {
	private Long mId;

	static String tableName(Class<?> type) {
		return type.getSimpleName();
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// getFields sees only public fields, so private @Column fields are neither stored nor
		// loaded. ActiveAndroid stores those too.
		for (Field f : type.getFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				fields.add(f);
			}
		}
		return fields;
	}

	/** Inserts the row the first time, updates it after. */
	public final void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				values.put(f.getAnnotation(Column.class).name(), v == null ? null : String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(tableName(getClass()), null, values);
		} else {
			ActiveAndroid.getDatabase().update(tableName(getClass()), values, "Id = ?", new String[] {String.valueOf(mId)});
		}
	}

	/** Fills the fields from the current row of a query on this table. */
	public final void loadFromCursor(Cursor c) throws IllegalAccessException {
		mId = c.getLong(c.getColumnIndex("Id"));
		for (Field f : columns(getClass())) {
			int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
			Class<?> t = f.getType();
			if (c.isNull(i)) {
				continue;
			} else if (t == String.class) {
				f.set(this, c.getString(i));
			} else if (t == int.class) {
				f.setInt(this, c.getInt(i));
			} else if (t == long.class) {
				f.setLong(this, c.getLong(i));
			} else if (t == float.class || t == double.class) {
				f.set(this, t == float.class ? (Object) c.getFloat(i) : (Object) c.getDouble(i));
			}
		}
	}
}
