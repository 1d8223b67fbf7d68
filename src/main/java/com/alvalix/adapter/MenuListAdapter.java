/*
 * Feeds the navigation drawer list, with one row per title string. Each row gets an icon chosen by
 * the global AppHolder login type and chef type, and some rows get a count badge. The caller sets
 * the badge counts through the two setters and must refresh the list afterwards.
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
import com.alvalix.util.AppHolder;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> navDrawerItems;
	/**
	 * Count shown as a badge on the settlement row when it is greater than zero.
	 */
	private int settleCount;
	/**
	 * Count shown as a badge on the evaluation row when it is greater than zero.
	 */
	private int notreadnum = 0;
	// icons when loginType is "11" and chefType is not "2"
	private int[] imgs = { R.drawable.drawer_todaytheorder,
			R.drawable.drawer_businessinformation,
			R.drawable.drawer_computing_information,
			R.drawable.drawer_theordercenter,
			R.drawable.drawer_datastatistics,
			R.drawable.drawer_evaluation_management,
			R.drawable.drawer_feedback, R.drawable.drawer_systemsettings };
	// icons when loginType is "11" and chefType is "2"
	private int[] companyimgs = { R.drawable.drawer_todaytheorder,
			R.drawable.drawer_businessinformation,
			R.drawable.drawer_theordercenter,
			R.drawable.drawer_datastatistics,
			R.drawable.drawer_evaluation_management,
			R.drawable.drawer_feedback, R.drawable.drawer_systemsettings };
	// icons for every other loginType
	private int[] xyimgs = { R.drawable.drawer_todaytheorder,
			R.drawable.drawer_businessinformation,
			R.drawable.drawer_computing_information,
			R.drawable.drawer_foodmanagement,
			R.drawable.drawer_classificationoffood,
			R.drawable.drawer_packagemanagement,
			R.drawable.drawer_theordercenter,
			R.drawable.drawer_datastatistics,
			R.drawable.drawer_evaluation_management,
			R.drawable.drawer_feedback, R.drawable.drawer_systemsettings };

	public MenuListAdapter(Context context, ArrayList<String> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	/**
	 * This only stores the value; the drawer shows it after the caller calls notifyDataSetChanged.
	 */
	public void setSettleCount(int settleCount) {
		this.settleCount = settleCount;
	}
	
	/**
	 * This stores the unread count used for the evaluation badge; the list must be refreshed to
	 * show it.
	 */
	public void getnotReadNum(int notreadnum) {
		this.notreadnum = notreadnum;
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
		// A layout is inflated only when there is no recycled view; the child views are looked up
		// again on each call.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView notread = (TextView) convertView.findViewById(R.id.notread);

		// The icon arrays are indexed by position, so the title list must not be longer than the
		// chosen array: 11 icons for other login types, 8 for type "11", and 7 for type "11" with
		// chef type "2".
		if (!"11".equals(AppHolder.loginType)) {
			imgIcon.setImageResource(xyimgs[position]);
		} else {
			if ("2".equals(AppHolder.chefType)) {
				imgIcon.setImageResource(companyimgs[position]);
			} else {
				imgIcon.setImageResource(imgs[position]);
			}
		}
		txtTitle.setText(navDrawerItems.get(position));
		// Badges are matched by title text, so a count of 3 on the evaluation row is shown as
		// "(3)".
		if(navDrawerItems.get(position).equals("评价管理")){
			if(notreadnum>0){
				notread.setVisibility(View.VISIBLE);
				notread.setText("(" + notreadnum +")");
			}else{
				notread.setVisibility(View.GONE);
			}
			
		}else if(navDrawerItems.get(position).equals("结算信息")){
			if(settleCount>0){
				notread.setVisibility(View.VISIBLE);
				notread.setText("(" + settleCount +")");
			}else{
				notread.setVisibility(View.GONE);
			}
			
		}else{
			// The badge is hidden explicitly here, because a recycled view may still show a badge
			// from another row.
			notread.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
