/*
 * Stand-in for Twitter's API, on this machine; twitter4j is pointed at it through its system
 * properties (pointTwitter4jHere). It gives request tokens, an authorization page that shows the
 * PIN for its token, access tokens for the right PIN only, and answers statuses/update and
 * friendships/create for a signed-in token, keeping what was posted and followed. OAuth
 * signatures are not checked. Written for this project from twitter4j's documented settings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	private static final Pattern OAUTH_PARAM = Pattern.compile("oauth_(\\w+)=\"([^\"]*)\"");
	/**
	 * Every tweet and user answered here carries this one fixed created_at, rather than the time
	 * Twitter would report.
	 */
	private static final String CREATED_AT = "Wed Dec 16 02:41:08 +0000 2026";

	private final HttpServer server;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	/** Request token -> PIN. */
	private final Map<String, String> pins = new ConcurrentHashMap<String, String>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	public final List<String> tweets = new CopyOnWriteArrayList<String>();
	public final List<String> follows = new CopyOnWriteArrayList<String>();

	public TwitterServer(int port) throws IOException {
		base = "http://localhost:" + port + "/";
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void pointTwitter4jHere() {
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
		Map<String, String> params = ApiServer.query(exchange.getRequestURI().getRawQuery());
		params.putAll(ApiServer.query(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		String token = oauth.get("token");
		switch (path) {
		case "/oauth/request_token": {
			String requestToken = "rt" + Long.toHexString(random.nextLong());
			pins.put(requestToken, String.valueOf(1000000 + random.nextInt(9000000)));
			text(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=rts" + requestToken + "&oauth_callback_confirmed=true");
			return;
		}
		case "/oauth/authorize": {
			String pin = pins.get(params.get("oauth_token"));
			if (pin == null) {
				text(exchange, 404, "Unknown request token");
			} else {
				ApiServer.send(exchange, 200, "text/html", ("<html><body><p>Your PIN:</p><code id=\"oauth_pin\">" + pin
						+ "</code></body></html>").getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		case "/oauth/access_token": {
			String pin = token == null ? null : pins.get(token);
			if (pin == null || !pin.equals(oauth.getOrDefault("verifier", params.get("oauth_verifier")))) {
				text(exchange, 401, "Invalid PIN");
				return;
			}
			pins.remove(token);
			String accessToken = "at" + Long.toHexString(random.nextLong());
			// Every sign-in here becomes the same account, ringtonefan with user id 42, whichever
			// user authorized the token, unlike Twitter.
			accessTokens.put(accessToken, "ringtonefan");
			text(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=ats" + accessToken + "&user_id=42&screen_name=ringtonefan");
			return;
		}
		}
		if (token == null || !accessTokens.containsKey(token)) {
			json(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("/1.1/statuses/update.json") && params.containsKey("status")) {
			tweets.add(params.get("status"));
			json(exchange, 200, "{\"created_at\":\"" + CREATED_AT + "\",\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size()
					+ "\",\"text\":" + org.json.JSONObject.quote(params.get("status")) + ",\"user\":" + user(42, accessTokens.get(token)) + "}");
		} else if (path.equals("/1.1/friendships/create.json") && params.containsKey("screen_name")) {
			// Any screen name is followed and answered as user 7, even one Twitter would reject as
			// unknown.
			follows.add(params.get("screen_name"));
			json(exchange, 200, user(7, params.get("screen_name")));
		} else {
			json(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private static String user(long id, String screenName) {
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":\"" + screenName + "\",\"screen_name\":\"" + screenName
				+ "\",\"created_at\":\"" + CREATED_AT + "\"}";
	}

	private static Map<String, String> oauthParams(String header) {
		Map<String, String> params = new ConcurrentHashMap<String, String>();
		if (header == null) return params;
		Matcher m = OAUTH_PARAM.matcher(header);
		while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		return params;
	}

	private static void text(HttpExchange exchange, int status, String body) throws IOException {
		ApiServer.send(exchange, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange exchange, int status, String body) throws IOException {
		ApiServer.send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}
}
