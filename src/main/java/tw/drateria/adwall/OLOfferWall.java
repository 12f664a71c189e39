/*
 * Static entry point of the offer wall: it sets up shared config, the local database and saved
 * preferences, then lets the app ask about offers and open the offer wall screen. initialize and
 * resume run the same path. Each stores the application context, reads the app key from manifest
 * meta-data if none is set, and sets the device flag. Each fills in a device id and Android ID
 * only when preferences lack them, then saves. The initializing flag turns away calls made while
 * one is running. initialized gates openOfferWall, so one of them must succeed before the screen
 * can open.
 */
package tw.drateria.adwall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import tw.drateria.adwall.command.HasMissionTask;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.OfferWallCallbackHolder;

public final class OLOfferWall {
  /** 初始化完成 */
  public static boolean initialized = false;
  
  /** 正在初始化*/
  private static boolean initializing = false;
  
  /**
   * 初始化Offer Wall
   */
  public static void initialize(Context appContext, String appKey, String channel) {
    // A call that arrives while initializing is still true returns at once and does nothing.
    if ( ! initializing) {
      initializing = true;
      // 只分配appContext
      if (appContext != null) {
        // Keeps the application context so the static field is not tied to the caller's activity;
        // falls back to the given context if none is returned.
        Context ctx = appContext.getApplicationContext();
        OfferWallConfig.appContext = (ctx != null) ? ctx : appContext;
      }

      // 沒有透過程式碼取得 app key
      if (StringUtils.isEmpty(OfferWallConfig.appKey)) {
        try {
          ApplicationInfo appInfo = appContext.getPackageManager().
                  getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
          // 檢查有app key
          if(appInfo.metaData.containsKey("online_offerwall_app_key")){
            OfferWallConfig.appKey = appInfo.metaData.getString("online_offerwall_app_key");
            OfferWallConfig.packageName = appContext.getPackageName();
          }else{
            Logger.log("OLOfferWall: Undefine meta-data");
            // Both failure exits clear initializing so a later call can retry, and they leave
            // initialized unchanged.
            initializing = false;
            return;
          }
        } catch (Exception e) {
          Logger.log(e.getMessage());
          initializing = false;
          return;
        }
      }     
     
      // 其他初始化設定
      OfferWallConfig.deviceFlag = (AppUtil.isDeviceFlagged()) ? 1: 0;
      // Unlike resume, initialize opens the database again on every successful pass, even when
      // already initialized.
      OfferWallConfig.initDatabase(appContext);
 
      OfferWallPrefs.getInstance().load();
      
      // 初始化Application config
      OfferWallPrefs.getInstance().setAppKey(appKey);
      OfferWallPrefs.getInstance().setChannel(channel);
      
      // 初始化DeviceId
      if (StringUtils.isEmpty(OfferWallPrefs.getInstance().getDeviceId())) {
    	  String deviceId;
  
    	  // 取得Device Id
          TelephonyManager telManager =
        		  (TelephonyManager) OfferWallConfig.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
          try {
            // A SecurityException means the phone-state permission is missing; it is treated as
            // having no id.
            deviceId = telManager.getDeviceId();
          } catch (SecurityException e) {
            // 沒有讀取電話狀態的權限
            deviceId = null;
          }
          
          // 沒有Device Id則取WiFi Mac Address
          if ( StringUtils.isEmpty(deviceId) &&  
        		  appContext.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED ) {
    		  WifiManager wifi = (WifiManager) OfferWallConfig.getAppContext().getSystemService(Context.WIFI_SERVICE);
    		  WifiInfo info = wifi.getConnectionInfo();		   
    		  // A null MAC becomes the empty string. If telephony gave nothing and the Wi-Fi
    		  // permission is absent, null is passed to setDeviceId.
    		  deviceId =  (info.getMacAddress() != null) ? info.getMacAddress() : "";
          }

          OfferWallPrefs.getInstance().setDeviceId(deviceId);
      }
      
      // 初始化Android ID
      if (StringUtils.isEmpty(OfferWallPrefs.getInstance().getAndroidId())) {
    	  String androidId =  Settings.Secure.getString(OfferWallConfig.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	  OfferWallPrefs.getInstance().setAndroidId(androidId);
      }
      
      // Saves key, channel and ids together; the two flags change only after this save.
      OfferWallPrefs.getInstance().save();
      initialized = true;
      initializing = false;
    }
  }
  
  /**
   * 重新初始化變數
   */
  public static void resume(Context appContext) {
	  // Follows initialize except in three ways: the database opens only if no earlier call has
	  // succeeded, preferences are not loaded first, and key and channel are not written.
	  if ( ! initializing) {
	      initializing = true;
	      // 只分配appContext
	      if (appContext != null) {
	        Context ctx = appContext.getApplicationContext();
	        OfferWallConfig.appContext = (ctx != null) ? ctx : appContext;
	      }

	      // 沒有透過程式碼取得 app key
	      if (StringUtils.isEmpty(OfferWallConfig.appKey)) {
	        try {
	          ApplicationInfo appInfo = appContext.getPackageManager().
	                  getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
	          // 檢查有app key
	          if (appInfo.metaData.containsKey("online_offerwall_app_key")) {
	            OfferWallConfig.appKey = appInfo.metaData.getString("online_offerwall_app_key");
	            OfferWallConfig.packageName = appContext.getPackageName();
	          } else {
	            Logger.log("OLOfferWall: Undefine meta-data");
	            initializing = false;
	            return;
	          }
	        } catch (Exception e) {
	          Logger.log(e.getMessage());
	          initializing = false;
	          return;
	        }
	      }

	      // 其他初始化設定
	      OfferWallConfig.deviceFlag = (AppUtil.isDeviceFlagged()) ? 1: 0;
	      // 只有未初始化才初始化資料庫
	      if ( ! initialized) {    	  
	    	  OfferWallConfig.initDatabase(appContext);
	      }
	      
	      // 初始化DeviceId
	      if (StringUtils.isEmpty(OfferWallPrefs.getInstance().getDeviceId())) {
	    	  String deviceId;
	  
	    	  // 取得Device Id
	          TelephonyManager telManager =
	        		  (TelephonyManager) OfferWallConfig.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	          try {
	            deviceId = telManager.getDeviceId();
	          } catch (SecurityException e) {
	            // 沒有讀取電話狀態的權限
	            deviceId = null;
	          }
	          
	          // 沒有Device Id則取WiFi Mac Address
	          if ( StringUtils.isEmpty(deviceId) && 
	        		  appContext.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED ) {
	    		  WifiManager wifi = (WifiManager) OfferWallConfig.getAppContext().getSystemService(Context.WIFI_SERVICE);
	    		  WifiInfo info = wifi.getConnectionInfo();		   
	    		  deviceId =  (info.getMacAddress() != null) ? info.getMacAddress() : "";
	          }

	          OfferWallPrefs.getInstance().setDeviceId(deviceId);
	      }
	      
	      // 初始化Android ID
	      if (StringUtils.isEmpty(OfferWallPrefs.getInstance().getAndroidId())) {
	    	  String androidId =  Settings.Secure.getString(OfferWallConfig.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    	  OfferWallPrefs.getInstance().setAndroidId(androidId);
	      }

	      OfferWallPrefs.getInstance().save();
	      initialized = true;
	      initializing = false;
	  }
  }
  
  /**
   * 取得能否顯示任務牆
   */
  public static void hasOffer(HasMissionListener missionListener) {
	  // Wraps the listener so it hears 1 on API success and 0 on failure; initialization is not
	  // checked here.
	  ApiClient.getInstance().execute(HasMissionTask.class, new HasMissionCallback(missionListener));
  }
    
  /** 是否初始化過了 **/ 
  public static boolean isInitialized() {
    return initialized;
  }
  
  /** 開啟Offer Wall **/
  public static void openOfferWall(Context context) {
    // Without an earlier successful initialize or resume, only a log line is written and no screen
    // opens.
    if (!initialized) {
      Logger.log("OLOfferWall wasn't initialize!");
      return;
    }
    
    Intent intent = new Intent(context, OLOfferWallActivity.class);
    // NEW_TASK lets a context that is not an activity, such as the application context, start the
    // screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /** 開啟Offer Wall **/
  public static void openOfferWall(Context context, OLCallback<String> callback) {
    if (!initialized) {
        Logger.log("OLOfferWall wasn't initialize!");
        return;
    }

    Intent intent = new Intent(context, OLOfferWallActivity.class);
    // Leaves the callback in a static holder for the offer wall activity; unlike the other
    // overload, no NEW_TASK flag is added.
    OfferWallCallbackHolder.setCallback(callback);
    context.startActivity(intent);
  }

  /** hasOffer的結果 */
  public static abstract class HasMissionListener {
	  /**
	   * isHasOffer is 1 when the check call succeeded and 0 when it failed.
	   */
	  public abstract void onResult(int isHasOffer);
  }
}
