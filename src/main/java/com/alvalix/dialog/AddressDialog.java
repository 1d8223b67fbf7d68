/*
 * Picker dialog shown at the bottom of the screen for province, city and district. The first
 * showDialogForTiems parses the district JSON once into a province list and a map from each parent
 * id to its child list, and builds the view; later calls reuse both. The three wheels are chained:
 * a province selection fills the city wheel, whose listener then fills the district wheel, so
 * province, city and district track one path in the tree. Confirming sends a JSON string to the
 * listener only when a district has been picked.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvalix.R;
import com.alvalix.entity.DistrictModel;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;
import com.alvalix.view.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省、市、区三列滚轮的地区选择框，地区表在 res/raw/districts.json。
 * 确定时返回 {"address":"省市区名","proId":..,"cityId":..,"disId":..}，对话框留给调用者关闭。
 * 每列宽 AppHolder.dialogwidth（调用者先设好）。
 */
public class AddressDialog extends Dialog {
	private Activity mContext = null;
	private View parentView = null;
	private WheelView provinceView, cityView, districtView;
	private OnGetTimesListener linstener = null;
	private List<DistrictModel> provinces = new ArrayList<DistrictModel>();
	// 省 id → 市，市 id → 区
	private Map<String, List<DistrictModel>> children = new HashMap<String, List<DistrictModel>>();
	/**
	 * Current selections; each is reset to null when a level above it changes.
	 */
	private DistrictModel province, city, district;

	public AddressDialog(Activity context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}

	public void setLinstener(OnGetTimesListener linstener) {
		this.linstener = linstener;
	}

	public void showDialogForTiems() {
		try {
			if (parentView == null) {
				readDistricts();
				parentView = getLayoutInflater().inflate(R.layout.address_dialog, null);
				provinceView = initWheel(R.id.address_province);
				cityView = initWheel(R.id.address_city);
				districtView = initWheel(R.id.address_district);
				// 选中省时换市列表，选中市时换区列表；scrollTop 会把第一项报回来，一级级带下去
				provinceView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						province = provinces.get(selectedIndex);
						// city and district are cleared first, so a choice left over from the
						// previous province cannot be confirmed if the new city list is empty.
						city = null;
						district = null;
						showChildren(cityView, province);
					}
				});
				cityView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						city = children.get(province.getId()).get(selectedIndex);
						district = null;
						showChildren(districtView, city);
					}
				});
				districtView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						district = children.get(city.getId()).get(selectedIndex);
					}
				});
				Button sub = (Button) parentView.findViewById(R.id.btn_sub);
				Button cancel = (Button) parentView.findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				sub.setOnClickListener(new MyOnclick());
				setContentView(parentView);
			}
			// This runs on every show, so reopening the dialog starts again at the first province
			// instead of the last choice.
			showChildren(provinceView, null);
			setShowPosition();
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private WheelView initWheel(int id) {
		WheelView wheel = (WheelView) parentView.findViewById(id);
		if (AppHolder.dialogwidth > 0) {
			wheel.setLayoutParams(new LinearLayout.LayoutParams(
					AppHolder.dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		wheel.setOffset(1);
		return wheel;
	}

	/** parent 为 null 时列出所有省 */
	private void showChildren(WheelView wheel, DistrictModel parent) {
		// A parent with no entry in the map gives an empty wheel. For example, a city that had no
		// "children" key leaves the district wheel blank and district null, so confirming does
		// nothing.
		List<DistrictModel> list = parent == null ? provinces : children.get(parent.getId());
		List<String> names = new ArrayList<String>();
		if (list != null) {
			for (DistrictModel model : list) {
				names.add(model.getName());
			}
		}
		wheel.setItems(names);
		wheel.scrollTop();
	}

	private void readDistricts() throws Exception {
		InputStream in = mContext.getResources().openRawResource(R.raw.districts);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The resource is read in 4 KB chunks and decoded as UTF-8 only once it is complete, so no
		// multi-byte character is split across chunks.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		addAll(new JSONArray(out.toString("UTF-8")), provinces);
	}

	/**
	 * Recurses depth first: each object becomes a model in the given list, and its children array,
	 * if present, becomes a new list stored in the map under that object's id. For
	 * [{"id":"1","name":"A","children":[{"id":"11","name":"B"}]}] this gives provinces [A] and the
	 * map {"1":[B]}. A missing id or name becomes an empty string through optString.
	 */
	private void addAll(JSONArray array, List<DistrictModel> into) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			DistrictModel model = new DistrictModel();
			model.setId(jo.optString("id"));
			model.setName(jo.optString("name"));
			into.add(model);
			JSONArray sub = jo.optJSONArray("children");
			if (sub != null) {
				List<DistrictModel> list = new ArrayList<DistrictModel>();
				children.put(model.getId(), list);
				addAll(sub, list);
			}
		}
	}

	private void setShowPosition() {
		Window window = AddressDialog.this.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		AddressDialog.this.onWindowAttributesChanged(wl);
		// Touching outside the window dismisses the dialog.
		setCanceledOnTouchOutside(true);
	}

	public class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no listener or no district yet, the click is ignored and the dialog stays open.
			if (linstener == null || district == null) {
				return;
			}
			try {
				JSONObject jo = new JSONObject();
				// The names are joined with no separator, so "A", "B" and "C" give "ABC".
				jo.put("address", province.getName() + city.getName() + district.getName());
				jo.put("proId", province.getId());
				jo.put("cityId", city.getId());
				jo.put("disId", district.getId());
				linstener.getString(jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
