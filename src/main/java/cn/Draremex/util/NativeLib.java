/*
 * Declares the native entry points that GameApp calls, all static and implemented in the library
 * loaded by the static block. The library is loaded once, when the class is first used, so no
 * native method can run before System.loadLibrary has finished. If loading fails, class
 * initialization fails with it. The Send methods each carry a script function name together with
 * login or payment results, and the int constants group event kinds and command codes.
 */
package cn.Draremex.util;

import android.content.res.AssetManager;
import android.util.Log;

public class NativeLib {
	 static {
		 Log.i("NativeLib", "Loading libSanGuoOL.so" );
	     // The name is given without the lib prefix or .so suffix, and System.loadLibrary maps it
	     // to the platform file name.
	     System.loadLibrary("SanGuoOL");
	 }
	 public static native void init(AssetManager amgr, int w, int h);
	 public static native void step();
	 public static native void JNICall(String fun,String msg);
	 public static native void tell(int type, int code, int x, int y);
	 public static native void SendImeText(String msg);
	 public static native void SendAlixPayState(String luaFun,String state);
	 public static native void SendTenpayState(String luaFun,String state);
	 public static native void CommonSendLoginState(String luaFun,String arg1,String arg2,long state);	
	 public static native void Send51LoginState(String luaFun,String userName,long userid);	
	 public static native void Send91LoginState(String luaFun,String uid,String sid,int state);
	 public static native void SendJYLoginState(String luaFun,String uid,String sessionid,long state);
	 public static native void SendWXLoginState(String luaFun,String userCode,String token,int state);
	 public static native void SendifengLoginState(String luaFun,String uname,long state);
	 public static native void SendDWLoginState(String luaFun,String userName,int userid,int state);
	 public static native void SendXMLoginState(String luaFun,String userid,String sessionid,long state);
	 public static native void Send360LoginState(String luaFun,String constCode,long state);	
	 public static native void Send5GWanLoginState(String luaFun,String sign,String token,long state);
	 public static native void Send49AppLoginState(String luaFun,String sign,String uid,long state);
	 public static native void SendBDDKLoginState(String luaFun,String uid,String sid,int state);
	 public static native void SendCCLoginState(String luaFun,String sid,int state);
	 public static native void SendDLLoginState(String luaFun,String mid,String token,int state);	 
	 public static native void SendDJLoginState(String luaFun,String uid,String sid,long state);
	 public static native void SendKSLoginState(String luaFun,String uid,String ticket,long state);
	 public static native void SendSMLoginState(String luaFun,String sid,long state);	
	 public static native void SendUCLoginState(String luaFun,String sid,int state);		
	 
	 /**
	  * Event kind values, numbered 0 to 2.
	  */
	 public static final int KEY_EVENT = 0;
	 public static final int Motion_Event = 1;
	 public static final int Command = 2;
	 
	 /**
	  * Command codes, numbered 0 to 3.
	  */
	 public static final int COMMAND_CODE_PAUSE = 0;
	 public static final int COMMAND_CODE_STOP = 1;
	 public static final int COMMAND_CODE_START = 2;
	 public static final int COMMAND_CODE_RESUME = 3;
}
