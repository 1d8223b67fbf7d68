/*
 * Shows a private chef's profile and opens the editor for each part. Every onResume posts the
 * chefId from preferences, with chefType 1, to the detail endpoint. onSuccess rebuilds a
 * ChefDetail, the personal info object, the range list and the activity list from the sections of
 * the record, and fills the summary rows. Row taps start the matching editor with data from the
 * last reply; after an editor closes, the next onResume shows the changes. Until a reply arrives,
 * chef is null and the editor rows do nothing.
 */
package com.alvalix.ui.chef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.ZApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 私厨的厨师信息：个人信息、电话、营业时间、服务范围、活动、招牌菜、菜系、地址、银行卡
 */
public class ChefDetailsFragment extends BaseFragment implements HttpResponseListener {
	private static final String URL_DETAIL = "http://www.chefapp.example/partnerChefInfo/2001";
	private SlidingMenu slidingMenu;
	private TextView name, phoneText, workTimeText, rangeText, addressText, bankText;
	private WaitDialog waitDialog;
	/**
	 * Null until the first successful reply, then replaced by each later one. Taps made during a
	 * reload therefore use the previous values.
	 */
	private ChefDetail chef;
	/**
	 * Parts of the last reply that go to editors as they are: personal info to
	 * ChefInformationActivity, ranges to ChefRangeActivity and activities to ChefDoActivity.
	 */
	private JSONObject personalInfo;
	private ArrayList<String> ranges;
	private ArrayList<ActiveInfo> activeInfoList;
	private String chefId = "";

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_details_fragment, null);
		waitDialog = new WaitDialog(getActivity());
		name = (TextView) view.findViewById(R.id.chef_details_name);
		phoneText = (TextView) view.findViewById(R.id.chef_detail_phone_text);
		workTimeText = (TextView) view.findViewById(R.id.chef_detail_worktime_text);
		rangeText = (TextView) view.findViewById(R.id.chef_detail_range_text);
		addressText = (TextView) view.findViewById(R.id.chef_detail_address_text);
		bankText = (TextView) view.findViewById(R.id.chef_detail_bank_text);
		// Each of these ten ids has a case in processClick. The first toggles the sliding menu,
		// and the others open editors.
		int[] rows = { R.id.chef_details_left, R.id.chef_detail_information, R.id.chef_detail_phone, R.id.chef_detail_worktime,
				R.id.chef_detail_range, R.id.chef_detail_activity, R.id.chef_detail_good_dish, R.id.chef_detail_good_menu,
				R.id.chef_detail_address, R.id.chef_detail_bank };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		SharedPreferences sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// The same cafeteriaId value is used as the chefId for the detail query, for the activity
		// items and for the good dish and good menu screens.
		chefId = sp.getString("cafeteriaId", null);
		ZApplication.setImage(sp.getString("hallImg", ""), (ImageView) view.findViewById(R.id.chef_details_img), true, null);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		// 每次回到这里都重新查询，子界面里的修改随之显示
		waitDialog.show();
		// The wait dialog is shown before the request goes out; both onSuccess and onFailure
		// dismiss it.
		RequestParams params = new RequestParams();
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"chefType\":\"1\"}");
		requestHttp(params, URL_DETAIL, new HttpResponseHandler(this));
		super.onResume();
	}

	@Override
	public void onFailure(Throwable t, String action) {
		Log.d("ChefDetailsFragment onFailure", action + "===" + t.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		waitDialog.dismiss();
		// On any result other than 2000, the old chef data and rows stay as they were.
		if (!response.optString("result").equals("2000")) {
			Toast.makeText(getActivity(), response.optString("error"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject res = response.optJSONObject("record");
		chef = new ChefDetail();
		chef.setChefId(chefId);
		// Each section is read with optJSONObject and used without a null check. The record must
		// therefore contain personalInfo, businessTimeInfo, bankInfo, addressInfo and rangeInfo.
		personalInfo = res.optJSONObject("personalInfo");
		chef.setUsername(personalInfo.optString("username"));
		chef.setChefName(personalInfo.optString("chefName"));
		chef.setAge(personalInfo.optString("age"));
		chef.setMobile(personalInfo.optString("mobile"));
		name.setText(chef.getChefName());
		phoneText.setText(chef.getMobile());

		JSONObject time = res.optJSONObject("businessTimeInfo");
		chef.setBtimeType(time.optString("btimeType"));
		chef.setFirstBusinessBegin(time.optString("firstBusinessBegin"));
		chef.setFirstBusinessEnd(time.optString("firstBusinessEnd"));
		chef.setSecondBusinessBegin(time.optString("secondBusinessBegin"));
		chef.setSecondBusinessEnd(time.optString("secondBusinessEnd"));
		chef.setThirdBusinessBegin(time.optString("thirdBusinessBegin"));
		chef.setThirdBusinessEnd(time.optString("thirdBusinessEnd"));
		// btimeType 1 shows a fixed all-day label; any other value lists up to three periods. For
		// example, 10:00-14:00 and 17:00-21:00 with an empty third period give '10:00-14:00
		// 17:00-21:00  '.
		if (chef.getBtimeType().equals("1")) {
			workTimeText.setText("24小时营业");
		} else {
			workTimeText.setText(period(chef.getFirstBusinessBegin(), chef.getFirstBusinessEnd())
					+ period(chef.getSecondBusinessBegin(), chef.getSecondBusinessEnd())
					+ period(chef.getThirdBusinessBegin(), chef.getThirdBusinessEnd()));
		}

		activeInfoList = new ArrayList<ActiveInfo>();
		JSONArray acts = res.optJSONArray("activityInfo");
		// A missing activityInfo array leaves the list empty. Each item is given this chefId.
		for (int i = 0; acts != null && i < acts.length(); i++) {
			JSONObject ob = acts.optJSONObject(i);
			ActiveInfo activeInfo = new ActiveInfo();
			activeInfo.setActivityId(ob.optString("activityId"));
			activeInfo.setActiveName(ob.optString("iconName"));
			activeInfo.setActiveLogo(ob.optString("logo"));
			activeInfo.setActivestate(ob.optString("status"));
			activeInfo.setChefId(chefId);
			activeInfoList.add(activeInfo);
		}

		JSONObject bank = res.optJSONObject("bankInfo");
		chef.setBankName(bank.optString("bankName"));
		chef.setBankNumber(bank.optString("bankNumber"));
		chef.setAccountName(bank.optString("accountName"));
		bankText.setText(chef.getBankName());

		JSONObject address = res.optJSONObject("addressInfo");
		chef.setProvinceId(address.optString("provinceId"));
		chef.setProvinceName(address.optString("provinceName"));
		chef.setCityId(address.optString("cityId"));
		chef.setCityName(address.optString("cityName"));
		chef.setAreaId(address.optString("areaId"));
		chef.setAreaName(address.optString("areaName"));
		chef.setAddress(address.optString("address"));
		// Only the area name is shown, followed directly by the street address with no separator.
		// The province and city names are kept in chef for the address editor.
		addressText.setText(address.optString("areaName") + address.optString("address"));

		JSONObject rangeInfo = res.optJSONObject("rangeInfo");
		chef.setDisRange(rangeInfo.optString("disRange"));
		// disRange is shown with a metre suffix; for example, 3000 becomes 3000米.
		rangeText.setText(chef.getDisRange() + "米");
		ranges = new ArrayList<String>();
		JSONArray rangsArray = rangeInfo.optJSONArray("ranges");
		// A missing ranges array gives an empty list, and that empty list is still passed to the
		// range editor.
		for (int i = 0; rangsArray != null && i < rangsArray.length(); i++) {
			ranges.add(rangsArray.optString(i));
		}
		chef.setRange(ranges);
	}

	/**
	 * Formats one business period. An empty begin drops the whole period; otherwise begin-end is
	 * followed by two spaces to set it apart from the next. For example, 09:00 and 13:00 give
	 * '09:00-13:00  '.
	 */
	private static String period(String begin, String end) {
		return begin.equals("") ? "" : begin + "-" + end + "  ";
	}

	@Override
	protected void processClick(View v) {
		if (v.getId() == R.id.chef_details_left) {
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			return;
		}
		// 详情到达之前不打开子界面
		if (chef == null) {
			return;
		}
		Activity activity = getActivity();
		Intent intent;
		switch (v.getId()) {
		case R.id.chef_detail_information:
			intent = new Intent(activity, ChefInformationActivity.class);
			intent.putExtra("userName", personalInfo.optString("username"));
			intent.putExtra("chefName", personalInfo.optString("chefName"));
			intent.putExtra("gender", personalInfo.optString("gender"));
			intent.putExtra("age", personalInfo.optString("age"));
			intent.putExtra("summary", personalInfo.optString("summary"));
			break;
		case R.id.chef_detail_phone:
			intent = new Intent(activity, ChefPhoneActivity.class);
			// The ChefDetail object itself travels as an extra, under a different key for each
			// editor: phone, workTime and address.
			intent.putExtra("phone", chef);
			break;
		case R.id.chef_detail_worktime:
			intent = new Intent(activity, ChefWorkTimeActivity.class);
			intent.putExtra("workTime", chef);
			break;
		case R.id.chef_detail_range:
			intent = new Intent(activity, ChefRangeActivity.class);
			intent.putStringArrayListExtra("ranges", ranges);
			intent.putExtra("disRange", chef.getDisRange());
			break;
		case R.id.chef_detail_activity:
			intent = new Intent(activity, ChefDoActivity.class);
			// Passes the activity list from the last reply.
			intent.putExtra("activityinfo", activeInfoList);
			break;
		case R.id.chef_detail_good_dish:
			intent = new Intent(activity, ChefGoodDishActivity.class);
			intent.putExtra("chefid", chefId);
			break;
		case R.id.chef_detail_good_menu:
			intent = new Intent(activity, ChefGoodMenuActivity.class);
			intent.putExtra("chefid", chefId);
			break;
		case R.id.chef_detail_address:
			intent = new Intent(activity, ChefAddressActivity.class);
			intent.putExtra("address", chef);
			break;
		case R.id.chef_detail_bank:
			intent = new Intent(activity, ChefBankActivity.class);
			intent.putExtra("bankName", chef.getBankName());
			intent.putExtra("bankNum", chef.getBankNumber());
			intent.putExtra("accountName", chef.getAccountName());
			break;
		default:
			// Views without an editor case start nothing.
			return;
		}
		startActivity(intent);
	}
}
