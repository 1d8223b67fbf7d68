/*
 * Backs a swipe-style list of signature dishes in which each row has a left part at MATCH_PARENT
 * width and a right delete part of fixed width. Rows show the dish image and name. Tapping the
 * delete text, or touching down on the right part, opens a confirmation dialog whose yes button
 * calls loadDate. loadDate posts the item's class id under a WaitDialog, and on a "2000" result
 * removes that position from the list and refreshes. getCount reports zero until setData supplies
 * a list.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefGoodDish;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.ZApplication;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拿手菜listView适配器
 */
public class ChefGoodDishAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Width in pixels given to the right delete area of every row.
	 */
	private int mRightWidth;
	private List<ChefGoodDish> mData;
	/**
	 * A new dialog is created on each delete request, so the callbacks dismiss the one created
	 * most recently.
	 */
	private WaitDialog waitDialog;
	/**
	 * One client is shared by all delete requests from this adapter.
	 */
	private AsyncHttpClient mClient =new AsyncHttpClient();
	public ChefGoodDishAdapter(Activity context, int rightWidth) {
		mContext = context;
		mRightWidth = rightWidth;
	}
	public void setData(List<ChefGoodDish> data) {
		mData = data;
	}
	@Override
	public int getCount() {
		// Null data counts as an empty list, so the adapter can be attached before setData is
		// called.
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
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.chef_good_dishlist, null);
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.menu_chef_list_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.menu_chef_list_right);
			holder.menuImage = (ImageView) convertView.findViewById(R.id.good_dish_image_list);
			holder.menuName= (TextView) convertView.findViewById(R.id.good_dish_name);
			holder.item_right_txt = (TextView) convertView.findViewById(R.id.menu_chef_list_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are reset on every bind, so a recycled row always gets the current right
		// width; for example, a rightWidth of 200 gives a 200-pixel delete area at full row
		// height.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		ZApplication.setImage(mData.get(position).getDishimage(),holder.menuImage, true, null);
		holder.menuName.setText(mData.get(position).getDishname());
		holder.item_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog dialog=new AlertDialog.Builder(mContext).setMessage("您确认删除该拿手菜品吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						loadDate(mData.get(position).getClassId(), position);
					}
				}).setNegativeButton("否", null).show();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
		});
		// ACTION_DOWN opens the dialog and returns true to consume the gesture, so the prompt
		// appears on touch down rather than on a click. ACTION_UP returns false, and other actions
		// such as moves fall through to true.
		holder.item_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AlertDialog dialog=new AlertDialog.Builder(mContext).setMessage("您确认删除该分类吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							loadDate(mData.get(position).getClassId(), position);
						}
					}).setNegativeButton("否", null).show();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					break;
				case MotionEvent.ACTION_UP:
					return false;
				}
				return true;
			}
		});
		// An empty click listener makes the left part clickable, so taps on it are handled by the
		// row and do nothing.
		holder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		return convertView;
	}
	private class ViewHolder {
		RelativeLayout item_right;
		RelativeLayout item_left;
		ImageView menuImage;
		TextView menuName;
		TextView item_right_txt;
	}
	/**
	 * Builds the request body as a quoted string under the "data" parameter with the class id
	 * inserted as is; for example, id 12 gives {'menuId':'12'}.
	 */
	private void loadDate(String classId,final int position) {
		try {
			waitDialog = new WaitDialog(mContext);
			RequestParams params =new RequestParams();
			params.put("data", "{'menuId':'"+classId+"'}");
			waitDialog.show();
			mClient.post("http://api.shop.example/partnerChefInfo/2005",params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			    	String responseString = new String(responseBytes);
			    	try {
			    		JSONObject response = new JSONObject(responseString);
			    		final String success= response.optString("result");
			    		final String error = response.optString("error");
			    		// Only result "2000" counts as success; any other result shows the
			    		// server's error field as a toast. The dialog is closed on both paths.
			    		if(success.equals("2000")){
			    			// Removes the position captured when the row was bound, then notifies
			    			// so the list redraws without that row.
			    			mData.remove(position);
							notifyDataSetChanged();
			    			Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			    		}else{
			    			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			    		}
						waitDialog.dismiss();
					} catch (JSONException e) {
						waitDialog.dismiss();
					}
			    }
			    @Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
			    	waitDialog.dismiss();
					Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(mContext, BootActivity.class);
			mContext.startActivity(intent);
		}
	}
}
