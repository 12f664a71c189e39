/*
 * One-method result callback whose result type is T.
 */
package tw.drateria.adwall;

/** openOfferWall 的結果回呼：任務牆關閉時收到使用者的點數。 */
public interface OLCallback<T> {
	void onResult(T result);
}
