/*
 * Lists group-sale codes. Each row shows its code and, based on the code's state, either a state
 * icon or an overlay text. State 0 and state 3 each show their own icon with the text hidden.
 * Every other state hides the icon and shows the text. Rows are recycled through a ViewHolder kept
 * in the view tag. setData does not notify the list view, so the caller must refresh it.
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
import com.alvalix.entity.GroupSellCodeInfo;

import java.util.List;

/**
 * 团卖
 */

public class GroupSellAdapter extends BaseAdapter {

	private Activity mContext;
	private List<GroupSellCodeInfo> mData;
	
	public GroupSellAdapter(Activity context) {
		super();
		this.mContext = context;
	}
	
	public void setData(List<GroupSellCodeInfo> data) {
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
					.inflate(R.layout.groupsell_main_list, null);
			holder.codeView = (TextView)convertView.findViewById(R.id.groupsell_main_list_code);
			holder.imageView = (ImageView)convertView.findViewById(R.id.groupsell_main_list_image);
			holder.overView = (TextView)convertView.findViewById(R.id.groupsell_main_list_Text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.codeView.setText(mData.get(position).getCode());
		// Each branch sets the visibility of both the icon and the text, because a recycled row
		// keeps whatever visibility its previous state left. For example, a row reused from state
		// 0 for state 1 must have its image hidden again.
		if(mData.get(position).getState() == 0){
			holder.overView.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
			holder.imageView.setVisibility(View.VISIBLE);
		} else if(mData.get(position).getState() == 3){
			holder.overView.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.merchantmessage_inputbox_select_normal);
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.overView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		TextView codeView;
		ImageView imageView;
		TextView overView;
		
	}
	
}
