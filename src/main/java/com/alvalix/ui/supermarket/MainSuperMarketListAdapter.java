/*
 * Drives the supermarket home list, in which row 0 is a shop header and every later row is one of
 * today's orders from mData, shifted down by one. The header is built from the shop values saved
 * in SharedPreferences and from AppHolder.businessStatus. Tapping the header's status area calls
 * ChangebusinessStatus, which posts the flipped status to the server. On success it updates the
 * header views that the last header bind stored in fields, writes the server's state to AppHolder
 * and preferences, and calls notifyDataSetChanged so the header is redrawn. Each order row shows a
 * colored state label and a countdown number taken from AppHolder.countNum.
 */
package com.alvalix.ui.supermarket;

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

/**
 * 超市首页：商家信息与今日订单列表适配器
 *
 */
public class MainSuperMarketListAdapter extends BaseAdapter {
	/**
	 * Orders shown below the header; list index i appears at adapter position i + 1.
	 */
	private List<OrderInfo> mData;
	
	private Activity mContext;
	private String statu;
	private SharedPreferences sp ;
	/**
	 * Header views are kept in fields so the ChangebusinessStatus callback can update them; they
	 * point at whatever view last bound position 0.
	 */
	private ImageView btntopImg;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private TextView businessStatus;
	private static boolean first=true;
	private LinearLayout statuLin;
	public MainSuperMarketListAdapter(Activity context,SharedPreferences msp) {
		mContext = context;
		sp=msp;
	}

	public void setData(List<OrderInfo> data){
		mData = data;
		
	}
	@Override
	public int getCount() {
		
		// One extra row is always reserved for the header, so null data gives 1 row and 3 orders
		// give 4 rows.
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

	/**
	 * The one layout holds both the header and the order sections, and each bind hides one of
	 * them, so a recycled view can serve either kind of row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.main_today_order_list, null);
			
			
			holder.orderId = (TextView) convertView.findViewById(R.id.main_today_order_orderId);
			holder.orderNo = (TextView) convertView.findViewById(R.id.main_today_order_orderNo);
			holder.reateTime = (TextView) convertView.findViewById(R.id.main_today_order_reateTime);
			holder.address = (TextView) convertView.findViewById(R.id.main_today_order_address);
			holder.mobile = (TextView) convertView.findViewById(R.id.main_today_order_mobile);
			holder.userName = (TextView) convertView.findViewById(R.id.main_today_order_userName);
			holder.orderState = (TextView) convertView.findViewById(R.id.main_today_order_orderState);
			holder.orderState2 = (TextView) convertView.findViewById(R.id.main_today_order_orderState2);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.main_taday_order_Lin);
			holder.layout.setBackgroundColor(255);


			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
	
		// Header branch: fills the shop info and wires the clicks again on every bind, because a
		// recycled view may have been an order row before.
		if(position==0){
			LinearLayout main_partnerInfo =(LinearLayout)convertView.findViewById(R.id.main_partnerInfo);
			LinearLayout main_order =(LinearLayout)convertView.findViewById(R.id.main_order);
			main_partnerInfo.setVisibility(View.VISIBLE);
			main_order.setVisibility(View.GONE);
			
			ImageView topImg = (ImageView)convertView.findViewById(R.id.main_top_Img);
			btntopImg = (ImageView)convertView.findViewById(R.id.main_topImg);
			TextView mainname = (TextView)convertView.findViewById(R.id.main_top_name);
			TextView maintime = (TextView)convertView.findViewById(R.id.main_top_time);
			TextView maintype = (TextView)convertView.findViewById(R.id.main_top_type);
			businessStatus = (TextView)convertView.findViewById(R.id.businessStatus);
			holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.chef_today_bar);
			String susinessStatus = AppHolder.businessStatus;
			statuLin = (LinearLayout)convertView.findViewById(R.id.businessStatus_Lin);
				
			// The status area toggles open or resting on the server; the rest of the header opens
			// BusinessDetailActivity.
			statuLin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ChangebusinessStatus();
					}
				});
				main_partnerInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, BusinessDetailActivity.class);
						mContext.startActivity(intent);
					}
				});
				
				try {
					// Any status other than "1" shows the resting text and button; only "1" shows
					// the open state.
					if(susinessStatus != "1" && !susinessStatus.equals("1")){
						businessStatus.setText("休息中");;
						btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
					}else{
						businessStatus.setText("营业中");;
						btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
					}
				} catch (Exception e) {
					
				}
			

			 // The stored star count is capped at 5 for the rating bar, so a saved 6.5 shows as 5
			 // stars.
			 float starimgnum =  sp.getFloat("starNum", 0);
				if (starimgnum > 5) {
					starimgnum = 5;
				}
				holder.mRatingBar.setRating(starimgnum);
			mainname.setText(sp.getString("hallName", ""));
			String cantingtime="24小时营业";
				
				// Only an explicit "0" shows the two saved hour ranges; any other value, including
				// a missing one, shows the 24-hour text.
				if(sp.getString("fullTimeBusiness", "").trim().equals("0")){
					maintime.setText("营业时间："+sp.getString("firstBusinesshours", "")+"  "+sp.getString("secondBusinesshours", ""));
				}else{
					maintime.setText("营业时间："+cantingtime);
				}
				maintype.setText(sp.getString("hallKind", ""));
				
				ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);
			
		
		}else{
			LinearLayout main_partnerInfo =(LinearLayout)convertView.findViewById(R.id.main_partnerInfo);
			LinearLayout main_order =(LinearLayout)convertView.findViewById(R.id.main_order);
			main_partnerInfo.setVisibility(View.GONE);
			main_order.setVisibility(View.VISIBLE);
		// Converts the adapter position to a list index: position 1 reads mData[0].
		int temp=position-1;

		holder.orderId.setText(mData.get(temp).getOrderId());
		holder.orderNo.setText(mData.get(temp).getOrderNo());
		holder.reateTime.setText(mData.get(temp).getCreateTime());
		holder.address.setText(mData.get(temp).getAddress());
		holder.mobile.setText(mData.get(temp).getMobile());
		holder.userName.setText(mData.get(temp).getUserName());

		/**
		 * 配置订单状态、背景修改
		 */

			if(mData.get(temp).getOrderState().equals("货到付款配送中")||mData.get(temp).getOrderState()=="货到付款配送中"){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_payondelivery);
				holder.orderState.setTextColor(0xff92cf4d);
				if(mData.get(temp).getReceiveState()!=null&&!mData.get(temp).getReceiveState().trim().equals("")){
					switch(Integer.valueOf(mData.get(temp).getReceiveState().trim())){
					// Codes 1 and 2 both mean waiting for delivery here, 3 to 8 follow the courier
					// steps, and any other code falls back to accepted.
					case 1:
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
				}else{
					holder.orderState.setText("已接单");
				}
			}else if(mData.get(temp).getOrderState().equals("在线支付配送中")||mData.get(temp).getOrderState()=="在线支付配送中"){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_theonlinepayment);
				holder.orderState.setTextColor(0xffc275fd);
				if(mData.get(temp).getReceiveState()!=null&&!mData.get(temp).getReceiveState().trim().equals("")){
					switch(Integer.valueOf(mData.get(temp).getReceiveState().trim())){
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
				}else{
					holder.orderState.setText("已接单");
				}
			}else if(mData.get(temp).getOrderState().equals("催单")){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_reminder);
				holder.orderState.setTextColor(0xff3a8dfe);
				holder.orderState.setText(mData.get(temp).getOrderState());
			}else if(mData.get(temp).getOrderState().equals("新订单")){
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_afreshorder);
				holder.orderState.setTextColor(0xffff332d);
				holder.orderState.setText(mData.get(temp).getOrderState());
			
			}else{
				holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_failure);
				holder.orderState.setTextColor(0xff686868);
				holder.orderState.setText(mData.get(temp).getOrderState());
			}
			
		// The badge counts down from the day's total: with countNum 10, the first order shows "10"
		// and the third shows "8".
		holder.orderState2.setText(""+(AppHolder.countNum-temp));
		}
		
		return convertView;
	}

	/**
	 * Flips the current status ("1" becomes "0", anything else becomes "1") and posts it with the
	 * saved cafeteriaId as a single-quoted JSON-like string.
	 */
	public void ChangebusinessStatus() {
		RequestParams params = new RequestParams();
		statu = AppHolder.businessStatus;
		
		if("1".equals(statu)){
			statu="0";
		}else{
			statu = "1";
		}
		params.put("data", "{'cafeteriaId':'"
				+ sp.getString("cafeteriaId", "")
				+ "','businessStatus':'" + statu + "'}");
		mClient.post("http://api.example/partnerHome/2002", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonstr = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(jsonstr);
							String res = obj.optString("result");

							String error = obj.optString("error");
							// "2000" means accepted. The header is set from the requested value,
							// while AppHolder and preferences take the server's partnerState,
							// which drives the redraw through notifyDataSetChanged.
							if (res.equals("2000")) {
								if(statu !="1" && !statu.equals("1")){
									btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
									businessStatus.setText("休息中");
								}else{
									btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
									businessStatus.setText("营业中");
								}
								AppHolder.businessStatus =obj.optString("partnerState");
								notifyDataSetChanged();
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("businessStatus", obj.optString("partnerState"));
								editor.commit();
							} else {
								// Any other result shows the server's error text and leaves the
								// status unchanged.
								Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * Caches one row's views so recycled rows skip findViewById; mRatingBar is filled only by
	 * header binds.
	 */
	private class ViewHolder {
		TextView orderId;
		TextView orderNo;
		TextView reateTime;
		TextView address;
		TextView mobile;
		TextView userName;
		TextView orderState;
		TextView orderState2;
		LinearLayout layout;
		RatingBar mRatingBar;
	}

}
