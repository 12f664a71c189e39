package jp.dorravel.common.webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ページから呼び出せるネイティブメソッドの目印.
 * <p/>
 * JsObjectは実行時のクラスからこの注釈を読み, uriPathへの呼び出しをそのメソッドへ振り分ける.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeCallInterface {
	/** 呼び出しのパス (例: /native/start_fox) */
	String uriPath();

	/** UIスレッドで実行するか */
	boolean uiThread() default false;

	/** 戻り値をページへ同期で返すか */
	boolean sync() default false;
}
