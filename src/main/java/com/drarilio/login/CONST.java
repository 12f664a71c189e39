/*
 * Holds the SDK's server endpoint URLs, its version string, the SharedPreferences file and key
 * names, the key names for values passed to and from the SDK, and a set of static flags. Other
 * classes read and write these flags as shared global state. Nothing here runs any logic. Final
 * fields are fixed, while the non-final ones can be reassigned by any code in the process.
 */
package com.drarilio.login;

public class CONST {

    /**
     * Account endpoints for password login, quick login, Facebook login, Google login and sign-up.
     * Each is a full HTTPS URL whose last path segment names the API action.
     */
    public final static String NORMAL_LOGIN = "https://am.gameplatform.example/sdkapi/api/function/get/user-login";
    public static final String FREE_LOGIN = "https://am.gameplatform.example/sdkapi/api/function/get/user-quick_login";
    public static final String SIGN_UP = "https://am.gameplatform.example/sdkapi/api/function/get/user-register";
    public static final String FACEBOOK_LOGIN = "https://am.gameplatform.example/sdkapi/api/function/get/user-fb_login";
    public static final String GOOGLE_PLUS_LOGIN = "https://am.gameplatform.example/sdkapi/api/function/get/user-google_login";

    /**
     * Store-billing endpoints: verify a finished purchase, load item data, obtain an order id and
     * report back to the server.
     */
    public static final String VERIFY_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-googleBillingDone";
    public static final String GET_PAYMENT_INFO = "https://am.gameplatform.example/sdkapi/api/function/get/billing-getGoogleBillingItem";
    public static final String GET_PAYMENT_ORDER_ID = "https://am.gameplatform.example/sdkapi/api/function/get/billing-order";
    public static final String NOTIFY_SERVER = "https://am.gameplatform.example/sdkapi/api/function/get/billing-billingFeedBackActivity";

    // 台哥大
    public static final String VERIFY_TWM_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-twmBillingDone";
    // 中華電信
    public static final String VERIFY_CHT_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-chtBillingDone";
    // 遠傳
    public static final String VERIFY_FET_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-fetBillingDone";
    // 易付卡
    public static final String VERIFY_EZPAY_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-ezpayBillingDone";

    // MyCard
    public static final String VERIFY_MYCARD_TRANSACTION = "https://am.gameplatform.example/sdkapi/api/function/get/billing-mycardBillingDone";

    /**
     * Product-list lookup that goes with the VERIFY_TWM_TRANSACTION path above.
     */
    public static final String GET_TWM_PRODUCT_LIST = "https://am.gameplatform.example/sdkapi/api/function/get/billing-getTwmBillingItem";

    /**
     * Settings for the floating menu and the invitation feature, followed by endpoints that record
     * invitations, rewards and likes.
     */
    public static final String GET_FLOAT_VIEW_SETTING = "https://am.gameplatform.example/sdkapi/api/function/get/billing-shoppingGuildItem";
    public static final String GET_INVITATION_SETTING = "https://am.gameplatform.example/sdkapi/api/function/get/fbinvite-getSetting";
    public static final String SEND_INVITATION_RECORD = "https://am.gameplatform.example/sdkapi/api/function/get/fbinvite-setInvite";
    public static final String SEND_REWARD_RECORD = "https://am.gameplatform.example/sdkapi/api/function/get/fbinvite-setReceiveResult";
    public static final String SEND_FACEBOOK_LIKE = "https://am.gameplatform.example/sdkapi/api/function/get/fbinvite-setLike";
    /**
     * 回傳 gpoint (AP平台ACCESS TOKEN)
     */
    public static final String GET_DRARILIO_TOKEN = "https://am.gameplatform.example/sdkapi/api/init/getOAuth";
    /**
     * 回傳 game info , 用 gpoint 來回傳其他資料
     */
    public static final String GET_DRARILIO_INFO = "https://am.gameplatform.example/sdkapi/api/function/get/application-getInit";
    /**
     * 遊戲商提供 game pay info
     */
    public static final String GET_GAME_PAY_INFO = "https://am.gameplatform.example/sdkapi/api/function/get/billing-thirdPartyItem";
    /**
     * 傳送 broadcast token , 用 gpoint
     */
    public static final String SEND_BROADCAST_TOKEN = "https://bkos.gameplatform.example/pushmessage/send";

    public static final String VERSION = "1.1.7.24";
    /**
     * Debug例外處理
     */
    public static boolean DEBUG = true;
    //原有的帳號管理及忘記密碼及賦予遊戲帳號修改毀滅憑證
    public static String CHANGE_DATA = "";
    /**
     * Like CHANGE_DATA above, these page addresses start empty and stay empty until code assigns
     * them at run time.
     */
    public static String FOGET_PASSWORD = "";
    public static String ACCOUNT_MANAGER = "";
    public static String DATA_VERIFY = "";
    /**
     * Name of the private SharedPreferences file; GCMIntentService opens it to read the push
     * settings listed below.
     */
    public final static String PREFERENCE_NAME = "DRARILIO";
    /**
     * Action name for a broadcast intent. EXTRA_MESSAGE below is package-private, so only classes
     * in this package can refer to that key.
     */
    public final static String DISPLAY_MESSAGE_ACTION = "com.ujet.login.DISPLAY_MESSAGE";
    final static String EXTRA_MESSAGE = "message";
    /**
     * SendId of Android Cloud Device Messaging
     */
    public static String C2DM_APPLICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Store C2DM information
     */
    public static String PREFS_REGISTER_ID_C2DM = "registerID";//User徵結字串(長值)
    /**
     * These key names are not final. Reassigning one at run time makes later reads look under a
     * different key than the one earlier writes used.
     */
    public static String PREFS_REGISTER_C2DM = "register";//是否進行User徵結碼登錄過程
    public static String PREFS_PUSH_C2DM = "push";//核取方塊狀態紀錄
    public static String PREFS_ASK_PUSH = "ask_push";
    /**
     * GCMIntentService reads gcm_open, gcm_shock and gcm_sound as booleans defaulting to true, and
     * gcm_type as an int defaulting to 0. Push, sound and vibration therefore stay on until false
     * is stored.
     */
    public static String PREFS_GCM_OPEN = "gcm_open";
    public static String PREFS_GCM_TYPE = "gcm_type";
    public static String PREFS_GCM_SHOCK = "gcm_shock";
    public static String PREFS_GCM_SOUND = "gcm_sound";
    /**
     * Holds -1 until code assigns a code.
     */
    public static int tie_type_code = -1;
    /**
     * A Boolean wrapper that stays null until assigned; unboxing it before then throws
     * NullPointerException.
     */
    public static Boolean APP_RUN;
    //為SDK protocol 的 user id key name
    public static final String KEY_OF_REGISTER_ID = "KEY_OF_REGISTER_ID";
    /**
     * Each key's value equals its constant name, so the string doubles as a readable key.
     */
    public static final String KEY_OF_BACKGROUND_IMAGE = "KEY_OF_BACKGROUND_IMAGE";
    public static final String KEY_OF_ACCOUNT = "KEY_OF_ACCOUNT";
    public static final String KEY_OF_PASSWORD = "KEY_OF_PASSWORD";
    public static final String KEY_OF_SESSION = "KEY_OF_SESSION";
    public static final String KEY_OF_AGREEMENT = "KEY_OF_AGREEMENT";
    public static final String KEY_OF_LOGIN_TYPE = "KEY_OF_LOGIN_TYPE";
    public static final String KEY_OF_VERIFY_STATE = "KEY_OF_VERIFY_STATE";
    public static final String KEY_OF_AD_APP_ID = "KEY_OF_AD_APP_ID";
    public static final String KEY_OF_AD_SIGNATURE = "KEY_OF_AD_SIGNATURE";
    public static final String KEY_OF_ORDER_ID = "KEY_OF_ORDER_ID";
    public static final String KEY_OF_SERVER_ID = "KEY_OF_SERVER_ID";
    public static final String KEY_OF_ROLE_ID = "KEY_OF_ROLE_ID";
    public static final String KEY_OF_GET_VERIFY_STATE_TIME = "KEY_OF_GET_VERIFY_STATE_TIME";
    /**
     * Process-wide flags that any class can change, with no locking around reads or writes.
     */
    public static boolean isLogin = false;
    public static boolean IS_PRESS_LIKE_USE_LIKEVIEW = false;
    public static boolean IS_USE_NEW_BILLING_PROCESS = true;
    /**
     * 懸浮按鈕是否已展開
     */
    public static boolean isFloatingMenuOpen = false;
    /**
     * 連接狀態碼
     */
    public static int CONNECT_STATUS_CODE = -1;
    /**
     * 伺服器回傳語言
     */
    public static String APP_LANGUAGE = "en";
}
