package com.mirevo.gamecenter.stubs;

import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_BAD_TOKEN;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_NAME_TAKEN;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_WRONG_PWD;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.mirevo.gamecenter.netconnect.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game-center server (sign-in and statistics), which is not rebuilt: an HTTP
 * server on 127.0.0.1 that answers the paths NetConnectService posts to. It sets the JVM's
 * http.proxyHost and http.proxyPort to itself, so the fixed URLs in the code reach it.
 */
public class GameCenterServer {
	private final String appKey;
	private final String privateKey;
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Long> userIds = new HashMap<>();

	/** Each stat report's fields, with its path under "path". */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

	public GameCenterServer(String appKey, String privateKey) throws IOException {
		this.appKey = appKey;
		this.privateKey = privateKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		byte[] body;
		try {
			body = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(String path, Map<String, String> params) throws JSONException {
		String token = MD5.md5_string(MD5.md5_string(params.get("time") + privateKey).substring(5, 21));
		if (!appKey.equals(params.get("appkey")) || !token.equals(params.get("token"))) {
			return refuse(CODE_BAD_TOKEN, "bad appkey or token");
		}
		String name = params.get("username");
		switch (path) {
		case "/2/user/reg":
			if (passwords.putIfAbsent(name, params.get("password")) != null) {
				return refuse(CODE_NAME_TAKEN, "name taken");
			}
			userIds.put(name, 1000L + userIds.size());
			return account(name);
		case "/2/user/login":
			if (!params.get("password").equals(passwords.get(name))) {
				return refuse(CODE_WRONG_PWD, "wrong account or password");
			}
			return account(name);
		case "/2/user/editpasswd":
			if (!params.get("oldpwd").equals(passwords.get(name))) {
				return refuse(CODE_WRONG_PWD, "wrong old password");
			}
			passwords.put(name, params.get("newpwd"));
			return done(new JSONObject());
		case "/2/game/info":
			return done(new JSONObject().put("appkey", appKey).put("players", passwords.size()));
		case "/2/stat/active":
		case "/2/stat/online":
			params.put("path", path);
			reports.add(params);
			return done(new JSONObject());
		default:
			return refuse(-1, "no such path");
		}
	}

	private JSONObject account(String name) throws JSONException {
		return done(new JSONObject().put("username", name).put("uid", userIds.get(name)));
	}

	private static JSONObject done(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("data", data);
	}

	private static JSONObject refuse(int code, String reason) throws JSONException {
		return new JSONObject().put("code", code).put("msg", reason);
	}
}
