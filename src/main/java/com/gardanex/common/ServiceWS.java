/*
 * Builds each web service endpoint by appending a fixed path to one base address constant.
 */
package com.gardanex.common;

/**
 * webservices 服务配置接口
 * 
 * 
 */
public class ServiceWS {

	public static final String IPADDRESS = "https://cloud.vendor.example/ws-cloud/"; // 命名空间地址：主机地址（IP,PORT,资源名）

	/**
	 * Changing IPADDRESS moves all three endpoints at once.
	 */
	public static final String LOGIN = ServiceWS.IPADDRESS
			+ "rt/ap/v1/user/login";// 登录功能

	public static final String REGISTER = ServiceWS.IPADDRESS
			+ "rt/ap/v1/user/register";// 注册

	public static final String CHKNAME = ServiceWS.IPADDRESS
			+ "rt/ap/v1/user/chkname";// 检测数据库中账户是否存在
}
