/*
 * Builds a dish form from the menu_add layout plus an optional subclass stub and fills it from the
 * intent when editing. It loads the cafeteria's dish classes in the background and posts the form
 * as a JSON string in the data parameter, with an optional image file part. Subclasses hook in
 * through thing, moreLayout, url and putMore. The cafeteriaId is read from the User shared
 * preferences. The static helpers saved, pick and picked are also used by the package form.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.MenuClassDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.ZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加、修改菜品窗体。MenuDetailActivity 打开它：添加时 isAdd 为 "1"；修改时 isAdd 为 "0"，
 * 并带 menuInfo、calssId、className。menuManagerSwitch 为 "0" 时只能查看。
 * 精品（MenuTopGradeAddActivity）和商超（SuperMarketMenuAddActivity）的菜品窗体继承它，
 * 在 menu_add_more 处放自己的界面，并加上自己的请求字段。
 */
public class MenuAddActivity extends Activity {

	/** 选菜品图片 */
	protected static final int PICK_IMAGE = 1;

	protected MenuInfo menuInfo;// 修改的菜品，添加时为 null
	/**
	 * Empty unless the intent sets it; the value "0" makes the form read-only, hiding both buttons
	 * and skipping the image and class listeners.
	 */
	protected String menuManagerSwitch = "";
	protected AsyncHttpClient mClient = new AsyncHttpClient();
	protected WaitDialog waitDialog;

	/**
	 * Only filled by loadClass and only appended to; if the request fails it stays empty and class
	 * picking shows a toast instead of a dialog.
	 */
	private List<MenuClassInfo> classList = new ArrayList<MenuClassInfo>();
	/**
	 * Set from the "calssId" extra when editing or by the class dialog; save refuses a null or
	 * empty value.
	 */
	private String classId = "";
	/**
	 * Null unless a picture was picked since the form was shown or last reset; only then does save
	 * add a dishImg file part.
	 */
	private File dishImg;// 新选的图片

	private ImageView backImg, img;
	private TextView title, className;
	private EditText name, price, yPrice, unit, num, order;
	private Button okBtn, closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_add);
		waitDialog = new WaitDialog(this);
		// The stub is inflated here so its views exist before subclasses look them up after
		// super.onCreate returns.
		if (moreLayout() != 0) {
			ViewStub more = (ViewStub) findViewById(R.id.menu_add_more);
			more.setLayoutResource(moreLayout());
			more.inflate();
		}
		backImg = (ImageView) findViewById(R.id.menu_add_backImg);
		img = (ImageView) findViewById(R.id.menu_add_img);
		title = (TextView) findViewById(R.id.menu_add_title);
		className = (TextView) findViewById(R.id.menu_add_class);
		name = (EditText) findViewById(R.id.menu_add_name);
		price = (EditText) findViewById(R.id.menu_add_price);
		yPrice = (EditText) findViewById(R.id.menu_add_yprice);
		unit = (EditText) findViewById(R.id.menu_add_unit);
		num = (EditText) findViewById(R.id.menu_add_num);
		order = (EditText) findViewById(R.id.menu_add_order);
		okBtn = (Button) findViewById(R.id.menu_add_okbtn);
		closeBtn = (Button) findViewById(R.id.menu_add_closebtn);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			menuManagerSwitch = extras.getString("menuManagerSwitch", "");
			// 精品的列表修改时不带 isAdd
			if (!"1".equals(extras.getString("isAdd"))) {
				// Runs when isAdd is absent or not "1"; if there is no menuInfo extra either,
				// menuInfo stays null and the form acts as an add.
				menuInfo = (MenuInfo) extras.getSerializable("menuInfo");
			}
		}
		// Example: a new dish gives 添加菜品, editing in the supermarket subclass gives 修改商品.
		title.setText((menuInfo == null ? "添加" : "修改") + thing());
		if (menuInfo != null) {
			closeBtn.setText("重置");
			showDish();
		}
		if (menuManagerSwitch.equals("0")) {
			okBtn.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
		}
		initLinster();
		// Runs once per creation; the class list is not cleared first, so it relies on a fresh
		// activity.
		loadClass();
	}

	/** 窗体里说的东西：菜品，商超为商品 */
	protected String thing() {
		return "菜品";
	}

	/** 放在 menu_add_more 处的界面，0 为没有 */
	protected int moreLayout() {
		return 0;
	}

	/** 添加或修改菜品的地址 */
	protected String url(boolean add) {
		return add ? "http://api.menu-partner.example/partnerMenu/2110"
				: "http://api.menu-partner.example/partnerMenu/2111";
	}

	/** 子类加上自己的字段和文件 */
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
	}

	/** 显示修改的菜品（重置时也用） */
	private void showDish() {
		// Extras cannot be null here, since menuInfo was read from them; the class id key is
		// spelled "calssId".
		Bundle extras = getIntent().getExtras();
		classId = extras.getString("calssId");
		className.setText(extras.getString("className"));
		name.setText(menuInfo.getDishName());
		// 精品分小中大份的菜品，列表的每一份单独一行，改的是这一份的价格
		price.setText(money("1".equals(menuInfo.getSmallBig()) ? menuInfo.getBowlPrice() : menuInfo.getDishPrice()));
		yPrice.setText(money(menuInfo.getDishYPrice()));
		unit.setText(menuInfo.getDishUnit());
		num.setText(menuInfo.getDishNum());
		order.setText(menuInfo.getDisOrder() == null ? "" : menuInfo.getDisOrder().toString());
		// Reset drops any newly picked image, so save then sends no file part.
		dishImg = null;
		img.setImageDrawable(null);
		ZApplication.setImage(menuInfo.getDishImg(), img, true, null);
	}

	private static String money(double d) {
		// NaN shows as an empty field; otherwise two decimals, e.g. 12.5 becomes "12.50". The
		// default locale decides the decimal separator.
		return Double.isNaN(d) ? "" : String.format("%.2f", d);
	}

	private void initLinster() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In add mode this button closes the form; in edit mode it is labeled reset and
				// reloads the intent values.
				if (menuInfo == null) {
					finish();
				} else {
					showDish();
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		if (menuManagerSwitch.equals("0")) {
			return;
		}
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(MenuAddActivity.this, PICK_IMAGE);
			}
		});
		className.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list means the classes have not loaded or the cafeteria has none.
				if (classList.size() < 1) {
					Toast.makeText(getApplicationContext(), "请先添加" + thing() + "分类", Toast.LENGTH_SHORT).show();
					return;
				}
				List<String> names = new ArrayList<String>();
				for (MenuClassInfo c : classList) {
					names.add(c.getClassName());
				}
				final MenuClassDialog dialog = new MenuClassDialog(MenuAddActivity.this);
				dialog.showDialogForTiems(names);
				dialog.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String str) {
						// Matching is by name, so if two classes share a name the last one in the
						// list is chosen.
						for (MenuClassInfo c : classList) {
							if (c.getClassName().equals(str)) {
								classId = c.getClassId();
								className.setText(str);
							}
						}
						dialog.dismiss();
					}
				});
			}
		});
	}

	/** 菜品、套餐窗体保存的回应：2100 时提示保存成功并关闭窗体，否则显示服务器的错误 */
	static AsyncHttpResponseHandler saved(final Activity activity, final WaitDialog waitDialog) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog is closed before parsing so it never stays open; a body that is not
				// JSON is ignored without a message.
				waitDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (obj.optString("result").equals("2100")) {
						Toast.makeText(activity.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
						activity.finish();
					} else {
						Toast.makeText(activity.getApplicationContext(), obj.optString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				waitDialog.dismiss();
				Toast.makeText(activity.getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		};
	}

	/** 选一张图片（系统的图片选择） */
	public static void pick(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** 把选中的图片复制到缓存目录，准备上传；没选或读不出时为 null */
	public static File picked(Activity activity, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		try {
			// The copy always gets a .jpg suffix in the cache dir, whatever the picked type; it is
			// not deleted here.
			File file = File.createTempFile("pick", ".jpg", activity.getCacheDir());
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 (or 0).
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return file;
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE) {
			File file = picked(this, resultCode, data);
			if (file != null) {
				dishImg = file;
				// decodeFile returns null for data it cannot decode, which leaves the view empty
				// while dishImg still holds the file.
				img.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			}
		}
	}

	/**
	 * 加载分类（选分类用）
	 */
	private void loadClass() {
		try {
			// A missing preference ends up as the text null inside the data string.
			String cafeteriaId = getSharedPreferences("User", MODE_PRIVATE).getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// This data string is built by hand with single quotes, while save builds its data
			// with JSONObject.
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			mClient.post("http://api.menu-partner.example/partnerMenu/2101", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject obj = new JSONObject(new String(responseBody));
								if (obj.optString("result").equals("2100")) {
									// getJSONArray throws when classes is missing, and the empty
									// catch then drops the whole response.
									JSONArray array = obj.getJSONArray("classes");
									for (int i = 0; i < array.length(); i++) {
										MenuClassInfo c = new MenuClassInfo();
										c.setClassId(array.getJSONObject(i).optString("classId"));
										c.setClassName(array.getJSONObject(i).optString("className"));
										classList.add(c);
									}
								} else {
									Toast.makeText(getApplicationContext(), obj.optString("error"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			// Any exception while building the request sends the user to BootActivity.
			startActivity(new Intent(MenuAddActivity.this, BootActivity.class));
		}
	}

	/**
	 * 保存菜品：添加时带 cafeteriaId，修改时带 dishId
	 */
	private void save() {
		try {
			String msg = null;
			// Checks run in order and only the first failure is shown: class, then name, then
			// price.
			if (classId == null || classId.equals("")) {
				msg = "请选择" + thing() + "分类";
			} else if (name.getText().toString().trim().equals("")) {
				msg = thing() + "名称不能为空";
			} else if (price.getText().toString().trim().equals("")) {
				msg = thing() + "价格不能为空";
			}
			if (msg != null) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = new JSONObject();
			if (menuInfo == null) {
				// String.valueOf turns a missing id into the string "null".
				data.put("cafeteriaId", String.valueOf(getSharedPreferences("User", MODE_PRIVATE).getString("cafeteriaId", null)));
			} else {
				data.put("dishId", menuInfo.getDishId());
			}
			data.put("classId", classId);
			data.put("dishName", name.getText().toString().trim());
			// Fields are sent as the typed text, not parsed numbers; empty optional fields go as
			// empty strings.
			data.put("dishPrice", price.getText().toString().trim());
			data.put("yPrice", yPrice.getText().toString().trim());
			data.put("dishUnit", unit.getText().toString().trim());
			data.put("dishNum", num.getText().toString().trim());
			data.put("dishOrder", order.getText().toString().trim());
			RequestParams rp = new RequestParams();
			if (dishImg != null) {
				rp.put("dishImg", dishImg);
			}
			// Called after the base keys are put, so a subclass can overwrite them, and before
			// data is serialized, so its keys are sent.
			putMore(data, rp);
			rp.put("data", data.toString());
			waitDialog.show();
			// url(true) is the add address, url(false) the edit one.
			mClient.post(url(menuInfo == null), rp, saved(this, waitDialog));
		} catch (Exception e) {
			startActivity(new Intent(MenuAddActivity.this, BootActivity.class));
		}
	}
}
