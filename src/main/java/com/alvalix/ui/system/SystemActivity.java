/*
 * Serves a settings screen that shows two on/off switches, links to other settings screens, and
 * checks for a newer app build. At start it reads the "User" preferences to set the switch images,
 * and shows the reply-switch row only when the stored delivery value is "1". Tapping a switch
 * posts the opposite state to the server. Only when the reply carries the endpoint's success code
 * does it update the matching field, the image and the stored preference. The version check
 * compares the server's version with the installed one, then downloads the APK on a worker thread,
 * checks its signature and hands it to the installer.
 */
package com.alvalix.ui.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.bluetooth.BluetoothActivity;
import com.alvalix.dialog.UpdatingDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.DownLoadFileTask;
import com.alvalix.util.Utils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemActivity extends Activity{

	private ImageView backImg;
	private ImageView recImg;
	private ImageView makeImg;
	private RelativeLayout printerView;
	private RelativeLayout newVersionView;
	private RelativeLayout musicView;
	private RelativeLayout notifyView;
	private RelativeLayout passwordView;
	private RelativeLayout recerceView;
	private RelativeLayout system_delivery;
	private TextView view;
	private TextView review;
	private String serverAPKPath; 
	/**
	 * One client is shared by the version check and both switch requests, so several requests can
	 * be in flight if the user taps quickly.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	private UpdatingDialog up;
	private String receiveAutoSend;//接单自动回单
	/**
	 * Starts as "0" and is overwritten from preferences in initView; after that it changes only
	 * when the server accepts a new state.
	 */
	private String autoOrder = "0";
	private String delivery;//0:自提点，1：配送点
	/**
	 * Shared by the notice and password click handlers; the other handlers use local intents.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system);
		waitDialog = new WaitDialog(this);
		initView();
	}

	
	/**
	 * Any exception while finding views or reading preferences opens BootActivity without
	 * finishing this screen.
	 */
	private void initView(){
		try {
			serverAPKPath ="https://server.example/android/ZDSHSH2.0.apk";
			backImg = (ImageView)findViewById(R.id.system_top_left);
			recImg =  (ImageView)findViewById(R.id.system_recarve_right_Img);
			makeImg = (ImageView)findViewById(R.id.system_make_right_Img);
			notifyView = (RelativeLayout)findViewById(R.id.system_announcement_rel);
			passwordView = (RelativeLayout)findViewById(R.id.system_password_rel);
			newVersionView = (RelativeLayout)findViewById(R.id.system_newVersion_rel);
			printerView = (RelativeLayout)findViewById(R.id.system_printer_rel);
			musicView = (RelativeLayout)findViewById(R.id.system_music_rel);
			recerceView = (RelativeLayout)findViewById(R.id.system_recarve_rel);
			system_delivery = (RelativeLayout)findViewById(R.id.delivery_o);
			view = (TextView)findViewById(R.id.system_id);
			review = (TextView)findViewById(R.id.system_recarve_text);
			view.setText(getVersion());

			//等于1代表零售点有配送点 receiveAutoSend
			SharedPreferences sp=getSharedPreferences("User", Context.MODE_PRIVATE);
			delivery = sp.getString("delivery", "0");
			autoOrder = sp.getString("autoOrder", "0");
			// Only "1" after trimming counts as on; any other stored text, including the "0"
			// default, shows the off image.
			if(autoOrder.trim().equals("1")){//接单
				makeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
			}else{
				makeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
			}
			if(delivery.trim().equals("1")){//配送点
				review.setVisibility(View.VISIBLE);
				recerceView.setVisibility(View.VISIBLE);
				//默认接单回单
				receiveAutoSend = sp.getString("receiveAutoSend", "0");
				if(receiveAutoSend.trim().equals("1")){//接单
					recImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				}else{
					recImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				}
			}else{
				review.setVisibility(View.GONE);
				recerceView.setVisibility(View.GONE);
			}
			initLinstener();
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
		
	}
	
	
	private void initLinstener(){
		try {
			backImg.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					finish();
				}
			});
			//配送点回单点击事件
			recImg.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// This toggle tests for "0", so any stored value other than "0" sends "0"; the
					// business switch below tests for "1" instead.
					if (receiveAutoSend.trim().equals("0")) {
						changeState("1");
					} else {
						changeState("0");
					}
				}
			});
			//系统公告点击事件
			notifyView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(SystemActivity.this,SystemNotifyActivity.class);
					startActivity(intent);			
				}
			});
			//修改密码点击事件
			passwordView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(SystemActivity.this,SystemPasswordActivity.class);
					startActivity(intent);					
				}
			});
			//检测新版本点击事件
			newVersionView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadDate();					
				}
			});
			//连接打印机点击事件
			printerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {  
					Intent intent = new Intent(SystemActivity.this,BluetoothActivity.class);
					startActivity(intent);
				}
			});
			//铃声设置点击事件
			musicView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) { 
					Intent intent = new Intent(SystemActivity.this,SystemMusicActivity.class);
					startActivity(intent);
				}
			});
			//全场接单营业
			makeImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if(autoOrder.trim().equals("1")){
						aotoOrder("0");
					}else{
						aotoOrder("1");
					}
					
				}
			});
		} catch (Exception e1) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
		
	}
	//检测新版本请求
	private void loadDate() {
		RequestParams params = new RequestParams();
		// Asks the configuration endpoint for entry type 3, whose reply carries result, error and
		// newVersion.
		params.put("data","{'type':'3'}");
		waitDialog.show();
			mClient.post("https://server.example/partnerSysConfig/2503", params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					String str2 = new String(responseBytes);
					try {
						JSONObject response = new JSONObject(str2);
						String success = response.optString("result");
						String error = response.optString("error");
						// Each endpoint has its own success code: 2500 here, 2300 for the business
						// switch and 1900 for the reply switch. Any other code shows the reply's
						// error text, which optString turns into an empty string when the key is
						// absent.
						if (success.equals("2500")) {
							waitDialog.dismiss();
							String banben = getVersion();
							//服务器的版本大于客户端的,弹出下载提示框
							if(Utils.compareVersion(response.optString("newVersion"), banben) <= 0){
								Toast.makeText(getApplicationContext(),
										"已是最新版本", Toast.LENGTH_SHORT).show();
	
							}else{
								//弹出提示框,是否下载
								new AlertDialog.Builder(SystemActivity.this).setMessage("发现最新版本，是否更新").setPositiveButton(
								"是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										// 在此处启动下载线程
										up = new UpdatingDialog(SystemActivity.this);
										up.show();
										// Every download goes to the same file name in the app's
										// own files dir, which other apps cannot write.
										File file = new File(getFilesDir(), "ZDSHSH.apk");
										// The download uses the fixed serverAPKPath set in
										// initView, not a URL from this reply.
										DownLoadFileThreadTask task = new DownLoadFileThreadTask(serverAPKPath,file);
										new Thread(task).start();
									}
	
								}).setNegativeButton("否", null).show();
	
							}
						} else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									error, Toast.LENGTH_SHORT).show();
						}
	
					} catch (Exception e) {
						// Reached when the body is not valid JSON, for example an HTML error page.
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "检测新版本失败", Toast.LENGTH_SHORT).show();
					}
				}
	
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
				}
			});
	}	

	//营业状态修改
	private void aotoOrder(final String state){
		// Trace: with autoOrder "1" a tap sends state "0"; on result "2300" the field becomes "0",
		// the image switches to the closed drawable, and "0" is committed to preferences. On any
		// other outcome nothing changes, so the next tap sends "0" again.
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		String cafeteriaId= sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		// The body is built by concatenation with single-quoted values; a missing cafeteriaId is
		// inserted as the text null.
		params.put("data", "{'cafeteriaId':'"+cafeteriaId+"','state':'"+state+"'}");
		waitDialog.show();
		mClient.post("http://server.example/partnerInstall/2317", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str2 = new String(responseBytes);
				try {
					JSONObject response = new JSONObject(str2);
					String success = response.optString("result");
					String error = response.optString("error");
					if (success.equals("2300")) {
						waitDialog.dismiss();
						autoOrder = state;
						//营业状态
						if(autoOrder.trim().equals("1")){
							makeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
						}else{
							makeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
						}
						SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("autoOrder", autoOrder);
						editor.commit();
					} else {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								error, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A parse failure only closes the wait dialog, with no toast, and leaves the
					// switch as it was.
					waitDialog.dismiss();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//回单状态请求
	private void changeState(final String state){
		// Mirrors aotoOrder but writes the receiveAutoSend key and expects result "1900".
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		String cafeteriaId= sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		params.put("data", "{'cafeteriaId':'"+cafeteriaId+"','receiveAutoSend':'"+state+"'}");
		waitDialog.show();
		mClient.post("http://server.example/partnerlogin/1902", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str2 = new String(responseBytes);
				try {
					JSONObject response = new JSONObject(str2);
					String success = response.optString("result");
					String error = response.optString("error");
					if (success.equals("1900")) {
						waitDialog.dismiss();
						receiveAutoSend = state;
						//回单状态
						if(receiveAutoSend.trim().equals("1")){
							recImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
						}else{
							recImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
						}
						SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("receiveAutoSend", receiveAutoSend);
						editor.commit();
					} else {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								error, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					waitDialog.dismiss();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//获取当前版本号
	public String getVersion() {
		// An empty string is returned both when lookup fails and when versionName is unset;
		// initView shows it and loadDate passes it to compareVersion.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager manager =getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return versionName;
	}
	//安装程序
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// FileProvider.getUriForFile throws IllegalArgumentException unless this authority is a
		// declared provider whose paths include the files directory. That exception is caught in
		// run and shown as a download failure.
		intent.setDataAndType(FileProvider.getUriForFile(this, "com.alvalix.fileprovider", file),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The progress dialog is closed and this screen finished before the installer starts, so
		// the user returns past this screen after installing.
		up.dismiss();
		finish();
		startActivity(intent);
	}
	
	//下载任务，通过Handler更新进度条

	public class DownLoadFileThreadTask implements Runnable {
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the task. The
		 * dialog click builds it on the main thread, so handleMessage can touch the dialog and
		 * toasts.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Message 0 carries an int named "progress" in its data bundle; up is checked
					// because the dialog is created only when the user confirms the download.
					int progressNum = msg.getData().getInt("progress");
					if(up!=null){
						up.setProgress(progressNum);
					}
					break;
				// Code 102 marks failure. run posts it after an exception or a signature mismatch.
				case 102:
					if(up!=null){
						up.dismiss();
					}
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		private String path;
		private File files;

		public DownLoadFileThreadTask(String path, File file) {
			this.path = path;
			this.files = file;
		}

		public void run() {
			try {
				DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(
						handler);
				mDownLoadFileTask.getFile(path, files);
				// Installation goes ahead only when the downloaded package passes
				// Utils.isSignedLikeThisApp. Otherwise the file is deleted so a later attempt
				// starts from an empty file.
				if (Utils.isSignedLikeThisApp(SystemActivity.this, files)) {
					install(files);
				} else {
					files.delete();
					handler.obtainMessage(102).sendToTarget();
				}
			} catch (Exception e) {
				handler.obtainMessage(102).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	
	
}
