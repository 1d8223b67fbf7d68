package com.alvalix.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（新版本 APK），在调用者的线程里执行。
 * 进度以百分比（0-100）发给 handler：what 为 0，data 中的 int "progress"；下载结束发 what 1001。
 * 下载失败时也发 what 1001，并抛出异常，由调用者报告失败（它们都发 what 102）。
 */
public class DownLoadFileTask {

	private Handler handler;

	public DownLoadFileTask(Handler handler) {
		this.handler = handler;
	}

	public File getFile(String path, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[Constant.IO_BUFFER_SIZE];
				long done = 0;
				int last = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != last) {
						sendProgress(progress);
						last = progress;
					}
				}
				if (last != 100) {
					sendProgress(100);
				}
			} finally {
				out.close();
				in.close();
			}
			handler.sendEmptyMessage(1001);
			return file;
		} catch (IOException e) {
			handler.sendEmptyMessage(1001);
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	private void sendProgress(int progress) {
		Message msg = handler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putInt("progress", progress);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
