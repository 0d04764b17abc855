/*
 * Stand-in for the XCL-Charts value formatter (org.xclcharts), written from the app's calls.
 */
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
	String doubleFormatter(Double value);
}
