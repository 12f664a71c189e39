// Part of the ActiveAndroid stand-in (see ActiveAndroid.java): called after the tables are created
// when the database version rises.
package tw.drateria.adwall.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Migration {
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
