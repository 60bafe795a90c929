package com.mirevo.gamecenter.netconnect.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Util
{
	/** Unix time in seconds. */
	public static String getCurTimestamp()
	{
		// Integer division drops the milliseconds: 1,700,000,000,999 ms gives "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** An id of this device, made from its build fingerprint, so every call gives the same. */
	public static String getOpenUDID()
	{
		// Built only from build constants, so the id survives reinstalls, and devices with the
		// same build share it.
		return MD5.md5_string(Build.FINGERPRINT + Build.MANUFACTURER + Build.MODEL);
	}

	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			// Empty if the package cannot be looked up.
			return "";
		}
	}

	/** The active network's kind, or "none". */
	public static String getNetType(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Otherwise it is the platform's type name, for example "WIFI" or "MOBILE".
		return info == null ? "none" : info.getTypeName();
	}

	/** The mobile operator's name, empty where there is none. */
	public static String getProvidersName(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}
}
