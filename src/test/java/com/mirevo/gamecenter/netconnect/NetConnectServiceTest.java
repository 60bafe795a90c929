/*
 * Runs NetConnectService requests against a local GameCenterServer stub and checks the message
 * each request delivers to a main-looper handler. The stub and the service are set up with the
 * same key pair, so requests are signed as the stub expects. Checks cover account, password and
 * game-info answers, the fields of statistics reports, refusals, and the pay URL's token and
 * encoding.
 */
package com.mirevo.gamecenter.netconnect;

import static cn.Draremex.zjs518.MainActivityTest.await;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_NAME_TAKEN;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.CODE_WRONG_PWD;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.DONE;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.FAILED;
import static com.mirevo.gamecenter.netconnect.task.CommonAsyncTask.REFUSED;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirevo.gamecenter.netconnect.bean.UserInfo;
import com.mirevo.gamecenter.netconnect.util.MD5;
import com.mirevo.gamecenter.stubs.GameCenterServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetConnectServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> answers = new CopyOnWriteArrayList<>();
	/**
	 * Copies each message with Message.obtain, because the looper recycles the original once
	 * handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			answers.add(Message.obtain(msg));
		}
	};
	private GameCenterServer server;

	@Before
	public void startServer() throws Exception {
		// Built before initParams so the stub already holds the pair the service will sign with.
		server = new GameCenterServer("key", "secret");
		NetConnectService.initParams("key", "secret", "ch9");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Message answer(int what) {
		// Takes answers oldest first, so each test reads replies in the order its requests were
		// answered.
		Message msg = await(() -> answers.isEmpty() ? null : answers.remove(0));
		assertEquals(what, msg.what);
		return msg;
	}

	private UserInfo register(String name, String password) {
		NetConnectService.doRegisterAccount(context, handler, name, password);
		return (UserInfo) answer(DONE).obj;
	}

	@Test
	public void registerMakesAccountAndTellsNameTaken() {
		assertEquals("ann", register("ann", "pw1").getUsername());
		NetConnectService.doRegisterAccount(context, handler, "ann", "other");
		// A second registration of the same name must be refused with CODE_NAME_TAKEN in arg1.
		assertEquals(CODE_NAME_TAKEN, answer(REFUSED).arg1);
	}

	@Test
	public void loginHandsBackAccountAndTellsWrongPassword() {
		UserInfo ann = register("ann", "pw1");
		register("bob", "pw2");
		NetConnectService.doLoginAccount(context, handler, "ann", "pw1");
		UserInfo login = (UserInfo) answer(DONE).obj;
		assertEquals("ann", login.getUsername());
		assertEquals(ann.getUserId(), login.getUserId());
		// Bob's password is refused for ann's account, so passwords are checked per account.
		NetConnectService.doLoginAccount(context, handler, "ann", "pw2");
		assertEquals(CODE_WRONG_PWD, answer(REFUSED).arg1);
	}

	@Test
	public void changePasswordNeedsOldOne() {
		register("ann", "pw1");
		// A wrong old password must change nothing. The later login with pw2 proves the second
		// request changed it.
		NetConnectService.callChangePwd(context, handler, "wrong", "pw3", "ann");
		assertEquals(CODE_WRONG_PWD, answer(REFUSED).arg1);
		NetConnectService.callChangePwd(context, handler, "pw1", "pw2", "ann");
		answer(DONE);
		NetConnectService.doLoginAccount(context, handler, "ann", "pw2");
		answer(DONE);
	}

	@Test
	public void gameInfoHandsBackTheGame() throws Exception {
		NetConnectService.doGameInfo(context, handler);
		assertEquals("key", ((JSONObject) answer(DONE).obj).getString("appkey"));
	}

	@Test
	public void statisticsReachServerWithTheirFields() {
		NetConnectService.callGameAnalytics(context, "2", context.getResources().getDisplayMetrics());
		NetConnectService.doOnlinePNum(context, "1000", "s1", "Hero", "12", "1", "sess-1");
		// Statistics go to the server without a handler, so the test waits until the stub has
		// logged both reports.
		await(() -> server.reports.size() == 2 ? true : null);
		Map<String, String> active = server.reports.stream().filter(r -> r.get("path").equals("/2/stat/active")).findFirst().get();
		assertEquals("ch9", active.get("chid"));
		assertEquals("2", active.get("sdkversion"));
		Map<String, String> online = server.reports.stream().filter(r -> r.get("path").equals("/2/stat/online")).findFirst().get();
		assertEquals("[1000, s1, Hero, 12, 1, sess-1]", List.of(online.get("uid"), online.get("psid"),
				online.get("role"), online.get("level"), online.get("isfirst"), online.get("sessid")).toString());
	}

	@Test
	public void requestToBadTokenOrNoServerIsTold() {
		// A different private key makes the stub refuse the request. With the server stopped, the
		// request never gets a JSON answer, so CommonAsyncTask reports FAILED.
		NetConnectService.initParams("key", "not-the-secret", "ch9");
		NetConnectService.doGameInfo(context, handler);
		answer(REFUSED);
		server.stop();
		NetConnectService.doGameInfo(context, handler);
		answer(FAILED);
	}

	@Test
	public void payUrlCarriesTokenAndEncodedCallback() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5_string("abc"));
		Uri pay = Uri.parse(NetConnectService.getPayWebViewUrl(context, "pub", "priv", "s1", "1000", "id=7&x y"));
		// Rebuilds the expected token as the MD5 of the i parameter, the fixed 100, the uid, the
		// server id, both keys and the d parameter, then compares it with the t parameter.
		String token = MD5.md5_string(pay.getQueryParameter("i") + "100" + "1000" + "s1" + "pub" + "priv" + pay.getQueryParameter("d"));
		assertEquals(token, pay.getQueryParameter("t"));
		assertEquals("pay.gc.51.com/?g=pub&s=s1&u=1000&c=100", pay.toString().substring(7, 45));
		// The greedy pattern drops everything through the last &e=, leaving e's value. In it, = is
		// encoded as %3D, & as %26 and the space as +.
		assertEquals("id%3D7%26x+y", pay.getEncodedQuery().replaceAll(".*&e=", ""));
	}
}
