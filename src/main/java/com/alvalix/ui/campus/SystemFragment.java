/*
 * Drives the settings screen: it shows the app version, opens the notice, password, music and
 * Bluetooth printer screens, and holds two on/off switches whose values live in the "User" shared
 * preferences. A tap on a switch sends the opposite value and parks it in state or state1; only
 * when onSuccess sees that request's result code is the value copied into receiveAutoSend or
 * autoOrder, redrawn and saved. The version row asks the server for the newest version. If it is
 * newer and the user confirms, DownLoadFileThreadTask runs on its own thread to download the APK
 * into app storage, check it with Utils.isSignedLikeThisApp, and then either install it through
 * FileProvider or delete it, reporting progress and failure through a Handler.
 */
package com.alvalix.ui.campus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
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
import com.alvalix.bluetooth.BluetoothActivity;
import com.alvalix.dialog.UpdatingDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.system.SystemMusicActivity;
import com.alvalix.ui.system.SystemNotifyActivity;
import com.alvalix.ui.system.SystemPasswordActivity;
import com.alvalix.util.DownLoadFileTask;
import com.alvalix.util.Utils;

import java.io.File;

import org.json.JSONObject;

/**********************************************
 * 系统设置
 * 
 **********************************************/
@Deprecated
public class SystemFragment extends BaseFragment implements
	HttpResponseListener {
    private WaitDialog waitDialog;
    private ImageView backImg, recImg, makeImg;
    /**
     * recerceView and its label review are shown only when the "delivery" preference is "1".
     */
    private RelativeLayout passwordView, newVersionView,  notifyView, printerView, musicView, recerceView, system_delivery;
    private TextView version, review;
    /**
     * state and state1 hold the value sent by the latest pending switch request until onSuccess
     * confirms it.
     */
    private String cafeteriaId, state, state1, receiveAutoSend;
    Intent intent;
    private SlidingMenu slidingMenu;
    /**
     * The initial " " for autoOrder is replaced in initView by the stored value or "0".
     */
    private String delivery, autoOrder = " ";
    private UpdatingDialog up;
    private SharedPreferences sp;
    /**
     * Download location of the APK that DownLoadFileThreadTask fetches.
     */
    private String serverAPKPath;

    public void setSlideMenu(SlidingMenu slidingMenu) {
	this.slidingMenu = slidingMenu;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
	View view = LayoutInflater.from(getActivity())
		.inflate(R.layout.system, null);
	sp = getActivity().getSharedPreferences("User",
		Activity.MODE_PRIVATE);
	waitDialog = new WaitDialog(getActivity());
	serverAPKPath = "https://www.campus-app.example/android/ZDSHSH2.0.apk";
	backImg = (ImageView) view.findViewById(R.id.system_top_left);
	recImg = (ImageView) view.findViewById(R.id.system_recarve_right_Img);
	makeImg = (ImageView) view.findViewById(R.id.system_make_right_Img);
	notifyView = (RelativeLayout) view
		.findViewById(R.id.system_announcement_rel);
	passwordView = (RelativeLayout) view
		.findViewById(R.id.system_password_rel);
	newVersionView = (RelativeLayout) view
		.findViewById(R.id.system_newVersion_rel);
	printerView = (RelativeLayout) view
		.findViewById(R.id.system_printer_rel);
	musicView = (RelativeLayout) view.findViewById(R.id.system_music_rel);
	recerceView = (RelativeLayout) view
		.findViewById(R.id.system_recarve_rel);
	system_delivery = (RelativeLayout) view.findViewById(R.id.delivery_o);
	version = (TextView) view.findViewById(R.id.system_id);
	review = (TextView) view.findViewById(R.id.system_recarve_text);
	// getVersion returns "" if the package lookup fails.
	version.setText(getVersion());

	sp = getActivity().getSharedPreferences("User",
		Activity.MODE_PRIVATE);
	// A missing key defaults to "0" (off); only a trimmed "1" selects the in-operation drawable.
	delivery = sp.getString("delivery", "0");
	autoOrder = sp.getString("autoOrder", "0");
	cafeteriaId = sp.getString("cafeteriaId", null);
	if (autoOrder.trim().equals("1")) {
	    makeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
	} else {
	    makeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
	}

	// receiveAutoSend is read from preferences only in this branch, where the receive row is
	// visible.
	if (delivery.trim().equals("1")) {
	    review.setVisibility(View.VISIBLE);
	    recerceView.setVisibility(View.VISIBLE);
	    receiveAutoSend = sp.getString("receiveAutoSend", "0");
	    if (receiveAutoSend.trim().equals("1")) {
		recImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
	    } else {
		recImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
	    }
	} else {
	    review.setVisibility(View.GONE);
	    recerceView.setVisibility(View.GONE);
	}
	backImg.setOnClickListener(this);
	recImg.setOnClickListener(this);
	notifyView.setOnClickListener(this);
	passwordView.setOnClickListener(this);
	newVersionView.setOnClickListener(this);
	printerView.setOnClickListener(this);
	musicView.setOnClickListener(this);
	makeImg.setOnClickListener(this);
	return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {
	switch (v.getId()) {
	case R.id.system_top_left:
	    if (slidingMenu != null) {
		slidingMenu.toggle();
	    }
	    break;
	case R.id.system_announcement_rel:
	    intent = new Intent(getActivity(), SystemNotifyActivity.class);
	    startActivity(intent);
	    break;
	case R.id.system_password_rel:
	    intent = new Intent(getActivity(), SystemPasswordActivity.class);
	    startActivity(intent);
	    break;
	case R.id.system_music_rel:
	    intent = new Intent(getActivity(), SystemMusicActivity.class);
	    startActivity(intent);
	    break;
	case R.id.system_newVersion_rel:
	    loadDate();
	    break;
	case R.id.system_printer_rel:
	    intent = new Intent(getActivity(), BluetoothActivity.class);
	    startActivity(intent);
	    break;
	case R.id.system_make_right_Img:
	    // The tap requests the opposite of the current value, e.g. autoOrder "1" sends "0";
	    // autoOrder itself changes only after the server confirms.
	    if (autoOrder.trim().equals("1")) {
		aotoOrder("0");
	    } else {
		aotoOrder("1");
	    }
	    break;
	case R.id.system_recarve_right_Img:
	    // The test is against "0", so "1" or any other stored value requests "0".
	    if (receiveAutoSend.trim().equals("0")) {
		changeState("1");
	    } else {
		changeState("0");
	    }
	    break;
	}
    }

    /**
     * 外卖改变状态
     * 
     * @param value
     *            1接受外卖订单、0不接受
     */
    private void changeState(String value) {
	// Kept so onSuccess can apply it; a second tap before the reply overwrites it.
	state = value;
	RequestParams params = new RequestParams();
	// For cafeteriaId 7 and value "1", the data parameter is
	// {'cafeteriaId':'7','receiveAutoSend':'1'}.
	params.put("data", "{'cafeteriaId':'" + cafeteriaId + "',"
		+ "'receiveAutoSend':'" + state + "'}");
	requestHttp(params, "http://www.campus-app.example/partnerlogin/1902",
		new HttpResponseHandler(this));
    }

    /**
     * 外卖改变状态
     * 
     * 1接受自动下单、0不接受
     */
    private void aotoOrder(String value) {
	state1 = value;
	RequestParams params = new RequestParams();
	// The server key here is 'state', although the value is saved locally as "autoOrder".
	params.put("data", "{'cafeteriaId':'" + cafeteriaId + "',"
		+ "'state':'" + state1 + "'}");
	requestHttp(params, "http://www.campus-app.example/partnerInstall/2317",
		new HttpResponseHandler(this));
    }

    private void loadDate() {
	RequestParams params = new RequestParams();
	// Fixed request body; the reply's newVersion field is compared with the installed version in
	// onSuccess.
	params.put("data", "{'type':'3'}");
	requestHttp(params, "https://www.campus-app.example/partnerSysConfig/2503",
		new HttpResponseHandler(this));

    }

    /**
     * 获取当前版本号
     * 
     * @return String
     */
    public String getVersion() {
	String versionName = "";
	try {
	    // 获取packagemanager的实例
	    PackageManager packageManager = getActivity().getPackageManager();
	    // 获取当前应用的包信息
	    PackageInfo packInfo = packageManager.getPackageInfo(
		    getActivity().getPackageName(), 0);
	    // The versionName of the running package; any exception leaves the result as "".
	    versionName = packInfo.versionName;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return versionName;
    }

    @Override
    public void onFailure(Throwable throwable, String action) {

    }

    @Override
    public void onSuccess(JSONObject response, String action) {
	// Each branch matches the exact URL literal used by its request method, so the two strings
	// must change together.
	if (action.equals("http://www.campus-app.example/partnerlogin/1902")) {
	    String success = response.optString("result");
	    String error = response.optString("error");
	    // Only "1900" applies the pending value; any other result shows the server error and
	    // leaves the stored value unchanged.
	    if (success.equals("1900")) {
		waitDialog.dismiss();
		receiveAutoSend = state;
		if (receiveAutoSend.trim().equals("1")) {
		    recImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
		} else {
		    recImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
		}
		SharedPreferences sp = getActivity().getSharedPreferences(
			"User", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("receiveAutoSend", receiveAutoSend);
		// commit writes synchronously, so the saved value matches the redrawn switch before this
		// method returns.
		editor.commit();

	    } else {
		waitDialog.dismiss();
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	    }
	} else if (action.equals("http://www.campus-app.example/partnerInstall/2317")) {
	    String success = response.optString("result");
	    String error = response.optString("error");
	    if (success.equals("2300")) {
		waitDialog.dismiss();
		autoOrder = state1;
		if (autoOrder.trim().equals("1")) {
		    makeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
		} else {
		    makeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
		}
		SharedPreferences sp = getActivity().getSharedPreferences(
			"User", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("autoOrder", autoOrder);
		editor.commit();

	    } else {
		waitDialog.dismiss();
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	    }
	} else if (action.equals("https://www.campus-app.example/partnerSysConfig/2503")) {
	    String success = response.optString("result");
	    String error = response.optString("error");
	    if (success.equals("2500")) {
		waitDialog.dismiss();
		String banben = getVersion();

		// A comparison result of zero or less is treated as already up to date.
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
					    DialogInterface arg0,
					    int arg1) {
					
					up = new UpdatingDialog(
						getActivity());
					up.show();
					// The APK is saved in the app's internal files directory, which install then
					// exposes through the FileProvider authority.
					File file = new File(
						getActivity().getFilesDir(),
						"ZDSHSH.apk");
					DownLoadFileThreadTask task = new DownLoadFileThreadTask(serverAPKPath,
						file);
					// The download runs on a separate thread; progress and failure come back
					// through the task's Handler.
					new Thread(task).start();

				    }
				}).setNegativeButton("否", null).show();
		}
	    } else {
		waitDialog.dismiss();
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	    }
	}
    }

    /**
     * Builds a VIEW intent with a content URI and a read grant, so the package installer can open
     * the private file; it also closes the progress dialog and finishes the activity before
     * starting the installer.
     */
    private void install(File file) {
	Intent intent = new Intent();
	intent.setAction("android.intent.action.VIEW");
	intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
		"com.alvalix.fileprovider", file),
		"application/vnd.android.package-archive");
	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	up.dismiss();
	getActivity().finish();
	startActivity(intent);

    }

    /**
     * A non-static inner class, so it can reach the fragment's up dialog, install and getActivity.
     */
    public class DownLoadFileThreadTask implements Runnable {

	private String path;
	private File files;

	public DownLoadFileThreadTask(String path, File file) {
	    this.path = path;
	    this.files = file;
	}

	@Override
	public void run() {
	    try {
		DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(
			handler);
		// The handler is passed to the download task so progress can be posted back as what-0
		// messages.
		mDownLoadFileTask.getFile(path, files);
		// 包名和签名与本应用一致才安装，否则删掉
		if (Utils.isSignedLikeThisApp(getActivity(), files)) {
		    install(files);
		} else {
		    files.delete();
		    // 102 is the failure code handled below, used both for a rejected file and for any
		    // exception.
		    handler.obtainMessage(102).sendToTarget();
		}
	    } catch (Exception e) {
		handler.obtainMessage(102).sendToTarget();
		e.printStackTrace();
	    }
	}

	/**
	 * Built together with the task inside the dialog click on the UI thread, so the no-argument
	 * Handler binds to the main looper and can touch views.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
		    // Reads the "progress" int from the message bundle; a missing key yields 0.
		    int progressNum = msg.getData().getInt("progress");
		    if (up != null)
			up.setProgress(progressNum);
		    break;
		case 102:
		    if (up != null)
			up.dismiss();
		    // Both checks cover a fragment that has been detached or a dialog that was never
		    // created by the time the message arrives.
		    if (getActivity() != null)
			Toast.makeText(getActivity(), "下载失败",
				Toast.LENGTH_SHORT).show();
		    break;
		}
	    }
	};
    }
}
