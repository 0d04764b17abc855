/*
 * Holds shared numeric constants and static counters; the PM2.5 and CHO thresholds each rise in
 * order from rank one upward.
 */
package com.gardanex.common;

/**
 * app 常用属性设置
 * 
 * 
 */
public class ConsDev {
	// PM2.5 分级阀值
	public static final double PM25_RANK_1 = 3500;
	public static final double PM25_RANK_2 = 7500;
	public static final double PM25_RANK_3 = 11000;
	public static final double PM25_RANK_4 = 15000;
	public static final double PM25_RANK_5 = 25000;

	// CHO 分级阀值
	public static final double CHO_RANK_1 = 80;
	public static final double CHO_RANK_2 = 300;
	public static final double CHO_RANK_3 = 500;
	public static final double CHO_RANK_4 = 700;

	/**
	 * Mutable static fields, shared by every caller and starting at zero.
	 */
	public static Integer count = 0;
	public static Integer index = 0;
	public static Integer indexAssist = 0;

	
}
