/*
 * Plain holder for one row of the local user table, with id, password, token and status stored as
 * unchecked strings.
 */
package com.gardanex.bean;

/**
 * 用户（对应本地 user 表）
 */
public class User {
	private String userId;
	private String password;
	private String token;
	private String status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
