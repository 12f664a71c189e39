/*
 * An event object that holds a type code, which can be set but has no getter.
 */
package tw.drateria.adwall.event;

/** 使用者狀態變更（type 2 為登出）。 */
public class UserStateEvent {
	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
