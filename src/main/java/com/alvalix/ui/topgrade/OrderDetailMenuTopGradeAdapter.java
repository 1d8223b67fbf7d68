/*
 * Shows the dishes of one order as a flat list, one row per MenuInfo, with the name, a two-decimal
 * price, an optional remark and an "x count" quantity. setData may leave the list null, in which
 * case getCount reports zero rows. Rows are recycled through a tag-held ViewHolder, so getView
 * resets every field it might not set again.
 */
package com.alvalix.ui.topgrade;

import android.app.Activity;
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

public class OrderDetailMenuTopGradeAdapter extends BaseAdapter{
	private Activity mContext;
	private List<MenuInfo> mData;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	public OrderDetailMenuTopGradeAdapter(Activity context){
		this.mContext = context;
	}
	public void setData(List<MenuInfo> listData){
		this.mData = listData;
	}
	@Override
	public int getCount() {
		// A null list yields no rows instead of throwing before setData is called.
		return mData==null?0:mData.size();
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
		ViewHolder mHolder;
		if(convertView==null){
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.top_grade_order_details_menu, null);
			mHolder.menuTitle = (TextView) convertView.findViewById(R.id.order_details_menu_title);
			mHolder.menuPrice = (TextView) convertView.findViewById(R.id.order_details_menu_price);
			mHolder.menuNum = (TextView) convertView.findViewById(R.id.order_details_menu_Num);
			mHolder.remark = (TextView) convertView.findViewById(R.id.order_details_menu_beizhu);
			mHolder.remarrkLin = (LinearLayout) convertView.findViewById(R.id.order_details_menu_beizhu_lin);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.menuTitle.setText(mData.get(position).getDishName());
		// If the price is not numeric or the remark is null, the rest of this block is skipped.
		// The price, remark and remark visibility are cleared first, so a recycled row shows none of its old values.
		mHolder.menuPrice.setText("");
		mHolder.remark.setText("");
		mHolder.remarrkLin.setVisibility(View.GONE);
		try{
			// A numeric price is shown with two decimals, so "8" becomes "8.00".
			String menusends = String.format("%.2f", Double.valueOf(mData.get(position).getDishPrice()));
			mHolder.menuPrice.setText("" + menusends);
			mHolder.remark.setText(mData.get(position).getRemark());
			// The remark panel appears only when the trimmed remark is longer than one character.
			// For example, "a" stays hidden and "ab" is shown.
			if(mData.get(position).getRemark().trim().length()>1){
			mHolder.remarrkLin.setVisibility(View.VISIBLE);
			}else{
			mHolder.remarrkLin.setVisibility(View.GONE);
			}
		}catch (Exception e) {}
		// The count is set outside the try, so it shows even when the price or remark fails, for
		// example as "x 2".
		mHolder.menuNum.setText("x " + mData.get(position).getDishNum());
		return convertView;
	}
	
	private class ViewHolder{
		TextView menuTitle;
		TextView menuPrice;
		TextView menuNum;
		TextView remark;
		LinearLayout remarrkLin;
	}
}
