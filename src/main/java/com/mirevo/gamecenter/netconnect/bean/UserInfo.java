/*
 * An account's name and numeric id, both fixed when it is built.
 */
package com.mirevo.gamecenter.netconnect.bean;

public class UserInfo
{
	private String username;

	private long userId;

	public UserInfo(String username, long userId)
	{
		this.username = username;
		this.userId = userId;
	}

	public String getUsername()
	{
		return username;
	}

	public long getUserId()
	{
		return userId;
	}
}
