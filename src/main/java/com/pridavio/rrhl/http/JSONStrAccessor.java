/*
 * Sends one request per execute call over HttpURLConnection. getServer supplies the base address,
 * the caller's URL supplies only its path and query, and the BaseRequst supplies the data text and
 * an optional photo. The access type fixed in the constructor changes only the read timeout, and
 * enableJsonLog switches debug logging of requests and replies. Each call opens and disconnects
 * its own connection, so an instance holds no connection state.
 */
package com.pridavio.rrhl.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import android.content.Context;
import android.util.Log;

import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.util.FileUtils;

/**
 * 访问服务器接口：POST 表单字段 data，带图片时用 multipart/form-data（data + photo）。
 * 返回服务器的应答文本；网络错误或状态码不是 200 时返回 null。
 */
public class JSONStrAccessor {

	private static final String TAG = "JSONStrAccessor";

	/** 服务器地址的系统属性名，例如 http://127.0.0.1:8080 */
	public static final String SERVER_PROPERTY = "rrhl.server";

	/** 上传文件的访问方式 */
	public static final int TYPE_UPLOAD = 3;

	/**
	 * Access type from the constructor. It is only compared against TYPE_UPLOAD, which picks the
	 * 60 s read timeout over 20 s.
	 */
	private int mType;
	private boolean mJsonLog = false;

	/**
	 * @param type 1 普通接口，3 上传文件
	 */
	public JSONStrAccessor(Context context, int type) {
		mType = type;
	}

	/**
	 * 服务器地址（协议、主机和端口）：系统属性 rrhl.server，未设置时为 HttpConstants.SEVER_HOST。
	 * 接口和图片都从这里取地址。
	 */
	public static String getServer() {
		String server = System.getProperty(SERVER_PROPERTY, HttpConstants.SEVER_HOST);
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	public String execute(String url, BaseRequst request) {
		HttpURLConnection conn = null;
		try {
			// 只取给定地址的路径和参数，发往设置的服务器
			URL target = new URL(getServer() + new URL(url).getFile());
			if (mJsonLog) {
				Log.d(TAG, "POST " + target + " data=" + request.getData());
			}
			conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			// 上传文件时多等一会儿
			conn.setReadTimeout(mType == TYPE_UPLOAD ? 60000 : 20000);

			// A null data text is sent as empty, so that encoding and getBytes never receive null.
			String data = request.getData() == null ? "" : request.getData();
			File photo = request.getPhoto();
			if (photo == null) {
				// The body bytes are built before connecting so their exact length can go to
				// setFixedLengthStreamingMode. That mode streams without buffering and requires
				// exactly that many bytes to be written.
				byte[] body = ("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				// A random boundary is unlikely to appear inside the text or the photo bytes. Each
				// part starts with --boundary, the body ends with --boundary--, and lines end in
				// CRLF.
				String boundary = "----rrhl" + UUID.randomUUID().toString().replace("-", "");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"data\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(data.getBytes("UTF-8"));
				out.write(("\r\n--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"photo\"; filename=\"" + photo.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileUtils.copyStream(new FileInputStream(photo), out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}

			// getResponseCode completes the request and waits for the status. Any code other than
			// 200, including other 2xx codes, yields null.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (mJsonLog) {
					Log.d(TAG, "HTTP " + code + " " + target);
				}
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileUtils.copyStream(conn.getInputStream(), bytes);
			// The reply is decoded as UTF-8 whatever charset the server declares.
			String result = new String(bytes.toByteArray(), "UTF-8");
			if (mJsonLog) {
				Log.d(TAG, "reply " + target + " " + result);
			}
			return result;
		} catch (IOException e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
