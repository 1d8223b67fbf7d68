/*
 * Feeds the settlement history list from its own copy of Settle objects, appended by the
 * constructor and addAll and emptied by clear, with rows reused through a tag-held ViewHolder.
 * Note the constructor takes the list before the context, the reverse of SettleAdapter.
 */
package com.alvalix.ui.settle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史结算单列表：结算单号、结算周期、金额
 */
public class SettleListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Settle> mData = new ArrayList<Settle>();

	public SettleListAdapter(List<Settle> data, Context context) {
		mContext = context;
		addAll(data);
	}

	public void clear() {
		mData.clear();
	}

	/**
	 * Null is ignored; neither this nor clear refreshes the view, so the caller must notify.
	 */
	public void addAll(List<Settle> data) {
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
		// The position is the id, so ids change after the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.settle_list_adapter, null);
			holder.settleNo = (TextView) convertView.findViewById(R.id.settle_list_no);
			holder.date = (TextView) convertView.findViewById(R.id.settle_list_date);
			holder.money = (TextView) convertView.findViewById(R.id.settle_list_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Settle settle = mData.get(position);
		holder.settleNo.setText(settle.getSettleNo());
		// The period is shown as start and end joined by " 至 ".
		holder.date.setText(settle.getStartTime() + " 至 " + settle.getEndTime());
		// The amount is appended unformatted, unlike SettleAdapter, which forces two decimals.
		holder.money.setText(settle.getBalanceAmount() + " 元");
		return convertView;
	}

	private class ViewHolder {
		TextView settleNo, date, money;
	}
}
