// Stand-in for the game's server: its my-page. Each user (the uuid saved at login)
// gets an invite id on the first visit, kept in memory; the page shows it.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GameApi {

	/** uuid -> invite id */
	private static final Map<String, String> sInviteIds = new ConcurrentHashMap<>();

	private GameApi() {
	}

	static void register(HttpServer server) {
		server.createContext("/mypage", exchange -> {
			String uuid = StubServer.params(exchange).get("uuid");
			if (uuid == null || uuid.isEmpty()) {
				StubServer.reply(exchange, 400, "text/plain; charset=utf-8", "uuid missing".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String inviteId = sInviteIds.computeIfAbsent(uuid, u -> UUID.randomUUID().toString().substring(0, 8));
			String page = "<html><head><meta charset=\"utf-8\"></head><body><h1>マイページ</h1><p>招待ID: " + inviteId + "</p></body></html>";
			StubServer.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The invite id saved for a user, or null before the user's first my-page visit. */
	public static String inviteId(String uuid) {
		return sInviteIds.get(uuid);
	}
}
