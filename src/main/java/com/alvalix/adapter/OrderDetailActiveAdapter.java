/*
 * Lists an order's promotions, each row showing the promotion name and its discount as a negative
 * yuan amount. The screen hands over the list through setData, and getView binds each row through
 * a cached ViewHolder, formatting the price string again on every bind.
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
import com.alvalix.entity.ActiveInfo;

import java.util.List;

/**
 * 订单详情中的优惠活动列表适配器：活动名称和优惠金额
 */
public class OrderDetailActiveAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ActiveInfo> mData;

	public OrderDetailActiveAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Does not call notifyDataSetChanged; the callers set the adapter on the list afterwards.
	 */
	public void setData(List<ActiveInfo> data) {
		mData = data;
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
					.inflate(R.layout.order_detail_active_adapter, null);
			holder.name = (TextView) convertView.findViewById(R.id.order_detail_active_name);
			holder.price = (TextView) convertView.findViewById(R.id.order_detail_active_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveInfo info = mData.get(position);
		holder.name.setText(info.getActiveName());
		// 金额保留两位小数；不是数字时原样显示
		String price = info.getActivePrice();
		try {
			// For example, "5" becomes "5.00" and "3.456" becomes "3.46", with the default
			// locale's decimal mark. A null or non-numeric price throws here and the raw value is
			// kept, so null is shown as "-￥null".
			price = String.format("%.2f", Double.valueOf(price));
		} catch (Exception e) {
		}
		holder.price.setText("-￥" + price);
		return convertView;
	}

	/**
	 * Holds the two text views found once on each inflated row.
	 */
	private class ViewHolder {
		TextView name, price;
	}
}
