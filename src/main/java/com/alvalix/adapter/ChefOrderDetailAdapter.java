/*
 * Backs a chef's order list, showing each order's number, creation time, visit time, address,
 * phone and customer name. The order state arrives as a numeric string and is mapped to a label
 * and a colour, and a blank or missing state shows as a new order. Unlike the order center
 * adapter, setData also notifies the list, so one call refreshes the rows.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.List;

public class ChefOrderDetailAdapter extends BaseAdapter {
	
	private List<OrderInfo> mData;
	private Activity mContext;
	private SharedPreferences sp;
	public ChefOrderDetailAdapter(Activity context,SharedPreferences msp) {
		mContext = context;
		sp = msp;
	}
	public void setData(List<OrderInfo> data) {
		mData = data;

		// Notifying here means a single setData call both swaps the data and redraws the list.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.chef_today_order_list, null);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.chef_today_order_orderNo);
			holder.reateTime = (TextView) convertView
					.findViewById(R.id.chef_today_order_reateTime);
			holder.address = (TextView) convertView
					.findViewById(R.id.chef_today_order_address);
			holder.time = (TextView) convertView
					.findViewById(R.id.chef_today_order_time);
			holder.mobile = (TextView) convertView
					.findViewById(R.id.chef_today_order_mobile);
			holder.userName = (TextView) convertView
					.findViewById(R.id.chef_today_order_userName);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.chef_today_order_orderState);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.chef_taday_order_Lin);
			// Set only when a row is first inflated; recycled rows keep the background set here.
			holder.layout.setBackgroundColor(0x000000ff);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.orderNo.setText(mData.get(position).getOrderNo());
		holder.reateTime.setText(mData.get(position).getCreateTime());
		holder.time.setText(mData.get(position).getVisitTime());
		holder.address.setText(mData.get(position).getAddress());
		holder.mobile.setText(mData.get(position).getMobile());
		holder.userName.setText(mData.get(position).getUserName());
		// A null or blank state is shown as a new order; otherwise the trimmed string must parse
		// as an integer, or Integer.valueOf throws.
		if (mData.get(position).getOrderState() != null&& !mData.get(position).getOrderState().trim().equals("")) {
			int orderState = Integer.valueOf(mData.get(position).getOrderState().trim());
			// States 1 and 2 (new, reminder) show in red, 3 (accepted) in green, 4 (completed) in
			// grey, and 5 to 7 (refund stages) in blue; for example, "3" shows the accepted label
			// in green.
			switch (orderState) {
			case 1:
				holder.orderState.setText("新订单");
				holder.orderState.setTextColor(0xffff332d);
				break;
			case 2:
				holder.orderState.setText("催单");
				holder.orderState.setTextColor(0xffff332d);
				break;
			case 3:
				holder.orderState.setText("已接单");
				holder.orderState.setTextColor(0xff7cfc00);
				break;
			case 4:
				holder.orderState.setText("订单完成");
				holder.orderState.setTextColor(0xffd4d4d4);
				break;
			case 5:
				holder.orderState.setText("退款中");
				holder.orderState.setTextColor(0xff436eee);
				break;
			case 6:
				holder.orderState.setText("已退款");
				holder.orderState.setTextColor(0xff436eee);
				break;
			case 7:
				holder.orderState.setText("退款失败");
				holder.orderState.setTextColor(0xff436eee);
				break;
			// Numbers outside 1 to 7 set nothing, so the state view keeps whatever text and colour
			// it last had.
			default:
				break;
			}
		} else {
			holder.orderState.setText("新订单");
			holder.orderState.setTextColor(0xffff332d);
		}
		return convertView;
	}
	private class ViewHolder {
		TextView orderNo;
		TextView reateTime;
		TextView address;
		TextView time;
		TextView mobile;
		TextView userName;
		TextView orderState;
		LinearLayout layout;
	}
}
