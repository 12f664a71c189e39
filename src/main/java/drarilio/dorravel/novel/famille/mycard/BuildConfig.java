package drarilio.dorravel.novel.famille.mycard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "drarilio.dorravel.novel.famille.mycard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "";
  public static final boolean COCOS2D_DEBUG = false;
}
