/*
 * Shows menu classes as rows, each with a left area that opens the class editor and a right delete
 * button of caller-given width. When menuManagerSwitch is "0", the delete button is hidden.
 * Deleting needs a touch on the button, a tradeState of "0" and a yes in the confirm dialog. It
 * then posts the classId, and on result 2100 it removes the entry from mData and refreshes the
 * list. A wait dialog stays up from sending until the response or failure arrives.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.menu.MenuClassAddActivity;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuClassListAdapter extends BaseAdapter {

	private AsyncHttpClient mClient = new AsyncHttpClient();
	private Activity mContext;
	private List<MenuClassInfo> mData;
	/**
	 * Width in pixels given to the right delete panel on every bind.
	 */
	private int mRightWidth;
	private WaitDialog waitDialog;
	private String  menuManagerSwitch="";

	public MenuClassListAdapter(Activity context,int rightWidth) {
		mContext = context;
		mRightWidth = rightWidth;
	}

	/**
	 * The switch is applied only when a row view is first inflated, so rows recycled from before a
	 * change keep their earlier button visibility.
	 */
	public void setData(List<MenuClassInfo> data,String  menuManagerSwitch) {
		mData = data;
		this.menuManagerSwitch=menuManagerSwitch;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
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
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.menu_class_list, null);
			holder.item_left=(RelativeLayout) convertView.findViewById(R.id.menu_class_list_left);
			holder.item_right=(RelativeLayout)convertView.findViewById(R.id.menu_class_list_right);
			holder.menuTitle = (TextView) convertView.findViewById(R.id.menu_class_list_name);
			holder.menuPrice = (TextView) convertView.findViewById(R.id.menu_class_list_price);
			holder.item_right_txt = (Button)convertView.findViewById(R.id.menu_class_list_del);
			if (menuManagerSwitch.equals("0")){
				holder.item_right_txt.setVisibility(View.GONE);
				holder.item_right.setBackgroundResource(R.color.white);
			}else{
				holder.item_right_txt.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The left area fills the row and the right panel gets the fixed width; both are reset on
		// every bind.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_right.setLayoutParams(lp2);


		holder.menuTitle.setText(mData.get(position).getClassName());
		holder.menuPrice.setText("10");

		// Acts on ACTION_DOWN and consumes it by returning true. ACTION_UP returns false, and
		// other actions also return true.
		holder.item_right_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						notifyDataSetChanged();
						// Only a class whose tradeState is "0" may be deleted; otherwise a toast
						// says the class still holds dishes.
						if (mData.get(position).getTradeState().equals("0")) {
							AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("您确认删除该分类吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadDate(mData.get(position).getClassId(), position);
								}
							}).setNegativeButton("否", null).show();
							// The dialog can be closed only with its yes or no buttons.
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
						}else{
							Toast.makeText(mContext,"该分类存在菜品,不能删除",Toast.LENGTH_SHORT).show();
						}
						break;
					case MotionEvent.ACTION_UP:
						return false;
				}
				return true;
			}
		});
		holder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MenuClassAddActivity.class);
				// The whole MenuClassInfo is passed as a Serializable extra, together with the
				// switch, so the editor can apply the same rule.
				intent.putExtra("menuclass",(Serializable) mData.get(position));
				intent.putExtra("menuManagerSwitch",menuManagerSwitch);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * posiotn is the row index captured at bind time and is used to remove the entry once the
	 * server confirms.
	 */
	private void loadDate(String classId,final int posiotn) {
		try {
			waitDialog = new WaitDialog(mContext);
			RequestParams params = new RequestParams();
			params.put("data", "{'classId':'"+classId+"'}");
			waitDialog.show();
			mClient.post("http://www.partner-server.example/partnerMenu/2104", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					String response = new String(responseBody);
					try {
						JSONObject jsonObj = new JSONObject(response);
						String code = jsonObj.optString("result");
						String msg = jsonObj.optString("error");
						if (code.equals("2100")) {
							// Removal is by index, so deleting position 2 of 5 classes leaves 4
							// and shifts the later ones up.
							mData.remove(posiotn);
							notifyDataSetChanged();
							Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, msg , Toast.LENGTH_SHORT).show();
						}
						// The wait dialog is dismissed on success, on error codes, on JSON errors
						// and on network failure alike.
						waitDialog.dismiss();
					} catch (JSONException e) {
						waitDialog.dismiss();
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable e) {
					waitDialog.dismiss();
					Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}

			});
		}catch (Exception e){
			Intent intent = new Intent(mContext, BootActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout item_left,item_right;
		TextView menuTitle, menuPrice;
		Button item_right_txt;
	}


}
