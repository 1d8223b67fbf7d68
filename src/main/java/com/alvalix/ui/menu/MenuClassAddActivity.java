/*
 * Form for creating a dish category or editing one passed in through the intent. If the launching
 * intent has extras, it switches to edit mode. It then fills the fields from the serialized
 * MenuClassInfo and remembers the original values for the reset button. The confirm button posts
 * either an add request carrying the cafeteria id from preferences or an update request carrying
 * the category id. It finishes the screen when the server returns 2100, and the list screen
 * reloads in its onResume. A "0" switch passed in hides both action buttons, leaving only the back
 * image.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.ui.BootActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加、修改菜肴分类窗体
 */
public class MenuClassAddActivity extends Activity {



	private Button closeBtn, addBtn;// 取消/重置，确认
	private ImageView backImg;// 返回上一层

	private TextView className;// 分类名称
	private TextView title;// 窗体标题

	private TextView classNum;// 分类排序

	/**
	 * Null in add mode; set only when extras exist, and changeDate reads its classId.
	 */
	private MenuClassInfo menuclass = null;

	/**
	 * Original name and order captured in edit mode so the reset button can write them back; both
	 * stay empty when adding.
	 */
	private String name = "";
	private String num = "";

	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	private String menuManagerSwitch="";
	
	private int type = 0;// 是修改还是添加 0 代表添加，1代表修改 默认为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_class_add);
		waitDialog = new WaitDialog(this);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.menu_class_add_backImg);
		addBtn = (Button) findViewById(R.id.menu_class_add_okbtn);
		className = (TextView) findViewById(R.id.menu_class_add_name);
		classNum = (TextView) findViewById(R.id.menu_class_add_classOrder);
		closeBtn = (Button) findViewById(R.id.menu_class_add_closebtn);
		title = (TextView) findViewById(R.id.menu_class_add_title);
		Bundle extras = getIntent().getExtras();
		// Any non-null extras select edit mode, and the code then reads menuclass from them
		// directly, so an edit caller must include it.
		if (extras != null) {
			type = 1;
			menuclass = (MenuClassInfo) extras.getSerializable("menuclass");
			className.setText(menuclass.getClassName());
			classNum.setText(menuclass.getClassOrder().toString());
			name = menuclass.getClassName();
			num = menuclass.getClassOrder().toString();
			menuManagerSwitch=extras.getString("menuManagerSwitch");
			title.setText("分类编辑");
			closeBtn.setText("重置");
		}
		// In add mode the switch stays "", so both buttons show.
		if(menuManagerSwitch.equals("0")){
			addBtn.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
		}else{
			addBtn.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
		}

		initLinster();
	}

	private void initLinster() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MenuClassAddActivity.this.finish();
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type == 1) {// 修改
					changeDate();
				} else {// 添加
					loadDate();
				}
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes only when the button reads 取消; any other text, such as 重置 set in edit
				// mode, restores the saved name and order instead.
				if (closeBtn.getText().toString().equals("取消")) {
					MenuClassAddActivity.this.finish();
				} else {
					className.setText(name);
					classNum.setText(num);
				}

			}

		});
	}

	/**
	 * 添加菜肴分类
	 */
	private void loadDate() {
		try {
			// Spaces are stripped only for this emptiness check, so a name of "  " is rejected
			// with a toast and nothing is sent; the unstripped text is what gets posted.
			if (className.getText() != null
					&& !className.getText().toString().replace(" ", "").equals("")) {
				if (classNum.getText() == null
						|| classNum.getText().toString().replace(" ", "")
								.equals("")) {
					// An empty order is written back into the field as "0", so the request and the
					// screen both carry 0.
					classNum.setText("0");
				}
				String cafeteriaId = getSharedPreferences("User",
						Context.MODE_PRIVATE).getString("cafeteriaId", null);
				RequestParams rp = new RequestParams();
				// 用JSONObject拼装，避免输入中的引号破坏请求
				JSONObject data = new JSONObject();
				// String.valueOf turns a missing cafeteriaId into the text "null" rather than
				// throwing.
				data.put("cafeteriaId", String.valueOf(cafeteriaId));
				data.put("className", className.getText().toString());
				// The order is sent as a string exactly as typed, with no numeric check.
				data.put("classOrder", classNum.getText().toString());
				rp.put("data", data.toString());
				waitDialog.show();
				mClient.post("http://api.menu-partner.example/partnerMenu/2102", rp,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								String temp = new String(arg2);
								try {
									JSONObject obj = new JSONObject(temp);
									String result = obj.optString("result");
									String error = obj.optString("error");
									// Dismissed before branching, so both the finish and the error
									// toast leave no dialog showing.
									waitDialog.dismiss();
									// Result 2100 closes the form; any other result shows the
									// server's error, or 保存失败 when that text is empty.
									if (result.equals("2100")) {
										MenuClassAddActivity.this.finish();
									} else {
										Toast.makeText(getApplicationContext(),
												error.length() > 0 ? error : "保存失败",Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"保存失败",Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络",Toast.LENGTH_SHORT)
										.show();
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "菜品分类名不能为空",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// An exception while validating, building or sending the request opens BootActivity.
			Intent intent = new Intent(MenuClassAddActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 修改菜肴分类
	 */
	private void changeDate() {
		try {
			if (className.getText() != null
					&& !className.getText().toString().replace(" ", "").equals("")) {
				if (classNum.getText() == null
						|| classNum.getText().toString().replace(" ", "").equals("")) {
					classNum.setText("0");
				}
				// Same validation as loadDate, but the update is keyed by the category id instead
				// of the cafeteria id and goes to a different endpoint.
				RequestParams rp = new RequestParams();
				// 用JSONObject拼装，避免输入中的引号破坏请求
				JSONObject data = new JSONObject();
				// menuclass is set in edit mode, the only mode whose confirm click reaches this
				// method.
				data.put("classId", String.valueOf(menuclass.getClassId()));
				data.put("className", className.getText().toString());
				data.put("classOrder", classNum.getText().toString());
				rp.put("data", data.toString());
				waitDialog.show();
				mClient.post("http://api.menu-partner.example/partnerMenu/2103", rp,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								String temp = new String(arg2);
								try {
									JSONObject obj = new JSONObject(temp);
									String result = obj.optString("result");
									String error = obj.optString("error");
									waitDialog.dismiss();
									if (result.equals("2100")) {
										MenuClassAddActivity.this.finish();
									} else {
										Toast.makeText(getApplicationContext(),
												error.length() > 0 ? error : "保存失败",Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									// A response that is not valid JSON only dismisses the dialog,
									// leaving the form open with no message.
									waitDialog.dismiss();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络",Toast.LENGTH_SHORT)
										.show();
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "菜品分类名不能为空",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Intent intent = new Intent(MenuClassAddActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
}
