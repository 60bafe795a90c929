package com.mirevo.gamecenter.netconnect.task;

import android.content.Context;
import android.os.Handler;

/** Done carries the new account's UserInfo; a name in use is refused with CODE_NAME_TAKEN. */
public class RegisterAccountAsyncTask extends LoginAccountAsyncTask
{
	/**
	 * This uses login's parse, so a registration's data must also carry username and uid.
	 */
	public RegisterAccountAsyncTask(Context context, Handler handler, String url, String password)
	{
		super(context, handler, url, password);
	}
}
