/*
 * Boot screen that chains a version check, an optional APK update and an automatic login before
 * choosing the next screen. onCreate stores screen metrics in AppHolder and asks the server for
 * configuration; onSuccess compares the published version with the installed one and either offers
 * an update or calls initLogin. The update runs on a worker thread that reports to its Handler and
 * installs only after an MD5 or signature check. The login reply is written to the "User" and
 * "Music" preferences and to AppHolder, and its platform list picks the screen to open. Request
 * failures and rejected logins lead to LoginActivity.
 */
package com.alvalix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.UpdatingDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
import com.alvalix.ui.companymanager.CompanyManagerMainActivity;
import com.alvalix.ui.school.SchoolMainActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;
import com.alvalix.util.DownLoadFileTask;
import com.alvalix.util.MD5Digest;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootActivity extends BaseActivity implements HttpResponseListener{
	String pkgName="com.alvalix";
	Resources resource;
	private WaitDialog waitDialog;
	private Button but1;
	private Button but2;
	private UpdatingDialog up;
	/**
	 * Assigned in onCreate and read by both places that start a download, the update button and
	 * the retry prompt.
	 */
	private String serverAPKPath;
	/**
	 * Filled from the configuration reply and read on the download thread. When it is empty,
	 * verification falls back to the signature check.
	 */
	String md5=null;
	/**
	 * Release notes from the configuration reply, shown in the update prompt.
	 */
	String context1=null;
	/**
	 * Shared by most navigation branches. The branch for several platforms declares a local intent
	 * that hides this field.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ready);
		// If any setup step throws, the exception is swallowed and the configuration request is
		// never sent, leaving this screen showing.
		try{
			AppHolder.dialogwidth=(int)getResources().getDimension(R.dimen.dialogwidth);
			pkgName=getPackageName();
			resource=getResources();
			waitDialog=new WaitDialog(this);
			WindowManager wm = getWindowManager();
			// Screen size in pixels, kept in a static holder so other screens can read it without
			// a WindowManager.
			AppHolder.width = wm.getDefaultDisplay().getWidth();
			AppHolder.height = wm.getDefaultDisplay().getHeight();
			serverAPKPath = "https://www.server.example/android/ZDSHSH2.0.apk";//服务器APK下载地址
			// Starts the chain. The reply comes back to onSuccess under the partnerSysConfig URL.
			changeEdition();
		}catch (Exception e) {
		}
		
	}
	
	/**
	 * Sends the saved credentials. The reply is handled by the partnerlogin branch of onSuccess,
	 * or by onFailure on a network error.
	 */
	private void loginData(String username,String pwd){
		RequestParams param=new RequestParams();		
		// JSONObject.quote escapes quotes and backslashes, so the user "cook" with password "x"
		// gives {"partnerName":"cook","password":"x"}.
		param.put("data", "{\"partnerName\":"+JSONObject.quote(username)+",\"password\":"+JSONObject.quote(pwd)+"}");
		requestHttp(param, "https://www.server.example/partnerlogin/1901", new HttpResponseHandler(this));
	}
	private void changeEdition(){
		RequestParams param=new RequestParams();		
		param.put("data", "{'type':'3'}");
		requestHttp(param, "https://www.server.example/partnerSysConfig/2503", new HttpResponseHandler(this));
	}

	/**
	 * Used for both requests. A failed version check therefore skips the update and the auto-login
	 * and opens the manual login screen.
	 */
	@Override
	public void onFailure(Throwable throwable, String url) {
		Log.d("ChefToday onFailure", url+"==="+throwable.getMessage());		
		
		waitDialog.dismiss();
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Replies are routed by comparing the URL exactly, so these strings must stay identical to the
	 * ones passed to requestHttp.
	 */
	@Override
	public void onSuccess(JSONObject obj,final String url) {
		
		// optString returns "" for a missing key, so the equals checks below see an empty code
		// instead of null.
		String success=obj.optString("result");		
		String error=obj.optString("error");		
		if(url.equals("https://www.server.example/partnerlogin/1901")){
			// Only the result "1900" counts as a successful login. Any other code leads to
			// LoginActivity.
			if(success.equals("1900")){
				
				Log.d("boot Activity", "onSuccess------: "+obj.toString());
				JSONObject partInfo=(JSONObject) obj.opt("partnerInfo");
				SharedPreferences sp=getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("selfEdition", obj.optString("selfEdition"));
				editor.putInt("switch", obj.optInt("switch"));
				editor.putString("cafeteriaId", partInfo.optString("cafeteriaId"));
				editor.putString("hallName",partInfo.optString("hallName"));	
				editor.putString("hallImg",partInfo.optString("hallImg"));
				editor.putString("fullTimeBusiness",partInfo.optString("fullTimeBusiness"));
				editor.putString("secondBusinesshours",partInfo.optString("secondBusinesshours"));
				editor.putString("thirdBusinesshours",partInfo.optString("thirdBusinesshours"));
				editor.putString("firstBusinesshours",partInfo.optString("firstBusinesshours"));
				editor.putString("hallKind",partInfo.optString("hallKind"));
				// optDouble yields NaN when the key is missing, and the cast to float keeps it
				// NaN.
				editor.putFloat("starNum", (float) partInfo.optDouble("starNum"));
				editor.putString("businessStatus",partInfo.optString("businessStatus"));
				// Also kept in memory so other screens can read it without going to the
				// preferences.
				AppHolder.businessStatus = partInfo.optString("businessStatus");
				editor.putString("mobile",partInfo.optString("mobile"));
				editor.putString("provinceId",partInfo.optString("provinceId"));	
				editor.putInt("notReadCommCount",partInfo.optInt("notReadCommentNum"));
				editor.putString("provinceName",partInfo.optString("provinceName"));	
				editor.putString("cityId",partInfo.optString("cityId"));	
				editor.putString("cityName",partInfo.optString("cityName"));	
				editor.putString("countryId",partInfo.optString("countryId"));	
				editor.putString("countryName",partInfo.optString("countryName"));
				// If a step here throws, the remaining keys and the Music preferences are skipped.
				// Values already put are still saved by the commit further down.
				try{
					editor.putString("autoOrder",partInfo.optString("autoOrder"));
					editor.putString("address",partInfo.optString("address"));
					String isBook="0";
					// A blank or whitespace-only value is stored as "0".
					if(partInfo.optString("isBook")!=null&&!partInfo.optString("isBook").trim().equals("")){
						isBook=partInfo.optString("isBook");
					}
					editor.putString("isBook",isBook);
					editor.putString("delivery", partInfo.optString("delivery"));
					editor.putString("receiveAutoSend", partInfo.optString("receiveAutoSend"));
					editor.putInt("notReadSettle", obj.optInt("settleCount"));
					
					//保存3种音乐的名称
					SharedPreferences music=getSharedPreferences("Music", Context.MODE_PRIVATE);
					SharedPreferences.Editor mueditor=music.edit();
					mueditor.putString("newMusic", partInfo.optString("newOrderSound"));
					mueditor.putString("cuiMusic", partInfo.optString("reminderSound"));
					mueditor.putString("forceMusic", partInfo.optString("forceOrderSound"));
					// This commit writes the three sound names synchronously, separate from the
					// User editor.
					mueditor.commit();
				}catch(Exception e){		
                     //未成功
				}
				// pingTai is read twice: as an array to decide the route, and as a string to store
				// it.
				JSONArray jsonArray=obj.optJSONArray("pingTai");
			    // optString on an array returns its JSON text, so pingTaiType holds the whole
			    // serialized array.
			    editor.putString("pingTaiType", obj.optString("pingTai"));
			    editor.commit();				    
			    // Set before setAlias because the cafeteria id is the push alias.
			    AppHolder.cafeteriaId=partInfo.optString("cafeteriaId");
				/****************设置别名***************/
				JPushInterface.setAlias(activity, AppHolder.cafeteriaId, new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
						if (i == 0) {
							Log.d("--------", "gotResult: 设置别名成功");
						} else {
							Log.d("--------", "gotResult:" + s + ", ----" + set);
						}
					}
				});
				/****************设置别名结束***************/
			    if(jsonArray!=null&&jsonArray.length()>1){
			    	Intent intent=new Intent(this,LoginChoseActivity.class);
					startActivity(intent);
					finish();
			    }else if(jsonArray!=null&&jsonArray.length()==1){
			    	
			    	JSONObject jsonObject = null;
					try {
						jsonObject = (JSONObject) jsonArray.get(0);
					} catch (JSONException e) {						
						e.printStackTrace();
					}
					// This editor was already committed above, so the second commit adds chefType
					// on top of the saved values.
					editor.putInt("chefType", jsonObject.optInt("chefType"));
					editor.commit();
			    	// Codes 1, 6 and 7 open MainActivity; 2 opens TopGrade; 5 and 8 open School; 9
			    	// and 17 open SuperMarket; 11 opens a chef screen. loginType keeps the code as
			    	// a string.
			    	switch (jsonObject.optInt("pingTaiType")) {
			    	//进入不同的平台
			    	case 1:
			    		AppHolder.loginType="1";
			    		intent = new Intent(this,MainActivity.class);
			    		startActivity(intent);
			    		finish();
						break;
			    	case 2:
			    		AppHolder.loginType="2";
			    		intent = new Intent(this, TopGradeMainActivity.class);
						startActivity(intent);
						finish();
			    		break;
			    	case 5:
			    		AppHolder.loginType="5";
			    		intent = new Intent(this, SchoolMainActivity.class);
						startActivity(intent);
						finish();
			    		break;
			    	case 6:	
			    		AppHolder.loginType="6";
			    		intent = new Intent(this, MainActivity.class);
			    		startActivity(intent);
			    		finish();
			    		break;
						case 7:	
							AppHolder.loginType="7";
							intent = new Intent(this, MainActivity.class);
							startActivity(intent);
							finish();
							break;
			    	case 8:	
			    		AppHolder.loginType="8";
			    		intent = new Intent(this, SchoolMainActivity.class);
			    		startActivity(intent);
			    		finish();
			    		break;
			    	case 9:	
			    		AppHolder.loginType="9";			    		
						 intent = new Intent(this, SuperMarketMainActivity.class);
						startActivity(intent);
						finish();
						break;
			    		
						case 17:	
							AppHolder.loginType="17";
							intent = new Intent(this, SuperMarketMainActivity.class);
							startActivity(intent);
							finish();
							break;
			    	//厨师版本
			    	case 11:	
			    		AppHolder.loginType="11";
			    		// 1: 酒店厨师版 ; 2; 企业厨师版; 3:企业经理版
						if(jsonObject.optInt("chefType") == 1){
							AppHolder.chefType = "1";
							intent = new Intent(this, ChefMainActivity.class);
							startActivity(intent);
						}else if(jsonObject.optInt("chefType") == 2){
							AppHolder.chefType = "2";
							intent = new Intent(this, CompanyChefMainActivity.class);
							startActivity(intent);
						}else if(jsonObject.optInt("chefType") == 3){
							AppHolder.chefType = "3";
							intent = new Intent(this, CompanyManagerMainActivity.class);
							startActivity(intent);
						}					    			    		
			    		finish();
			    		break;
			    	default:
			    		/**当登陆后和之前拿到的平台不存在的时候清空所有信息*/			
			    		SharedPreferences.Editor editor110=getSharedPreferences("User", Context.MODE_PRIVATE).edit();
			    		editor110.clear();
			    		editor110.commit();
			    		Toast.makeText(this,"当前账户所在的平台不存在", Toast.LENGTH_SHORT).show();
			    		intent=new Intent(this,LoginActivity.class);
			    		startActivity(intent);
			    		finish();
			    		break;
			    	}
			    }else{
			    	intent=new Intent(this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();
			    }
				// finish() does not end this method, so the dialog is dismissed after navigation
				// has been requested.
				waitDialog.dismiss();
			}else{				
				waitDialog.dismiss();
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);

				finish();
			}
			}else if(url.equals("https://www.server.example/partnerSysConfig/2503")){
				try{
					waitDialog.show();

					try{
					// Only "2500" is treated as a valid configuration. Anything else shows the
					// server's error text and stays on this screen.
					if(success.equals("2500")){
						waitDialog.dismiss();
						String banben=getVersion();
						// optString never returns null, so a missing md5 becomes "", which makes
						// the download thread use the signature check.
						md5=obj.optString("md5")==null?"":obj.optString("md5");
						context1=obj.optString("content");
						// A comparison result of zero or less means the published version is not
						// newer, so the app goes on to auto-login.
						if(Utils.compareVersion(obj.optString("newVersion"),banben)<=0){
							initLogin();
						}else{							
							LayoutInflater factory = LayoutInflater.from(this);
							final View textEntryView = factory.inflate(R.layout.dialog_change_context,null);
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("发现最新版本，是否更新");
							builder.setView(textEntryView);
							final AlertDialog dlg = builder.create();
							// The zero spacing makes the custom layout fill the dialog with no
							// default padding around it.
							dlg.setView(textEntryView, 0, 0, 0, 0);					
							dlg.show();			
							// The width is changed after show(), once the dialog has a window
							// whose attributes can be set.
							android.view.WindowManager.LayoutParams lp=dlg.getWindow().getAttributes();
							   lp.height=WindowManager.LayoutParams.WRAP_CONTENT; 
					        lp.width=WindowManager.LayoutParams.MATCH_PARENT; //设置对话框宽度为充满全屏
					        dlg.getWindow().setAttributes(lp);
							// The user has to press one of the two buttons; the back key is also
							// blocked by onKeyDown.
							dlg.setCanceledOnTouchOutside(false);	
							dlg.setCancelable(false);
							TextView context=	(TextView)textEntryView.findViewById(R.id.chang_context);
							context.setText(context1);
							but1 = (Button) textEntryView.findViewById(R.id.cancelBT); 					
							but2 = (Button) textEntryView.findViewById(R.id.rightBT); 	
							// Declining the update continues to the saved-credential login.
							but1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
										initLogin();
									} 
								});					
								but2.setOnClickListener(new View.OnClickListener() {								 
									@Override
									public void onClick(View v) {	
										up = new UpdatingDialog(BootActivity.this);	
										up.show();
										//缓存位置：应用自己的 files 目录，别的应用改不了
										File file = new File(getFilesDir(), "ZDSHSH.apk");
										DownLoadFileThreadTask task = new DownLoadFileThreadTask(serverAPKPath, file);
										new Thread(task).start();
									} 
								});	
						}
					}
					else{
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();}
					}catch (Exception e) {
						waitDialog.dismiss();
					}
				}catch (Exception e){
					waitDialog.dismiss();
				}
		}
		else{
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A missing or empty pwd goes to LoginActivity. Otherwise loginData runs, and its reply
	 * decides the screen through onSuccess.
	 */
	private void initLogin(){
		try{
			SharedPreferences sp=getSharedPreferences("User", Context.MODE_PRIVATE);
			String name=sp.getString("name", null);
			String pwd=sp.getString("pwd", null);
			if(pwd==null||pwd.equals("")){
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				loginData(name, pwd);									
			}
		}catch (Exception e) {
		}			
	}
	
		/**
		 * Downloads and verifies the APK off the main thread. The handler is created in a field
		 * initializer, so it binds to the Looper of the thread that builds the task; both places
		 * that build it are UI click listeners.
		 */
		public class DownLoadFileThreadTask implements Runnable {		
			private String path;
			private File files;
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Code 0 carries a "progress" value in its Bundle for the progress dialog, and
					// 1001 only closes that dialog. 1000 comes from a failed check and 102 from an
					// exception in run.
					switch (msg.what) {
					case 0:
						// 下载进度显示
						Bundle data = msg.getData();
						int progressNum = data.getInt("progress");
						if (up != null) {
							up.setProgress(progressNum);							
						}						
						break;
					case 1001:
						if (up != null && up.isShowing()) {							
							up.dismiss();
						}
						break;
					case 102:
						if (up != null && up.isShowing()) {
							up.dismiss();
						}
						// 下载出错：关掉进度框后和校验失败一样，询问是否重新下载
					case 1000:
						// "Yes" starts a new task with a fresh progress dialog; "No" continues to
						// the saved-credential login.
						AlertDialog dialog = new AlertDialog.Builder(BootActivity.this)
								.setMessage("您的网络环境较差，下载失败，是否重新下载")
								.setPositiveButton("是",new DialogInterface.OnClickListener() {											
									 @Override
									public void onClick(DialogInterface dialog,int which) {
										up = new UpdatingDialog(BootActivity.this);	
										up.show();
										//缓存位置：应用自己的 files 目录，别的应用改不了
										File file = new File(getFilesDir(), "ZDSHSH.apk");
										DownLoadFileThreadTask task = new DownLoadFileThreadTask(serverAPKPath, file);
										new Thread(task).start();
									}
									
								 }).setNegativeButton("否",new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {										
											initLogin();
										}
									}).show();							
						// The user must answer the prompt before anything else happens.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						break;
					default:
						break;
					}
				}

			};

			public DownLoadFileThreadTask(String path, File files) {
				this.path = path;
				this.files = files;
			}

			@Override
			public void run() {
				try {
					DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(handler);
					// getFile receives the handler so it can post progress while it writes the
					// download to files.
					File file=mDownLoadFileTask.getFile(path, files);	
					if(md5!=null&&!md5.trim().equals("")){
						// equals is case-sensitive, so the server's hash and MD5Digest's output
						// must use the same hex case.
						if(md5.equals(MD5Digest.getFileMd5(file.getAbsolutePath()))){
							install(files);						
						}else{						
						   // A hash mismatch posts 1000, which leads to the retry prompt.
						   handler.sendMessage(handler.obtainMessage(1000)); 
						 }
					}else if(Utils.isSignedLikeThisApp(BootActivity.this, files)){
						// 服务器没给 md5 时，包名和签名与本应用一致才安装
						install(files);	 
					}else{
						handler.sendMessage(handler.obtainMessage(1000)); 
					}						
				} catch (Exception e) {
					// Any exception posts 102, which closes the progress dialog and then falls
					// through to the same retry prompt.
					handler.obtainMessage(102).sendToTarget();
					e.printStackTrace();
				}
			}
		}
		/**
		 * Returns "" if the package lookup fails, and that value is passed on to compareVersion.
		 */
		private String getVersion() {
			String versionName="";
			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				versionName = info.versionName;
				 	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return versionName;
		}
		/**
		 * Hands the APK to the system installer through a content URI.
		 */
		private void install(File file) {	 
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.alvalix.fileprovider", file), "application/vnd.android.package-archive");
			// Without this grant the installer cannot read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			up.dismiss();
			finish();
			startActivity(intent);
		}
		/**
		 * 屏蔽返回键
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed throughout boot so the user cannot leave in the middle of
			// the checks; other keys behave as usual.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
	 
	 
}
