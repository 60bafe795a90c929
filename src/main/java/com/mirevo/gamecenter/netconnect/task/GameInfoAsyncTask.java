package com.mirevo.gamecenter.netconnect.task;

import android.os.Handler;

/** Done carries the game's info as the server's JSONObject. */
public class GameInfoAsyncTask extends CommonAsyncTask
{
	/**
	 * Without a parse override, done carries the data object as sent, or null if the answer has no
	 * data.
	 */
	public GameInfoAsyncTask(Handler handler, String url)
	{
		super(handler, url);
	}
}
