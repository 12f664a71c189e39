/*
 * Keeps two static maps keyed by package. progress holds a seconds value written by put or
 * saveProgress. percent holds a completion percentage that track computes from a MissionRunRecord.
 * get reads percent and returns 0 for an unknown package.
 */
package tw.drateria.adwall.comm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tw.drateria.adwall.model.MissionRunRecord;

/**
 * 試玩進度：progress 是套件 → 需要的秒數（MissionRunTimeTask 輪詢的對象），
 * get() 回傳已完成的百分比（0 到 100）。
 */
public class MissionProgressStore {
	public static final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

	private static final Map<String, Integer> percent = new ConcurrentHashMap<String, Integer>();

	public static void put(String packageName, int seconds) {
		progress.put(packageName, seconds);
	}

	public static void saveProgress(String packageName, int seconds) {
		put(packageName, seconds);
	}

	public static int get(String packageName) {
		Integer p = percent.get(packageName);
		return (p == null) ? 0 : p;
	}

	public static void track(MissionRunRecord record) {
		int spent = record.endTime - record.startTime;
		// Divides elapsed time by the required wait and caps the result at 100. waitSeconds is
		// floored at 1 so the division never divides by zero. Example: start 100, end 130 and wait
		// 60 give 30*100/60 = 50.
		percent.put(record.packageName, Math.min(100, spent * 100 / Math.max(1, record.waitSeconds)));
	}
}
