/*
 * Hosts the game as a single activity whose content is a GL2JNIView, and bridges Java and the
 * native library. Calls headed for native code, such as input text, payment results and login
 * results, are wrapped in Runnables and handed to the view's queueEvent instead of being run on
 * the caller's thread. Static helpers reach the platform through s_This, the instance saved in
 * onCreate, so they need onCreate to have run first. A static Handler turns numbered messages into
 * notification updates or the launch of the InputView screen. The view is started and stopped as
 * the activity becomes visible or hidden and as the window gains or loses focus.
 */
package cn.Draremex.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

public class GameApp extends Activity {

	/**
	 * Set in onCreate and read by every static helper and by the handler; until onCreate runs it
	 * is null.
	 */
	private static GameApp s_This;
	private static String TAG = "GameApp";
	public final static int IME_REQUEST_CODE = 22015;
	public static String lua_func_name = "";
	GL2JNIView mView;

	private static KeyguardManager mKeyguardManager;
	
	//锁屏
	private static Notification noti;
    private static NotificationManager mManager;
    
	/**
	 * Text and line mode held by ShowIme until the handler copies them into InputView's static
	 * fields.
	 */
	private static String strText = "";
	private static boolean bMutiLine = true;

	/**
	 * Dispatches on msg.what: 1 and 2 both post noti under id 0, 3 cancels id 0, and 4 opens
	 * InputView for a result; other values are ignored.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mManager.notify(0, noti);
				break;
			case 2:
				mManager.notify(0, noti);
				break;
			case 3:
				mManager.cancel(0);
				break;
			case 4:
			{
				Intent intent = new Intent();
				intent.setClass(s_This, InputView.class);
				// Copied into InputView's statics before startActivityForResult, so the new screen
				// can read them when it starts.
				InputView.s_bMutilLine = GameApp.bMutiLine;
				InputView.s_strText = GameApp.strText;
				// The fixed request code lets onActivityResult pick this result out from any
				// other.
				s_This.startActivityForResult(intent, IME_REQUEST_CODE);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Only the input request is handled. A cancelled input screen returns no data and sends nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode)
		{
			case IME_REQUEST_CODE:
			{
				if (data == null)
					break;
				Bundle bundle = data.getExtras();
				// The entered text is read from the "result" extra and passed to SendImeText, so
				// it reaches native code through the view's queue.
				final String result = bundle.getString("result"); 
				SendImeText(result);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		//横屏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// Sensor landscape lets the screen follow the device between both landscape
			// directions; on releases before this version code the request is skipped.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Saved before anything else so the static helpers and the handler can use this instance.
		s_This = this;
		mManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
		mKeyguardManager = ( KeyguardManager )getSystemService(KEYGUARD_SERVICE);
		mView = new GL2JNIView(getApplication());
		setContentView(mView);
		mView.setFocusable(true);
	}

	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Start here and Stop in onStop overlap with the calls in onWindowFocusChanged, so the
		// view can receive Start or Stop more than once in a row.
		mView.Start();
	}

	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		mView.Stop();
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {	
		PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
		// The view runs only when the screen is on and the window has focus; for example, gaining
		// focus while the screen is off still calls Stop.
		boolean bIsScreenOn = manager.isScreenOn();
		Log.i(TAG, "isScreenOn:" + bIsScreenOn + ", hasFocus:" + hasFocus);
		if (bIsScreenOn && hasFocus) {
			mView.Start();
		} else {
			mView.Stop();
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		int code = event.getKeyCode();
		// Menu and Back go only to the view, and its return value decides whether the event counts
		// as handled; all other keys take the default path.
		if (code == KeyEvent.KEYCODE_MENU || code == KeyEvent.KEYCODE_BACK) 
			return mView.dispatchKeyEvent(event);
		
		return super.dispatchKeyEvent(event);
	}

	public void JNICall(final String func,final String argt) {
		// The native call is queued on the view instead of being made directly, so the calling
		// thread never enters native code itself; every Send method below repeats this pattern.
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.JNICall(func, argt);
			}
		});
	}
	
	public void SendImeText(final String str) {
		Log.i("nimei",str);
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendImeText(str);
			}
		});
	}
	
	/**
	 * luaFun and state are captured as final and passed to native code unchanged when the queued
	 * Runnable runs.
	 */
	public void SendAlixPayState(final String luaFun,final String state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendAlixPayState(luaFun,state);
			}
		});
	}
	
	public void SendTenpayState(final String luaFun,final String state) {	
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendTenpayState(luaFun,state);
			}
		});
	}
	
	public void SendLoginState(final String luaFun,final String arg1,final String arg2,final long state) {
	
		mView.queueEvent(new Runnable() {
			public void run() {
				// This sender goes through the generic CommonSendLoginState and logs the id of the
				// thread that runs the Runnable, which shows where queued work executes.
				Log.i("java", "SendLoginState thread:"+Thread.currentThread().getId());
				NativeLib.CommonSendLoginState(luaFun,arg1,arg2,state);
			}
		});
	}
	
	public void Send51LoginState(final String luaFun,final String userName,final long userid) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.Send51LoginState(luaFun,userName,userid);
			}
		});
	}
	
	public void Send91LoginState(final String luaFun,final String uid,final String sid,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.Send91LoginState(luaFun,uid,sid,state);
			}
		});
	}
	
	public void SendDWLoginState(final String luaFun,final String userName,final int userId,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendDWLoginState(luaFun,userName,userId,state);
			}
		});
	}

	public void Send360LoginState(final String luaFun,final String authCode,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.Send360LoginState(luaFun,authCode,state);
			}
		});
	}
	
	public void SendXMLoginState(final String luaFun,final String userid,final String sessionid,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendXMLoginState(luaFun,userid,sessionid,state);
			}
		});
	}
	
	public void Send5GWanLoginState(final String luaFun,final String sign,final String token,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.Send5GWanLoginState(luaFun,sign,token,state);
			}
		});
	}
	
	public void Send49AppLoginState(final String luaFun,final String sign,final String uid,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.Send49AppLoginState(luaFun,sign,uid,state);
			}
		});
	}
	
	public void SendBDDKLoginState(final String luaFun,final String uid,final String sid,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendBDDKLoginState(luaFun,uid,sid,state);
			}
		});
	}
	
	public void SendCCLoginState(final String luaFun,final String sid,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendCCLoginState(luaFun,sid,state);
			}
		});
	}
	
	public void SendDLLoginState(final String luaFun,final String mid,final String token,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendDLLoginState(luaFun,mid,token,state);
			}
		});
	}
	
	public void SendDJLoginState(final String luaFun,final String uid,final String sid,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendDJLoginState(luaFun,uid,sid,state);
			}
		});
	}
	
	public void SendJYLoginState(final String luaFun,final String uid,final String sessionid,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendJYLoginState(luaFun,uid,sessionid,state);
			}
		});
	}
	
	public void SendKSLoginState(final String luaFun,final String uid,final String ticket,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendKSLoginState(luaFun,uid,ticket,state);
			}
		});
	}
	
	public void SendSMLoginState(final String luaFun,final String sid,final long state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendSMLoginState(luaFun,sid,state);
			}
		});
	}
	
	public void SendUCLoginState(final String luaFun,final String sid,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendUCLoginState(luaFun,sid,state);
			}
		});
	}
	
	public void SendWXLoginState(final String luaFun,final String usercode,final String token,final int state) {
		mView.queueEvent(new Runnable() {
			public void run() {
				NativeLib.SendWXLoginState(luaFun,usercode,token,state);
			}
		});
	}
	
	// 显示输入框
	public static void ShowIme(String strText, boolean bMutiLine) {
		// Both statics must be set before the message is sent, since the handler reads them only
		// when message 4 arrives.
		GameApp.strText = strText;
		GameApp.bMutiLine = bMutiLine;
		Message msg = Message.obtain();
		msg.what = 4;
		handler.sendMessage(msg);
	}
	
	//应用程序包名
	public static String GetPackageName(){
		// Relies on s_This, so it is valid only after onCreate.
		return s_This.getPackageName();
	}
	//应用程序内存存储路径
	public static String GetFilesDir(){
		return s_This.getFilesDir().toString();
	}
	//APP安装包路径
	public static String GetApkPath(){
		return s_This.getPackageResourcePath();
	}
	
	public static String GetDeviceModel(){
		// Each call builds a new ADPhoneInfo and returns just one of its fields.
		return new ADPhoneInfo(s_This).PHONE_OS_MODEL;
	}
	
	public static String GetDeviceID(){
		return new ADPhoneInfo(s_This).PHONE_ID;
	}
	
	public static String GetOSVersion(){
		return new ADPhoneInfo(s_This).PHONE_OS_VERSION;
	}
	
	public static void OpenUrl(String pUrl){
		Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(pUrl));     
		s_This.startActivity(it);
	}
	
	public static int GetNetConnectType(){
		// Returns 1 for a mobile network and 3 for Wi-Fi. It returns 0 when no network is active
		// or when the active one is of any other type.
		int nType = 0;
		ConnectivityManager connMgr=(ConnectivityManager)s_This.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		if(activeNetInfo!=null){
			int netType = activeNetInfo.getType();
			if(netType==ConnectivityManager.TYPE_MOBILE)
			{
				nType = 1;   
			}           
			else if(netType==ConnectivityManager.TYPE_WIFI)   
			{   
				nType = 3;   
			}  
		}
		return nType;
	}
	public static void Down(String url){
		// The address travels as the "url" extra to ProgressAppDown.
		Intent intent = new Intent(s_This, ProgressAppDown.class);
		intent.putExtra("url", url);
		s_This.startActivity(intent);
	}
	
	/*
	 * 在桌面上创建快捷方式
	 */
	public void createShortCut(Class<?> cls,int name,int ico){
		// The "CreateICON" flag defaults to true, so the first call creates the shortcut and later
		// calls do nothing.
		SharedPreferences prefs = getSharedPreferences("data", MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean needCreate = prefs.getBoolean("CreateICON", true); //第二个参数在找不到CreateICON时才采用
		
		if(needCreate){
			// The flag is cleared and committed before the broadcast, so no second attempt is made
			// even if the launcher ignores the request.
			editor.putBoolean("CreateICON", false);
			editor.commit();
			//创建快捷方式的Intent    
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");    
			//不允许重复创建      
			shortcutIntent.putExtra("duplicate", false);    
			//需要现实的名称      
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(name));    

			//快捷图片     
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), ico);    
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);    


			//点击快捷图片，运行的程序主入口 
			Intent launchIntent = new Intent(getApplicationContext(),cls);
			// The launch intent is built as a main launcher entry in a new task, so tapping the
			// shortcut opens cls as the app's entry point.
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);    
			//发送广播。OK  
			sendBroadcast(shortcutIntent);  
		}
	}

}
