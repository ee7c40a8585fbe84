/*
 * Process-wide display sizes and storage paths, held as non-final statics that start at 0 or empty
 * strings and can be set at runtime. Next to them sit fixed save-size limits and a temporary
 * picture file extension.
 */
package com.pridavio.rrhl.common;

public class Settings {

	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static int STATUS_BAR_HEIGHT = 0;
	public static final int SAVE_SIZE_MAX = 200;
	public static final int SAVE_SIZE_MIN = 100;

	public static String TEMP_PATH = "";
	public static String PIC_PATH = ""; // 图片保存路径
	public static String APK_SAVE = "";

	/**
	 * API Key 
	 */
	public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";

	// 图片临时扩展名
	public static final String PICTURE_TEMP_EXTENSION = ".tmp";

}
