package com.mirevo.gamecenter.netconnect.task;

import android.os.Handler;

import org.json.JSONObject;

/** Done carries the new password; a wrong old password is refused with CODE_WRONG_PWD. */
public class ChangePwdAsyncTask extends CommonAsyncTask
{
	private String newPwd;

	public ChangePwdAsyncTask(Handler handler, String url, String newPwd)
	{
		super(handler, url);
		this.newPwd = newPwd;
	}

	@Override
	protected Object parse(JSONObject data)
	{
		// The server's data is not read; done hands back the password the caller sent.
		return newPwd;
	}
}
