/*
 * Bridges static calls from the game side to the 51 game-center SDK. Each entry point except
 * Show51ChargeView stores its arguments and posts a numbered message to one shared Handler. That
 * Handler's handleMessage then makes the SDK call with the Activity saved in onCreate. SDK account
 * events come back through one listener registered during init. On login success, that listener
 * forwards the user name and id together with the callback name stored by Init51SDK.
 */
package cn.Draremex.zjs518;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.Draremex.util.GameApp;

import com.mirevo.gamecenter.netconnect.bean.UserInfo;
import com.mirevo.gamecenter.netconnect.listener.AccountStatusListener;
import com.mirevo.gamecenter.netconnect.listener.PayStatusListener;
import com.mirevo.gamecenter.sdk.GameCenterService;

public class MainActivity extends GameApp {
	/**
	 * Set in onCreate before super.onCreate runs. Until then it is null, and every Toast and SDK
	 * call below uses it.
	 */
	private static Activity context;
	private static AccountStatusListener aListiner;
	private static Handler handler;
	/**
	 * Written only by Init51SDK and read only in onLoginSuccess, so a login that succeeds before
	 * Init51SDK passes null as the callback name.
	 */
	private static String luaLoginStateFunc;
	private static String channelId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that anything reached during the superclass's onCreate
		// already sees the activity.
		context = this;
		super.onCreate(savedInstanceState);
		createShortCut(getClass(), R.string.app_name, R.drawable.ic_launcher);

	}

	/**
	 * Only channelId and the callback name are kept here. The SDK is initialized on the handler's
	 * thread as message 1, which is also where aListiner is registered.
	 */
	public static void Init51SDK(String luaLoginStateFunc,String appKey,String channelId,String channelName) {
		Log.i("51wan=======", "login");
		MainActivity.luaLoginStateFunc=luaLoginStateFunc;
		MainActivity.channelId=channelId;
		Message msg = Message.obtain();
		msg.what=1;
		handler.sendMessage(msg);
	}

	public static void Show51LoginView() {
		Log.i("zjs_51", "login");
		Message msg = Message.obtain();
		msg.what=2;
		handler.sendMessage(msg);
	}

	/**
	 * The four values travel in the message Bundle under the same keys that case 3 reads back.
	 */
	public static void Account51Login(String serverid, String servername,
			String roleName, String gameLevel) {
		Log.i("zjs_51", serverid);
		Log.i("zjs_51", servername);
		Log.i("zjs_51", roleName);
		Log.i("zjs_51", gameLevel);
		Message msg = Message.obtain();
		msg.what=3;
		Bundle bundle = new Bundle();
		bundle.putString("serverid", serverid);
		bundle.putString("servername", servername);
		bundle.putString("roleName", roleName);
		bundle.putString("gameLevel", gameLevel);
		msg.setData(bundle);
		
		handler.sendMessage(msg);
	}

	public static void Show51ChargeView(String extraInfo) {
		PayStatusListener pListener = new PayStatusListener() {
			@Override
			public void onPaySuccess() {

			}

			@Override
			public void onPayFailed(String failedInfo) {

			}

			@Override
			public void onPayCancel() {

			}
		};
		// Unlike the other entry points, this calls the SDK directly on the caller's thread
		// instead of posting to the handler.
		GameCenterService.startGamePayActivity(context, extraInfo);
	}

	static {

		aListiner = new AccountStatusListener() {
			@Override
			public void onRegisterSuccess(UserInfo userInfo) {
				Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onRegisterAccountExists() {
				Toast.makeText(context, "该账号已被注册", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoginSuccess(UserInfo userInfo) {

				GameCenterService.callOnlineAccount(context);
				GameCenterService.SessionID = "";// 每次登录重新生成在线人数统计SID
				Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
								
				((GameApp) context).Send51LoginState(MainActivity.luaLoginStateFunc,userInfo.getUsername(),userInfo.getUserId());
			 

			}

			@Override
			public void onLoginPwdError() {
				Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed() {
				Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public boolean onLoginPageClose(Activity activity) {
                Toast.makeText(context, "登录页面关闭", Toast.LENGTH_SHORT).show();
				return false;
			}
		};

		// Built in the static initializer with the no-argument constructor, so it binds to the
		// Looper of whichever thread first loads this class. Handler creation throws if that
		// thread has no Looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 initializes the SDK, 2 opens the login screen, and 3 reports
				// server, role and level. Other codes only reach the default handling.
				switch (msg.what) {
				case 1:
					GameCenterService.initSDK(context, MainActivity.channelId,
							aListiner);
					break;
				case 2:
					GameCenterService.startLoginActivity(context);
					break;
				case 3:
					Bundle data = msg.getData();
					String serverid = data.getString("serverid");
					String servername = data.getString("servername");
					String roleName = data.getString("roleName");
					String gameLevel = data.getString("gameLevel");
					GameCenterService.setLoginServer(context, serverid, servername);
					GameCenterService.setGameRoleName(context, roleName);
					GameCenterService.setGameLevel(gameLevel);
					break;
				}

				super.handleMessage(msg);
			}
		};
	}
}
