package tw.drateria.adwall;

/** openOfferWall 的結果回呼。 */
public interface OLCallback<T> {
}
