/*
 * Binds a list of order records to list rows that show the chef, order number and id, creation and
 * visit times, address, contact and a colored state label. Each row is inflated once, and its
 * child views are cached in a ViewHolder kept as the row's tag, so recycled rows skip the lookups.
 * setData swaps in a new list and asks the list view to redraw. A null list counts as zero rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.List;

/**
 * 订单详情适配器
 * 
 */

public class ComOrderDetailAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * Held by reference and null until setData runs, so getItem and getView may only be called
	 * with a position below getCount.
	 */
	private List<OrderInfo> mData;
	private SharedPreferences sp;

	public ComOrderDetailAdapter(Activity context,SharedPreferences msp) {
		mContext = context;
		this.sp=msp;
	}
	
	/**
	 * notifyDataSetChanged makes the attached list view call getCount again and rebind its visible
	 * rows, so no separate refresh call is needed.
	 */
	public void setData(List<OrderInfo> data) {
		mData = data;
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
		// The id is the position itself, so an id refers to the same order only while the list
		// keeps its order.
		return position;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;	
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// are looked up a single time.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root means the layout params on the XML root element are not applied when the
			// row is inflated.
			convertView = inflater.inflate(R.layout.company_order_list, null);
			holder.chefName = (TextView) convertView
					.findViewById(R.id.company_today_chef_name);
			holder.orderId = (TextView) convertView
					.findViewById(R.id.company_today_order_orderId);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.company_today_order_orderNo);
			holder.reateTime = (TextView) convertView
					.findViewById(R.id.company_today_order_reateTime);
			holder.address = (TextView) convertView
					.findViewById(R.id.company_today_order_address);
			holder.time = (TextView) convertView
					.findViewById(R.id.company_today_order_time);
			holder.mobile = (TextView) convertView
					.findViewById(R.id.company_today_order_mobile);
			holder.userName = (TextView) convertView
					.findViewById(R.id.company_today_order_userName);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.company_today_order_orderState);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.company_taday_order_Lin);
			holder.layout.setBackgroundColor(255);
			convertView.setTag(holder);
		} else {
			// On reuse, every text field below is overwritten, so no text from the earlier row
			// stays visible.
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.chefName.setText(mData.get(position).getChefName());
		holder.orderId.setText(mData.get(position).getOrderId());
		holder.orderNo.setText(mData.get(position).getOrderNo());
		holder.reateTime.setText(mData.get(position).getCreateTime());
		holder.address.setText(mData.get(position).getAddress());
		holder.time.setText(mData.get(position).getVisitTime());
		holder.mobile.setText(mData.get(position).getMobile());
		holder.userName.setText(mData.get(position).getUserName());
		
		// A null or blank state is shown as a new order without a number being parsed; the
		// label and its red color are set on this path.
		if(mData.get(position).getOrderState() == null || mData.get(position).getOrderState().trim().equals("")){ 
			holder.orderState.setTextColor(0xFFFF332D);
			holder.orderState.setText("新订单");
		}else{
			// The trimmed state is parsed as a number, so " 3 " becomes 3 and shows "已接单". Text
			// that is not a number makes Integer.valueOf throw NumberFormatException. A number
			// other than 1 to 7 matches no case and sets neither the label nor its color.
			switch(Integer.valueOf(mData.get(position).getOrderState().trim())){
			case 1:
				holder.orderState.setTextColor(0xFFFF332D);
				holder.orderState.setText("新订单");
				break;
			case 2:
				holder.orderState.setTextColor(0xFFFF332D);
				holder.orderState.setText("催单");
				break;
			case 3:
				holder.orderState.setText("已接单");
				holder.orderState.setTextColor(0xFF7CFC00);
				break;
			case 4:
				holder.orderState.setText("订单完成");
				holder.orderState.setTextColor(0xFFD4D4D4);
				break;
			case 5:
				holder.orderState.setText("退款中");
				holder.orderState.setTextColor(0xFF436EEE);
				break;
			case 6:
				holder.orderState.setText("已退款");
				holder.orderState.setTextColor(0xFF436EEE);
				break;
			case 7:
				holder.orderState.setText("退款失败");
				holder.orderState.setTextColor(0xFF436EEE);
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the child views found when a row is inflated, so rebinding a recycled row does no
	 * further lookups.
	 */
	private class ViewHolder {
		TextView chefName;
		TextView orderId;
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
