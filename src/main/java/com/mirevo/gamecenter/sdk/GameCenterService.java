package com.mirevo.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mirevo.gamecenter.netconnect.NetConnectService;
import com.mirevo.gamecenter.netconnect.bean.UserInfo;
import com.mirevo.gamecenter.netconnect.listener.AccountStatusListener;

import java.util.UUID;

/**
 * The game-center SDK's entry: account screens, pay screen and online statistics.
 */
public class GameCenterService
{
	private static final String SDK_VERSION = "2";

	/** The online-statistics session id, made anew by the next report when empty. */
	public static String SessionID = "";

	static AccountStatusListener listener;

	static UserInfo user;

	private static Context appContext;

	private static String appKey;

	private static String privateKey;

	private static String serverId = "";

	private static String roleName = "";

	private static String gameLevel = "";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final Runnable onlineReport = new Runnable()
	{
		public void run()
		{
			String isFirst = "0";
			// An empty id means no session yet, so the first report makes one and sets isfirst to
			// 1.
			if (SessionID.length() == 0)
			{
				SessionID = UUID.randomUUID().toString();
				isFirst = "1";
			}
			// This runs on the main looper, and it is posted only while user is set.
			NetConnectService.doOnlinePNum(appContext, String.valueOf(user.getUserId()), serverId, roleName,
					gameLevel, isFirst, SessionID);
		}
	};

	/** Reads the app key and private key from the manifest's meta-data and reports activation. */
	public static void initSDK(Context context, String channelId, AccountStatusListener accountListener)
	{
		// The application context is kept so that setGameLevel, which has no context, can report.
		appContext = context.getApplicationContext();
		try
		{
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			appKey = meta.getString("GC_APPKEY");
			privateKey = meta.getString("GC_PRIVATEKEY");
		} catch (PackageManager.NameNotFoundException e)
		{
			// The package is this app's own, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		NetConnectService.initParams(appKey, privateKey, channelId);
		listener = accountListener;
		NetConnectService.callGameAnalytics(context, SDK_VERSION, context.getResources().getDisplayMetrics());
	}

	public static void startLoginActivity(Context context)
	{
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void setLoginServer(Context context, String serverId, String serverName)
	{
		GameCenterService.serverId = serverId;
		callOnlineAccount(context);
	}

	public static void setGameRoleName(Context context, String roleName)
	{
		GameCenterService.roleName = roleName;
		callOnlineAccount(context);
	}

	public static void setGameLevel(String level)
	{
		gameLevel = level;
		// This relies on the context stored by initSDK, so initSDK must run first.
		callOnlineAccount(appContext);
	}

	/**
	 * Reports the logged-in player online from the main looper, so that the values set in the same
	 * turn reach one report.
	 */
	public static void callOnlineAccount(Context context)
	{
		// Before login, the setters only store their values, and the first report carries them
		// all.
		if (user != null)
		{
			// Removing before posting keeps at most one report pending.
			mainHandler.removeCallbacks(onlineReport);
			mainHandler.post(onlineReport);
		}
	}

	/** Opens the pay site for the logged-in user and the server set, with extraInfo as its callback info. */
	public static void startGamePayActivity(Context context, String extraInfo)
	{
		// This requires a successful login, because user is read here.
		String url = NetConnectService.getPayWebViewUrl(context, appKey, privateKey, serverId,
				String.valueOf(user.getUserId()), extraInfo);
		context.startActivity(new Intent(context, PayActivity.class).putExtra("url", url));
	}
}
