package tw.drateria.adwall.activity;

import android.app.Activity;

/** 任務牆主畫面（openOfferWall 開啟）；畫面內容隨 widget 套件補上。 */
public class OLOfferWallActivity extends Activity {
}
