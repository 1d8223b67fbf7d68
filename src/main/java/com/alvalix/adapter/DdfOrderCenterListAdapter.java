/*
 * Lists orders for an order center. Each row shows the order number and creation time, a
 * pay-method label and the price, plus a status label taken from the audit flag. The views named
 * mobile and userName are reused here to show the pay method and the price. Rows are recycled
 * through a tagged ViewHolder. setData does not notify the list view, so the caller must refresh
 * it.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.List;

public class DdfOrderCenterListAdapter extends BaseAdapter {
	
	private Activity mContext;
	private List<OrderInfo> mData;

	public DdfOrderCenterListAdapter(Activity context) {
		mContext = context;
	}
	
	public void setData(List<OrderInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null?0:mData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ddf_order_center_list, null);
			holder.orderNo=(TextView) convertView.findViewById(R.id.order_center_orderNo);
			holder.reateTime=(TextView) convertView.findViewById(R.id.order_center_reateTime);
			holder.mobile=(TextView) convertView.findViewById(R.id.order_center_mobile);
			holder.userName=(TextView) convertView.findViewById(R.id.order_center_userName);
			holder.orderState=(TextView) convertView.findViewById(R.id.order_center_orderState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo obj=new OrderInfo();
		obj=(OrderInfo) mData.get(position);
		holder.orderNo.setText(obj.getOrderNo());
		holder.reateTime.setText(obj.getCreateTime());
		// Pay type "0" and "1" each map to their own label, and any other non-null value maps to
		// the mixed-payment label. A null pay type makes equals throw.
		String payType=obj.getPayType();
		if(payType.equals("0")){
			payType="余额支付";
		}else if(payType.equals("1")){
			payType="第三方支付";
		}else{
			payType="混合支付";
		}
		holder.mobile.setText(payType);
		
		// Concatenating with "" turns the price into its string form, whatever its numeric type.
		holder.userName.setText(""+obj.getdPrice());
		// payType is reused to hold the status text: an audit value of "1" shows "已支付", anything
		// else shows "退款中". A null audit value throws here.
		if(obj.getAudit().equals("1")){
			payType="已支付";
		}else{
			payType="退款中";
		}
		holder.orderState.setText(payType);
		return convertView;
	}
	
	private class ViewHolder {
		TextView orderNo;
		TextView reateTime;	
		TextView mobile;
		TextView userName;
		TextView orderState;
	}

}
