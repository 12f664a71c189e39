/*
 * Builds URLs by appending the API code to a fixed base; code 1001 gives the base followed by
 * "1001".
 */
package tw.drateria.adwall.comm;

/**
 * 任務牆伺服器的網址，依 API 代碼組成。
 */
public class ApiUrls {
	private static final ApiUrls instance = new ApiUrls();

	private static final String BASE = "http://api.offerwall.example/offerwall/";

	public static ApiUrls getInstance() {
		return instance;
	}

	public String getUrl(int code) {
		return BASE + code;
	}
}
