/*
 * Shows one discount rule from a DdfActiveInfo as a row with the rule name, its weekdays and an
 * on/off switch image. setData must run before any click, since onClick relies on ddfActiveInfo
 * and subtractRelId. Tapping the row opens AddRuleActivity with the info as the "ddfActive" extra.
 * Tapping the switch stores the opposite status in the field and posts it. The image and
 * isDzSwitch change only when the server replies with result "3600", so isDzSwitch always reflects
 * the last confirmed state.
 */
package com.alvalix.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.DdfActiveInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.business.AddRuleActivity;
import com.alvalix.util.Constant;

import org.apache.http.Header;
import org.json.JSONObject;

public class DdfFavView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private TextView zk_time, zk_text;
	private LinearLayout dz_line;
	private ImageView dz_switch;
	private LayoutInflater mInflater;
	private View contentView;
	private boolean isDzSwitch;
	private AsyncHttpClient mClient;
	private DdfActiveInfo ddfActiveInfo;
	private WaitDialog waitDialog;
	private String validWeekString = "";
	private String status = "";
	private String subtractRelId = "";

	/**
	 * Each view creates its own AsyncHttpClient and WaitDialog from the given context.
	 */
	public DdfFavView(Context context) {
		super(context);
		mClient = new AsyncHttpClient();
		this.context = context;
		waitDialog = new WaitDialog(context);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// this layout.
		contentView = mInflater.inflate(R.layout.youhui_rule_view, this, true);
		zk_time = (TextView) contentView.findViewById(R.id.zk_time);
		zk_text = (TextView) contentView.findViewById(R.id.zk_text);
		dz_switch = (ImageView) contentView.findViewById(R.id.dz_switch);
		dz_line = (LinearLayout) contentView.findViewById(R.id.dz_line);

		dz_switch.setOnClickListener(this);
		dz_line.setOnClickListener(this);
	}

	/**
	 * Status "0" means on and any other value means off. The local status shadows the field, so
	 * the assignments below do not reach the field; onClick sets the field before each request.
	 */
	public void setData(DdfActiveInfo ddfActiveInfo) {
		this.ddfActiveInfo = ddfActiveInfo;
		String week=ddfActiveInfo.getWeeks();
		// validWeekString is appended to and never cleared, so a second setData call on the same
		// view adds its days after the old ones.
		StringSplit(week);
		zk_text.setText(ddfActiveInfo.getSubtractName());
		zk_time.setText(validWeekString);
		String status=ddfActiveInfo.getStatus();
		subtractRelId=ddfActiveInfo.getSubtractRelId();
		if(status.equals("0")){
			dz_switch.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
			isDzSwitch = true;
			status="0";
		}else{
			dz_switch.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
			isDzSwitch = false;
			status="1";
		}
		Log.d("DdfFavView", "初始化--->开关----->"+status);
	}
	
	
	/**
	 * Turns comma-separated day numbers into Chinese weekday names joined by "、". For example,
	 * "1,3,0" becomes "周一、周三周日" with "、" after every item but the last, giving "周一、周三、周日". A value
	 * outside 0 to 6 adds an empty name but still gets a separator.
	 */
	public void StringSplit(String ss){
		String[] weekArr=ss.split(",");
		if(weekArr.length>0){
			for(int i=0;i<weekArr.length;i++){
				String tempWeek="";
				if(weekArr[i]!=null){
					if(weekArr[i].equals("0")){
						tempWeek="周日";
					}else if(weekArr[i].equals("1")){
						tempWeek="周一";
					}else if(weekArr[i].equals("2")){
						tempWeek="周二";
					}else if(weekArr[i].equals("3")){
						tempWeek="周三";
					}else if(weekArr[i].equals("4")){
						tempWeek="周四";
					}else if(weekArr[i].equals("5")){
						tempWeek="周五";
					}else if(weekArr[i].equals("6")){
						tempWeek="周六";
					}
					if(i!=weekArr.length-1){
						tempWeek+="、";
					}
					validWeekString+=tempWeek;
				}
			}
		}
		
	}
	

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.dz_line:
	            Intent intent = new Intent(context, AddRuleActivity.class);
	            Bundle data = new Bundle();
	            data.putSerializable("ddfActive", ddfActiveInfo);
	            intent.putExtras(data);
	            context.startActivity(intent);// 跳转到详情页面
	            break;
	        case R.id.dz_switch:
	        	// Requests the opposite of the confirmed state: "1" (off) when the switch is on,
	        	// "0" (on) when it is off.
	        	if (isDzSwitch) {
	        		status="1";
	        	}else{
	        		status="0";
	        	}
	        	Log.d("DdfFavView", "点击改变--->开关----->"+status);
	        	changeStatus();
	            break;
	        default:
	            break;
	        }
	}
	
	private void changeStatus() {
		try {
			// The JSON text is built by plain concatenation. For example, subtractRelId "12" with
			// status "1" gives {"subtractRelId":"12","status":"1"}.
			RequestParams params = new RequestParams();
			params.put(
					"data",
					"{\"subtractRelId\":\""
							+ subtractRelId + "\",\"status\":\""
							+ status + "\"}");
			Log.d("DdfFavView", "onSuccess--->3600----->"+status);
			// The dialog is shown before posting; every response path below dismisses it.
			waitDialog.show();
			mClient.post(Constant._url+"partnerArrival/3619", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] response) {
							// The bytes are decoded with the platform default charset.
							String str = new String(response);
							try {
								JSONObject json = new JSONObject(str);
								Log.d("DdfFavView", "onSuccess--->" + str);
								String result = json.optString("result");
								String error = json.optString("error");
								// Only result "3600" counts as success, and the switch is then
								// redrawn from the status that was sent. Any other result shows
								// the server's error text and leaves the switch unchanged.
								if (result.equals("3600")) {
									if (status.equals("0")) {
										dz_switch
												.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
										isDzSwitch = true;
									} else {
										dz_switch
												.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
										isDzSwitch  = false;
									}

									Log.d("DdfFavView", "onSuccess--->" + "3600" +"----->"+"开关状态改变成功");
								} else {
									Toast.makeText(context, error,
											Toast.LENGTH_SHORT).show();
								}

								waitDialog.dismiss();
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody, Throwable error) {
							// On a network failure the switch keeps its confirmed state, so the
							// user can simply tap again.
							waitDialog.dismiss();
							Toast.makeText(context,
									"网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					});
		} catch (Exception e2) {
			// Any exception while building or sending the request opens BootActivity instead of
			// showing an error.
			Intent intent2 = new Intent(context, BootActivity.class);
			context.startActivity(intent2);
		}
	}
}
