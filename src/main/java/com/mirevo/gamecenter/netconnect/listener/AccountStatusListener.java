package com.mirevo.gamecenter.netconnect.listener;

import android.app.Activity;

import com.mirevo.gamecenter.netconnect.bean.UserInfo;

/**
 * LoginActivity's handlers call these on the main thread.
 */
public interface AccountStatusListener
{
	void onRegisterSuccess(UserInfo userInfo);

	void onRegisterAccountExists();

	void onLoginSuccess(UserInfo userInfo);

	void onLoginPwdError();

	void onFailed();

	/** Called on Back in the login screen; true keeps the screen open. */
	boolean onLoginPageClose(Activity activity);
}
