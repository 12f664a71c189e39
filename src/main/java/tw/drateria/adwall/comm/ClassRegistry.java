/*
 * getTaskClass and getClassFor give the same class for every type; for example, 2 and -1 both get
 * MissionTimeCheckTask.
 */
package tw.drateria.adwall.comm;

import tw.drateria.adwall.command.InstallCheckTask;
import tw.drateria.adwall.command.MissionTimeCheckTask;

/**
 * 任務類型 → 檢查完成度的工作：類型 1（只需安裝）用 InstallCheckTask，
 * 其餘（需開啟試玩）用 MissionTimeCheckTask。
 */
public class ClassRegistry {
	public static final int TYPE_INSTALL = 1;

	public static Class<?> getClassFor(int type) {
		return (type == TYPE_INSTALL) ? InstallCheckTask.class : MissionTimeCheckTask.class;
	}

	public static Class<?> getTaskClass(int type) {
		return getClassFor(type);
	}
}
