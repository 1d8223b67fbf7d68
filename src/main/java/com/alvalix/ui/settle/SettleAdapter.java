/*
 * Feeds a list view from its own copy of the orders: the constructor and addAll append, clear
 * empties, and getView reuses rows through a ViewHolder kept in the row's tag. Changes to the list
 * do not refresh the view by themselves.
 */
package com.alvalix.ui.settle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算单中的订单列表：订单号、下单时间、金额
 */
public class SettleAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Callers' elements are copied in, so later changes to the caller's list do not affect this
	 * one.
	 */
	private List<OrderInfo> mData = new ArrayList<OrderInfo>();

	public SettleAdapter(Context context, List<OrderInfo> data) {
		mContext = context;
		addAll(data);
	}

	/**
	 * Neither clear nor addAll calls notifyDataSetChanged; the caller must do it.
	 */
	public void clear() {
		mData.clear();
	}

	public void addAll(List<OrderInfo> data) {
		if (data != null) {
			mData.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change after clear and addAll.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent; the holder is stored in the tag so recycled rows skip the
			// lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.settle_adapter, null);
			holder.orderNo = (TextView) convertView.findViewById(R.id.settle_order_no);
			holder.time = (TextView) convertView.findViewById(R.id.settle_order_time);
			holder.money = (TextView) convertView.findViewById(R.id.settle_order_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo order = mData.get(position);
		holder.orderNo.setText(order.getOrderNo());
		holder.time.setText(order.getCreateTime());
		// Example: 12.5 shows as "12.50 元"; the default locale decides the separator.
		holder.money.setText(String.format("%.2f", order.getTotalPrice()) + " 元");
		return convertView;
	}

	private class ViewHolder {
		TextView orderNo, time, money;
	}
}
