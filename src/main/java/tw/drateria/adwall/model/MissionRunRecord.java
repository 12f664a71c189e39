/*
 * Stores one trial run per row: package, start and end seconds, creation time, required wait
 * seconds and a reported marker, all as annotated columns.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.activeandroid.Model;
import tw.drateria.adwall.activeandroid.annotation.Column;

/** 一次試玩的起訖時間（秒）。 */
public class MissionRunRecord extends Model {
	@Column(name = "package")
	public String packageName;
	@Column(name = "startTime")
	public int startTime;
	@Column(name = "endTime")
	public int endTime;
	@Column(name = "create_time")
	public int createTime;
	@Column(name = "waitSeconds")
	public int waitSeconds;
	@Column(name = "reported")
	public int reported;
}
