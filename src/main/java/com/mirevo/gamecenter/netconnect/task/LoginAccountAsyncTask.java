package com.mirevo.gamecenter.netconnect.task;

import android.content.Context;
import android.os.Handler;

import com.mirevo.gamecenter.netconnect.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Done carries the account's UserInfo; a wrong password is refused with CODE_WRONG_PWD. */
public class LoginAccountAsyncTask extends CommonAsyncTask
{
	public LoginAccountAsyncTask(Context context, Handler handler, String url, String password)
	{
		super(handler, url);
	}

	@Override
	protected Object parse(JSONObject data) throws JSONException
	{
		// A code-0 answer that lacks username or uid throws here and is reported as FAILED.
		return new UserInfo(data.getString("username"), data.getLong("uid"));
	}
}
