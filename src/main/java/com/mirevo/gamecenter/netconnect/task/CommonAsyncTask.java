package com.mirevo.gamecenter.netconnect.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * POSTs its parameters form-encoded to the game-center server and reads the JSON answer,
 * {"code":0,"data":{...}} or {"code":n,"msg":"..."}. The outcome goes to the handler, if any.
 */
public class CommonAsyncTask extends AsyncTask<Map, Void, JSONObject>
{
	/** Message.what: done (obj is the result), refused (arg1 is the server's code, obj its reason), failed. */
	public static final int DONE = 1;
	public static final int REFUSED = 2;
	public static final int FAILED = 3;

	/** The server's codes. */
	public static final int CODE_OK = 0;
	public static final int CODE_BAD_TOKEN = 1;
	public static final int CODE_NAME_TAKEN = 2;
	public static final int CODE_WRONG_PWD = 3;

	private Handler handler;

	private String url;

	public CommonAsyncTask(String url)
	{
		// With no handler, the outcome is dropped once the request ends.
		this(null, url);
	}

	protected CommonAsyncTask(Handler handler, String url)
	{
		this.handler = handler;
		this.url = url;
	}

	@Override
	protected JSONObject doInBackground(Map... params)
	{
		try
		{
			StringBuilder form = new StringBuilder();
			// Only the first map is sent. Keys and values are joined as strings, so a null is sent
			// as "null".
			for (Object item : params[0].entrySet())
			{
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode("" + entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter reads the whole body as one token. An empty body gives "", which
			// JSONObject rejects, so it ends as FAILED.
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(in.hasNext() ? in.next() : "");
		} catch (Exception e)
		{
			// Network, HTTP-status and JSON errors all become null, which is reported as FAILED.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer)
	{
		if (handler == null)
		{
			return;
		}
		// The message starts as FAILED. A null answer or a missing code throws into the catch, and
		// the message is sent with that value.
		Message msg = handler.obtainMessage(FAILED);
		try
		{
			msg.arg1 = answer.getInt("code");
			// With code 0, obj is parse's result; otherwise it is the server's msg, or "" if there
			// is none.
			msg.obj = msg.arg1 == CODE_OK ? parse(answer.optJSONObject("data")) : answer.optString("msg");
			msg.what = msg.arg1 == CODE_OK ? DONE : REFUSED;
		} catch (Exception e)
		{
			msg.what = FAILED;
		}
		handler.sendMessage(msg);
	}

	/** The result of a done request, made from the server's data. */
	protected Object parse(JSONObject data) throws JSONException
	{
		return data;
	}
}
