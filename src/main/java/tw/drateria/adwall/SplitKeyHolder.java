/*
 * Lazily created singleton that decodes a fixed encoded string once and hands it out in three
 * pieces by index.
 */
package tw.drateria.adwall;

import tw.drateria.adwall.util.StringCodec;

public class SplitKeyHolder {
	private static SplitKeyHolder instance = null;
	
	public static String key = "";
	private String[] parts = new String[]{"", "", ""};
	
	private SplitKeyHolder() {
		loadParts();
	}
	
	/**
	 * Double-checked locking, so only the first caller builds the instance and later calls skip
	 * the lock.
	 */
	public static SplitKeyHolder getInstance() {
		if (instance == null) {
			synchronized (SplitKeyHolder.class) {
				if (instance == null) {
					instance = new SplitKeyHolder();
				}
			}
		}
		
		return instance;
	}
	
	private void loadParts() {
		String psw = StringCodec.decode("457D217D0873F2E43DC37F68C58F5EB02878DB54DAC0F8ACD3621D3791FFB970F12FD1A1C61B6ED8EAA3F00167CDD461033E5E6813C4437A7D68566039BA491241B84A11A1348DC910E51C0EE6D705B7B33F0E736ECCA98D3AD6B9C60D60A2CC", "603551d0e06041488dec523f");
		// Only an 88-character result is split, into pieces of 32, 24 and 32 characters (0–31,
		// 32–55, 56–87). Any other length keeps the three empty strings.
		if (psw.length() == 88) {
			parts = new String[]{psw.substring(0, 32), 
					psw.substring(32, 56), 
					psw.substring(56)};
		}
	}
	
	public String getPart(int idx) {		
		// 索引超出時重新載入一次
		if (idx >= parts.length) {
			loadParts();
		}
		
		return (idx >= parts.length) ? "" : parts[idx];
	}
}
