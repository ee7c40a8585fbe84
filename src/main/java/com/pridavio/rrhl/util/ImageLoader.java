/*
 * Loads pictures over HTTP. A three-thread pool downloads the bytes and decodes them, optionally
 * subsampled toward a target size. A Handler on the main looper then sets the bitmap on the
 * ImageView and calls the listener. Server paths are prefixed with the address from
 * JSONStrAccessor, while other addresses are used as given. Any failure ends in a null bitmap,
 * which leaves the view unchanged but still reaches the listener.
 */
package com.pridavio.rrhl.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pridavio.rrhl.http.JSONStrAccessor;

/**
 * 图片加载：在后台线程下载并解码，在主线程把图片交给 ImageView 和监听器。
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * The pool is static, so all instances share it and at most three loads run at once; Screens
	 * reads this field by name to wait until it is idle.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public interface OnLoadListener {
		/**
		 * 加载结束时在主线程调用，失败时 bitmap 为 null
		 */
		void onLoad(Bitmap bitmap, View targetView);
	}

	/**
	 * Bound to the main looper, so the posted result may touch views.
	 */
	private Handler mHandler;

	public ImageLoader(Context context) {
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加载服务器上的图片，imageUrl 为服务器给出的图片路径
	 */
	public void loadImage(String imageUrl, ImageView imageView, OnLoadListener listener) {
		// Zero width and height mean a full-size decode.
		load(serverUrl(imageUrl), 0, 0, imageView, listener);
	}

	/**
	 * 加载服务器上的图片，并按 width x height 缩小解码
	 */
	public void loadImage(int width, int height, String imageUrl, ImageView imageView, OnLoadListener listener) {
		load(serverUrl(imageUrl), width, height, imageView, listener);
	}

	/**
	 * 加载其他网站的图片，imageUrl 为完整地址
	 */
	public void loadOtherImage(String imageUrl, ImageView imageView, OnLoadListener listener) {
		load(imageUrl, 0, 0, imageView, listener);
	}

	private static String serverUrl(String path) {
		if (path == null) {
			return null;
		}
		// A null path stays null; otherwise a slash is added when the path lacks one, so
		// "img/a.jpg" becomes the server address plus "/img/a.jpg".
		return JSONStrAccessor.getServer() + (path.startsWith("/") ? path : "/" + path);
	}

	private void load(final String url, final int width, final int height,
			final ImageView imageView, final OnLoadListener listener) {
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// The download and the decode both run on the pool thread, and either one can
				// yield null.
				final Bitmap bitmap = decode(download(url), width, height);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A failed load leaves whatever the view already shows.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						if (listener != null) {
							listener.onLoad(bitmap, imageView);
						}
					}
				});
			}
		});
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as a failure, with no body read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// copyStream closes the connection's input stream, and the finally block disconnects
			// on every path.
			FileUtils.copyStream(conn.getInputStream(), bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			Log.w(TAG, "load failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Subsampling applies only when both target sides are positive; otherwise the options stay
		// default and the decode is at full size.
		if (width > 0 && height > 0) {
			// 先量尺寸，再按比例缩小解码
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			// Doubles the sample size while halving once more still covers both targets. For
			// example, 1000x800 with a 200x200 target passes at 2 (500x400) and at 4 (250x200),
			// then stops at 8 (125x100), so the decode is 4 and gives 250x200.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
