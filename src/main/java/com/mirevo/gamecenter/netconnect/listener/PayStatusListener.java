/*
 * Callbacks for a payment that succeeds, fails with a reason, or is cancelled.
 */
package com.mirevo.gamecenter.netconnect.listener;

public interface PayStatusListener
{
	void onPaySuccess();

	void onPayFailed(String failedInfo);

	void onPayCancel();
}
