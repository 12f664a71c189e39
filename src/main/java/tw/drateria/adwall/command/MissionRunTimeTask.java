/*
 * Tracks how long each package in MissionProgressStore.progress stays running. Every five seconds
 * it writes the timing to a MissionRunRecord, and it posts a MissionRunProgressEvent once a
 * package has run for its wait time. The calling thread blocks until the progress map is empty.
 */
package tw.drateria.adwall.command;

import android.app.ActivityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import tw.drateria.adwall.activeandroid.query.Delete;
import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.comm.EventBus;
import tw.drateria.adwall.comm.MissionProgressStore;
import tw.drateria.adwall.event.MissionRunProgressEvent;
import tw.drateria.adwall.model.MissionRunRecord;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.Logger;

public class MissionRunTimeTask extends Task {

	/**
	 * Static and shared with runLock across all instances, so a second execute finds the loop
	 * busy.
	 */
	static private boolean running = false;
	/**
	 * 任务在后台运行并记录时间
	 */
	
	private HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();
	private static Object runLock = new Object();

	@Override
	public void execute() {
		synchronized(runLock) {
		if (running) {
			return;
		}
		
		Logger.debug("UpdataMissionRunTime " + MissionProgressStore.progress.size());

		// 30 天之前的数据就忽略了
		new Delete().from(MissionRunRecord.class).where("create_time <= ?", AppUtil.nowSeconds() - 30 * 24 * 60 * 60)
				.execute();

		// Each pass of this loop is one round over every tracked package, followed by a
		// five-second sleep.
		while (MissionProgressStore.progress.size() > 0) {
			running = true;
			Iterator<String> it = MissionProgressStore.progress.keySet().iterator();
			while (it.hasNext()) {
				String packageName = it.next();
				int waitSeconds = MissionProgressStore.progress.get(packageName);
				
				Logger.debug("UpdataMissionRunTime: " + packageName);
				if (!AppUtil.isProcessRunning(packageName)) {
					if (retryCounts.containsKey(packageName)) {
						// The first miss stores 1 and later misses count up to 10. The eleventh
						// miss removes the package, which is about 55 seconds of absence at one
						// round per five seconds.
						if (retryCounts.get(packageName) >= 10) {
							retryCounts.remove(packageName);
							it.remove();
						} else {
							retryCounts.put(packageName, retryCounts.get(packageName) + 1);
						}
					} else {
						retryCounts.put(packageName, 1);
					}
					
					continue;
				}
				
				int nowTime = AppUtil.nowSeconds();
				MissionRunRecord mission = new Select().from(MissionRunRecord.class)
						.where("package = ?", packageName)
						.orderBy("Id DESC")
						.executeSingle();
					
					// With no earlier record, the start time comes from the modification time of
					// the process's /proc directory, in seconds, and falls back to now.
					if (mission == null) {
						int startTime = nowTime;
						ActivityManager.RunningAppProcessInfo runningAppProcessInfo = AppUtil.getRunningProcess(packageName);
						if (runningAppProcessInfo != null) {
							File file = new File("/proc/" + runningAppProcessInfo.pid);
							if (file.exists()) {
								startTime = (int) (file.lastModified() / 1000);
							}
						}

						mission = new MissionRunRecord();
						mission.packageName = packageName;
						mission.startTime = startTime;
						mission.endTime = nowTime;
						mission.createTime = nowTime;
						mission.waitSeconds = waitSeconds;
					} else {
						
						// Adds five seconds per round, matching the sleep below. Later rounds also
						// mark the record as reported.
						mission.endTime +=(3 + 2);
						mission.reported = 1;
					}
					mission.save();
					MissionProgressStore.track(mission);
					
					int spendSeconds = mission.endTime - mission.startTime;
					Logger.debug("UpdataMissionRunTime: " + packageName + "," + mission.startTime
							+ "," + mission.endTime+","+ spendSeconds);
					// The record's stored waitSeconds decides when to stop. For example, a start
					// of 1000 and a wait of 60 reach 60 seconds after twelve rounds, when the end
					// time is 1060.
					if (spendSeconds >= mission.waitSeconds) {
						Logger.debug(packageName + " time up, remove");
						MissionRunProgressEvent event = new MissionRunProgressEvent();
						event.packageName = packageName;
						EventBus.getInstance().post(event);
						
						it.remove();
					}
				}
				
				Logger.debug("round");
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
					}
				}

					running = false;
					Logger.debug("break UpdataMissionRunTime ");
		}
	}

}
