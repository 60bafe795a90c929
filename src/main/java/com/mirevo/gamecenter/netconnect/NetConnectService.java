/*
 * Builds signed request parameters for the 51 game-center HTTP API and starts one async task per
 * request. The three credentials stored by initParams are shared by every call. Each request
 * carries appkey, a fixed authtype, the current timestamp, a token derived from that timestamp and
 * the private key, the platform code, the device udid and the channel id. Results go to the task
 * classes, which get a Handler where the caller passes one. getPayWebViewUrl instead returns a
 * pay-page URL string built from the same kind of values.
 */
package com.mirevo.gamecenter.netconnect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.mirevo.gamecenter.netconnect.task.ChangePwdAsyncTask;
import com.mirevo.gamecenter.netconnect.task.CommonAsyncTask;
import com.mirevo.gamecenter.netconnect.task.GameInfoAsyncTask;
import com.mirevo.gamecenter.netconnect.task.LoginAccountAsyncTask;
import com.mirevo.gamecenter.netconnect.task.RegisterAccountAsyncTask;
import com.mirevo.gamecenter.netconnect.util.MD5;
import com.mirevo.gamecenter.netconnect.util.RootStatusHelper;
import com.mirevo.gamecenter.netconnect.util.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetConnectService
{

	/**
	 * Empty until initParams runs. Requests made earlier carry an empty appkey and channel, and a
	 * token computed from the timestamp alone.
	 */
	private static String appKey = "";

	private static String mPrivateKey = "";

	private static String channelId = "";

	private static String Platform = "22"; // 安卓平台

	/**
	 * Hashes timestamp plus key, keeps the 16 characters at indexes 5 to 20 of that result, and
	 * hashes those again. The token therefore changes with every timestamp, and the key itself is
	 * never put in the parameters.
	 */
	private static String getAuthToken(String aTimeStamp, String aPrivateKey)
	{
		return MD5.md5_string(MD5.md5_string(aTimeStamp + aPrivateKey).substring(5, 21));
	}

	/**
	 * Must run before any request method, since every one of them reads these fields at call time.
	 */
	public static void initParams(String aAppKey, String aPrivateKey, String channelId)
	{
		appKey = aAppKey;
		mPrivateKey = aPrivateKey;
		NetConnectService.channelId = channelId;
	}

	/**
	 * Sends activation statistics: model, app version, OS SDK level, a rooted flag, resolution,
	 * network type, carrier and SDK version on top of the common fields. Exceptions are not caught
	 * here, so a null dm throws on the caller's thread.
	 */
	public static void callGameAnalytics(Context context, String sdkVersion, DisplayMetrics dm)
	{
		String timeStamp = Util.getCurTimestamp();
		HashMap<String, String> paramsHashMap = new HashMap<String, String>();
		paramsHashMap.put("appkey", appKey);
		paramsHashMap.put("authtype", "0");
		paramsHashMap.put("time", timeStamp);
		paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
		paramsHashMap.put("platform", Platform);
		paramsHashMap.put("udid", Util.getOpenUDID());

		paramsHashMap.put("chid", channelId);
		paramsHashMap.put("device", Build.MODEL);
		paramsHashMap.put("version", Util.getVersionName(context));
		paramsHashMap.put("osversion", Build.VERSION.SDK);
		// Sent as "1" when RootStatusHelper reports the device rooted, otherwise "0".
		paramsHashMap.put("isPirated", RootStatusHelper.isDeviceRooted() ? "1" : "0");
		// Width then height joined by an asterisk, e.g. a 1080 by 1920 screen gives 1080*1920.
		paramsHashMap.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
		paramsHashMap.put("netType", Util.getNetType(context));
		paramsHashMap.put("carrier", Util.getProvidersName(context));
		paramsHashMap.put("sdkversion", sdkVersion);

		String url = "http://api.gc.51.com/2/stat/active";

		// 发送请求，并且获取返回的结果
		CommonAsyncTask asyncTask = new CommonAsyncTask(url);
		// The parameters go in as the first of three maps, and the other two are passed as null.
		// No Handler is given, so the caller learns nothing of the outcome.
		asyncTask.execute(new Map[] { paramsHashMap, null, null });
	}

	/**
	 * Any exception while building or starting the request is printed and swallowed, so no message
	 * reaches the handler from here in that case.
	 */
	public static void callChangePwd(Context context, Handler handler, String oldPwd, String newPwd, String userName)
	{
		try
		{
			String timeStamp = Util.getCurTimestamp();
			HashMap<String, String> paramsHashMap = new HashMap<String, String>();
			paramsHashMap.put("appkey", appKey);
			paramsHashMap.put("authtype", "0");
			paramsHashMap.put("time", timeStamp);
			paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
			paramsHashMap.put("platform", Platform);
			paramsHashMap.put("udid", Util.getOpenUDID());
			paramsHashMap.put("chid", channelId);

			paramsHashMap.put("username", userName);
			paramsHashMap.put("oldpwd", oldPwd);
			paramsHashMap.put("newpwd", newPwd);

			String url = "https://api.gc.51.com/2/user/editpasswd";

			// 发送请求，并且获取返回的结果
			ChangePwdAsyncTask asyncTask = new ChangePwdAsyncTask(handler, url, newPwd);
			asyncTask.execute(new Map[] { paramsHashMap, null, null });

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adds username and password to the common fields. The task also receives context, handler and
	 * the password; exceptions are printed and swallowed as in callChangePwd.
	 */
	public static void doLoginAccount(Context context, Handler handler, String username, String password)
	{
		try
		{

			String timeStamp = Util.getCurTimestamp();

			HashMap<String, String> paramsHashMap = new HashMap<String, String>();
			paramsHashMap.put("appkey", appKey);
			paramsHashMap.put("authtype", "0");
			paramsHashMap.put("time", timeStamp);
			paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
			paramsHashMap.put("platform", Platform);

			paramsHashMap.put("udid", Util.getOpenUDID());
			paramsHashMap.put("chid", channelId);

			paramsHashMap.put("username", username);
			paramsHashMap.put("password", password);

			String url = "https://api.gc.51.com/2/user/login";

			// 发送请求，并且获取返回的结果
			LoginAccountAsyncTask asyncTask = new LoginAccountAsyncTask(context, handler, url, password);
			asyncTask.execute(new Map[] { paramsHashMap, null, null });

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same shape as doLoginAccount but posts to the registration endpoint through
	 * RegisterAccountAsyncTask.
	 */
	public static void doRegisterAccount(Context context, Handler handler, String username, String password)
	{
		try
		{

			String timeStamp = Util.getCurTimestamp();

			Map<String, String> paramsHashMap = new HashMap<String, String>();
			paramsHashMap.put("appkey", appKey);
			paramsHashMap.put("authtype", "0");
			paramsHashMap.put("time", timeStamp);
			paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
			paramsHashMap.put("platform", Platform);

			paramsHashMap.put("udid", Util.getOpenUDID());
			paramsHashMap.put("chid", channelId);

			paramsHashMap.put("username", username);
			paramsHashMap.put("password", password);

			String url = "https://api.gc.51.com/2/user/reg";

			// 发送请求，并且获取返回的结果
			RegisterAccountAsyncTask asyncTask = new RegisterAccountAsyncTask(context, handler, url, password);
			asyncTask.execute(new Map[] { paramsHashMap, null, null });

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Only the common fields are sent. Like callGameAnalytics, this method does not catch
	 * exceptions.
	 */
	public static void doGameInfo(Context context, Handler handler)
	{
		String timeStamp = Util.getCurTimestamp();

		Map<String, String> paramsHashMap = new HashMap<String, String>();
		paramsHashMap.put("appkey", appKey);
		paramsHashMap.put("authtype", "0");
		paramsHashMap.put("time", timeStamp);
		paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
		paramsHashMap.put("platform", Platform);

		paramsHashMap.put("udid", Util.getOpenUDID());
		paramsHashMap.put("chid", channelId);

		String url = "http://api.gc.51.com/2/game/info";

		// 发送请求，并且获取返回的结果
		GameInfoAsyncTask asyncTask = new GameInfoAsyncTask(handler, url);
		asyncTask.execute(new Map[] { paramsHashMap, null, null });
	}

	/**
	 * 
	 * 功能描述：生成充值页面的地址
	 * 
	 * @param publicKey 游戏在51充值体系中的唯一标识符
	 * @param privateKey 游戏在51充值体系中的私密key
	 * @return 充值页面的URL
	 */
	public static String getPayWebViewUrl(Context context, String publicKey, String privateKey, String serverId,
			String userId, String callbackInfo)
	{
		// The amount is fixed at "100", and the time is whole seconds, e.g. 5123 ms gives "5".
		String _CASH = "100";
		String _TIME = String.valueOf(System.currentTimeMillis() / 1000);// 当前时间获得系统的时间，单位秒
		String _UDID = Util.getOpenUDID();// 移动设备标示ID
		// Signs time, amount, user, server, public key, private key and udid concatenated in
		// exactly that order. The private key here is the argument, not the one stored by
		// initParams.
		String _TOKEN = MD5.md5_string(_TIME + _CASH + userId + serverId + publicKey + privateKey + _UDID);
		// 校验字串生成规则 MD5(时间戳 (CASH 用户ID SERVERID GAMEID 游戏密钥
		// DEVICE))
		String _CallbackInfo = "";
		try
		{
			// Only callbackInfo is encoded, e.g. "a b&c" becomes "a+b%26c", and the other values
			// are concatenated as given. If encoding throws, including on a null callbackInfo, the
			// e parameter is left empty.
			_CallbackInfo = URLEncoder.encode(callbackInfo, "utf-8"); // URLencode
		} catch (Exception e)
		{
		}
		// 需要URLencode
		return "http://pay.gc.51.com/?g=" + publicKey + "&s=" + serverId + "&u=" + userId + "&c=" + _CASH + "&i="
				+ _TIME + "&d=" + _UDID + "&h=" + channelId + "&p=" + Platform + "&t=" + _TOKEN + "&e="
				+ _CallbackInfo;
	}

	// 在线人数统计
	public static void doOnlinePNum(Context context, String uid, String psid, String role, String level,
			String isFirst, String sessId)
	{
		// Reports online count. The six arguments are passed through unchanged, and
		// CommonAsyncTask gets only the URL, so no Handler hears the result.
		String timeStamp = Util.getCurTimestamp();

		Map<String, String> paramsHashMap = new HashMap<String, String>();
		paramsHashMap.put("appkey", appKey);
		paramsHashMap.put("authtype", "0");
		paramsHashMap.put("time", timeStamp);
		paramsHashMap.put("token", getAuthToken(timeStamp, mPrivateKey));
		paramsHashMap.put("platform", Platform);

		paramsHashMap.put("udid", Util.getOpenUDID());
		paramsHashMap.put("chid", channelId);

		// 游戏用户ID
		paramsHashMap.put("uid", uid);
		// 游戏服务器ID
		paramsHashMap.put("psid", psid);
		// 游戏角色
		paramsHashMap.put("role", role);
		// 游戏角色等级
		paramsHashMap.put("level", level);
		// 是否首次登录，1 首次登录记录一次，0下次进入一直为0
		paramsHashMap.put("isfirst", isFirst);
		// 会话ID，一次登录周期中不变
		paramsHashMap.put("sessid", sessId);

		String url = "http://api.gc.51.com/2/stat/online";

		// 发送请求，并且获取返回的结果
		CommonAsyncTask asyncTask = new CommonAsyncTask(url);
		asyncTask.execute(new Map[] { paramsHashMap, null, null });
	}

}
