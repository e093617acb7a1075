/*
 * Stand-in for the app's own API server, on this machine (the endPoint string resource points at
 * it). It serves a catalog read from standin/catalog.json: song searches, SoundCloud searches,
 * ringtones saved through it (counted for Top 25 and the popular edits), new songs, song art,
 * track artwork and track streams as silent MP3s of the track's length. Every call needs the
 * app's API user and password (401 otherwise). Purchases are refused: it can't check the store's
 * signature. Written for this project from the app's callers and model classes.
 */
package standin;

import com.renlatia.maketones.android.utils.audio.SeekTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private static final int SILENT_FRAME_BYTES = 417;
	private static final double SECONDS_PER_FRAME = 1152 / 44100.0;

	private final HttpServer server;
	private final String authorization;
	private final String base;
	private final List<JSONObject> songs = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> tracks = new ArrayList<JSONObject>();
	/** Saved start positions by song key ("song:<id>" or "soundcloud:<id>"): start -> count. */
	private final Map<String, Map<Double, Integer>> edits = new HashMap<String, Map<Double, Integer>>();
	private final Map<String, Integer> ringtonesBySong = new HashMap<String, Integer>();
	private final AtomicInteger nextId = new AtomicInteger(1000);
	/** Requests answered, as path and query, for what a test needs to see. */
	public final List<String> requests = new ArrayList<String>();

	public ApiServer(int port, String user, String password) throws IOException, JSONException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		base = "http://localhost:" + port + "/api/";
		JSONObject catalog = new JSONObject(new String(readAll(ApiServer.class.getResourceAsStream("catalog.json")), StandardCharsets.UTF_8));
		addAll(songs, catalog.getJSONArray("songs"));
		addAll(users, catalog.getJSONArray("users"));
		addAll(tracks, catalog.getJSONArray("tracks"));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		synchronized (this) {
			requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
		}
		try {
			if (path.startsWith("stream/")) {
				JSONObject track = find(tracks, Integer.parseInt(path.substring("stream/".length(), path.indexOf(".mp3"))));
				ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
				SeekTest.writeSilentMp3(mp3, frames(track));
				send(exchange, 200, "audio/mpeg", mp3.toByteArray());
				return;
			}
			if (path.startsWith("assets/") || path.startsWith("artwork/")) {
				send(exchange, 200, "image/png", Images.png(64, 64, path.hashCode()));
				return;
			}
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject body = answer(path, q);
			if (body == null) {
				send(exchange, path.equals("saveInAppPurchase") ? 403 : 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", new JSONObject().put("DeviceAPI", body).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "session":
			return new JSONObject().put("session", "true").put("paired", "false").put("appWallWeight", 0).put("interstitialWeight", 0);
		case "query": {
			JSONArray matches = new JSONArray();
			for (JSONObject song : songs) {
				if (matches(song.getString("title"), q.get("title")) || matches(song.getString("artist"), q.get("artist"))) matches.put(song);
			}
			JSONObject result = new JSONObject();
			if (matches.length() > 0) result.put("q" + nextId.incrementAndGet(), matches);
			return new JSONObject().put("query", new JSONObject().put("result", result));
		}
		case "top25": {
			List<JSONObject> saved = new ArrayList<JSONObject>();
			for (JSONObject song : songs) if (ringtonesBySong.containsKey(song.getString("id"))) saved.add(song);
			saved.sort((a, b) -> ringtonesBySong.get(b.optString("id")) - ringtonesBySong.get(a.optString("id")));
			return new JSONObject().put("top25", new JSONObject().put("top25", new JSONArray(saved.subList(0, Math.min(25, saved.size())))));
		}
		case "popularEdits": {
			JSONArray startpos = new JSONArray();
			Map<Double, Integer> counts = edits.getOrDefault(songKey(q.get("song"), q.get("soundcloud")), new HashMap<Double, Integer>());
			List<Map.Entry<Double, Integer>> sorted = new ArrayList<Map.Entry<Double, Integer>>(counts.entrySet());
			sorted.sort((a, b) -> b.getValue() - a.getValue());
			for (Map.Entry<Double, Integer> e : sorted) startpos.put(new JSONObject().put("startpos", e.getKey()).put("count", e.getValue()));
			return new JSONObject().put("lookup", new JSONObject().put("startpos", startpos));
		}
		case "save":
			record(q.get("song"), q.get("soundcloud"), q.get("start"));
			return new JSONObject().put("save", new JSONObject().put("success", "true"));
		case "createSong": {
			JSONObject song = new JSONObject().put("id", String.valueOf(nextId.incrementAndGet()))
					.put("title", q.get("title")).put("artist", q.get("artist"));
			songs.add(song);
			record(song.getString("id"), "0", q.get("start"));
			return new JSONObject().put("createSong", new JSONObject().put("success", "true").put("id", song.getString("id")));
		}
		case "soundcloudSearch":
			return new JSONObject().put("soundcloudSearch", soundcloudSearch(q.get("q"), Integer.parseInt(q.get("user"))));
		default:
			return null;
		}
	}

	private JSONObject soundcloudSearch(String text, int userId) throws JSONException {
		JSONArray foundUsers = new JSONArray(), foundTracks = new JSONArray();
		if (userId == 0) {
			for (JSONObject user : users) {
				if (matches(user.getString("username"), text)) {
					foundUsers.put(new JSONObject().put("kind", "user").put("id", user.getInt("id"))
							.put("username", user.getString("username")).put("artwork_url", base + "artwork/user" + user.getInt("id") + ".png"));
				}
			}
		}
		for (JSONObject track : tracks) {
			boolean inScope = userId == 0 ? matches(track.getString("title"), text)
					: track.getInt("user") == userId && (text.isEmpty() || matches(track.getString("title"), text));
			if (inScope) {
				int id = track.getInt("id");
				foundTracks.put(new JSONObject().put("kind", "track").put("id", id).put("title", track.getString("title"))
						.put("username", find(users, track.getInt("user")).getString("username"))
						.put("stream_url", base + "stream/" + id + ".mp3").put("artwork_url", base + "artwork/" + id + ".png")
						.put("original_content_size", (long) frames(track) * SILENT_FRAME_BYTES));
			}
		}
		return new JSONObject().put("users", foundUsers).put("tracks", foundTracks);
	}

	private void record(String songId, String soundcloudId, String start) {
		edits.computeIfAbsent(songKey(songId, soundcloudId), k -> new HashMap<Double, Integer>()).merge(Double.valueOf(start), 1, Integer::sum);
		if ("0".equals(soundcloudId)) ringtonesBySong.merge(songId, 1, Integer::sum);
	}

	private static String songKey(String songId, String soundcloudId) {
		return soundcloudId == null || "0".equals(soundcloudId) ? "song:" + songId : "soundcloud:" + soundcloudId;
	}

	/** Case-insensitive containment; an empty or missing needle matches nothing. */
	private static boolean matches(String haystack, String needle) {
		return needle != null && !needle.isEmpty() && !"null".equals(needle)
				&& haystack.toLowerCase().contains(needle.toLowerCase());
	}

	private static JSONObject find(List<JSONObject> list, int id) throws JSONException {
		for (JSONObject o : list) if (o.getInt("id") == id) return o;
		throw new JSONException("No item " + id);
	}

	private static int frames(JSONObject track) throws JSONException {
		return (int) Math.ceil(track.getInt("seconds") / SECONDS_PER_FRAME);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
