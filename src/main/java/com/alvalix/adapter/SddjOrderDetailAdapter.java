/*
 * Binds OrderInfo entries to rows from R.layout.sddj_order_list, showing chef name, order number,
 * creation and visit times, mobile and user name, plus a coloured status text. setData replaces
 * the list and refreshes the attached list view. The status comes from the order state parsed as a
 * number from 1 to 7, and a null or blank state is shown as a new order. Child views are cached
 * per inflated row in a ViewHolder kept as the row's tag.
 */
package com.alvalix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.List;

public class SddjOrderDetailAdapter extends BaseAdapter {

	private Activity mContext;

	private List<OrderInfo> mData;

	private SharedPreferences sp;

	public SddjOrderDetailAdapter(Activity context, SharedPreferences msp) {
		mContext = context;
		sp = msp;
	}

	/**
	 * Swaps in the list and calls notifyDataSetChanged so visible rows are rebound.
	 */
	public void setData(List<OrderInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows before setData.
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

	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their views looked up once; reused rows take the holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sddj_order_list, null);

			holder.userName = (TextView) convertView.findViewById(R.id.order_center_username);
			holder.orderNo = (TextView) convertView.findViewById(R.id.order_center_orderNo);
			holder.reateTime = (TextView) convertView.findViewById(R.id.order_center_reateTime);
			holder.startTime = (TextView) convertView.findViewById(R.id.order_center_starttime);
			holder.mobile = (TextView) convertView.findViewById(R.id.order_center_mobile);;
			holder.name = (TextView) convertView.findViewById(R.id.order_center_name);
			holder.orderState = (TextView) convertView.findViewById(R.id.order_center_orderState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The userName view shows the chef's name, while the name view below shows the ordering
		// user's name.
		holder.userName.setText(mData.get(position).getChefName());
		holder.orderNo.setText(mData.get(position).getOrderNo());
		holder.reateTime.setText(mData.get(position).getCreateTime());
		holder.startTime.setText(mData.get(position).getVisitTime());
		holder.mobile.setText(mData.get(position).getMobile());
		holder.name.setText(mData.get(position).getUserName());
		//4、订单完成 5、退款中 6、已退款 7、退款失败
		if(mData.get(position).getOrderState() != null && !mData.get(position).getOrderState().trim().equals("")){
			// The trimmed state is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException; for example " 3 " parses to 3 and shows "已接单".
			switch (Integer.valueOf(mData.get(position).getOrderState().trim())) {
			case 1:
				holder.orderState.setTextColor(0xffff332d);
				holder.orderState.setText("新订单");
				break;
			case 2:
				holder.orderState.setTextColor(0xffff332d);
				holder.orderState.setText("催单");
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
			}
		}else{
			// Blank state shows "新订单" in the same colour as state 1.
			holder.orderState.setTextColor(0xffff332d);
			holder.orderState.setText("新订单");
		}
		return convertView;
	}

	/**
	 * One instance per inflated row, reused for as long as that row is recycled.
	 */
	private class ViewHolder {
		TextView  userName,orderNo,reateTime,startTime,mobile,name,orderState;
	}

}
