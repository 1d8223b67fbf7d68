/*
 * Binds MenuInfo dishes to rows from R.layout.breakfast_order_details_menu, where each row has a
 * default section and a breakfast section of which only one is visible. getView picks the section
 * from the dish's weekday number, then fills the title, a two-decimal price and the quantity.
 * Child views are looked up once per inflated row and kept in a ViewHolder stored as the row's
 * tag.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.alvalix.R;
import com.alvalix.entity.MenuInfo;

import java.util.List;

/**
 * 菜单列表适配器
 * 
 */
public class OrderDetailMenuAdapter extends BaseAdapter {
	private Activity mContext;
	private List<MenuInfo> mData;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Weekday labels indexed by dishWeek minus one, so dishWeek 1 shows "周一" and 5 shows "周五".
	 */
	private String[] times = { "周一", "周二", "周三", "周四", "周五" };

	public OrderDetailMenuAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for an attached
	 * list view to redraw with it.
	 */
	public void setData(List<MenuInfo> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.breakfast_order_details_menu, null);
			holder.menuTitle = (TextView) convertView
					.findViewById(R.id.order_details_menu_title);
			holder.menuPrice = (TextView) convertView
					.findViewById(R.id.order_details_menu_price);
			holder.menuNum = (TextView) convertView
					.findViewById(R.id.order_details_menu_Num);
			holder.menuname = (TextView) convertView
					.findViewById(R.id.order_details_menu_name);
			holder.menunumprice = (TextView) convertView
					.findViewById(R.id.order_details_menu_num_price);
			holder.menuweek = (TextView) convertView
					.findViewById(R.id.order_details_menu_week);
			holder.time = (TextView) convertView
					.findViewById(R.id.order_details_menu_time);
			holder.defLin = (LinearLayout) convertView.findViewById(R.id.default_Lin);
			holder.bfLin = (LinearLayout) convertView.findViewById(R.id.break_Lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a dishWeek of 1 to 5 switches to the breakfast layout. The value is trimmed
		// before parsing. Other numbers show the default layout.
		if(mData.get(position).getDishWeek()!=null&&mData.get(position).getDishWeek().trim().length()>0){
			// Integer.parseInt throws NumberFormatException for a non-numeric dishWeek, and that
			// exception leaves getView.
			int i=Integer.parseInt(mData.get(position).getDishWeek().trim());
			if(i<6&&i>0){
				// Both sections' visibility is set on every path, so a recycled row never keeps
				// the other section showing.
				holder.defLin.setVisibility(View.GONE);
				holder.bfLin.setVisibility(View.VISIBLE);
				holder.menuweek.setText(times[i-1]);
				holder.time.setText(mData.get(position).getDishDate());
				holder.menuname.setText(mData.get(position).getDishName());
			}else{
				holder.defLin.setVisibility(View.VISIBLE);
				holder.bfLin.setVisibility(View.GONE);
			}
		}else{
			holder.defLin.setVisibility(View.VISIBLE);
			holder.bfLin.setVisibility(View.GONE);
		}
		
		// The title is filled on every path, whichever section is visible.
		holder.menuTitle.setText(mData.get(position).getDishName());
		// Formats the price to two decimals, so "12.5" becomes "12.50". For a null or non-numeric
		// price the price is left blank in both price views.
		try {
			// String.format uses the default locale, so the decimal separator follows the device
			// settings.
			String menusends=String.format("%.2f", Double.valueOf(mData.get(position).getDishPrice()));
			holder.menuPrice.setText(""+menusends);
			holder.menunumprice.setText("x "+mData.get(position).getDishNum()+"   ￥ "+menusends);
		} catch (Exception e) {
			holder.menuPrice.setText("");
			// On this path the combined view still shows the quantity, only without the price
			// part.
			holder.menunumprice.setText("x "+mData.get(position).getDishNum());
		}
		holder.menuNum.setText("x " + mData.get(position).getDishNum());

		return convertView;
	}

	/**
	 * Cached views for one row; defLin and bfLin are the two alternating sections switched in
	 * getView.
	 */
	private class ViewHolder {
		TextView menuTitle, menuPrice, menuNum, menuname,menunumprice,menuweek,time;
		LinearLayout defLin,bfLin;
	}

}
