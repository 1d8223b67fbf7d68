/*
 * Shows the chef's settings screen and handles its taps: toggling the side menu, opening the
 * announcement, password and music screens, switching between automatic and manual order taking,
 * and checking for a new app version. The order mode is read from the "User" preferences into
 * autoOrder when the view is built. A tap flips it before the request is sent, a success reply
 * saves it, and a failed reply flips it back. When a newer version is found and the user accepts,
 * the package downloads on a worker thread into external storage and reports progress through a
 * handler; the installer opens only if the package matches this app's package name and signatures.
 */
package com.alvalix.ui.chef;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.UpdatingDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.system.SystemMusicActivity;
import com.alvalix.ui.system.SystemNotifyActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;
import com.alvalix.util.DownLoadFileTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class ChefSystemFragment extends BaseFragment implements
		HttpResponseListener {
	private RelativeLayout chef_delivery_o, system_announcement_rel,
			system_password_rel, version, system_music_rel;
	/**
	 * Progress dialog for an update download; it is created only when the user accepts the update,
	 * so it is null until then, which the handler checks.
	 */
	private UpdatingDialog up;
	private SlidingMenu slidingMenu;
	private ImageView system_top_left, chef_systemImg;
	private TextView chef_system_num;
	/**
	 * Download address read by the update thread; set once in initView.
	 */
	private String serverAPKPath = "";// apk下载路径
	private WaitDialog waitDialog;
	private SharedPreferences sp;
	/**
	 * Order mode sent to the server, "1" for automatic and "0" for manual; initView treats any
	 * stored value other than "1" as "0".
	 */
	private String autoOrder = "";
	/**
	 * Chef id from preferences; if it is absent, string concatenation puts the text null into the
	 * request JSON.
	 */
	private String chefId = "";

	/**
	 * Until this is called, taps on the top-left icon do nothing.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_system_fragment, null);
		serverAPKPath = "http://www.shop.example/android/ZDSHSH2.0.apk";
		system_announcement_rel = (RelativeLayout) view
				.findViewById(R.id.system_announcement_rel);
		chef_delivery_o = (RelativeLayout) view
				.findViewById(R.id.chef_delivery_o);
		system_top_left = (ImageView) view.findViewById(R.id.system_top_left);
		chef_systemImg = (ImageView) view
				.findViewById(R.id.chef_system_make_right_Img);
		version = (RelativeLayout) view.findViewById(R.id.chef_system_version);
		system_password_rel = (RelativeLayout) view
				.findViewById(R.id.system_password_rel);
		system_music_rel = (RelativeLayout) view
				.findViewById(R.id.system_music_rel);
		chef_system_num = (TextView) view.findViewById(R.id.chef_system_num);
		// Chef type "2" hides the delivery row; every other type keeps it.
		if("2".equals(AppHolder.chefType)){
			chef_delivery_o.setVisibility(View.GONE);
		}
		// Each row and icon sends its click to this fragment, and processClick dispatches by view
		// id.
		system_announcement_rel.setOnClickListener(this);
		chef_systemImg.setOnClickListener(this);
		system_top_left.setOnClickListener(this);
		system_music_rel.setOnClickListener(this);
		version.setOnClickListener(this);
		system_password_rel.setOnClickListener(this);

		chef_system_num.setText("当前版本:" + getVersion());
		waitDialog = new WaitDialog(getActivity());
		// The order-mode reply writes to the same "User" preferences, so the switch starts in the
		// last mode the server accepted.
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		chefId = sp.getString("cafeteriaId", null);
		autoOrder = sp.getString("autoOrder", "0");
		if (autoOrder.equals("1")) {
			chef_systemImg
					.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
			autoOrder = "1";
		} else {
			chef_systemImg
					.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
			autoOrder = "0";
		}

		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	// 获取版本号
	public String getVersion() {
		// Returns the installed versionName, or an empty string when the package lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 下载完，自动弹出安装页面
	 */
	private void install(File file) {
		// A package that fails the check is deleted and the progress dialog is closed without any
		// message, so nothing is installed.
		if (!isSignedLikeThisApp(file)) {
			file.delete();
			up.dismiss();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// A file URI with the package MIME type asks the system to open its package installer on
		// that file.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		up.dismiss();
		startActivity(intent);
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			// Signatures are read both from the downloaded archive and from the installed app
			// under its own package name.
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getActivity()
					.getPackageName(), PackageManager.GET_SIGNATURES);
			// An unparsable archive, one without signatures, or one for a different package fails
			// before any signatures are compared.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !installed.packageName.equals(archive.packageName)) {
				return false;
			}
			// Comparing as sets ignores order and repeats: archive [A, B] against installed [B, A]
			// matches, while [A] against [A, B] does not.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the lookups counts as a mismatch.
			return false;
		}
	}

	/**
	 * 在后台线程中下载安装包
	 */
	public class DownLoadFileThreadTask implements Runnable {
		private String path;
		/**
		 * The download is written to this file, and install reads the same file afterwards.
		 */
		private File files;

		public DownLoadFileThreadTask(String path, File file) {
			this.path = path;
			files = file;
		}

		/**
		 * This initializer runs when the task is constructed, which happens in the dialog's click
		 * callback on the UI thread, so the handler processes its messages there.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 更新进度
				case 0:
					// Message 0 carries the percentage in the "progress" bundle entry; it is
					// dropped if the dialog does not exist.
					int progressNum = msg.getData().getInt("progress");
					if (up != null) {
						up.setProgress(progressNum);
					}
					break;
				// 下载失败
				case 102:
					// Message 102 marks a failed download; run posts it when getFile or install
					// throws.
					if (up != null) {
						up.dismiss();
					}
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "下载失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			};
		};

		@Override
		public void run() {
			try {

				DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(
						handler);
				// getFile blocks this worker thread until it returns; install runs only if it
				// finishes without throwing.
				mDownLoadFileTask.getFile(path, files);

				// 安装
				install(files);

			} catch (Exception e) {
				// 下载失败
				handler.obtainMessage(102).sendToTarget();
				e.printStackTrace();

			}
		}
	}

	private void autoOrder() {
		// The JSON is built by concatenation, so values go in as they stand; chef 7 switching to
		// automatic sends {"chefId":"7","autoOrder":"1"}.
		RequestParams params = new RequestParams();
		params.put(
				"data",
				"{\"chefId\":\"" + chefId + "\",\"autoOrder\":\""
						+ autoOrder + "\"}");
		requestHttp(params, "http://www.shop.example/partnerChefInfo/2003",
				new HttpResponseHandler(this));

	}

	/**
	 * 查询新版本
	 */

	private void loadDate() {
		RequestParams params = new RequestParams();
		// The query asks with type 3, and onSuccess compares the reply's newVersion with the
		// installed version.
		params.put("data", "{'type':'3'}");
		requestHttp(params, "http://www.shop.example/partnerSysConfig/2503",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable error, String url) {
		Log.d("ChefSystemFragment onFailure", url + "===" + error.getMessage());
		// Every failure closes the wait dialog, whichever request was pending.
		waitDialog.dismiss();
		// A failed mode change flips autoOrder back to its value before the tap; the button image
		// is not changed here.
		if ("http://www.shop.example/partnerChefInfo/2003".equals(url)) {
			autoOrder = "1".equals(autoOrder) ? "0" : "1";
		}
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		String success = response.optString("result");
		String error = response.optString("error");

		// Replies are routed by request address; replies to any other address are ignored.
		if (url.equals("http://www.shop.example/partnerSysConfig/2503")) {

			// Result 2500 means the check succeeded; any other code shows the server's error text.
			if (success.equals("2500")) {
				waitDialog.dismiss();
				String banben = getVersion();
				// Versions are compared number by number. Only a strictly
				// greater newVersion offers the download.
				if (Utils.compareVersion(response.optString("newVersion"), banben) <= 0) {
					Toast.makeText(getActivity(), "已是最新版本",
							Toast.LENGTH_SHORT).show();
				} else {

					new AlertDialog.Builder(getActivity())
							.setMessage("发现最新版本，是否更新")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// The progress dialog is created before the worker
											// starts, so progress messages have a dialog to
											// update.
											up = new UpdatingDialog(
													getActivity());
											up.show();
											// The package is always written to the same file name
											// at the root of external storage.
											String SDPATH = Environment
													.getExternalStorageDirectory()
													+ "/";
											File file = new File(SDPATH
													+ "ZDSHSH.apk");
											DownLoadFileThreadTask task = new DownLoadFileThreadTask(
													serverAPKPath, file);
											new Thread(task).start();

										}
									}).setNegativeButton("否", null).show();

				}

			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}else if (url.equals("http://www.shop.example/partnerChefInfo/2003")) {
			// Result 2000 confirms the change, and the accepted mode is saved so the next initView
			// shows it.
			if (success.equals("2000")) {
				sp.edit().putString("autoOrder", autoOrder).commit();

				// autoOrder already holds the newly requested mode here. A failed request flips
				// it back to the mode the server keeps.
				if (autoOrder.equals("1")) {
					Toast.makeText(getActivity(), "自动接单", Toast.LENGTH_SHORT)
							.show();
					chef_systemImg
							.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
					autoOrder = "1";
				} else {
					Toast.makeText(getActivity(), "手动接单", Toast.LENGTH_SHORT)
							.show();
					chef_systemImg
							.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
					autoOrder = "0";
				}

				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				// Any other code reverts autoOrder, so the next tap asks for the same change
				// again.
				autoOrder = "1".equals(autoOrder) ? "0" : "1";
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {

		case R.id.system_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.chef_system_version:
			// The wait dialog stays up until onSuccess or onFailure for the version query closes
			// it.
			waitDialog.show();
			loadDate();
			break;
		case R.id.system_announcement_rel:
			Intent intent = new Intent(getActivity(), SystemNotifyActivity.class);
			startActivity(intent);
			break;
		case R.id.system_password_rel:
			Intent intentPassword = new Intent(getActivity(),
					ChefChangePswActivity.class);
			startActivity(intentPassword);
			break;
		case R.id.system_music_rel:
			Intent intentMusic = new Intent(getActivity(),
					SystemMusicActivity.class);
			startActivity(intentMusic);
			break;
		case R.id.chef_system_make_right_Img:
			// The mode is flipped before the request so that autoOrder() sends the new mode. For
			// example, in automatic mode ("1") a tap sends "0". onSuccess keeps the new mode, and
			// a failure flips it back.
			if (autoOrder.equals("1")) {
				waitDialog.show();
				chef_systemImg
						.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				autoOrder = "0";
				autoOrder();
			} else {
				waitDialog.show();
				chef_systemImg
						.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				autoOrder = "1";
				autoOrder();
			}

			break;

		default:
			break;
		}

	}

}
