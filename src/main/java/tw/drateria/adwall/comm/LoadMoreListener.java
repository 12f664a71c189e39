/*
 * A callback interface with one method, onLoadMore, which takes no arguments and returns nothing.
 */
package tw.drateria.adwall.comm;

public interface LoadMoreListener {
	void onLoadMore();
}
