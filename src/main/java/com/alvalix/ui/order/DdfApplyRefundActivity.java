/*
 * Collects a refund reason for a pay-at-store order and sends either a new refund request or an
 * edit of an existing one, chosen by the "change" extra. onCreate fills the amount, order id,
 * reason and user id from the serialized OrderInfo passed as "applyInfo". onClick calls submit()
 * for a new request or change() for an edit. On result "3600", either call updates orderinfo and
 * opens DdfApplyRefundMoneyActivity for a result. onActivityResult then reloads the fields from
 * what that screen returns, which switches later clicks into edit mode.
 */
package com.alvalix.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 退款申请页面
 */
public class DdfApplyRefundActivity extends Activity implements
		View.OnClickListener {
	private TextView money;
	private List<String> sendcaption = new ArrayList<String>();
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private EditText tuikuan;
	private Button submit;
	private ImageView order_details_top_left ;//返回
	private WaitDialog waitDialog;
	private String orderId="";
	private String userId="";
	private String backMoney="";
	private String remark="";
	/**
	 * Empty selects submit(), "change" selects change(), and any other value makes the submit
	 * button do nothing.
	 */
	private String changeStr="";//标识从修改退款信息进入返回：change
	private OrderInfo orderinfo;//需要返回的订单信息
	/**
	 * Request code that ties the startActivityForResult calls in both reply handlers to the check
	 * in onActivityResult.
	 */
	private int RequestRefundToSuccess = 102200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddf_apply_refund_activity);
		tuikuan = (EditText)findViewById(R.id.tuikuan);
		money =(TextView) findViewById(R.id.money);
		order_details_top_left = (ImageView)findViewById(R.id.order_details_top_left);
		submit = (Button) findViewById(R.id.submit);
		// TYPE_NULL keeps the amount from bringing up a keyboard; the field only shows the order's
		// price.
		money.setInputType(InputType.TYPE_NULL);
		waitDialog=new WaitDialog(this);
		submit.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			changeStr= getIntent().getStringExtra("change");
			orderinfo = (OrderInfo) bundle.getSerializable("applyInfo");
			// Converted to text once here, e.g. a price of 12.5 gives "12.5", which submit() later
			// inserts unquoted so it reaches the server as a JSON number.
			backMoney=(orderinfo.getdPrice())+"";
			money.setText(backMoney+"元");//退款金额
			orderId=orderinfo.getOrderId();//订单id
			if(!orderinfo.getRemark().equals("")){
				tuikuan.setText(orderinfo.getRemark());//退款原因
			}
			userId = orderinfo.getUserId();
		} 
		order_details_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			remark= tuikuan.getText().toString().trim();//申请退款原因，用户为到店消费退款信息
				// An empty reason is replaced by a fixed default text, so both requests carry a
				// non-empty remark.
				if(remark.equals("")){
					remark="客户未到店消费";
				}
				if(changeStr.equals("")){
					userId = orderinfo.getUserId();
					submit();
				}else if(changeStr.equals("change")){
					// In edit mode the refund id, not the user id, is sent under the userId key.
					userId =orderinfo.getRefundId();
					change();
				}
			break;
		}
	}
	/**
	 * 修改退款信息
	 */
	private void change(){
		try {
			RequestParams pq = new RequestParams();
			// 转义反斜杠和单引号，避免破坏请求数据
			String safeRemark = remark.replace("\\", "\\\\").replace("'", "\\'");
			if(remark.equals("")){
				pq.put("data", "{'userId':'" + userId + "'}");
			}else{
				pq.put("data", "{'userId':'" + userId + "','remark':'"+safeRemark+"'}");
			}
			waitDialog.show();
			mClient.post("http://www.partner-service.example/partnerArrival/3620", pq,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String str = new String(responseBody);
							try {
								JSONObject jo = new JSONObject(str);
								Log.d("ApplyDdfActivity", "onSuccess" + str);
								String result = jo.optString("result");
								String error = jo.optString("error");
								// A non-empty error is shown whatever the result code is, so a
								// success reply that also carries a message both shows a toast and
								// goes on to the next screen.
								if(!error.equals("")){
									Toast.makeText(DdfApplyRefundActivity.this, error, Toast.LENGTH_SHORT).show();
								}
								// Success updates only the local copy, with the edited reason and
								// audit "5"; the next screen reads audit to decide what its submit
								// button does.
								if (result.equals("3600")) {
									orderinfo.setRemark(remark);
									orderinfo.setAudit("5");
									Intent intent = new Intent(DdfApplyRefundActivity.this, DdfApplyRefundMoneyActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("refund", orderinfo);
									intent.putExtras(bundle);											
									startActivityForResult(intent, RequestRefundToSuccess);										
								} 
								// Reached for every reply that parses, whether or not it
								// succeeded, so the dialog closes once a response arrives.
								waitDialog.dismiss();
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(DdfApplyRefundActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 发送数据
	 */
	private void submit() {
		try {
			RequestParams pq = new RequestParams();
			// 转义反斜杠和单引号，避免破坏请求数据
			String safeRemark = remark.replace("\\", "\\\\").replace("'", "\\'");
			if(remark.equals("")){
				// backMoney is left unquoted so the server receives a number, e.g.
				// 'backMoney':12.5.
				pq.put("data", "{'orderId':'" + orderId + "','userId':'" + userId+"','backMoney':"+backMoney+"}");
			}else{
				pq.put("data", "{'orderId':'" + orderId + "','userId':'" + userId+"','backMoney':"+backMoney+",'remark':'"+safeRemark+"'}");
			}
			waitDialog.show();
			mClient.post("http://www.partner-service.example/partnerArrival/3612", pq,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String str = new String(responseBody);
							try {
								JSONObject jo = new JSONObject(str);
								Log.d("ApplyDdfActivity", "onSuccess" + str);
								String result = jo.optString("result");
								String error = jo.optString("error");
								if(!error.equals("")){
									Toast.makeText(DdfApplyRefundActivity.this, error, Toast.LENGTH_SHORT).show();
								}
								if (result.equals("3600")) {
									// The new refund's id, number, time and stored reason come
									// from arrivalRefund; if that object is missing, the null
									// dereference is caught below and only closes the dialog.
									JSONObject object = jo.optJSONObject("arrivalRefund");
									// This id becomes the userId value that change() sends once
									// the screen is in edit mode.
									orderinfo.setRefundId(object.optString("id"));
									orderinfo.setRefundNo(object.optString("refundNo"));
									orderinfo.setRefundTime(object.optString("createTime"));
									orderinfo.setRemark(object.optString("remark"));
									orderinfo.setAudit("5");
									Intent intent = new Intent(DdfApplyRefundActivity.this, DdfApplyRefundMoneyActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("refund", orderinfo);
									intent.putExtras(bundle);											
									startActivityForResult(intent, RequestRefundToSuccess);										

								} 
								waitDialog.dismiss();
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(DdfApplyRefundActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to this request is handled; leaving the money screen through its
		// back image finishes it without setting a result, so this screen stays as it was.
		if(requestCode == RequestRefundToSuccess&& resultCode==RESULT_OK){
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The money screen's result carries "change", so from here on the submit button
				// edits the existing refund.
				changeStr= data.getStringExtra("change");
				orderinfo = (OrderInfo) bundle.getSerializable("applyInfo");
				backMoney=(orderinfo.getdPrice())+"";
				money.setText(backMoney+"元");//退款金额
				orderId=orderinfo.getOrderId();//订单id
				if(!orderinfo.getRemark().equals("")){
					tuikuan.setText(orderinfo.getRemark());//退款原因
				}
				// Mirrors the choice in onClick, so userId holds the id that matches the mode it
				// will be sent in.
				if(changeStr.equals("")){
					userId = orderinfo.getUserId();
				}else if(changeStr.equals("change")){
					userId =orderinfo.getRefundId();
				}
			}
		}
	}
}
