package jp.dorravel.common.app.activity;

import android.app.Activity;

/**
 * ゲームを載せるアクティビティの基底.
 * <p/>
 * Cocos2d-xのエンジンはここでは組み込まないため, 素のActivityとして画面を持つ.
 */
public abstract class Cocos2dxMaidActivity extends Activity {
}
