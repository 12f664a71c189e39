// Stand-in for the game platform server's billing calls (the billing-* functions PlatformApi
// routes here) and for its billing pages under /sdkapi/billing/: the pay-way icons, the
// shopping-guide pictures and the web pay page. It keeps orders in memory: an order is made for a
// known user, verified once by the endpoint of its own pay type (Google: with the Play order id and
// purchase token, each token once; TWM: with its transaction number, which only TWM hands the app).
// The Google Play public key it hands out is empty until a test sets googlePublicKey, so no
// purchase is signed for it otherwise. The web pay page charges nothing: it only offers "cancel".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillingApi {

	/** Base64 X.509 RSA key the app checks Play purchases with; set by tests. */
	public static volatile String googlePublicKey = "";

	static final String PAGES = "http://api.sdkhost.example/sdkapi/billing/";
	/** Play products: id, subscription ("1") */
	private static final String[][] PRODUCTS = {{"gem_030", "0"}, {"monthly_pass", "1"}};
	/** third-party pay ways: name, type, platformType, icon colour */
	private static final String[][] PAY_WAYS = {{"MyCard", "MYCARD_BILLING", "2", "e8a33c"}, {"台灣大哥大", "TWM", "3", "e5474b"}, {"遠傳電信", "FET", "4", "2f7fd0"}};

	static final class Order {
		final String orderId;
		final String v1OrderId;
		/** GOOGLE or a pay way's type */
		final String type;
		boolean verified;

		Order(String orderId, String v1OrderId, String type) {
			this.orderId = orderId;
			this.v1OrderId = v1OrderId;
			this.type = type;
		}
	}

	private final Map<String, PlatformApi.Account> accounts;
	private final Map<String, Order> orders = new HashMap<>();
	private final Set<String> usedTokens = new HashSet<>();

	BillingApi(Map<String, PlatformApi.Account> accounts) {
		this.accounts = accounts;
	}

	static void register(HttpServer server) {
		server.createContext("/sdkapi/billing/", BillingApi::page);
	}

	JSONObject googleItems(JSONObject prm) throws Exception {
		JSONArray items = new JSONArray();
		for (String[] product : PRODUCTS) {
			items.put(new JSONObject().put("productid", product[0]).put("subscription", product[1]));
		}
		return PlatformApi.ok().put("pubkey", googlePublicKey).put("itemList", items);
	}

	JSONObject thirdPartyItems(JSONObject prm) throws Exception {
		JSONArray items = new JSONArray();
		for (String[] way : PAY_WAYS) {
			items.put(new JSONObject().put("name", way[0]).put("type", way[1]).put("platformType", way[2])
					.put("icon", PAGES + "images/pay_" + way[1].toLowerCase() + ".png").put("returnUrl", ""));
		}
		return PlatformApi.ok().put("item", items);
	}

	JSONObject twmItems(JSONObject prm) throws Exception {
		JSONArray items = new JSONArray().put(new JSONObject().put("goog_productid", PRODUCTS[0][0]).put("productid", "TWM_" + PRODUCTS[0][0].toUpperCase()));
		return PlatformApi.ok().put("sdk_ver", 1).put("itemList", items);
	}

	/** channel "" is a Google Play order, otherwise a pay way's name. */
	JSONObject order(JSONObject prm) throws Exception {
		PlatformApi.Account account = null;
		for (PlatformApi.Account each : accounts.values()) {
			if (each.uid.equals(prm.optString("uid"))) {
				account = each;
			}
		}
		String type = prm.optString("channel").isEmpty() ? "GOOGLE" : null;
		for (String[] way : PAY_WAYS) {
			if (way[0].equals(prm.optString("channel"))) {
				type = way[1];
			}
		}
		if (account == null) {
			return PlatformApi.fail(21, "請先登入");
		}
		if (type == null) {
			return PlatformApi.fail(22, "沒有這個付費方式");
		}
		int number = orders.size() + 1;
		Order order = new Order(String.format("DO%06d", number), String.format("V1%06d", number), type);
		orders.put(order.orderId, order);
		JSONObject post = new JSONObject().put("payments", type).put("appid", prm.optString("appName")).put("account", account.account)
				.put("returnUrl", prm.optString("returnUrl")).put("amount", prm.optString("amount")).put("orderid", order.orderId);
		return PlatformApi.ok().put("orderid", order.orderId).put("drarilio_v1_oid", order.v1OrderId)
				.put("redirectUrl", PAGES + "pay").put("postAry", post);
	}

	JSONObject googleDone(JSONObject prm) throws Exception {
		Order order = orders.get(prm.optString("orderid"));
		String token = prm.optString("token");
		boolean known = false;
		for (String[] product : PRODUCTS) {
			known |= product[0].equals(prm.optString("productid"));
		}
		if (order == null || !order.type.equals("GOOGLE")) {
			return PlatformApi.fail(23, "查無此訂單");
		}
		if (!known || prm.optString("txid").isEmpty() || token.isEmpty() || usedTokens.contains(token)) {
			return PlatformApi.fail(24, "購買憑證無效");
		}
		usedTokens.add(token);
		return verified(order);
	}

	/** type: the beginning of the order's pay type that this endpoint takes (MYCARD takes all three). */
	JSONObject thirdPartyDone(String type, JSONObject prm) throws Exception {
		Order order = orders.get(prm.optString("orderid"));
		if (order == null || !order.v1OrderId.equals(prm.optString("v1_orderid")) || !order.type.startsWith(type)) {
			return PlatformApi.fail(23, "查無此訂單");
		}
		if (type.equals("TWM") && prm.optString("txid").isEmpty()) {
			return PlatformApi.fail(24, "缺少交易序號");
		}
		return verified(order);
	}

	private static JSONObject verified(Order order) throws Exception {
		if (order.verified) {
			return PlatformApi.fail(25, "訂單已入帳");
		}
		order.verified = true;
		return PlatformApi.ok();
	}

	JSONObject feedback(JSONObject prm) throws Exception {
		for (Order order : orders.values()) {
			if (order.v1OrderId.equals(prm.optString("v1_orderid"))) {
				return PlatformApi.ok();
			}
		}
		return PlatformApi.fail(23, "查無此訂單");
	}

	/** The shopping guide: one Play product on offer for 10 minutes, once. */
	JSONObject shoppingGuide(JSONObject prm) throws Exception {
		boolean known = false;
		for (PlatformApi.Account account : accounts.values()) {
			known |= account.uid.equals(prm.optString("uid"));
		}
		if (!known) {
			return PlatformApi.fail(21, "請先登入");
		}
		JSONObject item = new JSONObject().put("productid", PRODUCTS[0][0]).put("period", 600).put("count", 1)
				.put("img1", PAGES + "images/guide_icon.png").put("img2", PAGES + "images/guide_offer.png");
		return PlatformApi.ok().put("item", item);
	}

	/** images/<name>.png and the web pay page */
	private static void page(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/sdkapi/billing/".length());
		for (String[] way : PAY_WAYS) {
			if (name.equals("images/pay_" + way[1].toLowerCase() + ".png")) {
				StubServer.reply(exchange, 200, "image/png", picture(240, 80, way[3], way[1]));
				return;
			}
		}
		if (name.equals("images/guide_icon.png")) {
			StubServer.reply(exchange, 200, "image/png", picture(96, 96, "f2b705", "SALE"));
		} else if (name.equals("images/guide_offer.png")) {
			StubServer.reply(exchange, 200, "image/png", picture(400, 300, "7b3fa0", "GEM x30  BUY"));
		} else if (name.equals("pay")) {
			String order = StubServer.params(exchange).getOrDefault("orderid", "");
			String html = "<html><body><p>MyCard 付款頁(本機替代頁，不收款)</p>"
					+ "<button onclick=\"drarilioBilling.result('0','" + order.replaceAll("[^A-Za-z0-9]", "") + "')\">取消</button></body></html>";
			StubServer.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** A plain placeholder picture: one colour and a word. */
	private static byte[] picture(int width, int height, String rgb, String word) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(Integer.parseInt(rgb, 16)));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.WHITE);
		graphics.setFont(graphics.getFont().deriveFont(height / 4f));
		graphics.drawString(word, width / 10, height * 3 / 5);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
