/*
 * Every engine entry point here only appends to calls and returns at once, so nothing is drawn,
 * stepped or sent to scripts, and tests observe engine traffic only by matching these strings.
 */
package cn.Draremex.stubs;

import android.content.res.AssetManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.Draremex.util.NativeLib;

/**
 * Stand-in for the native engine (libSanGuoOL), which can't be had here: a Robolectric shadow of
 * NativeLib, registered in robolectric.properties, that records each call instead of running it.
 */
@Implements(NativeLib.class)
public class ShadowNativeLib {
	/** Each call that reached the engine, in order, as name[arguments]@thread name. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	private static void record(String name, Object... args) {
		calls.add(name + Arrays.toString(args) + "@" + Thread.currentThread().getName());
	}

	@Implementation
	protected static void init(AssetManager amgr, int w, int h) {
		// The AssetManager is not recorded, so tests can match the init call only by width, height
		// and thread.
		record("init", w, h);
	}

	@Implementation
	protected static void step() {
		record("step");
	}

	@Implementation
	protected static void JNICall(String fun, String msg) {
		record("JNICall", fun, msg);
	}

	@Implementation
	protected static void tell(int type, int code, int x, int y) {
		record("tell", type, code, x, y);
	}

	@Implementation
	protected static void SendImeText(String msg) {
		record("SendImeText", msg);
	}

	@Implementation
	protected static void SendAlixPayState(String luaFun, String state) {
		record("SendAlixPayState", luaFun, state);
	}

	@Implementation
	protected static void SendTenpayState(String luaFun, String state) {
		record("SendTenpayState", luaFun, state);
	}

	@Implementation
	protected static void CommonSendLoginState(String luaFun, String arg1, String arg2, long state) {
		record("CommonSendLoginState", luaFun, arg1, arg2, state);
	}

	@Implementation
	protected static void Send51LoginState(String luaFun, String userName, long userid) {
		record("Send51LoginState", luaFun, userName, userid);
	}

	@Implementation
	protected static void Send91LoginState(String luaFun, String uid, String sid, int state) {
		record("Send91LoginState", luaFun, uid, sid, state);
	}

	@Implementation
	protected static void SendJYLoginState(String luaFun, String uid, String sessionid, long state) {
		record("SendJYLoginState", luaFun, uid, sessionid, state);
	}

	@Implementation
	protected static void SendWXLoginState(String luaFun, String userCode, String token, int state) {
		record("SendWXLoginState", luaFun, userCode, token, state);
	}

	@Implementation
	protected static void SendifengLoginState(String luaFun, String uname, long state) {
		record("SendifengLoginState", luaFun, uname, state);
	}

	@Implementation
	protected static void SendDWLoginState(String luaFun, String userName, int userid, int state) {
		record("SendDWLoginState", luaFun, userName, userid, state);
	}

	@Implementation
	protected static void SendXMLoginState(String luaFun, String userid, String sessionid, long state) {
		record("SendXMLoginState", luaFun, userid, sessionid, state);
	}

	@Implementation
	protected static void Send360LoginState(String luaFun, String constCode, long state) {
		record("Send360LoginState", luaFun, constCode, state);
	}

	@Implementation
	protected static void Send5GWanLoginState(String luaFun, String sign, String token, long state) {
		record("Send5GWanLoginState", luaFun, sign, token, state);
	}

	@Implementation
	protected static void Send49AppLoginState(String luaFun, String sign, String uid, long state) {
		record("Send49AppLoginState", luaFun, sign, uid, state);
	}

	@Implementation
	protected static void SendBDDKLoginState(String luaFun, String uid, String sid, int state) {
		record("SendBDDKLoginState", luaFun, uid, sid, state);
	}

	@Implementation
	protected static void SendCCLoginState(String luaFun, String sid, int state) {
		record("SendCCLoginState", luaFun, sid, state);
	}

	@Implementation
	protected static void SendDLLoginState(String luaFun, String mid, String token, int state) {
		record("SendDLLoginState", luaFun, mid, token, state);
	}

	@Implementation
	protected static void SendDJLoginState(String luaFun, String uid, String sid, long state) {
		record("SendDJLoginState", luaFun, uid, sid, state);
	}

	@Implementation
	protected static void SendKSLoginState(String luaFun, String uid, String ticket, long state) {
		record("SendKSLoginState", luaFun, uid, ticket, state);
	}

	@Implementation
	protected static void SendSMLoginState(String luaFun, String sid, long state) {
		record("SendSMLoginState", luaFun, sid, state);
	}

	@Implementation
	protected static void SendUCLoginState(String luaFun, String sid, int state) {
		record("SendUCLoginState", luaFun, sid, state);
	}
}
