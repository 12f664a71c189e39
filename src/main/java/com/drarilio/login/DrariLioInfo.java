/*
 * Keeps the SDK's session and configuration in memory as one lazily created shared object. The
 * first getInstance() call builds it and every later call returns the same object, so one class
 * can read values another class set; Announcement reads the post title and body this way. Setters
 * store what they are given, except three that turn a "1" flag string into a boolean. Strings
 * start empty, booleans false and the version 0. Nothing is written to disk, so all values are
 * lost when the process ends.
 */
package com.drarilio.login;

public class DrariLioInfo {

    /**
     * Created on first use and never reset here; fields change only through the setters.
     */
    private static DrariLioInfo instance = null;

    /**
     * Returned exactly as stored, so a null passed to the setter comes back as null.
     */
    private String drarilioToken = "";
    private int version;
    private boolean updateState;
    private String updateUrl = "";
    private String gameUpdateUrl = "";

    private String appName = "";
    private String appChannel = "";
    private String androidID = "";
    private String advertisingId = "";

    // ---------- login ----------
    private String userID = "";
    private String account = "";
    private String password = "";
    private String session = "";
    private String loginType = "";
    /**
     * Filled from flag strings by setLoginState and setVerifyState, where only "1" means true.
     */
    private boolean isFirstLogin;
    private boolean isNeedVerify;
    private String facebookAppID = "";
    private String backgroundImageUrl = "";

    private String adSwitch = "";
    private String postSwitch = "";
    /**
     * Unlike the switch strings, which start empty, this one starts as "0".
     */
    private String isShowAd = "0";
    private String facebookLoginSwitch = "";
    private String googlePlusLoginSwitch = "";
    private String freeLoginSwitch = "";
    private String normalLoginSwitch = "";
    private String signupSwitch = "";

    private String facebookLoginMessage = "";
    private String googlePlusLoginMessage = "";
    private String freeLoginMessage = "";
    private String normalLoginMessage = "";
    private String signupMessage = "";

    private String accessToken = "";

    private String adAppID = "";
    private String adSignature = "";

    private String postTitle = "";
    private String postValue = "";

    private boolean isAgree;

    private String debugMode = "";

    /**
     * Builds the instance on the first call only; later calls return it unchanged.
     */
    public static DrariLioInfo getInstance() {
        if (instance == null) {
            instance = new DrariLioInfo();
        }

        return instance;
    }

    public void setDrarilioToken(String drarilioToken) {
        this.drarilioToken = drarilioToken;
    }

    public String getDrarilioToken() {
        return this.drarilioToken;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Case-insensitive: "1" gives true and any other string gives false. A null argument throws
     * NullPointerException from equalsIgnoreCase.
     */
    public void setUpdateState(String isUpdate) {
        if (isUpdate.equalsIgnoreCase("1")) {
            this.updateState = true;
        } else {
            this.updateState = false;
        }
    }

    public boolean getUpdateState() {
        return this.updateState;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    public void setGameUpdateUrl(String gameUpdateUrl) {
        this.gameUpdateUrl = gameUpdateUrl;
    }

    public String getGameupdateUrl() {
        return this.gameUpdateUrl;
    }

    /**
     * @see 遊戲名稱
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * @see 遊戲商的渠道號
     */
    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return this.appChannel;
    }

    /**
     * @see 遊戲開發者申請的ANDROID ID
     */
    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public String getAndroidID() {
        return this.androidID;
    }

    /**
     * @see 廣告 ID
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    /**
     * @see DrariLio USER ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Maps a stored null to "". The account, password, session, post and debug-mode getters do the
     * same; the other getters return null if null was set.
     */
    public String getUserID() {
        return this.userID == null ? "" : this.userID;
    }

    /**
     * @see DRARILIO 帳號
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account == null ? "" : this.account;
    }

    /**
     * @see DRARILIO 密碼
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password == null ? "" : this.password;
    }

    /**
     * @see DRARILIO sessionKey
     */
    public void setSession(String session) {
        this.session = session;
    }

    public String getSession() {
        return this.session == null ? "" : this.session;
    }

    /**
     * @see 登入後取得值
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return this.loginType;
    }

    /**
     * @see 是否初登入
     */
    public void setLoginState(String firstLogin) {
        // Exact match: only "1" gives true, so " 1" or "true" give false, and null throws
        // NullPointerException.
        if (firstLogin.equals("1")) {
            this.isFirstLogin = true;
        } else {
            this.isFirstLogin = false;
        }
    }

    public boolean isFirstLogin() {
        return this.isFirstLogin;
    }

    /**
     * @see 是否顯示實名認證,如果值為True,表示要強制實名認證,值為false表示不會顯示實名認證Layout
     */
    public void setVerifyState(String showVerify) {
        // Same rule as setLoginState: only the exact string "1" turns verification on, and null
        // throws.
        if (showVerify.equals("1")) {
            this.isNeedVerify = true;
        } else {
            this.isNeedVerify = false;
        }
    }

    public boolean getVerifyState() {
        return this.isNeedVerify;
    }

    /**
     * @see FACEBOOK APP ID
     */
    public void setFacebookAppID(String facebookAppID) {
        this.facebookAppID = facebookAppID;
    }

    public String getFacebookAppID() {
        return this.facebookAppID;
    }

    /**
     * @see Login背景圖片URI
     */
    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getBackgroundImageUrl() {
        return this.backgroundImageUrl;
    }

    /**
     * @see SWITCH
     */
    public void setSwitch(String adSwitch, String postSwitch,
                          String facebookLoginSwitch, String googlePlusLoginSwitch, String freeLoginSwitch,
                          String normalLoginSwitch, String signupSwitch) {
        // All seven arguments are Strings stored by position, so swapping two at the call site
        // still compiles but crosses the switches.
        this.adSwitch = adSwitch;
        this.postSwitch = postSwitch;
        this.facebookLoginSwitch = facebookLoginSwitch;
        this.googlePlusLoginSwitch = googlePlusLoginSwitch;
        this.freeLoginSwitch = freeLoginSwitch;
        this.normalLoginSwitch = normalLoginSwitch;
        this.signupSwitch = signupSwitch;
    }

    public String getAdSwitch() {
        return this.adSwitch;
    }

    public String getPostSwitch() {
        return this.postSwitch;
    }

    public void setShowAd(String isShowAd) {
        this.isShowAd = isShowAd;
    }

    public String getShowAd() {
        return this.isShowAd;
    }

    public String getFacebookLoginSwitch() {
        return this.facebookLoginSwitch;
    }

    public String getGooglePlusLoginSwitch() {
        return this.googlePlusLoginSwitch;
    }

    public String getFreeLoginSwitch() {
        return this.freeLoginSwitch;
    }

    public String getNormalLoginSwitch() {
        return this.normalLoginSwitch;
    }

    public String getSignUpLoginSwitch() {
        return this.signupSwitch;
    }

    /**
     * @see 當Login Switch為不可使用時要顯示的訊息
     */
    public void setLoginDisableMessage(String facebookLoginMessage,
                                       String googlePlusLoginMessage, String freeLoginMessage,
                                       String normalLoginMessage, String signupMessage) {
        // Five positional Strings in the same order as setSwitch's login arguments; a mismatch in
        // order attaches messages to the wrong login.
        this.facebookLoginMessage = facebookLoginMessage;
        this.googlePlusLoginMessage = googlePlusLoginMessage;
        this.freeLoginMessage = freeLoginMessage;
        this.normalLoginMessage = normalLoginMessage;
        this.signupMessage = signupMessage;
    }

    public String getFacebookLoginMessage() {
        return this.facebookLoginMessage;
    }

    public String getGooglePlusLoginMessage() {
        return this.googlePlusLoginMessage;
    }

    public String getFreeLoginMessage() {
        return this.freeLoginMessage;
    }

    public String getNormalLoginMessage() {
        return this.normalLoginMessage;
    }

    public String getSignUpLoginMessage() {
        return this.signupMessage;
    }

    /**
     * @see Google Plus Access Token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * @see 遊戲要折扣專區的APP ID
     */
    public void setAdvertisement(String adAppID, String adSignature) {
        // The ID and signature are stored together, so a caller that wants to change one must pass
        // the other again.
        this.adAppID = adAppID;
        this.adSignature = adSignature;
    }

    public String getAdAppID() {
        return this.adAppID;
    }

    public String getAdSignature() {
        return this.adSignature;
    }

    /**
     * @see 遊戲公告訊息
     */
    public void setAnnouncement(String postTitle, String postValue) {
        // Announcement.show() reads both values: the title as plain text and the value as HTML for
        // its WebView.
        this.postTitle = postTitle;
        this.postValue = postValue;
    }

    public String getPostTitle() {
        return this.postTitle == null ? "" : this.postTitle;
    }

    public String getPostValue() {
        return this.postValue == null ? "" : this.postValue;
    }

    public void setAgreementState(boolean isAgree) {
        this.isAgree = isAgree;
    }

    public boolean getAgreementState() {
        return this.isAgree;
    }

    /**
     * @see 回傳 App Debug mode
     */
    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getDebugMode() {
        return this.debugMode == null ? "" : this.debugMode;
    }
}
