/*
 * Reports the device as rooted when a file named su sits in any of four system directories.
 */
package com.mirevo.gamecenter.netconnect.util;

import java.io.File;

public class RootStatusHelper
{
	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/" };

	/** Whether an su binary is present. */
	public static boolean isDeviceRooted()
	{
		for (String dir : SU_DIRS)
		{
			// Only the file's existence is checked; the first hit returns.
			if (new File(dir + "su").exists())
			{
				return true;
			}
		}
		return false;
	}
}
