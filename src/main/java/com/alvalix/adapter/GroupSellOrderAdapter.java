/*
 * Lists group-sale order statistics, one row per order. Each row shows the order number, a count
 * taken from boxPrice, and a unit price and total each formatted to two decimals. Rows are
 * recycled through a tagged ViewHolder. setData does not notify the list view, so the caller must
 * call notifyDataSetChanged.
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

/**
 * 团卖订单统计
 */

public class GroupSellOrderAdapter extends BaseAdapter {

	private Activity mContext;
	private List<OrderInfo> mData;
	
	public GroupSellOrderAdapter(Activity context) {
		super();
		this.mContext = context;
	}
	
	public void setData(List<OrderInfo> data) {
		this.mData = data;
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
			convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.groupsell_statistics_list, null);
			holder.orderName = (TextView)convertView.findViewById(R.id.groupsell_statistics_name);
			holder.orderNum = (TextView)convertView.findViewById(R.id.groupsell_statistics_num);
			holder.orderPrice = (TextView)convertView.findViewById(R.id.groupsell_statistics_price);
			holder.orderSum = (TextView)convertView.findViewById(R.id.groupsell_statistics_sumprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.orderName.setText(mData.get(position).getOrderNo());
		// The cast truncates toward zero, so a boxPrice of 2.9 is shown as "2".
		holder.orderNum.setText(""+(int)mData.get(position).getBoxPrice());
		
		// "%.2f" rounds to two decimals, so 12.5 becomes "12.50". String.format uses the default
		// locale, so the decimal separator can be a comma on some devices.
		String orderPrice = String.format("%.2f", Double.valueOf(mData.get(position).getdPrice()));
		holder.orderPrice.setText(orderPrice);
		String orderSum = String.format("%.2f", Double.valueOf(mData.get(position).getTotalPrice()));
		holder.orderSum.setText(orderSum);
		return convertView;
	}
	
	/**
	 * Holds the four statistic text views found once per inflated row.
	 */
	private class ViewHolder {
		
		TextView orderName;
		TextView orderNum;
		TextView orderPrice;
		TextView orderSum;
		
	}
	
}
