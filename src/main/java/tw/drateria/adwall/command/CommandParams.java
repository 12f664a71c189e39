/*
 * Holds a task's input: named values in a HashMap plus one unnamed data object. The typed getters
 * return the given default when a key is missing or its value is null.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;

import tw.drateria.adwall.model.Mission;

/**
 * 工作參數：鍵值，加上一個資料物件（通常是 Mission）。
 */
public class CommandParams {
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private Object data;

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void put(Object data) {
		this.data = data;
	}

	public void fromMission(Mission mission) {
		put(mission);
	}

	public Object getData() {
		return data;
	}

	public Object get(String key, Object def) {
		Object v = values.get(key);
		return (v == null) ? def : v;
	}

	public String getString(String key, String def) {
		Object v = values.get(key);
		return (v == null) ? def : String.valueOf(v);
	}

	public int getInt(String key, int def) {
		return toInt(values.get(key), def);
	}

	/** 數字或數字字串轉成 int，其他為 def（ApiResponse 共用） */
	static int toInt(Object v, int def) {
		// Numbers are truncated by intValue, for example 2.9 becomes 2.
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			// Non-numbers are parsed from their text, so "42" gives 42. null becomes "null" and,
			// like "abc", falls back to def.
			return Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
