/*
 * Binds a list of menu categories, each holding its dishes, to an expandable list, and lets the
 * user delete a dish or switch its sale state through HTTP posts. setData must run before the list
 * asks for counts, because the group methods read mData directly. Child rows send delete and state
 * clicks to delDate and changeDate. Each of those shows a WaitDialog and posts a JSON "data"
 * parameter. On a "2100" result they edit the shared mData in place and call notifyDataSetChanged,
 * so the rows redraw from the changed objects.
 */
package com.alvalix.ui.topgrade;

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

public class MenuTopGrateDetailListAdapter extends BaseExpandableListAdapter{
	private Activity mContext;
	private List<MenuClassInfo> mData;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Replaced by each request; a response handler dismisses whatever dialog the field holds when
	 * the callback runs.
	 */
	private WaitDialog waitDialog;
	/**
	 * A value of "0" hides the delete controls in child rows; any other value shows them.
	 */
	private String menuManagerSwitch = "";
	public MenuTopGrateDetailListAdapter(Activity context){
		this.mContext = context;
	}
	public void setData(List<MenuClassInfo> listData,String menuManagerSwitch){
		this.mData = listData;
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
		// Child ids are positions within one group, so the same id repeats across groups.
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_detail_list, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.menu_detail_list_img);
			holder.menuclass = (TextView) convertView.findViewById(R.id.textGroup);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The bottom background is set first and replaced by list_back when the group is
		// collapsed, so only expanded groups keep list_back_bottem.
		holder.imageView.setBackgroundResource(R.drawable.list_back_bottem);
		if(!isExpanded){
			holder.imageView.setBackgroundResource(R.drawable.list_back);
		}
		holder.menuclass.setText(((MenuClassInfo)getGroup(groupPosition)).getClassName());
		return convertView;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_detail_childs, null);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.menu_detail_childs_lin);
			holder.menuName = (TextView) convertView.findViewById(R.id.textChild);
			holder.del = (TextView) convertView.findViewById(R.id.del);
			holder.delView = (TextView) convertView.findViewById(R.id.menu_detail_childs_del);
			holder.updView = (TextView) convertView.findViewById(R.id.menu_detail_childs_upd);
			holder.menustate = (ImageView) convertView.findViewById(R.id.menu_detail_childs_state);
			holder.menuPrice = (TextView) convertView.findViewById(R.id.menu_detail_childs_price);
			// Delete visibility is applied only when a row is inflated, using the switch value
			// held at that moment.
			if(menuManagerSwitch.equals("0")){
				holder.delView.setVisibility(View.GONE);
				holder.del.setVisibility(View.GONE);
			}else{
				holder.delView.setVisibility(View.VISIBLE);
				holder.del.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first child of each group shows this header layout; it is reset on every bind
		// because rows are recycled.
		if(childPosition==0){
			holder.linearLayout.setVisibility(View.VISIBLE);
		}else{
			holder.linearLayout.setVisibility(View.GONE);
		}
		// Dishes priced per bowl show the bowl price, bowl count and bowl state; all others use
		// the plain dish fields.
		if(((MenuInfo)getChild(groupPosition, childPosition)).getSmallBig().equals("1")){//代表是价格分小中大碗的
			// The price string is parsed and formatted to two decimals, so "12.5" becomes "12.50".
			String send = String.format("%.2f", Double.valueOf(((MenuInfo)getChild(groupPosition, childPosition)).getBowlPrice()));
			holder.menuPrice.setText(send);
			holder.updView.setText(((MenuInfo)getChild(groupPosition, childPosition)).getBowlNum());
			String menuName = ((MenuInfo)getChild(groupPosition, childPosition)).getDishName();
			// Bowl numbers "1", "2" and "3" append a small, medium or large suffix to the name;
			// any other value leaves the name unchanged.
			if (((MenuInfo) getChild(groupPosition, childPosition)).getBowlNo().equals("1")) {
				menuName += "-小份";
			}else if (((MenuInfo) getChild(groupPosition, childPosition)).getBowlNo().equals("2")) {
				menuName += "-中份";
			}else if (((MenuInfo) getChild(groupPosition, childPosition)).getBowlNo().equals("3")) {
				menuName += "-大份";
			}
			holder.menuName.setText(menuName);
			// A state of "0" shows the in-operation image, and any other value shows the
			// not-in-business image.
			if(((MenuInfo)getChild(groupPosition, childPosition)).getBowlDishState().equals("0")){
				holder.menustate.setImageResource(R.drawable.todaytheorder_inoperation_btn);
			}else{
				holder.menustate.setImageResource(R.drawable.todaytheorder_inotthebusiness_btn);
			}
		} else {
			String send = String.format("%.2f", Double.valueOf(((MenuInfo)getChild(groupPosition, childPosition)).getDishPrice()));
			holder.menuPrice.setText(send);
			holder.updView.setText(((MenuInfo)getChild(groupPosition, childPosition)).getDishNum());
			holder.menuName.setText(((MenuInfo)getChild(groupPosition, childPosition)).getDishName());
			if(((MenuInfo)getChild(groupPosition, childPosition)).getDishState().equals("0")){
				holder.menustate.setImageResource(R.drawable.todaytheorder_inoperation_btn);
			}else{
				holder.menustate.setImageResource(R.drawable.todaytheorder_inotthebusiness_btn);
			}
		}
		// Underlines the delete text so it reads as a link.
		holder.delView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is offered only when both the trade state and the combo state are "0".
				// Otherwise a toast says the dish has an unfinished trade or belongs to a set
				// meal.
				if(mData.get(groupPosition).getMenuList().get(childPosition).getTradeState().equals("0")){
					if(mData.get(groupPosition).getMenuList().get(childPosition).getComboState().equals("0")){
						AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("您确认删除该菜品吗？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										delDate(mData.get(groupPosition).getMenuList().get(childPosition).getDishId(), groupPosition, childPosition,((MenuInfo)getChild(groupPosition, childPosition)).getBowlNo());
									}
								}).setNegativeButton("否", null).show();
						// The confirmation can be closed only by its yes or no buttons.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
					}else{
						Toast.makeText(mContext, "该菜品存在套餐中。不能删除",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "该菜品存在未完成交易。不能删除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Tapping the state icon calls changeDate at once, with no confirmation.
		holder.menustate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				changeDate(((MenuInfo)getChild(groupPosition, childPosition)).getDishId(), groupPosition, childPosition,((MenuInfo)getChild(groupPosition, childPosition)).getBowlNo());	
			}
		});
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class ViewHolder{
		ImageView imageView;
		TextView menuclass;
		TextView menuPrice;
		TextView menuName;
		TextView delView;
		TextView updView;
		TextView del;
		LinearLayout linearLayout;
		ImageView menustate;
	}

	/**
	 * Asks the server to flip the row's sale state, then mirrors the flip in mData. It reads the
	 * bowl state for bowl numbers 1–3 and the dish state otherwise.
	 */
	public void changeDate(String id,final int groupPosition,final int childPosition,String blowNo){
		try{
		waitDialog = new WaitDialog(mContext);
		RequestParams params = new RequestParams();
		String dishState = "";
		final String tempBlowNo;
		if(blowNo.trim().equals("1")||blowNo.trim().equals("2")||blowNo.trim().equals("3")){
			dishState = mData.get(groupPosition).getMenuList().get(childPosition).getBowlDishState();
		}else{
			dishState = mData.get(groupPosition).getMenuList().get(childPosition).getDishState();
		}
		// Bowl number "0" is sent as an empty bowlNo. An empty value also makes the success
		// handler update the dish state instead of the bowl state.
		if(blowNo.equals("0")){
			tempBlowNo = "";
		}else{
			tempBlowNo = blowNo;
		}
		// request the opposite of the current state
		JSONObject data = new JSONObject();
		data.put("dishId", id);
		data.put("bowlNo", tempBlowNo);
		if(dishState.equals("0")){
			data.put("menuState", "1");
		}else{
			data.put("menuState", "0");
		}
		params.put("data", data.toString());
		// The state read before the request is kept, so the handler flips from the value that was
		// sent. For example, "0" is sent as menuState "1" and stored as "1".
		final String tempDishState = dishState;
		waitDialog.show();
		mClient.post("https://www.merchant.example/zPartnerMenu/5015", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				try{
					JSONObject jo = new JSONObject(responseString);
					String result = jo.optString("result");
					String message = jo.optString("error");
					// Only result "2100" counts as success; any other result shows the server's
					// "error" text in a toast.
					if(result.equals("2100")){
						waitDialog.dismiss();
						if(tempDishState.equals("0")){
							if(tempBlowNo.trim().equals("")||tempBlowNo==null){
								mData.get(groupPosition).getMenuList().get(childPosition).setDishState("1");
							}else{
								mData.get(groupPosition).getMenuList().get(childPosition).setBowlDishState("1");
							}
						}else{
							if(tempBlowNo.trim().equals("")||tempBlowNo==null){
								mData.get(groupPosition).getMenuList().get(childPosition).setDishState("0");
							}else{
								mData.get(groupPosition).getMenuList().get(childPosition).setBowlDishState("0");
							}
						}
						notifyDataSetChanged();
					}else{
						waitDialog.dismiss();
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					waitDialog.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				waitDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		}catch (Exception e) {
			Intent it = new Intent(mContext,BootActivity.class);
			mContext.startActivity(it);
		}
	}
	
	/**
	 * Posts the dish id and bowl number as given, including "0", unlike changeDate. On success it
	 * removes the row from its group.
	 */
	public void delDate(String dishId,final int groupPosition,final int childPosition,String blowNo){
		try{
		waitDialog = new WaitDialog(mContext);
		RequestParams params = new RequestParams();
		JSONObject data = new JSONObject();
		data.put("dishId", dishId);
		data.put("bowlNo", blowNo);
		params.put("data", data.toString());
		waitDialog.show();
		mClient.post("https://www.merchant.example/zPartnerMenu/5012", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				try{
					JSONObject jo = new JSONObject(responseString);
					String result = jo.optString("result");
					String message = jo.optString("error");
					if(result.equals("2100")){
						waitDialog.dismiss();
						// Removes the child at the position captured when the row was bound, then
						// redraws and shows a success toast.
						mData.get(groupPosition).getMenuList().remove(childPosition);
						notifyDataSetChanged();
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						waitDialog.dismiss();
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();				}
				}catch (Exception e) {
					waitDialog.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				waitDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		}catch (Exception e) {
			Intent it = new Intent(mContext,BootActivity.class);
			mContext.startActivity(it);
		}
	}
}
