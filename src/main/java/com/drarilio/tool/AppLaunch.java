package com.drarilio.tool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.drarilio.login.CONST;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

/**
 * Sends each tracked action to Facebook, AppsFlyer and AdWords together. AdWords reports go out
 * only when a conversion ID was found at construction.
 */
public class AppLaunch {

  private static AppLaunch instance;
  private AppEventsLogger appEventsLogger;
  private boolean isSetAdWordID;
  private String adWordsConversionID;

  /** Set to true once activateApp() has been called. */
  public static boolean isActivateApp;

  public static final String LOGIN_EVENT = "af_login";
  public static final String FIRST_LOGIN_EVENT = "FIRST LOGIN";
  public static final String SHARE_EVENT = "af_share";
  public static final String INVITE_EVENT = "af_invite";
  public static final String TAP_FLOATING_VIEW_EVENT="TAP FLOATING VIEW";
  public static final String TAP_EXPANSION_VIEW_EVENT="TAP EXPANSION VIEW";
  public static final String NOVICE_TEACHING = "501";

  /**
   * The context of the first call decides which keys and IDs are read. Contexts passed to later
   * calls are not used to build the instance.
   */
  public static AppLaunch getInstance(Context context) {
    if (instance == null) {
      instance = new AppLaunch(context);
    }
    return instance;
  }

  public AppLaunch(Context context) {
    // Set AppsFlyer Developer Key.
    String appsFlyerDevKey = Utilities.getString(context, "AppsFlyerDevKey");
    if (!appsFlyerDevKey.equals("")) {
      AppsFlyerLib.setAppsFlyerKey(appsFlyerDevKey);
    }

    // Set AdWords Conversion ID.
    adWordsConversionID = Utilities.getString(context, "AdWords_Conversion_ID");
    // An empty conversion ID leaves isSetAdWordID false, so every AdWords report in this class is
    // skipped.
    if (!adWordsConversionID.equalsIgnoreCase("")) {
      isSetAdWordID = true;
    } else {
      Log.e("AppLaunch", "AdWords_Conversion_ID not found");
    }
  }

  /**
   * Activates the app for Facebook, AppsFlyer and AdWords tracking.
   */
  public void activateApp(Context context) {
    Log.i("AppLaunch", "call activateApp");
    // The flag is set before any SDK call, so it stays true even if a later call throws.
    isActivateApp = true;
    /** Facebook Activate App */
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
    String fbAppID = Utilities.getString(context, "Facebook_App_ID");
    AppEventsLogger.activateApp(context, fbAppID);

    /** AppsFlyer Activate App */
    AppsFlyerLib.sendTracking(context);

    String activateLabel = Utilities.getString(context, "AdWords_Activate_Label");
    // AdWords Activate Listener
    if (isSetAdWordID) {
      // The last argument is the AdWords repeatable flag. Activation is reported as non-repeatable
      // with a zero value.
      AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, activateLabel,
          "0.00", false);
    }
  }

  /**
   * This method should call in loginCompleteListener when login successfully for the first time.
   * 
   */
  public void trackFristLogin(Context context) {
    Log.i("AppLaunch", "call trackFristLogin");
    /** Facebook Frist Login */
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
    appEventsLogger = AppEventsLogger.newLogger(context);
    appEventsLogger.logEvent(FIRST_LOGIN_EVENT);

    /** AppsFlyer Frist Login */
    HashMap<String, Object> eventValue = new HashMap<String, Object>();
    AppsFlyerLib.trackEvent(context, FIRST_LOGIN_EVENT, eventValue);

    String fristLoginLabel = Utilities.getString(context, "AdWords_Frist_Login_Label");
    // AdWords Frist Login Listener
    if (isSetAdWordID) {
      AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID,
          fristLoginLabel, "0.00", true);
    }

  }

  /**
   * 
   * This method should call after completing the purchase.
   * 
   * @param contentId   Product Id.
   * @param price Product price.
   * @param currencyCode Currency code.
   */
  public void trackPurchase(Context context, String contentId, String price, String currencyCode) {
    Log.i("AppLaunch", "call trackPurchase");
    // Only dollar signs are stripped, so "$4.99" becomes "4.99". A value such as "1,000" still
    // fails BigDecimal parsing.
    price = price.replace("$", "");
    if (CONST.DEBUG)
      Log.d("AppLaunch", "price : " + price);
    /** Facebook Payment Record */
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
    appEventsLogger = AppEventsLogger.newLogger(context);
    // A price that fails to parse skips only the Facebook purchase. AppsFlyer and AdWords still
    // get the stripped string. An unknown currency code makes Currency.getInstance throw
    // IllegalArgumentException, which this catch does not handle.
    try {
      BigDecimal priceBD = new BigDecimal(price);
      appEventsLogger.logPurchase(priceBD, Currency.getInstance(currencyCode), new Bundle());
    } catch (NumberFormatException e) {
      Log.e("AppLaunch", e.toString());
    }

    /** AppsFlyer Payment Record */
    AppsFlyerLib.setCurrencyCode(currencyCode);
    HashMap<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_price", price);
    eventValue.put("af_revenue", price);
    eventValue.put("af_currency", currencyCode);
    eventValue.put("af_content_type", "CONTENT");
    eventValue.put("af_content_id", contentId);
    // Each purchase is recorded as one unit.
    eventValue.put("af_quantity", 1);

    AppsFlyerLib.trackEvent(context, "af_purchase", eventValue);
    String purchaseLabel = Utilities.getString(context, "AdWords_Purchase_Label");

    // AdWords Payment  Listener
    if (isSetAdWordID) {
      AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID,
          purchaseLabel, price, currencyCode, true);
    }

  }

  /**
   * Record custom event.
   * 
   * @param eventName User's defined event name.
   * @param eventValue User's defined value, It can be null(eventValue = null) and { key=value,
   *        key=value, ... }
   */
  public void trackCustomEvent(Context context, String eventName,
      HashMap<String, Object> eventValue,String labelName) {
    Log.i("AppLaunch", "call trackCustomEvent : " + eventName);
    /** Facebook Custon Event Record */
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
    appEventsLogger = AppEventsLogger.newLogger(context);
    appEventsLogger.logEvent(eventName);

    /** AppsFlyer Custon Event Record */
    if (eventValue == null) {
      eventValue = new HashMap<String, Object>();

    }

    AppsFlyerLib.trackEvent(context, eventName, eventValue);
    
    // A null label skips only AdWords. Facebook and AppsFlyer are still sent.
    if(labelName!=null) {
      Log.d("AppLaunch", "Label : "+labelName);
      // AdWords Custom Event Listener
      if (isSetAdWordID) {
        AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID,
            labelName, "0", true);
      }
    }
    else {
      Log.d("AppLaunch", "Label is Null");
    }
    
  }

  /**
   * Record user's current level.
   * 
   * @param userLevel User current level.
   */
  public void trackLevelEvent(Context context, int userLevel,String levelName) {
    Log.i("AppLaunch", "call trackLevelEvent ");
    Bundle parameters = new Bundle();

    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
    // The level goes to Facebook as a string, to AppsFlyer as an int with score 0, and to AdWords
    // as the conversion value. For example, level 12 is sent as "12".
    parameters.putString("fb_level", String.valueOf(userLevel));
    appEventsLogger = AppEventsLogger.newLogger(context);
    appEventsLogger.logEvent("LEVEL_ACHIEVED", parameters);

    /** AppsFlyer Level Achieved Record */
    HashMap<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_level", userLevel);
    eventValue.put("af_score", 0);

    AppsFlyerLib.trackEvent(context, "af_level_achieved", eventValue);


    if(levelName!=null) {
      Log.d("AppLaunch", "Label : "+levelName);
      // AdWords Level Achieved  Listener
      if (isSetAdWordID) {
        AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID,
            levelName, String.valueOf(userLevel), true);
      }
    }
    else {
      Log.d("AppLaunch", "Label is Null");
    }
    
  }
}
