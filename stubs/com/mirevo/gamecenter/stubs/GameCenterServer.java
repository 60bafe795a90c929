/*
 * Accounts, ids and reports live only in the maps of one instance, so each new server starts with
 * no users, and ids are handed out from 1000 in order of registration. Every answer is HTTP 200
 * with a JSON code, 0 on success, and any request whose appkey or time-derived token does not
 * match is refused before its path is looked at.
 */
package com.mirevo.gamecenter.stubs;

import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_BAD_TOKEN;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_NAME_TAKEN;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_WRONG_PWD;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.mirevo.gamecenter.netconnect.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game-center server (sign-in and statistics), which is not rebuilt: an HTTP
 * server on 127.0.0.1 that answers the paths NetConnectService posts to. It sets the JVM's
 * http.proxyHost and http.proxyPort to itself, so the fixed URLs in the code reach it. HTTPS
 * goes through a CONNECT tunnel (https.proxyHost, https.proxyPort) to the same answers, with
 * the certificate in gamecenter.p12 trusted; sign-in paths are refused over plain HTTP.
 */
public class GameCenterServer {
	private final String appKey;
	private final String privateKey;
	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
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
		try {
			char[] password = "gamecenter".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(GameCenterServer.class.getResourceAsStream("/gamecenter.p12"), password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
			trustManagers.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (Exception e) {
			throw new IOException(e);
		}
		secure.createContext("/", this::handle);
		secure.start();
		tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		new Thread(this::tunnel).start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Answers each CONNECT with 200, then joins the connection to the HTTPS server. */
	private void tunnel() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				int last = 0;
				for (int b; last != 0x0d0a0d0a && (b = client.getInputStream().read()) >= 0;) {
					last = last << 8 | b;
				}
				client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(UTF_8));
				Socket target = new Socket("127.0.0.1", secure.getAddress().getPort());
				pipe(client, target);
				pipe(target, client);
			}
		} catch (IOException closed) {
			// stop() closed the tunnel
		}
	}

	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			try (Socket closing = to) {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// the other side closed
			}
		}).start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			body = (path.startsWith("/2/user/") && !(exchange instanceof HttpsExchange)
					? refuse(-1, "sign-in needs https") : answer(path, params)).toString().getBytes(UTF_8);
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
