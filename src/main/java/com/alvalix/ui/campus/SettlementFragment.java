/*
 * Shows a cafeteria's settlement summary on one screen. initData reads cafeteriaId from the "User"
 * preferences and sends a single request carrying it. When the result is "2400", onSuccess fills
 * eight text views from the reply; any other result shows a toast with the reply's error text. The
 * back icon toggles the sliding menu, but only if one was passed in through setSlideMenu.
 */
package com.alvalix.ui.campus;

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

import org.json.JSONObject;

@Deprecated
public class SettlementFragment extends BaseFragment implements
		HttpResponseListener {
	
	/**
	 * Stays null unless setSlideMenu is called; processClick checks for that before toggling.
	 */
	private SlidingMenu slidingMenu;
	private WaitDialog waitDialog;
	private TextView settlePedding;
	private TextView settleAdvance;
	private TextView settlePeriod;
	private TextView settleNextPeriod;
	private TextView settlePerson;
	private TextView settleTime;
	private TextView settleRemark;
	private TextView cablePoint;
	private ImageView backImg;
 	private String cafeteriaId;
	
	/** 获取侧边栏对象，以控制开和关 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
	
	@Override
	protected View initView(LayoutInflater inflater){
		
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.settlement, null);
		
		waitDialog = new WaitDialog(getActivity());
		settlePedding=(TextView) view.findViewById(R.id.settlement_settlePedding);
		settleAdvance=(TextView) view.findViewById(R.id.settlement_settleAdvance);
		settlePeriod=(TextView) view.findViewById(R.id.settlement_settlePeriod);
		settleNextPeriod=(TextView) view.findViewById(R.id.settlement_settleNextPeriod);
		settlePerson=(TextView) view.findViewById(R.id.settlement_settlePerson);
		settleTime=(TextView) view.findViewById(R.id.settlement_settleTime);
		settleRemark=(TextView) view.findViewById(R.id.settlement_settleRemark);
		cablePoint=(TextView) view.findViewById(R.id.settlement_cablePoint);
		backImg=(ImageView) view.findViewById(R.id.settlement_top_left);
		
		backImg.setOnClickListener(this);
		
		return view;
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"User", Context.MODE_PRIVATE);
		 // Is null when no cafeteriaId has been stored; initData is the only place that starts the
		 // request.
		 cafeteriaId=sp.getString("cafeteriaId", null);
		 settlement();
	}
	
	
	private void settlement(){
		
		RequestParams params = new RequestParams();
		// The body is a JSON-like string with one single-quoted field holding the cafeteria id.
		params.put("data",
				"{'cafeteriaId':'"+cafeteriaId+"'}");
		
		requestHttp(params, "http://www.server.example/sellOrderAnalysis/2403",
				new HttpResponseHandler(this));
		
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.settlement_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("SettltmentFragment onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		
		// Replies are matched by their request address; replies for other actions do nothing here.
		if(action.equals("http://www.server.example/sellOrderAnalysis/2403")){
			
			String success=response.optString("result");
			String error=response.optString("error");
			
			// "2400" is the success code here; other codes show the error text.
			if(success.equals("2400")){
				
				// Both amounts are shown with two decimals in the default locale. A missing or
				// non-numeric value becomes 0, which shows as "0.00", and 12.5 shows as "12.50".
				String padding=String.format("%.2f", response.optDouble("settlePedding", 0));
				settlePedding.setText(padding);
				String advance=String.format("%.2f", response.optDouble("settleAdvance", 0));
				settleAdvance.setText(advance);
				// The remaining fields are shown as sent; a missing key shows as empty text.
				settlePeriod.setText(response.optString("settlePeriod"));
				settleNextPeriod.setText(response.optString("settleNextPeriod"));
				settlePerson.setText(response.optString("settlePerson"));
				settleTime.setText(response.optString("settleTime"));
				settleRemark.setText(response.optString("settleRemark"));
				cablePoint.setText(response.optString("cablePoint"));
				
				waitDialog.dismiss();
				
			}else{
				waitDialog.dismiss();
				// The toast shows the reply's "error" field, which is empty if the field is
				// absent.
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

}
