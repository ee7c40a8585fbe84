/*
 * Copies files and streams through an 8 KB buffer, and strips the extension from a file name.
 * copyFile builds on copyStream and turns any IOException into a false result.
 */
package com.pridavio.rrhl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Creates any missing parent directories first, so the output stream can open the
			// destination.
			dst.getParentFile().mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			copyStream(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把输入流全部写到输出流，并关闭输入流
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Only the input stream is closed here; the caller owns the output stream and closes
			// it.
			in.close();
		}
	}

	/**
	 * 由路径取文件名（不含扩展名）
	 */
	public static String getFileNameByPath(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that starts with a dot whole: ".nomedia" stays as it is,
		// while "a.tar.gz" gives "a.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
