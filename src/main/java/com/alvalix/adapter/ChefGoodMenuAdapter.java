/*
 * Backs a grid of menu categories in which each cell is drawn in its item's own colour. Unselected
 * cells use that colour for the frame, the second background view and the name text, with the name
 * on white. An item whose select flag is "1" is drawn inverted: the colour fills the name's
 * background and the text turns white. Each cell frame's width is 30% of the width passed to the
 * constructor.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.ChefGridMenu;

import java.util.List;

public class ChefGoodMenuAdapter extends BaseAdapter{
	/**
	 * Holds the rightWidth constructor argument; each cell frame is 0.3 of it, truncated to int,
	 * so 1080 gives 324 pixels.
	 */
	private int mPhoneWidth;
	// 上下文
	private Context mContext;
	//存储所以分类的数据
	private List<ChefGridMenu> dataList;
	final String TAG =getClass().getSimpleName();
	public ChefGoodMenuAdapter(Context c,List<ChefGridMenu> dataList,int rightWidth) {
		mContext=c;
		this.dataList=dataList;
		mPhoneWidth = rightWidth;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		public TextView menu;
		public TextView bgMenu;
		public FrameLayout bg_frame;
	}
	/**
	 * Starts at -1 and is changed only by setSeclection.
	 */
	private int clickTemp=-1; 
	public void setSeclection(int position){ 
	    clickTemp=position; 
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mygridview_list, null);
			viewHolder.menu=(TextView) convertView.findViewById(R.id.chef_dish);
			viewHolder.bgMenu=(TextView) convertView.findViewById(R.id.bg);
			viewHolder.bg_frame=(FrameLayout) convertView.findViewById(R.id.bg_frame);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (mPhoneWidth * 0.3), LinearLayout.LayoutParams.WRAP_CONTENT);
		viewHolder.bg_frame.setLayoutParams(lp1);
		ChefGridMenu chefGridMenu=new ChefGridMenu();
		chefGridMenu = dataList.get(position);
		viewHolder.menu.setText(chefGridMenu.getMenu());
		// An empty colour is replaced with red in the item itself, so parseColor never receives an
		// empty string and later binds see the stored default. A null colour, or a non-empty
		// malformed one, throws instead.
		if(chefGridMenu.getColour().length()<=0){
			chefGridMenu.setColour("#FF0000");
		}
		viewHolder.bg_frame.setBackgroundColor(Color.parseColor(chefGridMenu.getColour()));
		viewHolder.menu.setTextColor(Color.parseColor(chefGridMenu.getColour()));
		viewHolder.bgMenu.setBackgroundColor(Color.parseColor(chefGridMenu.getColour()));
		// Unselected look: coloured frame and coloured name text on a white name background.
		viewHolder.menu.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		
		// Selected items override the name background with the item colour and switch the text to
		// white. "0", or any other flag, keeps the unselected look set above.
		if(chefGridMenu.getSelect().equals("1")){
			viewHolder.bg_frame.setBackgroundColor(Color.parseColor(chefGridMenu.getColour()));
			viewHolder.menu.setBackgroundColor(Color.parseColor(chefGridMenu.getColour()));
			viewHolder.bgMenu.setBackgroundColor(Color.parseColor(chefGridMenu.getColour()));
			viewHolder.menu.setTextColor(mContext.getResources().getColor(R.color.white));
		}else if (chefGridMenu.getSelect().equals("0")) {
		}
		return convertView;
	}
}
