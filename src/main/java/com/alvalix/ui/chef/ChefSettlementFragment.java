/*
 * Shows the chef's settlement summary. initView inflates the layout and binds the text fields.
 * initData then reads the chef id from the "User" preferences and the chef type from AppHolder,
 * shows the wait dialog and requests endpoint 2007. onSuccess fills the fields from the "record"
 * object of a "2000" reply and otherwise toasts the server error; both paths and onFailure close
 * the dialog.
 */
package com.alvalix.ui.chef;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.util.AppHolder;

import org.json.JSONObject;

/**
 * 厨师结算中心
 */
@SuppressLint("DefaultLocale") public class ChefSettlementFragment extends BaseFragment implements HttpResponseListener {
	private String chefId = "";
	private String chefType = "";
	private ImageView top_left;
	private SlidingMenu slidingMenu;
	private SharedPreferences sp;
	private WaitDialog waitDialog;
	private TextView wait_money;//待结算金额
	private TextView prepare_money;//准备金额
	private TextView square_cyc;//结算周期
	private TextView next_cyc;//下一结算日
	private TextView settle_person;//结算人 
	private TextView settle_time;//结算时间
	private TextView settle_mark;//结算备注

	/**
	 * The host must call this for the top-left button to do anything, because processClick skips
	 * the toggle while the menu is null.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_settlemnet_fragment, null);

		waitDialog = new WaitDialog(getActivity());
		top_left = (ImageView)view.findViewById(R.id.settlement_top_left);
		wait_money = (TextView)view.findViewById(R.id.wait_money);
		prepare_money = (TextView)view.findViewById(R.id.prepare_money);
		square_cyc = (TextView)view.findViewById(R.id.square_cyc);
		next_cyc = (TextView)view.findViewById(R.id.next_cyc);
		settle_person = (TextView)view.findViewById(R.id.settle_person);
		settle_time = (TextView)view.findViewById(R.id.settle_time);
		settle_mark = (TextView)view.findViewById(R.id.settle_mark);
		// Clicks go to the fragment itself, which routes them to processClick by view id.
		top_left.setOnClickListener(this);
		
		return view;
	}

	@Override protected void initData(Bundle savedInstanceState) {
		 sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// Both values are read here, and settlement() relies on them being set before it runs.
		chefId = sp.getString("cafeteriaId", null);
		chefType = AppHolder.chefType;
		waitDialog.show();
		settlement();
	}

	private void settlement() {
		RequestParams params = new RequestParams();
		// Both values are embedded as JSON strings; a null chefId is concatenated as the text
		// "null".
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"chefType\":\"" + chefType + "\"}");
		requestHttp(params, "http://www.service.example/partnerChefInfo/2007", new HttpResponseHandler(this));
	}
	
	@Override protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.settlement_top_left:
			if(slidingMenu!=null){
				slidingMenu.toggle();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String url) {
		Log.d("ChefSettlementFragment onFailure", url + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@SuppressLint("DefaultLocale") @Override public void onSuccess(JSONObject response, String url) {
		String successCode = response.optString("result");
		// Replies are matched by URL, so only the 2007 response updates the view; any other URL is
		// ignored.
		if (url.equals("http://www.service.example/partnerChefInfo/2007")) {
			if (successCode.equals("2000")) {//2000:正确
				JSONObject res = response.optJSONObject("record");
				// The period gets a day suffix, e.g. 30 is shown as "30天".
				square_cyc.setText(res.optString("settlePeriod")+"天");
				next_cyc.setText(res.optString("settleNextPeriod"));
				settle_person.setText(res.optString("settlePerson"));
				settle_time.setText(res.optString("settleTime"));
				settle_mark.setText(res.optString("settleRemark"));
			
				// Amounts are formatted to two decimals in the default locale, so 12.5 shows
				// "12.50元". A missing field falls back to 0 and shows "0.00元".
				String padding = String.format("%.2f", res.optDouble("settlePedding", 0));
				wait_money.setText(padding+"元");
				
				String advance = String.format("%.2f", res.optDouble("settleAdvance", 0));
				prepare_money.setText(advance+"元");
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), response.optString("error"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
