package tw.drateria.adwall;

import android.content.Context;

import tw.drateria.adwall.activeandroid.ActiveAndroid;
import tw.drateria.adwall.activeandroid.Configuration;
import tw.drateria.adwall.model.AdRecord;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.model.MissionRunRecord;
import tw.drateria.adwall.model.EventRecord;
import tw.drateria.adwall.model.ConfigRecord;
import tw.drateria.adwall.util.AppUtil;

/**
 * Process-wide settings for the offer wall, held in static fields that OLOfferWall fills during
 * setup, plus the local database setup.
 */
public class OfferWallConfig {
  public static Context appContext;
  
  public static String appKey = "";
  
  public static String packageName = "OnlineOfferWall";

  //暫存與log db名稱
  public static String tempDbName = "online_sdk_temp";
  public static String logDbName = "online_sdk_log";
  
  /** 設備型態 */
  public static int deviceFlag = 0;
  
  /** 使用者的UserId */
  public static String userId = "";
  
  /** 目前State Flag */
  public static int state = 0;
  
  public static Context getAppContext() {
	  return appContext;
  }
  
  /**
   * Registers the five model classes with ActiveAndroid at schema version 3. The database name is
   * a digest of the package name joined with a fixed suffix, and DataMigration is attached for
   * upgrades. SQL logging is switched off after initialization.
   */
  public static void initDatabase(Context appContext) {
    Configuration cfg = new Configuration.Builder(appContext)
		    .addModelClasses(AdRecord.class, Mission.class, MissionRunRecord.class, EventRecord.class, ConfigRecord.class)
		    .setDatabaseName(AppUtil.digest(appContext.getPackageName() + "DK_Kl8lg-mg.aTHNGA"))
		    .setMigration(new DataMigration())
		    .setDatabaseVersion(3)
		    .create();
    
	ActiveAndroid.initialize(cfg);
	ActiveAndroid.setLoggingEnabled(false);
  }
  
  public static boolean syncing = false;
  /**
   * Writes the flag while holding the class lock.
   */
  public synchronized static void setSyncing(boolean isSyncing) {
	  syncing = isSyncing;
  }
}
