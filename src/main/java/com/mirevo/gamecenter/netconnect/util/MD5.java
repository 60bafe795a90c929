package com.mirevo.gamecenter.netconnect.util;

import java.security.MessageDigest;

public class MD5
{
	/** The lowercase hex MD5 of the string's UTF-8 bytes. */
	public static String md5_string(String s)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			{
				// %02x gives two digits for a negative byte as well: -1 gives ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e)
		{
			// Every Java platform must provide MD5 and UTF-8, so this is not expected to throw.
			throw new IllegalStateException(e);
		}
	}
}
