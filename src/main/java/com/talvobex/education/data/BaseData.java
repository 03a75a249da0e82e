/*
 * Holds one mutable static folder path that download code can share.
 */
package com.talvobex.education.data;

public class BaseData {

	public static String DownLoadFilePath = "sdcard/";
}
