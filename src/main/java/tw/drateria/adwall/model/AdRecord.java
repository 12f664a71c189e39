/*
 * Declares a Model subclass with no columns or methods of its own.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.activeandroid.Model;

public class AdRecord extends Model {
}
