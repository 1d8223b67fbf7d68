/*
 * Shows activities parsed from the JSON array in the launching intent's "actValue" extra, and on
 * confirm posts each item's id and status to a server with the cafeteria id saved in the "User"
 * preferences. onCreate builds the views, wires the back and confirm buttons, then fills the list.
 * The list field is both what the adapter shows and what loadDate serializes. Unexpected
 * exceptions in these steps start BootActivity.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.BusinessActListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.OrderDetailsListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActActivity extends Activity{
	private Button okbtn;
	private ImageView backImg;
	private AsyncHttpClient  mClient;
	private List<ActiveInfo> list=new ArrayList<ActiveInfo>();
	private ActiveInfo activeInfo;
	private BusinessActListAdapter actListAdapter;
	private OrderDetailsListView listView;
	private WaitDialog waitDialog;
	/**
	 * One HTTP client per activity instance, reused on every confirm press.
	 */
	public ActActivity(){
		mClient=new AsyncHttpClient();
	}
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.business_act);
			waitDialog=new WaitDialog(ActActivity.this);
			initView();
	 }
	private void initView(){
		try{
		listView=(OrderDetailsListView) findViewById(R.id.business_act_list);
		backImg=(ImageView) findViewById(R.id.business_act_top_left);
		okbtn=(Button) findViewById(R.id.business_act_btn);
		initLinster();
		// A missing extras bundle throws a NullPointerException here, caught by the outer handler
		// that opens BootActivity. Text that is not a JSON array only prints a stack trace and
		// leaves the list empty.
		Bundle bun=this.getIntent().getExtras();
		String act=bun.getString("actValue");
		listView.setDivider(null);//去除分割线
		JSONArray js;
		try {
			js = new JSONArray(act);
			
			list.clear();
			// The adapter is set only when the array has at least one element, so an empty array
			// leaves the list view without an adapter.
			if(js!=null && js.length()>0){
				for (int i = 0; i < js.length(); i++) {
					activeInfo=new ActiveInfo();
						// Fields missing from an object become empty strings through optString.
						JSONObject obj=(JSONObject) js.get(i);
						activeInfo.setActivityId(obj.optString("activityId"));
						activeInfo.setActiveLogo(obj.optString("logo"));
						activeInfo.setActiveName(obj.optString("iconName"));
						activeInfo.setActivestate(obj.optString("status"));
						list.add(activeInfo);
				}
				actListAdapter=new BusinessActListAdapter(ActActivity.this,list);
				listView.setAdapter(actListAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		} catch (Exception e) {
			 Intent intent=new Intent(ActActivity.this,BootActivity.class);
			 startActivity(intent);
		}
	}
	private void initLinster(){
		try{
			backImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActActivity.this.finish();
				}
			});
			okbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadDate();
				}
			});
		} catch (Exception e) {
			 Intent intent=new Intent(ActActivity.this,BootActivity.class);
			 startActivity(intent);
		}
	}
	private void loadDate(){
		try{
			// Builds the activity array by concatenation with single-quoted keys and values. Two
			// items give [{'activityId':'a','status':'1'},{'activityId':'b','status':'0'}], with a
			// comma only between items.
			String activity="[";
			for (int i = 0; i < list.size(); i++) {
				activity+="{'activityId':'"+list.get(i).getActivityId()+"','status':'"+list.get(i).getActivestate()+"'}";
				if(i<list.size()-1)
					activity+=",";
			}
			activity+="]";
			SharedPreferences sp = this.getSharedPreferences("User",Context.MODE_PRIVATE);
			// If no cafeteriaId was saved, the text null is written into the payload.
			String cafeteriaId=sp.getString("cafeteriaId", null);
			RequestParams  params=new RequestParams();
			params.put("data", "{'cafeteriaId':'"+cafeteriaId+"','activity':"+activity+"}");
			// The dialog is shown before the asynchronous post, and every callback path dismisses
			// it.
			waitDialog.show();
			mClient.post("http://www.service-host.example/partnerInstall/2306", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result=new String(arg2);
						try {
							JSONObject json=new JSONObject(result);
							String res=json.optString("result");
							String error=json.optString("error");
							// Only a result of "2300" closes the screen. Any other value toasts
							// the response's error text, which is empty when absent. A body that
							// fails to parse dismisses the dialog with no message.
							if(res.equals("2300")){
								ActActivity.this.finish();
								waitDialog.dismiss();
							}else{
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							waitDialog.dismiss();
						}
						
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// Failed connections and error status codes show a fixed network-failure
						// toast.
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});

		} catch (Exception e) {
			 Intent intent=new Intent(ActActivity.this,BootActivity.class);
			 startActivity(intent);
		}
	}
}
