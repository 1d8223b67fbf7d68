package com.alvalix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

public class Utils {

	/** 手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static AsyncHttpClient mClient;

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 显示错误信息
	 */
	public static void toastError(Context context, String error) {
		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按数字逐段比较版本号，如 "2.10" 比 "2.9" 新；某段不是数字时按字符串比较
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(p).compareTo(Long.valueOf(q));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 安装包与当前应用的包名和签名是否一致。读不出包信息（不是安装包）时算不一致。
	 * Arrays.equals compares the signers in order, so the lists must match exactly, and an
	 * archive with no signatures does not pass.
	 */
	public static boolean isSignedLikeThisApp(Context context, File file) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 进入结算信息后，未读结算数清零：写回 User.notReadSettle，并通知主界面更新菜单上的数字。
	 */
	public static void setAlreadySettleReadNumber(Context context) {
		context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt(Constant.NO_READ_SETTLE, 0).commit();
		EventBus.getDefault().post(0);
	}

	/**
	 * 记录已读的结算单：把该结算单在服务器上改为已读状态（partnerlogin/1904）。
	 */
	public static void setAlreadySettleReadNumber(Context context, String settleId) {
		if (settleId == null) {
			return;
		}
		if (mClient == null) {
			mClient = new AsyncHttpClient();
		}
		RequestParams params = new RequestParams();
		params.put("data", "{\"settlementId\":\"" + settleId + "\",\"cafeteriaId\":\"" + AppHolder.cafeteriaId
				+ "\",\"belong\":\"" + AppHolder.loginType + "\"}");
		mClient.post(context, Constant.URL_SETTLE_SET_READ, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Log.d("Utils", "settle read: " + (body == null ? "" : new String(body)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Log.d("Utils", "settle read failed: " + error);
			}
		});
	}
}
