/*
 * Fetches one business's profile with a POST keyed by the cafeteriaId in the User preferences. The
 * reply becomes a BusinessInfo plus an IsBoookInfo, and the detail rows the host layout contains
 * are filled from them. The host builds this object with its root view and a click listener, calls
 * load, and on each row click asks editor which screen to open. editor returns null until a load
 * has succeeded, because bus is assigned only at the end of readInfo. A failed load leaves the
 * previous data on screen.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.BankCardInfo;
import com.alvalix.entity.BusinessInfo;
import com.alvalix.entity.IsBoookInfo;
import com.alvalix.ui.BootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家信息的取得和显示（partnerInstall/2301），BusinessDetailActivity 和校园平台的 BusinessDetailFragment 共用：
 * 各行对应的修改页和它要的值由 editor 给出。
 */
public class BusinessDetail {
	/**
	 * One client per instance, reused for every load.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private final Activity activity;
	private final WaitDialog waitDialog;
	private BusinessInfo bus;
	private IsBoookInfo isBoookInfo;
	// 平台活动原样交给 ActActivity：[{activityId,logo,iconName,status}]
	private String actValue = "[]";
	private TextView partnerName, hallName, hallKind, business, price, address, mobile, notice, introduce, act, bank,
			isBook, ddf, kouDian;

	/** root 为含 business_detail 各控件的界面；listener 接返回键和各行的点击 */
	public BusinessDetail(Activity activity, View root, View.OnClickListener listener) {
		this.activity = activity;
		waitDialog = new WaitDialog(activity);
		((ImageView) root.findViewById(R.id.business_detail_top_left)).setOnClickListener(listener);
		partnerName = (TextView) root.findViewById(R.id.business_detail_partnerName);
		hallName = (TextView) root.findViewById(R.id.business_detail_hallName);
		hallKind = (TextView) root.findViewById(R.id.business_detail_hallKind);
		business = (TextView) root.findViewById(R.id.business_detail_business);
		price = (TextView) root.findViewById(R.id.business_detail_price);
		address = (TextView) root.findViewById(R.id.business_detail_address);
		mobile = (TextView) root.findViewById(R.id.business_detail_mobile);
		notice = (TextView) root.findViewById(R.id.business_detail_notice);
		introduce = (TextView) root.findViewById(R.id.business_detail_introduce);
		act = (TextView) root.findViewById(R.id.business_detail_act);
		bank = (TextView) root.findViewById(R.id.business_detail_bank);
		isBook = (TextView) root.findViewById(R.id.business_detail_isbook);
		ddf = (TextView) root.findViewById(R.id.business_detail_ddf);
		kouDian = (TextView) root.findViewById(R.id.business_detail_kouDian);
		// 布局里没有的行（商超）不设监听
		int[] rows = { R.id.business_detail_business_lin, R.id.business_detail_address_lin,
				R.id.business_detail_mobile_lin, R.id.business_detail_notice_lin, R.id.business_detail_introduce_lin,
				R.id.business_detail_act_lin, R.id.business_detail_bank_lin, R.id.business_detail_isbook_lin,
				R.id.business_detail_ddf_lin };
		// findViewById returns null for a row id this root lacks, so the loop skips that row
		// instead of failing.
		for (int id : rows) {
			View row = root.findViewById(id);
			if (row != null) {
				row.setOnClickListener(listener);
			}
		}
	}

	/** 点了 viewId 这一行：把修改页要的值放进 intent，返回该修改页；信息未取到或不是这些行时返回 null */
	public Class<?> editor(int viewId, Intent intent) {
		// 信息还没取到时不打开修改页
		if (bus == null) {
			return null;
		}
		Class<?> editor;
		switch (viewId) {
		case R.id.business_detail_business_lin:
			editor = ChangeBusinessActivity.class;
			// ChangeBusinessActivity gets the whole BusinessInfo under businessInfo and
			// AddressActivity gets it under Value; the other editors get a single field or the raw
			// activity JSON.
			intent.putExtra("businessInfo", bus);
			break;
		case R.id.business_detail_address_lin:
			editor = AddressActivity.class;
			intent.putExtra("Value", bus);
			break;
		case R.id.business_detail_mobile_lin:
			editor = PhoneActivity.class;
			intent.putExtra("Value", bus.getMobile());
			break;
		case R.id.business_detail_notice_lin:
			editor = AnnouncemenActivity.class;
			intent.putExtra("Value", bus.getNotice());
			break;
		case R.id.business_detail_introduce_lin:
			editor = PresentActivity.class;
			intent.putExtra("Value", bus.getHallIntroduce());
			break;
		case R.id.business_detail_act_lin:
			editor = ActActivity.class;
			intent.putExtra("actValue", actValue);
			break;
		case R.id.business_detail_bank_lin:
			editor = ShowBankCardActivity.class;
			intent.putExtra("bankInfo", bus.getBankCardInfo());
			break;
		case R.id.business_detail_isbook_lin:
			editor = BusinessIsBookActivity.class;
			// readInfo assigns isBoookInfo just before bus, so once bus is set this value is never
			// null.
			intent.putExtra("Value", isBoookInfo);
			break;
		case R.id.business_detail_ddf_lin:
			// 到店付开通后管理优惠规则，否则申请开通
			if ("1".equals(bus.getAuditState())) {
				editor = YouHuiRuleActivity.class;
			} else {
				editor = ApplyDdfActivity.class;
			}
			break;
		default:
			// Ids outside these rows, such as the back arrow that shares the listener, return
			// null.
			return null;
		}
		return editor;
	}


	/**
	 * 取商家信息
	 */
	public void load() {
		try {
			SharedPreferences sp = activity.getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// cafeteriaId is read on every load, so a changed preference takes effect on the next
			// call; when it is absent, it is joined in as the text null.
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			waitDialog.show();
			mClient.post("http://www.shop-server.example/partnerInstall/2301", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Each callback dismisses the dialog first, so the dialog closes whatever the
					// reply holds.
					waitDialog.dismiss();
					try {
						// new String uses the platform default charset. A null or unparsable body,
						// or any exception thrown by readInfo or showInfo, ends in 数据解析失败.
						JSONObject jo = new JSONObject(new String(arg2));
						// 2300 marks success; any other result shows the server's error text and
						// keeps the old data.
						if (jo.optString("result").equals("2300")) {
							// readInfo must run before showInfo, because showInfo reads bus and
							// isBoookInfo.
							readInfo(jo);
							showInfo();
						} else {
							Toast.makeText(activity.getApplicationContext(), jo.optString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(activity.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					waitDialog.dismiss();
					Toast.makeText(activity.getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Only an exception while preparing or sending the request reaches here; it starts
			// BootActivity without finishing the host.
			Intent intent = new Intent(activity, BootActivity.class);
			activity.startActivity(intent);
		}
	}

	private void readInfo(JSONObject jo) throws Exception {
		// Every field comes from optString, which returns "" for a missing key, so the later
		// equals calls on these values never meet null.
		BusinessInfo info = new BusinessInfo();
		info.setPartnerName(jo.optString("partnerName"));
		info.setHallName(jo.optString("hallName"));
		info.setHallKind(jo.optString("hallKind"));
		info.setLogo(jo.optString("logo"));
		info.setMobile(jo.optString("mobile"));
		info.setAddress(jo.optString("address"));
		info.setFullTimeBusiness(jo.optString("fullTimeBusiness"));
		info.setFirstBusinesshours(jo.optString("firstBusinesshours"));
		info.setSecondBusinesshours(jo.optString("secondBusinesshours"));
		info.setSendprice(jo.optString("sendprice"));
		info.setCanSendPrice(jo.optString("canSendPrice"));
		info.setBoxPrice(jo.optString("boxPrice"));
		info.setPackPrice(jo.optString("packPrice"));
		info.setServiceTime(jo.optString("serviceTime"));
		info.setNotice(jo.optString("notice"));
		info.setHallIntroduce(jo.optString("hallIntroduce"));
		info.setProvinceId(jo.optString("provinceId"));
		info.setProvinceName(jo.optString("provinceName"));
		info.setCityId(jo.optString("cityId"));
		info.setCityName(jo.optString("cityName"));
		info.setAreaId(jo.optString("areaId"));
		info.setAreaName(jo.optString("areaName"));
		info.setAuditState(jo.optString("auditState"));
		info.setArrivalCablePoint(jo.optString("arrivalCablePoint"));
		info.setKouDian(jo.optString("kouDian"));
		info.setIsBook(jo.optString("isBook"));
		info.setAutoOrder(jo.optString("autoOrder"));
		// A card object is always attached; when bankCardInfo is absent, its fields are just never
		// set.
		BankCardInfo card = new BankCardInfo();
		JSONObject cardJo = jo.optJSONObject("bankCardInfo");
		if (cardJo != null) {
			card.setBankName(cardJo.optString("bankName"));
			card.setBankNumber(cardJo.optString("bankNumber"));
			card.setAccountName(cardJo.optString("accountName"));
		}
		info.setBankCardInfo(card);
		// activeJoin 里是已参加的活动名
		List<String> joined = new ArrayList<String>();
		JSONArray acts = jo.optJSONArray("activeJoin");
		if (acts != null) {
			for (int i = 0; i < acts.length(); i++) {
				JSONObject a = acts.getJSONObject(i);
				// Only entries with status "1" count as joined:
				// [{iconName:"满减",status:"1"},{iconName:"折扣",status:"0"}] gives just 满减.
				if (a.optString("status").equals("1")) {
					joined.add(a.optString("iconName"));
				}
			}
		}
		info.setActiveJoin(joined);
		// Unlike joined, actValue keeps every entry whatever its status, and falls back to "[]"
		// when activeJoin is missing.
		actValue = acts == null ? "[]" : acts.toString();
		IsBoookInfo book = new IsBoookInfo();
		book.setBookDateNum(jo.optString("bookDateNum"));
		book.setBookStartTime(jo.optString("bookStartTime"));
		book.setBookEndTime(jo.optString("bookEndTime"));
		book.setUnBookTime(jo.optString("unBookTime"));
		isBoookInfo = book;
		// bus and isBoookInfo are assigned only after every step that can throw, so a failed parse
		// leaves the previous data in place.
		bus = info;
	}

	/** 只给布局里有的控件填值 */
	private void showInfo() {
		setText(partnerName, bus.getPartnerName());
		setText(hallName, bus.getHallName());
		setText(hallKind, bus.getHallKind());
		// fullTimeBusiness "1" shows 24小时营业 instead of the two hour ranges; any other value shows
		// both ranges, even when they are empty.
		if (bus.getFullTimeBusiness().equals("1")) {
			setText(business, "24小时营业");
		} else {
			setText(business, "营业时间：" + bus.getFirstBusinesshours() + "  " + bus.getSecondBusinesshours());
		}
		// Fees appear as the strings received: canSendPrice "20" and sendprice "5" give 起送价20元
		// 配送费5元 and so on.
		setText(price, "起送价" + bus.getCanSendPrice() + "元  配送费" + bus.getSendprice() + "元  餐盒费"
				+ bus.getBoxPrice() + "元  打包费" + bus.getPackPrice() + "元");
		setText(address, bus.getProvinceName() + bus.getCityName() + bus.getAreaName() + bus.getAddress());
		setText(mobile, bus.getMobile());
		setText(notice, bus.getNotice());
		setText(introduce, bus.getHallIntroduce());
		String acts = "";
		// Names are joined with 、, so [满减, 折扣] gives 满减、折扣, and an empty list shows 未参加活动.
		for (String name : bus.getActiveJoin()) {
			acts += acts.equals("") ? name : "、" + name;
		}
		setText(act, acts.equals("") ? "未参加活动" : acts);
		String number = bus.getBankCardInfo().getBankNumber();
		// When the card number is null, the bank row keeps whatever it showed before.
		if (number != null) {
			// Only the last four characters are shown, so 6222021234567890 gives 尾号7890; a number
			// of four characters or fewer is shown whole.
			setText(bank, bus.getBankCardInfo().getBankName() + "（尾号"
					+ (number.length() > 4 ? number.substring(number.length() - 4) : number) + "）");
		}
		// The booking text needs isBook to be exactly "1", and it shows the start and end times as
		// received.
		if (bus.getIsBook().equals("1")) {
			setText(isBook, "可预约" + isBoookInfo.getBookDateNum() + "天  " + isBoookInfo.getBookStartTime() + "-"
					+ isBoookInfo.getBookEndTime());
		} else {
			setText(isBook, "未开启预约");
		}
		// auditState "1" means opened, "0" means under review, and anything else, "" included,
		// means not opened. editor uses the same "1" test to choose YouHuiRuleActivity over
		// ApplyDdfActivity.
		if (bus.getAuditState().equals("1")) {
			setText(ddf, "已开通（到付佣金" + bus.getArrivalCablePoint() + "）");
		} else if (bus.getAuditState().equals("0")) {
			setText(ddf, "到店付已申请,审核中");
		} else {
			setText(ddf, "未开通");
		}
		setText(kouDian, "平台扣点：" + bus.getKouDian());
	}

	private void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}
}
