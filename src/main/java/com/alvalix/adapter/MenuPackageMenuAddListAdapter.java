/*
 * Lists the dishes a package can take, each row showing the dish name and a green or grey tick
 * icon. The screen passes both the dish list and a list of selected row positions through setData.
 * getView checks the current position against that shared selection list on every bind, so changes
 * the screen makes to it appear once the rows are redrawn.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.MenuInfo;

import java.util.List;

/**
 * 套餐添加菜品时的可选菜品列表。每行有菜名和勾选图标 package_detail_add_menu_list_Img，
 * 勾选状态由界面在点击时改变，显示时按界面的已选位置。
 */
public class MenuPackageMenuAddListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<MenuInfo> mData;
	private List<Integer> mSelected;

	public MenuPackageMenuAddListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller sets the adapter on the list afterwards.
	 */
	public void setData(List<MenuInfo> data, List<Integer> selected) {
		mData = data;
		mSelected = selected;
	}

	@Override
	public int getCount() {
		// Before setData is called the adapter reports zero rows.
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
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.menu_package_menu_add_list_adapter, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.package_detail_add_menu_list_name);
		name.setText(mData.get(position).getDishName());
		ImageView img = (ImageView) convertView.findViewById(R.id.package_detail_add_menu_list_Img);
		// The int position is boxed to an Integer, so contains matches stored positions by value;
		// with selected = [0, 2], the first and third rows get the green icon and the rest get the
		// normal one.
		img.setImageResource(mSelected.contains(position) ? R.drawable.merchantmessage_inputbox_select_green
				: R.drawable.merchantmessage_inputbox_select_normal);
		return convertView;
	}
}
