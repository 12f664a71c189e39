/*
 * Declares two no-argument callbacks, onListEnd and onLoadMore, which the owner of a paged list
 * implements.
 */
package tw.drateria.adwall.widget;

/** 分頁清單的狀態通知：到底、載入下一頁。 */
public interface ListState {
	void onListEnd();

	void onLoadMore();
}
