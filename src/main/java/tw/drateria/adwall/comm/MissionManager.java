/*
 * Keeps loaded missions in memory, keyed by package name. It also persists one flag per package in
 * EventRecord rows, which it queries with Select. markClicked and setPending both write the same
 * flag as setFlag, and isPending reads it back through isFlagged, so both pairs of names share one
 * stored value.
 */
package tw.drateria.adwall.comm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.model.EventRecord;
import tw.drateria.adwall.model.Mission;

/**
 * 已載入的任務（依套件名稱），以及每個套件的事件紀錄。
 * 「已點擊、等待安裝」的標記（setFlag/markClicked/setPending）存在 EventRecord.flag。
 */
public class MissionManager {
	private static final MissionManager instance = new MissionManager();

	/**
	 * A ConcurrentHashMap allows concurrent puts and gets without outside locking. A later mission
	 * with the same package name replaces the earlier one.
	 */
	private final Map<String, Mission> missions = new ConcurrentHashMap<String, Mission>();

	public static MissionManager getInstance() {
		return instance;
	}

	public Mission getMission(String packageName) {
		// The null check comes first because ConcurrentHashMap.get throws NullPointerException on
		// a null key.
		return (packageName == null) ? null : missions.get(packageName);
	}

	public void putMission(Mission mission) {
		missions.put(mission.packageName, mission);
	}

	public EventRecord getEventRecord(String packageName) {
		// Returns the stored row for the package, or a new unsaved record with only packageName
		// set. The caller must call save to persist a new record.
		EventRecord record = new Select().from(EventRecord.class).where("package = ?", packageName).executeSingle();
		if (record == null) {
			record = new EventRecord();
			record.packageName = packageName;
		}
		return record;
	}

	public void setFlag(String packageName, boolean flag) {
		EventRecord record = getEventRecord(packageName);
		// The flag is stored as 1 or 0, and isFlagged treats only an exact 1 as set.
		record.flag = flag ? 1 : 0;
		record.save();
	}

	public void markClicked(String packageName, boolean flag) {
		setFlag(packageName, flag);
	}

	public void setPending(String packageName, boolean flag) {
		setFlag(packageName, flag);
	}

	public boolean isFlagged(String packageName) {
		return getEventRecord(packageName).flag == 1;
	}

	public boolean isPending(String packageName) {
		return isFlagged(packageName);
	}

	/** 標記是否等於 flag。 */
	public boolean isPending(String packageName, boolean flag) {
		// Example: if the stored flag is 0, isPending(pkg, false) returns true and isPending(pkg,
		// true) returns false.
		return isFlagged(packageName) == flag;
	}
}
