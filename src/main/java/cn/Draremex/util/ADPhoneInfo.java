/*
 * Reads the device's model and OS release when the object is created, and reads its ANDROID_ID
 * through the given Context's content resolver.
 */
package cn.Draremex.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about this device.
 */
public class ADPhoneInfo {
	public String PHONE_OS_MODEL = Build.MODEL;
	public String PHONE_OS_VERSION = Build.VERSION.RELEASE;
	public String PHONE_ID;

	public ADPhoneInfo(Context context) {
		PHONE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
