/*
 * Adds a signature dish for the chef whose id arrives in the chefId extra. The user types a name
 * and may tap the image to pick a picture; OK sends both in one request. Picking is delegated to
 * MenuAddActivity.pick, and MenuAddActivity.picked turns the result into a file in
 * onActivityResult. A reply with result 2000 closes the screen; any other reply shows its error
 * text and keeps the form.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.menu.MenuAddActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 添加招牌菜：调用者传入 chefId，添加成功后 RESULT_OK，调用者重新加载列表。
 * 可以像菜品窗体那样选一张图片（menuUrl），不选也行。
 */
public class ChefAddGoodDishActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {
	private static final int PICK_IMAGE = 1;
	private EditText dishName;
	private ImageView img;
	/**
	 * Stays null until a picture is chosen; while it is null the request carries no menuUrl part.
	 */
	private File menuImg;// 选的图片
	private WaitDialog waitDialog;
	private String chefId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_add_good_dish);
		waitDialog = new WaitDialog(this);
		chefId = getIntent().getStringExtra("chefId");
		dishName = (EditText) findViewById(R.id.chef_add_dish_name);
		img = (ImageView) findViewById(R.id.chef_add_dish_img);
		img.setOnClickListener(this);
		findViewById(R.id.chef_add_dish_backimg).setOnClickListener(this);
		findViewById(R.id.chef_add_dish_okbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chef_add_dish_backimg) {
			finish();
			return;
		}
		if (v.getId() == R.id.chef_add_dish_img) {
			MenuAddActivity.pick(this, PICK_IMAGE);
			return;
		}
		// Any click that is neither back nor the image is the OK button. A name made only of
		// spaces trims to empty and is rejected.
		String name = dishName.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, "请输入菜名", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// JSONObject.quote escapes quotes and backslashes in the dish name. chefId is placed
		// between literal quotes as it stands.
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"menuName\":" + JSONObject.quote(name) + "}");
		if (menuImg != null) {
			try {
				params.put("menuUrl", menuImg);
			} catch (FileNotFoundException e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		waitDialog.show();
		requestHttp(params, "http://www.chefapp.example/partnerChefInfo/2006", new HttpResponseHandler(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code are ignored. When picked returns null, the previous
		// picture and menuImg stay in place.
		File file = requestCode == PICK_IMAGE ? MenuAddActivity.picked(this, resultCode, data) : null;
		if (file != null) {
			menuImg = file;
			img.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("ChefAddGoodDishActivity onFailure", action + "===" + throwable.getMessage());
		// A network failure only closes the wait dialog; the typed name and chosen picture remain
		// for another try.
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		waitDialog.dismiss();
		if (response.optString("result").equals("2000")) {
			// Set before finish so that the caller receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), response.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}
}
