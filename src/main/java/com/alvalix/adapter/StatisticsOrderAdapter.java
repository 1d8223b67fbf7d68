/*
 * Lists statistics orders with an order number, a total, a price and an order id, each copied as a
 * string into its own text view. setData keeps the caller's list by reference and redraws at once,
 * so a caller that appends a new page to the same list can pass it again. Each row is bound
 * through a ViewHolder cached on the view's tag.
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
import com.alvalix.entity.StatisticsOrderInfo;

import java.util.List;

/**
 * 统计明细（订单）列表适配器。每行的 order_details_menu_id 存订单ID，点击时由界面读取。
 */
public class StatisticsOrderAdapter extends BaseAdapter {
	private Activity mContext;
	private List<StatisticsOrderInfo> mData;

	public StatisticsOrderAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * The caller keeps adding to the same list, so the list view is told here.
	 */
	public void setData(List<StatisticsOrderInfo> data) {
		mData = data;
		// Passing the same list instance again still redraws, because the list view asks for
		// getCount again and rebinds the visible rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.statistics_order_adapter, null);
			holder.orderNum = (TextView) convertView.findViewById(R.id.statistics_order_num);
			holder.totalSum = (TextView) convertView.findViewById(R.id.statistics_order_sum);
			holder.price = (TextView) convertView.findViewById(R.id.statistics_order_price);
			// The id view is found once per inflated row, like the other three fields.
			holder.orderId = (TextView) convertView.findViewById(R.id.order_details_menu_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StatisticsOrderInfo info = mData.get(position);
		holder.orderNum.setText(info.getOrdernum());
		holder.totalSum.setText(info.getTotalSum());
		holder.price.setText(info.getPrice());
		// The id is rebound on every call, so a recycled row never keeps the previous order's id.
		holder.orderId.setText(info.getOrderId());
		return convertView;
	}

	private class ViewHolder {
		TextView orderNum, totalSum, price, orderId;
	}
}
