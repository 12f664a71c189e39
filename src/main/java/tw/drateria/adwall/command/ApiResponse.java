/*
 * Carries a task's result back to the callbacks: an int code, a string-keyed map and one separate
 * value object. getList reads the same "list" entry that setList or put writes.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;
import java.util.List;

/**
 * 工作結果：結果碼、鍵值資料，以及一個附帶物件（setValue/getData）。
 * setList/getList 與 put("list")/get("list") 是同一筆資料。
 */
public class ApiResponse {
	private int code;
	private Object value;
	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public void setResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void put(String key, Object v) {
		data.put(key, v);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public boolean has(String key) {
		return data.containsKey(key);
	}

	public String getString(String key, String def) {
		Object v = data.get(key);
		return (v == null) ? def : String.valueOf(v);
	}

	/**
	 * Uses CommandParams.toInt, so a Number or a numeric string converts. Anything else, including
	 * a missing key, yields def.
	 */
	public int getInt(String key, int def) {
		return CommandParams.toInt(data.get(key), def);
	}

	public void setList(List<?> list) {
		data.put("list", list);
	}

	/**
	 * The element type is unchecked. A non-list value stored under "list" throws
	 * ClassCastException here.
	 */
	public List<?> getList() {
		return (List<?>) data.get("list");
	}

	public void setValue(Object v) {
		value = v;
	}

	public Object getData() {
		return value;
	}
}
