/*
 * Database migration hook for the offer wall, plus a helper that tests whether a table has a given
 * column.
 */
package tw.drateria.adwall;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.drateria.adwall.activeandroid.Migration;
import tw.drateria.adwall.util.Logger;

public class DataMigration extends Migration {
  /**
   * Returns false when the query throws or the column is absent; any exception is swallowed, and
   * the finally block closes the cursor on every path.
   */
  public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
    boolean result = false;
    Cursor cursor = null;

    try {
      // LIMIT 0 fetches no rows, but the cursor still knows the column names, so getColumnIndex
      // works without reading data.
      String querySql = "SELECT * FROM " + tableName + " LIMIT 0"; 
      cursor = db.rawQuery(querySql, null);
      
      if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
    	  result = true;
      }
    } catch (Exception e) {} finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    
    return result;
  }
  
  /**
   * Only logs; no schema change is made on upgrade.
   */
  @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.log("--------- onUpgrade -----------");
  }
}
