// Stand-in for the game platform's server (api.sdkhost.example/sdkapi/api/... and
// push.sdkhost.example/pushmessage/send) that com.drarilio.network.ConnectEngine calls. It keeps
// tokens, accounts, sessions and push tokens in memory. Each request is a POST over TLS whose form
// body carries prm: for getOAuth the
// URL-safe Base64 of the JSON parameters, for every other call the Base64 of
// {"prm": DES(JSON, first 8 characters of token), "token": token} as com.drarilio.tool.EncodeProcessor
// writes it. Each answer is JSON with code (1 = OK) and, when code is not 1, desc.
// Endpoints under function/get/ are kept by name in `functions`.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class PlatformApi {

	/** Equals the app's string resource Facebook_App_ID. */
	static final String FACEBOOK_APP_ID = "100000000000001";
	static final String BACKGROUND = "/sdkapi/images/login_background.png";

	interface Endpoint {
		JSONObject answer(JSONObject prm) throws Exception;
	}

	static final class Account {
		final String uid;
		final String account;
		final String password;
		int logins;

		Account(String uid, String account, String password) {
			this.uid = uid;
			this.account = account;
			this.password = password;
		}
	}

	/**
	 * Settings of the application-getInit answer that differ from the defaults, as the platform's
	 * back office would set them: a top-level key ("gameUpdateUrl") or "info." and a key of info
	 * ("info.version", "info.fb_login_switch").
	 */
	public static final Map<String, Object> APPLICATION = new java.util.concurrent.ConcurrentHashMap<>();
	private static final Map<String, String> WEB_PAGES = Map.of("changeInfo", "修改資料", "forgetPassword", "忘記密碼",
			"accountSetting", "帳號管理", "checkInfo", "資料驗證");

	final Map<String, Endpoint> functions = new HashMap<>();
	/** by account name */
	final Map<String, Account> accounts = new HashMap<>();
	/** device id or access token → account */
	private final Map<String, Account> linked = new HashMap<>();
	/** session → account */
	final Map<String, Account> sessions = new HashMap<>();
	/** account → push token */
	final Map<String, String> pushTokens = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();

	private PlatformApi() {
		functions.put("application-getInit", prm -> init());
		functions.put("user-register", this::register);
		functions.put("user-login", this::login);
		functions.put("user-quick_login", prm -> externalLogin("", prm.optString("device")));
		functions.put("user-fb_login", prm -> externalLogin("fb_", prm.optString("accessToken")));
		functions.put("user-google_login", prm -> externalLogin("google_", prm.optString("accessToken")));
		functions.put("send", this::send);
		BillingApi billing = new BillingApi(accounts);
		functions.put("billing-getGoogleBillingItem", billing::googleItems);
		functions.put("billing-order", billing::order);
		functions.put("billing-googleBillingDone", billing::googleDone);
		functions.put("billing-thirdPartyItem", billing::thirdPartyItems);
		functions.put("billing-getTwmBillingItem", billing::twmItems);
		functions.put("billing-mycardBillingDone", prm -> billing.thirdPartyDone("MYCARD", prm));
		functions.put("billing-twmBillingDone", prm -> billing.thirdPartyDone("TWM", prm));
		functions.put("billing-fetBillingDone", prm -> billing.thirdPartyDone("FET", prm));
		functions.put("billing-chtBillingDone", prm -> billing.thirdPartyDone("CHT", prm));
		functions.put("billing-ezpayBillingDone", prm -> billing.thirdPartyDone("EZPAY", prm));
		functions.put("billing-billingFeedBackActivity", billing::feedback);
		functions.put("billing-shoppingGuildItem", billing::shoppingGuide);
		InviteApi invite = new InviteApi(accounts);
		functions.put("fbinvite-getSetting", invite::setting);
		functions.put("fbinvite-setInvite", invite::invite);
		functions.put("fbinvite-setReceiveResult", invite::receive);
		functions.put("fbinvite-setLike", invite::like);
	}

	/** The API over TLS only (secure), its pages on server. */
	static void register(HttpServer server, HttpServer secure) {
		PlatformApi api = new PlatformApi();
		secure.createContext("/sdkapi/api/init/getOAuth", exchange -> api.handle(exchange, null));
		secure.createContext("/sdkapi/api/function/get/", exchange -> api.handle(exchange,
				exchange.getRequestURI().getPath().substring("/sdkapi/api/function/get/".length())));
		secure.createContext("/pushmessage/send", exchange -> api.handle(exchange, "send"));
		server.createContext("/sdkapi/web/", api::webPage);
		server.createContext(BACKGROUND, exchange -> StubServer.reply(exchange, 200, "image/png", background()));
	}

	/** function null: getOAuth, whose prm is not enciphered. */
	private synchronized void handle(HttpExchange exchange, String function) throws IOException {
		JSONObject answer;
		try {
			if (!exchange.getRequestMethod().equals("POST")) {
				throw new IllegalArgumentException("prm 須以 POST 送出");
			}
			String prm = StubServer.params(exchange).get("prm");
			if (function == null) {
				new JSONObject(decode(prm));
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.add(token);
				answer = ok().put("token", token);
			} else {
				JSONObject outside = new JSONObject(decode(prm));
				String token = outside.getString("token");
				Endpoint endpoint = functions.get(function);
				if (!tokens.contains(token)) {
					answer = fail(401, "token 無效, 請重新連線");
				} else if (endpoint == null) {
					answer = fail(404, "沒有這個功能: " + function);
				} else {
					answer = endpoint.answer(new JSONObject(decryptDES(outside.getString("prm"), token.substring(0, 8))));
				}
			}
		} catch (Exception e) {
			answer = fail(400, "參數錯誤: " + e);
		}
		StubServer.replyText(exchange, answer.toString());
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 1);
	}

	static JSONObject fail(int code, String desc) {
		try {
			return new JSONObject().put("code", code).put("desc", desc);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String base64) {
		return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String decryptDES(String base64, String key) throws Exception {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return new String(cipher.doFinal(Base64.getUrlDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private JSONObject init() throws Exception {
		JSONObject info = new JSONObject().put("version", 18).put("isUpdate", "0").put("updateURL", "")
				.put("ad_switch", "0").put("postSwitch", "1").put("debug", 0);
		for (String login : new String[] {"fb_login", "gp_login", "free_login", "normal_login", "signup"}) {
			String name = login.equals("signup") ? "signup_switch" : login + "_switch";
			info.put(name, new JSONObject().put("switch", "1").put("desc", ""));
		}
		String background = "http://api.sdkhost.example" + BACKGROUND;
		String web = "http://api.sdkhost.example/sdkapi/web/";
		JSONObject answer = ok().put("fb_appid", FACEBOOK_APP_ID).put("background", background).put("background_cn", background)
				.put("background_en", background).put("isShowAd", "0").put("gameUpdateUrl", "").put("info", info)
				.put("post", new JSONObject().put("postTitle", "公告").put("postValue", "<p>歡迎來到測試伺服器</p>"))
				.put("changeInfo", web + "changeInfo?session=").put("forgetPassword", web + "forgetPassword?session=")
				.put("accountSetting", web + "accountSetting?session=").put("checkInfo", web + "checkInfo?session=");
		for (Map.Entry<String, Object> setting : APPLICATION.entrySet()) {
			String key = setting.getKey();
			(key.startsWith("info.") ? info : answer).put(key.substring(key.indexOf('.') + 1), setting.getValue());
		}
		return answer;
	}

	/**
	 * The account web pages the login screen opens (POST appName[, account], query session and
	 * lang): the page's title and the account of the session.
	 */
	private synchronized void webPage(HttpExchange exchange) throws IOException {
		String title = WEB_PAGES.get(exchange.getRequestURI().getPath().substring("/sdkapi/web/".length()));
		if (title == null) {
			StubServer.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> params = StubServer.params(exchange);
		Account account = sessions.get(params.get("session"));
		String body = "<html><body><h1>" + title + "</h1><p>" + params.get("appName") + "</p><p>"
				+ (account == null ? "尚未登入" : "帳號: " + account.account) + "</p></body></html>";
		StubServer.reply(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject register(JSONObject prm) throws Exception {
		String account = prm.optString("account");
		String password = prm.optString("paswd");
		if (account.isEmpty() || password.isEmpty()) {
			return fail(2, "帳號或密碼不可為空");
		}
		if (accounts.containsKey(account)) {
			return fail(3, "帳號已存在");
		}
		return loggedIn(create(account, password));
	}

	private JSONObject login(JSONObject prm) throws Exception {
		Account account = accounts.get(prm.optString("account"));
		if (account == null) {
			return fail(4, "帳號不存在");
		}
		if (!account.password.equals(prm.optString("paswd"))) {
			return fail(5, "密碼錯誤");
		}
		return loggedIn(account);
	}

	/**
	 * Quick login (by device id: the account and password are the id) and Facebook/Google login
	 * (by access token: the account is prefix + a number) make the account on first use.
	 */
	private JSONObject externalLogin(String prefix, String id) throws Exception {
		if (id.isEmpty()) {
			return fail(6, "登入資訊無效");
		}
		Account account = linked.get(prefix + id);
		if (account == null) {
			account = create(prefix.isEmpty() ? id : prefix + (accounts.size() + 1), id);
			linked.put(prefix + id, account);
		}
		return loggedIn(account);
	}

	private Account create(String name, String password) {
		Account account = new Account(String.valueOf(100001 + accounts.size()), name, password);
		accounts.put(name, account);
		return account;
	}

	private JSONObject loggedIn(Account account) throws Exception {
		String session = UUID.randomUUID().toString();
		sessions.put(session, account);
		account.logins++;
		return ok().put("uid", account.uid).put("session", session).put("account", account.account)
				.put("firstLogin", account.logins == 1 ? "1" : "0").put("showVerify", "0").put("showAd", "0");
	}

	private JSONObject send(JSONObject prm) throws Exception {
		if (prm.optString("token").isEmpty()) {
			return fail(2, "推播 token 為空");
		}
		pushTokens.put(prm.optString("account"), prm.optString("token"));
		return ok();
	}

	/** The login background: a plain placeholder picture. */
	private static byte[] background() throws IOException {
		BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x3a5f8f));
		graphics.fillRect(0, 0, 96, 64);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
