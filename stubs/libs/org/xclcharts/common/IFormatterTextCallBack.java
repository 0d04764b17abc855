/*
 * Stand-in for the XCL-Charts label formatter (org.xclcharts), written from the app's calls.
 */
package org.xclcharts.common;

public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
