/*
 * Runs the game-center SDK end to end under Robolectric against a local GameCenterServer. Each
 * test builds MainActivity and starts the SDK, then checks the results through three channels:
 * toasts, engine calls recorded by ShadowNativeLib, and the stat reports the server captured. The
 * SDK answers asynchronously, so the helpers poll with await until a matching toast, call or
 * report appears instead of asserting at once. logIn registers and then signs in a user, which the
 * account and charge tests need first.
 */
package com.mirevo.gamecenter.sdk;

import static cn.Draremex.zjs518.MainActivityTest.await;
import static cn.Draremex.zjs518.MainActivityTest.awaitGlCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.Draremex.stubs.ShadowNativeLib;
import cn.Draremex.zjs518.MainActivity;
import cn.Draremex.zjs518.R;

import com.mirevo.gamecenter.stubs.GameCenterServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterServiceTest {
	private GameCenterServer server;
	private MainActivity main;

	@Before
	public void startGame() throws Exception {
		// calls is static and lives across tests, so clearing it stops an earlier test's engine
		// calls from satisfying awaitGlCall here.
		ShadowNativeLib.calls.clear();
		// The server is created before Init51SDK because its constructor points the JVM proxy
		// settings at itself, and the activation report from init must reach it.
		server = new GameCenterServer("app-key-placeholder", "private-key-placeholder");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.Init51SDK("onLogin", "unused", "ch51", "51");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Gives the first captured report with this path whose key field equals value; while none
	 * matches, the stream yields null and await keeps polling.
	 */
	private Map<String, String> awaitReport(String path, String key, String value) {
		return await(() -> server.reports.stream()
				.filter(r -> r.get("path").equals(path) && value.equals(r.get(key))).findFirst().orElse(null));
	}

	private void submit(LoginActivity login, int button, String name, String password, String toast) {
		((EditText) login.findViewById(R.id.gc_account)).setText(name);
		((EditText) login.findViewById(R.id.gc_password)).setText(password);
		login.findViewById(button).performClick();
		// The ternary turns a toast that does not match yet into null, so await retries until the
		// expected text is the latest toast.
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
	}

	private LoginActivity openLogin() {
		MainActivity.Show51LoginView();
		// Show51LoginView only records a started intent on main, and Robolectric does not launch
		// it, so the LoginActivity is built here from that intent.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void logIn(String name) {
		LoginActivity login = openLogin();
		// Registration comes first because each test gets a fresh server with no accounts.
		submit(login, R.id.gc_register, name, "pw", "注册成功！");
		submit(login, R.id.gc_login, name, "pw", "登录成功！");
	}

	@Test
	public void initReportsActivation() {
		assertEquals("ch51", awaitReport("/2/stat/active", "appkey", "app-key-placeholder").get("chid"));
	}

	@Test
	public void loginScreenRegistersAndLogsIn() {
		LoginActivity login = openLogin();
		submit(login, R.id.gc_register, "hero", "", main.getString(R.string.gc_empty));
		submit(login, R.id.gc_register, "hero", "pw", "注册成功！");
		submit(login, R.id.gc_register, "hero", "pw", "该账号已被注册");
		submit(login, R.id.gc_login, "hero", "bad", "账号或密码错误");
		submit(login, R.id.gc_login, "hero", "pw", "登录成功！");
		assertTrue(login.isFinishing());
		// The first account registered on a fresh server gets uid 1000, so that value appears both
		// in the engine callback and in the online report.
		awaitGlCall("Send51LoginState[onLogin, hero, 1000]");
		assertEquals("1", awaitReport("/2/stat/online", "uid", "1000").get("isfirst"));
	}

	@Test
	public void accountLoginReachesOnlineReport() {
		logIn("hero");
		// The session id from the first online report (isfirst 1) is kept, because the later
		// report for server s1 must carry the same one with isfirst 0.
		String session = awaitReport("/2/stat/online", "isfirst", "1").get("sessid");
		MainActivity.Account51Login("s1", "Server 1", "Hero", "12");
		Map<String, String> report = awaitReport("/2/stat/online", "psid", "s1");
		assertEquals("[Hero, 12, 0, " + session + "]",
				"[" + report.get("role") + ", " + report.get("level") + ", " + report.get("isfirst") + ", " + report.get("sessid") + "]");
	}

	@Test
	public void chargeViewOpensPayAddress() {
		logIn("hero");
		MainActivity.Account51Login("s1", "Server 1", "Hero", "12");
		// Runs the pending main-looper tasks so the account login has been handled before the
		// charge view opens.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.Show51ChargeView("order-7");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The pay screen's WebView is taken as the first child of the content view, and its last
		// loaded URL is checked.
		String url = shadowOf((WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://pay.gc.51.com/?g=app-key-placeholder&s=s1&u=1000&"));
		assertTrue(url, url.endsWith("&e=order-7"));
	}
}
