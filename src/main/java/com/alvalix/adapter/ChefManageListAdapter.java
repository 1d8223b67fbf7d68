/*
 * Shows each chef as a row with the chef's name and a state label derived from the isOpen string.
 * getView inflates the row layout only when no recycled view is given, keeps its two text views in
 * a ViewHolder stored as the view's tag, and rebinds them for every position. The list passed to
 * the constructor is held by reference.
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
import com.alvalix.entity.ChefDetail;

import java.util.ArrayList;

/**
 * 厨师管理列表适配器：厨师名称和状态（isOpen 1 接单，0 休息，3 冻结）
 */
public class ChefManageListAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<ChefDetail> mData;

	public ChefManageListAdapter(Activity context, ArrayList<ChefDetail> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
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
					.inflate(R.layout.chef_manage_list_adapter, null);
			holder.name = (TextView) convertView.findViewById(R.id.chef_manage_list_name);
			holder.state = (TextView) convertView.findViewById(R.id.chef_manage_list_state);
			// The holder rides on the row's tag, so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChefDetail chef = mData.get(position);
		holder.name.setText(chef.getChefName());
		String isOpen = chef.getIsOpen();
		// Only "1" and "3" get their own labels; every other value, including null, falls through
		// to 休息, so "0" and "2" both show as resting. Calling equals on the literal keeps a null
		// isOpen from throwing.
		if ("1".equals(isOpen)) {
			holder.state.setText("接单");
		} else if ("3".equals(isOpen)) {
			holder.state.setText("冻结");
		} else {
			holder.state.setText("休息");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name, state;
	}
}
