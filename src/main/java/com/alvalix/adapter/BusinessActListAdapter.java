/*
 * Backs a list of activities, showing each item's logo, name and a toggle image whose background
 * reflects the item's state. getView reuses rows through a ViewHolder stored in the view tag. A
 * click on the toggle flips the item's state string between "1" and "0" directly in the list
 * passed to the constructor, so whoever holds that list sees the change.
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
import com.alvalix.entity.ActiveInfo;
import com.alvalix.ui.ZApplication;

import java.util.List;

public class BusinessActListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; the toggle below writes into these same ActiveInfo objects, and the row
	 * count follows this list's size.
	 */
	private List<ActiveInfo> navDrawerItems;

	public BusinessActListAdapter(Context context, List<ActiveInfo> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only fresh rows are inflated and have their child views looked up; recycled rows reuse
		// the holder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.business_activity_list, null);
			holder.activityChose = (ImageView) convertView.findViewById(R.id.business_activity_list_rigthimg);
			holder.activityName = (TextView) convertView.findViewById(R.id.business_activity_list_text);
			holder.activityLogo = (ImageView) convertView.findViewById(R.id.business_activity_list_leftimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZApplication.setImage(navDrawerItems.get(position).getActiveLogo(),holder.activityLogo, true, null);
		holder.activityName.setText(navDrawerItems.get(position).getActiveName());
		// Any state other than "1", such as "0" or an unknown value, shows the unselected
		// drawable; a null state throws here.
		if(navDrawerItems.get(position).getActivestate().equals("1")){
			holder.activityChose.setBackgroundResource(R.drawable.merchantmessage_inputbox_select);
		}else{
			holder.activityChose.setBackgroundResource(R.drawable.merchantmessage_inputbox_select_normal);
		}
		// A new listener is attached on every bind so it captures this row's position; it updates
		// the background at once, then notifies so every row rebinds from the changed data.
		holder.activityChose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(navDrawerItems.get(position).getActivestate().equals("1")){
					navDrawerItems.get(position).setActivestate("0");
					arg0.setBackgroundResource(R.drawable.merchantmessage_inputbox_select_normal);
				}else{
					navDrawerItems.get(position).setActivestate("1");
					arg0.setBackgroundResource(R.drawable.merchantmessage_inputbox_select);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView activityChose;
		TextView activityName;
		ImageView activityLogo;
	}
}
