/*
 * Shows a merchant's settlement summary. On creation it binds the views, shows or hides the
 * express and pay-at-store rows according to AppHolder.loginType, wires the back button, and posts
 * the stored cafeteriaId to the settlement endpoint. The asynchronous handler writes the two
 * balances, the commissions, the period, the next settlement time and the remark into the text
 * views, and each branch dismisses the wait dialog raised before the post.
 */
package com.alvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 申请结算
 * 
 */
public class SettlementActivity extends Activity {
	private ImageView backImg;//返回
	private TextView settlePedding;//可结算余额(快递)
	private TextView ddfsettlePedding;//可结算余额(到店付)
	private TextView cablePoint;
	private TextView ddfcablePoint;
	private TextView settlePeriod;//结算周期
	private TextView settleNextPeriod;
	private TextView settleRemark;
	
	private LinearLayout rl_ddf;
	
	/**
	 * One client per activity; the request started in loadDate runs asynchronously and reports
	 * back through the handler callbacks.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddf_settlemnet);
		// Created before initView because loadDate, called at the end of initView, shows it.
		waitDialog = new WaitDialog(this);
		initView();
	}
	private void initView(){
		// Any exception while binding views or switching visibility is swallowed here, so
		// initLinstenter and loadDate still run afterwards.
		try {
			settlePedding = (TextView) findViewById(R.id.settlement_settlePedding);
			cablePoint = (TextView) findViewById(R.id.settlement_cablePoint);
			ddfsettlePedding = (TextView) findViewById(R.id.ddf_settlement_settlePedding);
			ddfcablePoint = (TextView) findViewById(R.id.ddf_settlement_cablePoint);
			settlePeriod = (TextView) findViewById(R.id.settlement_settlePeriod);
			settleNextPeriod = (TextView) findViewById(R.id.settlement_settleNextPeriod);
			settleRemark = (TextView) findViewById(R.id.settlement_settleRemark);
			cablePoint = (TextView) findViewById(R.id.settlement_cablePoint);
			backImg = (ImageView) findViewById(R.id.settlement_top_left);
			
			rl_ddf = (LinearLayout) findViewById(R.id.rl_ddf);
			//登录类型为2时显示快递和到店付两栏，否则隐藏
			if("2".equals(AppHolder.loginType)){
				findViewById(R.id.rl_kd).setVisibility(View.VISIBLE);
				rl_ddf.setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.rl_kd).setVisibility(View.GONE);
				rl_ddf.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		initLinstenter();
		loadDate();
	}
	/**
	 * 监听
	 */
	private void initLinstenter(){
		// If backImg was not bound, the exception is swallowed and the back button simply gets no
		// listener.
		try {
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SettlementActivity.this.finish();
				}
			});
		} catch (Exception e) {
		}
	}
	//加载网络数据
	private void loadDate(){
		try {
			SharedPreferences p = getSharedPreferences("User",Context.MODE_PRIVATE);
			// A missing id falls back to null, which the concatenation below turns into the text
			// null, giving {'cafeteriaId':'null'}.
			String cafeteriaId = p.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			params.put("data",  "{'cafeteriaId':'"+cafeteriaId+"'}");
			// Shown before the post so that every callback path below can dismiss it.
			waitDialog.show();
			mClient.post("http://www.service.example/sellOrderAnalysis/2403", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String content = new String (arg2);
					Log.d("--------", "---777--"+content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						// optString returns an empty string for absent keys, so result is never
						// null and a missing code falls to the error branch.
						String result = jsonObject.optString("result");
						String error = jsonObject.optString("error");
						//判断请求是否成功
						if(result.equals("2400")){
							//快递可提余额
							String settlePedding2Str = jsonObject.optString("settlePedding");
							// Absent keys read as empty and JSON null reads as the text null, and
							// both show 0.0 元; a value such as 12.5 is formatted to two decimals
							// as 12.50 元.
							if(TextUtils.isEmpty(settlePedding2Str) || "null".equals(settlePedding2Str)){
								settlePedding.setText(0.0+" 元");
							}else{
								// A non-numeric value throws here, and the catch below then only
								// dismisses the dialog, so the fields after it stay unfilled.
								Double settlePedding2 = Double.parseDouble(settlePedding2Str);
								String msettlePedding2 = String.format("%.2f", settlePedding2);
								settlePedding.setText(msettlePedding2 +" 元");
							}
							//垫付金额(到店付)
							String ArrivalsettlePedding2Str = jsonObject.optString("arrivalSettlePedding");
							if(TextUtils.isEmpty(ArrivalsettlePedding2Str) || "null".equals(ArrivalsettlePedding2Str)){
								ddfsettlePedding.setText(0.0+" 元");
							}else{
								Double ArrivalsettlePedding2 = Double.parseDouble(ArrivalsettlePedding2Str);
								String mArrivalsettlePedding2 = String.format("%.2f", ArrivalsettlePedding2);
								ddfsettlePedding.setText(mArrivalsettlePedding2 +" 元");
							}
							//佣金（快递）
							cablePoint.setText(jsonObject.optString("cablePoint"));
							//到付佣金（到店付）
							ddfcablePoint.setText(jsonObject.optString("arrivalCablePoint"));
							//结算周期
							settlePeriod.setText(jsonObject.optString("settlePeriod")+" 天");
							//结算时间
							settleNextPeriod.setText(jsonObject.optString("settleNextPeriod"));
							//结算条件
							settleRemark.setText(jsonObject.optString("settleRemark"));
							waitDialog.dismiss();
						}else {
							waitDialog.dismiss();
							// error also comes from optString, so without an error key the toast
							// is empty.
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Malformed JSON or unparsable balances end here: the dialog closes but no
						// message is shown.
						waitDialog.dismiss();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					//失败
					waitDialog.dismiss();
					// The response body is ignored; only a fixed network message is shown.
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Reached only when preparing or starting the request throws synchronously; this
			// activity is not finished and stays beneath BootActivity.
			Intent intent = new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
}
