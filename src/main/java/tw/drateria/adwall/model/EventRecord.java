/*
 * Persists one row per package event, with package, state and flag columns mapped through the
 * annotated Model base class.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.activeandroid.Model;
import tw.drateria.adwall.activeandroid.annotation.Column;

/**
 * 套件的任務事件：state 0 未開始、1 已點擊或已領取任務、3 已回報安裝；
 * flag 1 表示使用者已點擊、等待安裝。
 */
public class EventRecord extends Model {
	@Column(name = "package")
	public String packageName;
	@Column(name = "state")
	public int state;
	@Column(name = "flag")
	public int flag;
}
