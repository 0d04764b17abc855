/*
 * Plain holder for one meter row of the local device table: id, password, display name, owning
 * user id and status, all kept as strings that the setters store without checks.
 */
package com.gardanex.bean;

/**
 * 霾表设备（对应本地 device 表）
 */
public class Device {
	private String devId;
	private String pwd;
	private String devName;
	private String userId;
	private String status;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
