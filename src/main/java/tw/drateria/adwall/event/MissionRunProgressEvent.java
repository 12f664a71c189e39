/*
 * An event object that carries only a package name, in a public mutable field.
 */
package tw.drateria.adwall.event;

/** 試玩時間已滿。 */
public class MissionRunProgressEvent {
	public String packageName;
}
