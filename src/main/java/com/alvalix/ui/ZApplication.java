/*
 * Besides being the Application, it loads network images. setImage resolves the address and
 * answers from a shared memory cache when allowed. Otherwise it downloads on a small thread pool
 * and hands the bitmap to the main thread. There the bitmap is cached and is shown only if the
 * view still wants that address.
 */
package com.alvalix.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.alvalix.util.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口（清单中的 application），并负责加载网络图片。
 */
public class ZApplication extends Application {

	/**
	 * Three worker threads, so at most three downloads run at once and further requests wait in
	 * the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** 已加载的图片，按完整地址缓存 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

	/** 每个 ImageView 最后一次要求的地址；列表复用行时只显示最后要求的那张 */
	private static final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	/**
	 * 在后台线程加载图片并显示到 imageView 上；失败时 imageView 保持原样。
	 *
	 * @param url       图片地址：相对路径拼在 Constant.URL_IMAGE 后，http 开头的地址原样使用
	 * @param imageView 显示图片的控件
	 * @param useCache  是否使用（并写入）内存缓存
	 * @param options   解码参数，null 为默认
	 */
	public static void setImage(String url, final ImageView imageView, boolean useCache,
			final BitmapFactory.Options options) {
		if (url == null || url.trim().length() == 0 || imageView == null) {
			return;
		}
		url = url.trim();
		// For example, "/img/a.jpg" becomes Constant.URL_IMAGE + "img/a.jpg": one leading slash is
		// dropped before the two are joined.
		final String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url
				: Constant.URL_IMAGE + (url.startsWith("/") ? url.substring(1) : url);
		// This is recorded before the cache check, so even a cache hit replaces any pending
		// request for the same view.
		requested.put(imageView, fullUrl);
		if (useCache) {
			Bitmap bitmap = cache.get(fullUrl);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		final boolean save = useCache;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(fullUrl, options);
				if (bitmap == null) {
					return;
				}
				// The cache write and the check against requested run on the main looper, the
				// thread where setImageBitmap has to be called.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (save) {
							cache.put(fullUrl, bitmap);
						}
						// A bitmap whose view has since asked for another address is still cached
						// but is not shown.
						if (fullUrl.equals(requested.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null for a non-200 reply, for any exception, or for bytes that BitmapFactory cannot
	 * decode; the stream is closed and the connection disconnected on every path.
	 */
	private static Bitmap load(String url, BitmapFactory.Options options) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d("ZApplication", "image " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
