/*
 * Feeds a list of today's orders in which row 0 is a header showing the partner's hall profile and
 * rows 1 to n show the entries of mData, offset by one. Header and order rows use the same layout
 * and are told apart only by which of two sections is made visible. getView stores the header's
 * status views in fields, and the asynchronous status toggle in ChangebusinessStatus later updates
 * them. The toggle therefore relies on getView having rendered row 0 first. The business status is
 * read from AppHolder, and the header's other values come from the SharedPreferences passed in.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.util.AppHolder;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter {

	/**
	 * One client is reused for every status-toggle request this adapter sends.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Holds the status value just requested, so onSuccess can pick which header look to show.
	 */
	private String statu;
	private Activity mContext;
	private List<OrderInfo> mData;
	private static boolean first=true;
	/**
	 * businessStatus, statuLin and btntopImg are assigned whenever row 0 is bound, so they point
	 * at the view that last rendered the header.
	 */
	private TextView  businessStatus;
	private LinearLayout statuLin;
	private ImageView btntopImg;
	/**
	 * Supplies the header's hall name, hours, kind, image and star count, the cafeteriaId sent to
	 * the server, and receives the saved status.
	 */
	private SharedPreferences sp;
	public MainListAdapter(Activity context,SharedPreferences msp) {
		mContext = context;
		sp=msp;
	}

	/**
	 * Only the reference is kept; the list shows the new data after notifyDataSetChanged runs.
	 */
	public void setData(List<OrderInfo> data) {
		mData = data;
	}

	// one extra row at the top for the partner info
	@Override
	public int getCount() {
		// The extra slot is the header, so 3 orders give 4 rows and a null list gives 1 row with
		// only the header.
		return mData == null ? 1 : mData.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view may have served either as the header or as an order row, so both
		// branches below set the visibility of both sections every time.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.main_today_order_list, null);
			holder.orderId = (TextView)convertView.findViewById(R.id.main_today_order_orderId);
			holder.orderNo = (TextView) convertView.findViewById(R.id.main_today_order_orderNo);
			holder.reateTime = (TextView) convertView.findViewById(R.id.main_today_order_reateTime);
			holder.address = (TextView) convertView.findViewById(R.id.main_today_order_address);
			holder.mobile = (TextView) convertView.findViewById(R.id.main_today_order_mobile);
			holder.userName = (TextView)convertView.findViewById(R.id.main_today_order_userName);
			holder.orderState = (TextView)convertView.findViewById(R.id.main_today_order_orderState);
			holder.orderState2=(TextView) convertView.findViewById(R.id.main_today_order_orderState2);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.main_taday_order_Lin);
			holder.layout.setBackgroundColor(255);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			LinearLayout main_partnerInfo=(LinearLayout) convertView.findViewById(R.id.main_partnerInfo);
			LinearLayout main_order=(LinearLayout) convertView.findViewById(R.id.main_order);
			main_partnerInfo.setVisibility(View.VISIBLE);
			main_order.setVisibility(View.GONE);

			ImageView topImg=(ImageView) convertView.findViewById(R.id.main_top_Img);
			btntopImg=(ImageView) convertView.findViewById(R.id.main_topImg);
			TextView mainname=(TextView) convertView.findViewById(R.id.main_top_name);
			TextView maintime=(TextView) convertView.findViewById(R.id.main_top_time);
			TextView maintype=(TextView) convertView.findViewById(R.id.main_top_type);
			businessStatus=(TextView) convertView.findViewById(R.id.businessStatus);
			RatingBar mRatingBar=(RatingBar)  convertView.findViewById(R.id.chef_today_bar);
			// The header status comes from AppHolder rather than from the preferences.
			String susinessStatus = AppHolder.businessStatus;
			statuLin=(LinearLayout) convertView.findViewById(R.id.businessStatus_Lin);
			statuLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChangebusinessStatus();

				}
			});
			main_partnerInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(mContext,BusinessDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
			// If the status is null, equals throws, the catch swallows it, and the status text and
			// button keep whatever they showed before.
			try {
				if (susinessStatus == "1" || susinessStatus.equals("1")) {
					businessStatus.setText("营业中");
					btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				}else{
					businessStatus.setText("休息中");
					btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				}
			}catch (Exception e){}
			// A missing value gives 0 stars, and values above 5 are clamped, so 6.5 is shown as 5.
			float starimgnum=sp.getFloat("starNum",0.0f);
			if(starimgnum>5.0){
				starimgnum=5.0f;
			}
			mRatingBar.setRating(starimgnum);
			mainname.setText(sp.getString("hallName",""));
			String cantingtime;
			cantingtime="24小时营业";
			// "0" shows the two stored hour ranges, and "1" shows 24-hour service. Any other value
			// leaves the time text as it was.
			if(sp.getString("fullTimeBusiness","").trim().equals("0")) {
				maintime.setText("营业时间：" + sp.getString("firstBusinesshours", "") +"  "+ sp.getString("secondBusinesshours", ""));
			}else if(sp.getString("fullTimeBusiness","").trim().equals("1")){
				maintime.setText("营业时间：" +cantingtime);
			}
			maintype.setText(sp.getString("hallKind",""));
			ZApplication.setImage(sp.getString("hallImg",""), topImg, true, null);
		}
		else{
			LinearLayout main_partnerInfo=(LinearLayout) convertView.findViewById(R.id.main_partnerInfo);
			LinearLayout main_order=(LinearLayout) convertView.findViewById(R.id.main_order);
			main_partnerInfo.setVisibility(View.GONE);
			main_order.setVisibility(View.VISIBLE);
			// Order rows are shifted by one because of the header, so position 1 shows mData[0].
			holder.orderId.setText(mData.get(position - 1).getOrderId());
			holder.orderNo.setText(mData.get(position - 1).getOrderNo());
			holder.reateTime.setText(mData.get(position - 1).getCreateTime());
			holder.address.setText(mData.get(position - 1).getAddress());
			holder.mobile.setText(mData.get(position - 1).getMobile());
			holder.userName.setText(mData.get(position - 1).getUserName());
			// The two in-delivery states show a sub-status taken from receiveState. A null or
			// blank value shows "已接单", and a non-numeric value makes Integer.valueOf throw.
			if(mData.get(position-1).getOrderState().equals("货到付款配送中")||mData.get(position-1).getOrderState()=="货到付款配送中"){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_payondelivery);
				holder.orderState.setTextColor(0xFF92CF4D);
				if (mData.get(position-1).getReceiveState()==null||mData.get(position-1).getReceiveState().trim().equals("")){
					holder.orderState.setText("已接单");
				}else {
					// Codes 1 and 2 both map to "待配送", 7 and 8 both map to "配送被取消", and unlisted
					// codes fall back to "已接单".
					switch (Integer.valueOf(mData.get(position-1).getReceiveState().trim())) {
						case 0:
							holder.orderState.setText("已接单");
							break;
						case 1:
							holder.orderState.setText("待配送");
							break;
						case 2:
							holder.orderState.setText("待配送");
							break;
						case 3:
							holder.orderState.setText("取货中");
							break;
						case 4:
							holder.orderState.setText("配送中");
							break;
						case 5:
							holder.orderState.setText("中转中");
							break;
						case 6:
							holder.orderState.setText("已送达");
							break;
						case 7:
							holder.orderState.setText("配送被取消");
							break;
						case 8:
							holder.orderState.setText("配送被取消");
							break;
						default:
							holder.orderState.setText("已接单");
							break;
					}
				}

			}else if(mData.get(position-1).getOrderState().equals("在线支付配送中")||mData.get(position-1).getOrderState()=="在线支付配送中"){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_theonlinepayment);
				holder.orderState.setTextColor(0xFFC275FD);
				if (mData.get(position-1).getReceiveState()==null||mData.get(position-1).getReceiveState().trim().equals("")){
					holder.orderState.setText("已接单");
				}else{
					// There is no case 1 here, so code 1 falls to the default "已接单".
					switch (Integer.valueOf(mData.get(position-1).getReceiveState().trim())){
						case 0:
							holder.orderState.setText("已接单");
							break;
						case 2:
							holder.orderState.setText("待配送");
							break;
						case 3:
							holder.orderState.setText("取货中");
							break;
						case 4:
							holder.orderState.setText("配送中");
							break;
						case 5:
							holder.orderState.setText("中转中");
							break;
						case 6:
							holder.orderState.setText("已送达");
							break;
						case 7:
							holder.orderState.setText("配送被取消");
							break;
						case 8:
							holder.orderState.setText("配送被取消");
							break;
						default:
							holder.orderState.setText("已接单");
							break;
					}
				}
			}else if(mData.get(position-1).getOrderState().equals("新订单")){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_afreshorder);
				holder.orderState.setTextColor(0xFFFF332D);
				holder.orderState.setText(mData.get(position-1).getOrderState());
			}else if(mData.get(position-1).getOrderState().equals("催单")) {
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_reminder);
				holder.orderState.setTextColor(0xFF3A8DFE);
				holder.orderState.setText(mData.get(position-1).getOrderState());
			}else{
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_failure);
				holder.orderState.setTextColor(0xFF686868);
				holder.orderState.setText(mData.get(position-1).getOrderState());
			}
			// The badge counts down from AppHolder.countNum by row index; with countNum 10,
			// position 1 shows 10 and position 3 shows 8.
			holder.orderState2.setText(AppHolder.countNum-(position-1)+"");
		}

		return convertView;
	}


	/**
	 * Sends the opposite of the current AppHolder status: "1" becomes "0", and any other non-null
	 * value becomes "1". The payload is a single-quoted JSON-like string holding the stored
	 * cafeteriaId.
	 */
	public void ChangebusinessStatus(){
		RequestParams params = new RequestParams();
		statu =AppHolder.businessStatus;
		if(statu.equals("1")){
			statu="0";
		}else{
			statu="1";
		}
		params.put("data", "{'cafeteriaId':'"+sp.getString("cafeteriaId","")+"','businessStatus':'"+statu+"'}");

		mClient.post("http://www.partner-server.example/partnerHome/2002", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					JSONObject jsonObj = new JSONObject(response);
					String code = jsonObj.optString("result");
					String msg = jsonObj.optString("error");
					// On result 2000, the header views follow the requested value, while AppHolder
					// and the preferences take partnerState from the response.
					// notifyDataSetChanged then rebinds the header from AppHolder.
					if (code.equals("2000")) {
						if (statu == "1" || statu.equals("1")) {
							btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
							businessStatus.setText("营业中");
						}else{
							btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
							businessStatus.setText("休息中");
						}
						AppHolder.businessStatus=jsonObj.optString("partnerState");
						notifyDataSetChanged();
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("businessStatus", jsonObj.optString("partnerState"));
						editor.commit();
					}else{
						// For any other result code, the server's error text is shown.
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable e) {
				Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Caches the order-row views so recycled rows skip findViewById; the header views are looked
	 * up on every bind.
	 */
	private class ViewHolder {
		TextView orderId,orderNo, reateTime, address, mobile, userName,orderState,orderState2;
		LinearLayout layout;
	}


}
