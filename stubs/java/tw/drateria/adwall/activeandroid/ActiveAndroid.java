// Stand-in for the offer wall's repackaged ActiveAndroid ORM (not served by any registry): a small
// replacement over SQLiteOpenHelper with just the calls the offer wall makes. Each model class gets
// a table named after the class, with an "Id" key and one column per @Column field.
package tw.drateria.adwall.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

import tw.drateria.adwall.activeandroid.annotation.Column;

public final class ActiveAndroid {
	private static SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	/** Opens (or reopens) the database the configuration names, creating or upgrading its tables. */
	public static synchronized void initialize(final Configuration cfg) {
		if (sHelper != null) {
			sHelper.close();
		}
		sHelper = new SQLiteOpenHelper(cfg.context, cfg.databaseName, null, cfg.databaseVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db, cfg);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				createTables(db, cfg);
				if (cfg.migration != null) {
					cfg.migration.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
	}

	public static void setLoggingEnabled(boolean enabled) {
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return sHelper.getWritableDatabase();
	}

	private static void createTables(SQLiteDatabase db, Configuration cfg) {
		for (Class<? extends Model> type : cfg.modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Model.tableName(type))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : Model.columns(type)) {
				Class<?> t = field.getType();
				sql.append(", ").append(field.getAnnotation(Column.class).name())
						.append(t == String.class ? " TEXT" : (t == float.class || t == double.class) ? " REAL" : " INTEGER");
			}
			db.execSQL(sql.append(")").toString());
		}
	}
}
