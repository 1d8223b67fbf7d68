/*
 * Binds side-menu entries to rows with an icon, a title and an unread counter. Two setters store
 * the unread counts for reviews and for settlements. getView decides which count a row shows by
 * comparing the row's title with two fixed titles, so the counter follows the title text, not the
 * row position. The setters do not refresh the list, so a new count appears only after the rows
 * are bound again.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.NavDrawerItem;

import java.util.ArrayList;

/**
 * 主界面侧滑菜单的适配器。“评价管理”一项显示未读评价数，“结算信息”一项显示未读结算数。
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Both counts start at zero, so no counter shows until a setter is called.
	 */
	private int notreadnum = 0;
	private int notReadSettle = 0;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	/** 设置未读评价数 */
	public void getnotReadNum(int notreadnum) {
		this.notreadnum = notreadnum;
	}

	/** 设置未读结算数 */
	public void setNotReadSettle(int notReadSettle) {
		this.notReadSettle = notReadSettle;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView notread = (TextView) convertView.findViewById(R.id.notread);

		NavDrawerItem item = navDrawerItems.get(position);
		imgIcon.setImageResource(item.getIcon());
		txtTitle.setText(item.getTitle());
		// Rows whose title matches neither fixed title keep a count of 0 and so hide the counter.
		int count = 0;
		if ("评价管理".equals(item.getTitle())) {
			count = notreadnum;
		} else if ("结算信息".equals(item.getTitle())) {
			count = notReadSettle;
		}
		// A zero or negative count hides the counter with GONE, which frees its space; a count of
		// 3 shows "(3)".
		if (count > 0) {
			notread.setVisibility(View.VISIBLE);
			notread.setText("(" + count + ")");
		} else {
			notread.setVisibility(View.GONE);
		}
		return convertView;
	}
}
