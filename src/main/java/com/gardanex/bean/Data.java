/*
 * Holds one row of the local data table: a device id, a metric type, the value as text, a record
 * time and a status. Type gives the lowercase key of each metric as the string to store in the
 * type field.
 */
package com.gardanex.bean;

/**
 * 霾表数据（对应本地 data 表）：status "1" 为最新值，"0" 为小时历史值
 */
public class Data {

	/**
	 * 指标分类，value 与云端数据的键相同
	 */
	public enum Type {
		/**
		 * getValue returns the cloud key for each constant, for example PM25 gives "pm25" and WET
		 * gives "wet".
		 */
		PM25("pm25"), CHO("cho"), TEMP("temp"), WET("wet");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private String devId;
	private String type;
	private String value;
	private String recordTime;
	private String status;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
