/*
 * Sends login and register requests for the typed account and password, after refusing empty
 * fields locally. Two handlers receive the task outcomes on the main thread and turn each into one
 * AccountStatusListener callback. GameCenterService.listener is used with no null check, so
 * initSDK must have set it before this screen opens.
 */
package com.mirevo.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirevo.gamecenter.netconnect.NetConnectService;
import com.mirevo.gamecenter.netconnect.bean.UserInfo;
import com.mirevo.gamecenter.netconnect.task.CommonAsyncTask;

import cn.Draremex.zjs518.R;

/** The login screen; outcomes go to GameCenterService's AccountStatusListener. */
public class LoginActivity extends Activity
{
	private EditText account;

	private EditText password;

	/**
	 * On DONE, the user is stored in GameCenterService before the screen finishes and the listener
	 * is told, so later online reports and pay calls see the logged-in account. Only a REFUSED
	 * message with CODE_WRONG_PWD counts as a wrong password; any other refusal and any failure go
	 * to onFailed.
	 */
	private final Handler loginHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == CommonAsyncTask.DONE)
			{
				GameCenterService.user = (UserInfo) msg.obj;
				finish();
				GameCenterService.listener.onLoginSuccess(GameCenterService.user);
			} else if (msg.arg1 == CommonAsyncTask.CODE_WRONG_PWD && msg.what == CommonAsyncTask.REFUSED)
			{
				GameCenterService.listener.onLoginPwdError();
			} else
			{
				GameCenterService.listener.onFailed();
			}
		}
	};

	/**
	 * A successful registration only notifies the listener: it neither stores the user nor closes
	 * the screen, so the player still has to log in.
	 */
	private final Handler registerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == CommonAsyncTask.DONE)
			{
				GameCenterService.listener.onRegisterSuccess((UserInfo) msg.obj);
			} else if (msg.arg1 == CommonAsyncTask.CODE_NAME_TAKEN && msg.what == CommonAsyncTask.REFUSED)
			{
				GameCenterService.listener.onRegisterAccountExists();
			} else
			{
				GameCenterService.listener.onFailed();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gc_login);
		account = findViewById(R.id.gc_account);
		password = findViewById(R.id.gc_password);
		findViewById(R.id.gc_login).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (filled())
				{
					NetConnectService.doLoginAccount(LoginActivity.this, loginHandler, account.getText().toString(),
							password.getText().toString());
				}
			}
		});
		findViewById(R.id.gc_register).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (filled())
				{
					NetConnectService.doRegisterAccount(LoginActivity.this, registerHandler,
							account.getText().toString(), password.getText().toString());
				}
			}
		});
	}

	/** An empty account or password is refused here, with no request sent. */
	private boolean filled()
	{
		// Counts characters as typed, so a field of only spaces counts as filled.
		boolean filled = account.length() > 0 && password.length() > 0;
		if (!filled)
		{
			Toast.makeText(this, R.string.gc_empty, Toast.LENGTH_SHORT).show();
		}
		return filled;
	}

	@Override
	public void onBackPressed()
	{
		// The listener gets the first say; the screen finishes only if it returns false.
		if (!GameCenterService.listener.onLoginPageClose(this))
		{
			finish();
		}
	}
}
