// Stand-in for the game's server (the OTTGame web service), which can't be had here: a JDK HTTP server
// on 127.0.0.1 at an ephemeral port that keeps login rewards, scores, redemption codes and phone card
// stock in memory and computes each answer from the request. It does not check `sign`.
package com.evrotix.FishingJoyExpand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	/** The seven login rewards, each {PropID, PropName, Count}. */
	public final List<String[]> loginItems = new CopyOnWriteArrayList<String[]>();
	/** Redemption codes, each with its items {PropID, PropName, Count}; a code is used once. */
	public final Map<String, List<Object[]>> codes = new ConcurrentHashMap<String, List<Object[]>>();
	/** Phone cards left, by PropID (3: 10 yuan, 4: 200 yuan). */
	public final Map<Integer, Integer> cards = new ConcurrentHashMap<Integer, Integer>();
	/** Each request, as path?query. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** When set, every request gets this plain page instead, as from a proxy or a failing server. */
	public volatile String page;
	public final String url;

	private final Map<String, Integer> scores = new HashMap<String, Integer>();
	private final Map<String, String> nickNames = new HashMap<String, String>();
	private final HttpServer http;

	public GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/OTTGame", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/OTTGame";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		if (page != null) {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page.getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		JSONObject answer = new JSONObject();
		try {
			try {
				answer.put("Description", answer(path.substring(path.lastIndexOf('/') + 1), params).toString());
				answer.put("Result", 0);
			} catch (IllegalArgumentException e) {
				answer.put("Description", e.getMessage());
				answer.put("Result", 1);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String service, Map<String, String> params)
			throws JSONException {
		JSONObject description = new JSONObject();
		switch (service) {
		case "GetLoginData.ashx":
			for (int column : new int[] { 2, 0, 1 }) {
				JSONArray values = new JSONArray();
				for (String[] item : loginItems) {
					values.put(item[column]);
				}
				description.put(new String[] { "PropID", "PropName", "Count" }[column], values);
			}
			return description;
		case "SaveScore.ashx": {
			String account = params.get("Account");
			int score = Integer.parseInt(params.get("Score"));
			scores.merge(account, score, Math::max);
			nickNames.put(account, params.get("NickName"));
			return description.put("Score", scores.get(account));
		}
		case "GetToplist.ashx": {
			List<String> ranked = ranked();
			JSONArray accounts = new JSONArray(), nicks = new JSONArray(), best = new JSONArray();
			for (String account : ranked.subList(0, Math.min(ranked.size(), Integer.parseInt(params.get("Num"))))) {
				accounts.put(account);
				nicks.put(nickNames.get(account));
				best.put(scores.get(account));
			}
			return description.put("Account", accounts).put("NickName", nicks).put("Score", best);
		}
		case "GetRank.ashx": {
			int rank = ranked().indexOf(params.get("Account"));
			if (rank < 0) {
				throw new IllegalArgumentException("no score for this account");
			}
			return description.put("Rank", rank + 1);
		}
		case "GetDataByCDKey.ashx": {
			List<Object[]> items = codes.remove(params.get("CDKey"));
			if (items == null) {
				throw new IllegalArgumentException("unknown or used code");
			}
			JSONArray ids = new JSONArray(), names = new JSONArray(), counts = new JSONArray();
			for (Object[] item : items) {
				ids.put(item[0]);
				names.put(item[1]);
				counts.put(item[2]);
			}
			return description.put("PropID", ids).put("PropName", names).put("Count", counts);
		}
		case "GetAwardProp.ashx": {
			int propId = Integer.parseInt(params.get("PropID"));
			return description.put("PropID", propId).put("Value", cards.getOrDefault(propId, 0));
		}
		case "SaveUserAward.ashx": {
			int propId = "10".equals(params.get("Value")) ? 3 : 4;
			if (cards.getOrDefault(propId, 0) <= 0) {
				throw new IllegalArgumentException("no card left");
			}
			cards.merge(propId, -1, Integer::sum);
			return description.put("Phone", params.get("Phone")).put("Value", params.get("Value"));
		}
		default:
			throw new IllegalArgumentException("unknown service " + service);
		}
	}

	/** Accounts by best score, best first. */
	private List<String> ranked() {
		List<String> accounts = new ArrayList<String>(scores.keySet());
		accounts.sort((a, b) -> scores.get(b) - scores.get(a));
		return accounts;
	}
}
