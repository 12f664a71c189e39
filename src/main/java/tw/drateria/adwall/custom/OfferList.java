/*
 * A plain ArrayList of Offer objects with no added members.
 */
package tw.drateria.adwall.custom;

import java.util.ArrayList;

public class OfferList extends ArrayList<Offer> {
}
