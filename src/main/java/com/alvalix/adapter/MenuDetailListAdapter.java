/*
 * Binds a two-level list of dish categories and their dishes, and lets the user delete a dish or
 * flip its state through HTTP calls that then change the same in-memory list. The caller passes
 * the category list and a switch through setData. The group and child view methods read that list
 * on every bind. Taps on a child row run delDate or changeDate. Each of these shows the wait
 * dialog, posts to the server, and on success removes the dish or flips its state, then calls
 * notifyDataSetChanged so the rows are bound again.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.ui.BootActivity;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MenuDetailListAdapter extends BaseExpandableListAdapter {

	private List<MenuInfo> menuInfos;
	/**
	 * Each group's getMenuList supplies that group's children, and this list is edited in place:
	 * delDate removes entries and changeDate rewrites dish states.
	 */
	private List<MenuClassInfo> mData;
	private Activity mContext;
	/**
	 * One client is shared by the toggle request and the delete request.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Each request replaces this with a new dialog, and the callbacks dismiss whatever dialog the
	 * field holds when they run.
	 */
	private WaitDialog waitDialog;
	/**
	 * When the value is "0" the delete controls in child rows are hidden; for any other value,
	 * including the empty default, they are shown.
	 */
	private String menuManagerSwitch = "";

	
	public MenuDetailListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * This must be called before the adapter is attached, because the count methods read mData
	 * without a null check; it does not call notifyDataSetChanged itself.
	 */
	public void setData(List<MenuClassInfo> data, String menuManagerSwitch) {
		mData = data;
		this.menuManagerSwitch = menuManagerSwitch;
	}

	@Override
	public int getGroupCount() {

		return mData.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return mData.get(groupPosition).getMenuList().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return mData.get(groupPosition).getMenuList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LayoutInflater.from(mContext).inflate(R.layout.menu_detail_list,
					null));

			holder.imageView = (ImageView) convertView.findViewById(R.id.menu_detail_list_img);
			holder.menuclass = (TextView) convertView.findViewById(R.id.textGroup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is set on every bind because a recycled view may still carry another
		// group's image; a collapsed group ends with list_back and an expanded one keeps
		// list_back_bottem.
		holder.imageView.setBackgroundResource(R.drawable.list_back_bottem);
		if (!isExpanded) {
			holder.imageView.setBackgroundResource(R.drawable.list_back);
		}
		holder.menuclass.setText(((MenuClassInfo) getGroup(groupPosition))
				.getClassName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LayoutInflater.from(mContext).inflate(
					R.layout.menu_detail_childs, null));
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.menu_detail_childs_lin);
			holder.del = (TextView) convertView.findViewById(R.id.del);
			holder.menuName = (TextView) convertView.findViewById(R.id.textChild);
			holder.delView = (TextView) convertView.findViewById(R.id.menu_detail_childs_del);
			holder.updView = (TextView) convertView.findViewById(R.id.menu_detail_childs_upd);
			holder.menustate = (ImageView) convertView.findViewById(R.id.menu_detail_childs_state);
			holder.menuPrice = (TextView) convertView.findViewById(R.id.menu_detail_childs_price);
			// This visibility is only set when a row is inflated, so recycled rows keep whatever
			// setting was in force at their creation.
			if(menuManagerSwitch.equals("0")){
				holder.delView.setVisibility(View.GONE);
				holder.del.setVisibility(View.GONE);
			}else{
				holder.delView.setVisibility(View.VISIBLE);
				holder.del.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The header layout appears only above the first dish of each group and is hidden on every
		// later row.
		if (childPosition == 0) {
			holder.linearLayout.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayout.setVisibility(View.GONE);
		}

		// The price is shown with two decimals, so a price of 12.5 is shown as "12.50" and a price
		// of 8 as "8.00".
		String send = String.format("%.2f", Double.valueOf(((MenuInfo) getChild(groupPosition, childPosition))
				.getDishPrice()));
		holder.menuPrice.setText(send);
		holder.updView.setText(((MenuInfo) getChild(groupPosition, childPosition))
				.getDishNum());
		holder.menuName.setText(((MenuInfo) getChild(groupPosition, childPosition))
				.getDishName());
		
		// A state of "0" selects the in-operation image, and any other value selects the second
		// image.
		if(((MenuInfo) getChild(groupPosition, childPosition))
				.getDishState().equals("0")){
			holder.menustate.setImageResource(R.drawable.todaytheorder_inoperation_btn);
		}else{
			holder.menustate.setImageResource(R.drawable.todaytheorder_inotthebusiness_btn);
		}

		// The underline flag is OR-ed into the existing paint flags, so setting it again on a
		// recycled row changes nothing.
		holder.delView.getPaint().setFlags(holder.delView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The listener is replaced on every bind so that its captured positions match the row as
		// it is currently shown; it reads the dish again from mData at click time.
		holder.delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion needs both tradeState and comboState to be "0"; if either is not, a
				// toast explains why and no request is sent.
				if(((MenuInfo) mData.get(groupPosition).getMenuList().get(
						childPosition)).getTradeState().equals("0")){
					
					if(((MenuInfo) mData.get(groupPosition).getMenuList().get(
							childPosition)).getComboState().equals("0")){		
						
						// This dialog cannot be closed by touching outside it or by pressing back,
						// so only the two buttons can end it.
						AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("您确认删除该菜品吗?")
						.setPositiveButton("是",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								delDate(((MenuInfo) mData.get(groupPosition).getMenuList().get(childPosition)).getDishId(), groupPosition, childPosition);
							}
						})
						.setNegativeButton("否", null).show();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						
					}else{
						Toast.makeText(mContext, "该菜品存在套餐中,不能删除", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "该菜品存在未完成交易,不能删除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Tapping the state icon sends the flipped state to the server through changeDate.
		holder.menustate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				changeDate(((MenuInfo) getChild(groupPosition, childPosition)).getDishId(),groupPosition,childPosition);
			}
			
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The state to send is the opposite of the dish's current state, and the local model changes
	 * only after the server confirms, so a failed request leaves the row as it was.
	 */
	public void changeDate(String dishId, final int groupPosition,
			final int childPosition) {
		try{
			waitDialog = new WaitDialog(mContext);
			String menustate = null;
			// Trimming means a stored state of "0 " is still read as "0", which sends "1".
			if (((MenuInfo) mData.get(groupPosition).getMenuList().get(
					childPosition)).getDishState().trim().equals("0")) {
				menustate = "1";
			} else {
				menustate = "0";
			}
			RequestParams params = new RequestParams();
		    // For example, dishId "15" with current state "0" produces
		    // {'dishId':'15','menuState':'1'}, sent as the "data" form field.
		    String changedish ="{'dishId':'"+ dishId+"',"+
						        "'menuState':'" +menustate + "'}";
		    params.put("data", changedish);
		    // The dialog is shown before the post, and every branch of both callbacks dismisses
		    // it.
		    this.waitDialog.show();
		    String url = "http://www.partner-api.example/partnerMenu/2115";
			mClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String state = jsonObject.optString("result");
							String error = jsonObject.optString("error");
							// Only a result of "2100" flips the local state; any other result
							// shows the "error" field, which optString returns as an empty string
							// when it is absent.
							if(state.equals("2100")){
								waitDialog.dismiss();
								if (((MenuInfo) mData.get(groupPosition).getMenuList()
										.get(childPosition)).getDishState()
										.equals("0")) 
								{
									(((MenuInfo) mData.get(groupPosition).getMenuList()
											.get(childPosition))).setDishState("1");
								} else {
									(((MenuInfo) mData.get(groupPosition).getMenuList()
											.get(childPosition))).setDishState("0");
								}
								// Rebinding the rows makes the state icon pick up the new value.
								notifyDataSetChanged();
							}else{
								waitDialog.dismiss();
								Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
							// This covers bodies that are not valid JSON, so the dialog still
							// closes and a generic message is shown.
							waitDialog.dismiss();
							Toast.makeText(mContext, "操作失败,请刷新后重试", Toast.LENGTH_SHORT).show();
						}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					waitDialog.dismiss();
					Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}catch(Exception e){
			// If setting up the request throws, the user is sent to BootActivity instead of seeing
			// an error.
			Intent intent = new Intent(mContext, BootActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Sends the dish id to the delete endpoint and, after the server confirms, removes the dish at
	 * the captured group and child positions.
	 */
	public void delDate(String dishId, final int groupPosition,
			final int childPosition) {
		try{
			waitDialog = new WaitDialog(mContext);
		
			String changedish ="{'dishId':'"+ dishId+"'}";
			RequestParams params = new RequestParams();
		    params.put("data", changedish);
		    this.waitDialog.show();
		    String url = "http://www.partner-api.example/partnerMenu/2112";
			mClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String state = jsonObject.optString("result");
							String error = jsonObject.optString("error");
							if(state.equals("2100")){
								waitDialog.dismiss();
								// The dish is removed by index using the positions captured when
								// the row was bound, and the following refresh reindexes the
								// remaining rows.
								mData.get(groupPosition).getMenuList().remove(childPosition);
								notifyDataSetChanged();
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
							}else{
								waitDialog.dismiss();
								Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							waitDialog.dismiss();
							Toast.makeText(mContext, "操作失败,请刷新后重试", Toast.LENGTH_SHORT).show();
						}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					waitDialog.dismiss();
					Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}catch(Exception e){
			// Setup failures lead to BootActivity, the same as in changeDate.
			Intent intent = new Intent(mContext, BootActivity.class);
			mContext.startActivity(intent);
		}
		
	}

	/**
	 * Group rows fill only imageView and menuclass; child rows fill the remaining fields.
	 */
	private class ViewHolder {
		ImageView imageView;
		LinearLayout linearLayout;
		TextView menuclass, menuName, delView, updView,del,menuPrice;
		ImageView menustate;
	}
	
}
