/*
 * Maps integer keys to Traditional Chinese UI strings in a static table that is filled once when
 * the class loads. The keys are sparse, so get returns an empty string instead of null for any key
 * not in the table. Several entries are format patterns with %s or %d placeholders meant for
 * String.format.
 */
package tw.drateria.adwall.images;

import java.util.HashMap;

/**
 * 任務牆的文字，依編號查表（get 與 getString 相同）。
 */
public class StringResources {
	/**
	 * Only the static block fills this map, and it is read-only afterwards.
	 */
	private static final HashMap<Integer, String> TEXT = new HashMap<Integer, String>();

	static {
		TEXT.put(13, "任務領取失敗，請稍後再試");
		TEXT.put(19, "載入失敗，輕觸畫面重試");
		TEXT.put(20, "網路連線失敗，請稍後再試");
		TEXT.put(22, "提示");
		TEXT.put(23, "取消");
		TEXT.put(25, "請前往下載並安裝此應用程式");
		// The single %s takes one argument, the time within which the download must be finished
		// and opened.
		TEXT.put(26, "任務已領取，請在%s內完成下載並開啟");
		TEXT.put(28, "確定");
		TEXT.put(29, "任務保留時間：%s");
		TEXT.put(30, "連線錯誤（%s）");
		TEXT.put(31, "小時");
		TEXT.put(32, "分鐘");
		TEXT.put(33, "此任務目前無法參加");
		TEXT.put(35, "您已安裝過此應用程式，無法參加此任務");
		// Takes two arguments in order: a text for %s and an integer minute count for %d. Passing
		// a non-integer for %d makes String.format throw.
		TEXT.put(39, "「%s」試玩時間不足，請再開啟遊玩 %d 分鐘");
		TEXT.put(40, "開啟遊玩");
		TEXT.put(41, "任務完成，獎勵已發放！");
		TEXT.put(46, "任務紀錄");
		TEXT.put(47, "點數紀錄");
		TEXT.put(49, "帳號");
		TEXT.put(50, "點數");
		TEXT.put(52, "常見問題");
		TEXT.put(53, "意見回饋");
		TEXT.put(54, "更換手機號碼");
		TEXT.put(57, "登入");
		TEXT.put(63, "請輸入手機號碼");
		TEXT.put(67, "送出");
		TEXT.put(72, "確定要登出嗎？");
		TEXT.put(73, "登出");
		TEXT.put(74, "請先登入");
		TEXT.put(76, "主旨");
		TEXT.put(77, "內容");
		TEXT.put(78, "圖片");
		TEXT.put(80, "請填寫主旨");
		TEXT.put(81, "請填寫內容");
		TEXT.put(82, "送出中…");
		TEXT.put(83, "修改密碼");
		TEXT.put(92, "手機驗證");
		TEXT.put(93, "請輸入您的手機號碼，我們會傳送驗證簡訊給您");
		TEXT.put(118, "一併上傳記錄檔");
		TEXT.put(130, "無法開啟下載頁面");
		TEXT.put(131, "此任務需開啟應用程式並完成指定內容，確定要開始嗎？");
		TEXT.put(133, "任務已領取，請前往下載並開啟");
		TEXT.put(134, "開始任務");
		TEXT.put(136, "感謝您的回饋，我們會盡快回覆");
		TEXT.put(137, "載入中…");
		TEXT.put(139, "任務處理中，請稍候…");
		TEXT.put(144, "請稍後再來參加此任務");
		TEXT.put(147, "回饋紀錄");
		TEXT.put(148, "客服中心");
		TEXT.put(149, "帳號設定");
		TEXT.put(150, "紀錄查詢");
		TEXT.put(151, "兌換紀錄");
		TEXT.put(152, "此任務名額已滿");
		TEXT.put(153, "此任務冷卻中，請稍後再試");
		TEXT.put(154, "您已安裝此應用程式");
		// 任務牆畫面（下拉更新、分頁、登入）
		TEXT.put(160, "下拉更新");
		TEXT.put(161, "放開即可更新");
		TEXT.put(162, "任務牆");
		TEXT.put(163, "會員中心");
		TEXT.put(164, "任務");
		TEXT.put(165, "兌換");
		TEXT.put(166, "帳號（手機號碼）");
		TEXT.put(167, "密碼");
		TEXT.put(168, "忘記密碼？以簡訊取得新密碼");
		TEXT.put(169, "請輸入帳號與密碼");
		// 兌換
		TEXT.put(170, "兌換成功！");
		TEXT.put(171, "此商品已下架");
	}

	public static String get(int index) {
		String text = TEXT.get(index);
		// Example: get(13) returns its message, while get(14) returns an empty string because 14
		// is not in the table.
		return (text == null) ? "" : text;
	}

	public static String getString(int index) {
		return get(index);
	}
}
