/*
 * Robolectric tests that drive MainActivity and its helper screens, and check what reaches the
 * native engine. ShadowNativeLib records each engine call as text and marks the thread it came on.
 * Tests wait for these records with awaitGlCall, so they also prove the call was made on the GL
 * thread. await is public and static so other test classes can reuse it for asynchronous results.
 */
package cn.Draremex.zjs518;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.Draremex.stubs.ShadowNativeLib;
import cn.Draremex.util.GL2JNIView;
import cn.Draremex.util.GameApp;
import cn.Draremex.util.InputView;
import cn.Draremex.util.ProgressAppDown;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Idles the main looper until found gives a value, for at most ten seconds. */
	public static <T> T await(Supplier<T> found) {
		// 10_000_000_000 ns is the ten-second deadline. Each pass idles the main looper, so posted
		// work such as task results and handler messages runs before found is checked, then sleeps
		// 10 ms.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.get();
			if (value != null) {
				return value;
			}
			LockSupport.parkNanos(10_000_000L);
		}
		// The message lists every recorded engine call, to show what did arrive before the
		// timeout.
		throw new AssertionError("timed out; engine calls: " + ShadowNativeLib.calls);
	}

	/** Waits for the engine call that starts with call and came on the GL thread. */
	public static String awaitGlCall(String call) {
		// An entry matches only when @GLThread directly follows the call text, so the same call
		// made on another thread is not counted.
		return await(() -> ShadowNativeLib.calls.stream()
				.filter(c -> c.startsWith(call + "@GLThread")).findFirst().orElse(null));
	}

	@Before
	public void clearCalls() {
		// calls is static and lives across tests, so it is emptied before each one to keep earlier
		// tests' calls from matching.
		ShadowNativeLib.calls.clear();
	}

	@Test
	public void launchStartsEngineAndAsksForShortcutOnce() {
		// setup runs create, start and resume, so the GL view is in place and its start command
		// has been queued.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof GL2JNIView);
		// These are the arguments Start sends to tell when the activity comes up.
		awaitGlCall("tell[2, 2, 0, 0]");
		// A second launch in the same application must not send the shortcut broadcast again, so
		// exactly one broadcast with the app's name is expected across both launches.
		Robolectric.buildActivity(MainActivity.class).setup();
		long shortcuts = shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")
						&& main.getString(R.string.app_name).equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
				.count();
		assertEquals(1, shortcuts);
		controller.stop();
		// Stopping the activity must send Stop's command on the GL thread.
		awaitGlCall("tell[2, 1, 0, 0]");
	}

	@Test
	public void touchAndBackReachEngineAndBackKeepsGame() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A touch-down at (30, 40) reaches GL2JNIView.onTouchEvent and is sent on with the action
		// and the coordinates as whole pixels.
		main.findViewById(android.R.id.content).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
		awaitGlCall("tell[1, 0, 30, 40]");
		// Back is sent as a full press. Only the release is forwarded, with the key code and zero
		// coordinates, and the activity must not finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		awaitGlCall("tell[0, " + KeyEvent.KEYCODE_BACK + ", 0, 0]");
		assertFalse(main.isFinishing());
	}

	@Test
	public void textInputReachesEngineAndCancelSendsNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With multi-line false, the input screen must open single-line, which shows as a field of
		// at most one line.
		GameApp.ShowIme("abc", false);
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		InputView input = Robolectric.buildActivity(InputView.class, request).setup().get();
		EditText text = input.findViewById(R.id.input_text);
		assertEquals("abc", text.getText().toString());
		assertEquals(1, text.getMaxLines());
		text.setText("abcd");
		input.findViewById(R.id.input_ok).performClick();
		// The result is handed back by hand because Robolectric does not deliver it between the
		// two activities.
		shadowOf(main).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		awaitGlCall("SendImeText[abcd]");
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		// This call is sent after the cancel and then awaited, so the single-SendImeText count is
		// checked only once a later call has reached the engine.
		main.JNICall("after", "cancel");
		awaitGlCall("JNICall[after, cancel]");
		assertEquals(1, ShadowNativeLib.calls.stream().filter(c -> c.startsWith("SendImeText")).count());
	}

	@Test
	public void deviceAndAppFacts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("cn.Draremex.zjs518", GameApp.GetPackageName());
		assertEquals(main.getFilesDir().toString(), GameApp.GetFilesDir());
		assertEquals(main.getPackageResourcePath(), GameApp.GetApkPath());
		assertEquals(Build.MODEL, GameApp.GetDeviceModel());
		assertEquals(Build.VERSION.RELEASE, GameApp.GetOSVersion());
		// The id is written after launch and still read back, so GetDeviceID reads the setting on
		// each call.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		assertEquals("device-7", GameApp.GetDeviceID());
		// Each pair is a network type and the code GetNetConnectType must give for it: Wi-Fi gives
		// 3, mobile gives 1, and no active network gives 0.
		int[][] kinds = { { ConnectivityManager.TYPE_WIFI, 3 }, { ConnectivityManager.TYPE_MOBILE, 1 } };
		for (int[] kind : kinds) {
			shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
					.newInstance(NetworkInfo.DetailedState.CONNECTED, kind[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(kind[1], GameApp.GetNetConnectType());
		}
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, GameApp.GetNetConnectType());
	}

	@Test
	public void openUrlViewsItInAnyBrowser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameApp.OpenUrl("http://example.com/news");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/news"), view.getData());
		// No component means an implicit intent, so any app that can view the link may take it.
		assertNull(view.getComponent());
	}

	@Test
	public void downInstallsTheFileAndToldWhenItFails() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		byte[] apk = "not really a package".getBytes();
		// Port 0 lets the system choose a free port. The handler sends a length header, so the
		// download can show real progress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			GameApp.Down(base + "/game.apk");
			ProgressAppDown down = Robolectric.buildActivity(ProgressAppDown.class, shadowOf(main).getNextStartedActivity()).setup().get();
			// The installer intent is started from a background result, so it is polled for.
			Intent install = await(() -> shadowOf(down).getNextStartedActivity());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			assertTrue(down.isFinishing());

			// This path has no handler, so the server answers with an error status. The screen
			// must then show the failure toast, finish, and start no installer.
			GameApp.Down(base + "/missing.apk");
			ProgressAppDown failed = Robolectric.buildActivity(ProgressAppDown.class, shadowOf(main).getNextStartedActivity()).setup().get();
			await(() -> failed.isFinishing() ? true : null);
			assertEquals(main.getString(R.string.down_failed), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(failed).getNextStartedActivity());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void relaysReachEngineOnGlThread() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three relays are sent before any wait, and each must arrive on the GL thread with
		// its arguments in order.
		main.JNICall("onPay", "ok");
		main.SendLoginState("onLogin", "a", "b", 7L);
		main.SendDWLoginState("onLogin", "bob", 42, 1);
		awaitGlCall("JNICall[onPay, ok]");
		awaitGlCall("CommonSendLoginState[onLogin, a, b, 7]");
		awaitGlCall("SendDWLoginState[onLogin, bob, 42, 1]");
	}
}
