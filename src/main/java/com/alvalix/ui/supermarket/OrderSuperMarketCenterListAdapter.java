/*
 * Turns a list of OrderInfo into order rows, reusing inflated rows through a ViewHolder kept in
 * each view's tag. The activity passes its own order list through setData, then clears and refills
 * that same list, so the rows follow it after notifyDataSetChanged. Besides copying each field
 * into its text view, getView picks the colour of the state label from the order state. For the
 * two delivery states it also replaces the label with a delivery-progress text chosen from
 * receiveState.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

import java.util.List;

public class OrderSuperMarketCenterListAdapter extends BaseAdapter{
	private Activity mContext;
	/**
	 * Null until setData is first called; getCount reports 0 until then, so the list asks for no
	 * rows.
	 */
	private List<OrderInfo> mData;

	public OrderSuperMarketCenterListAdapter(Activity context ) {
		mContext = context;
	}

	public void setData( List<OrderInfo> data ) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		return ( mData==null ? 0 : mData.size() );
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; the activity reads the order id from the row's text
		// view instead.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;

		if(convertView==null){
			viewHolder=new ViewHolder();
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout parameters on the layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.supermarket_order_center_list, null);
			viewHolder.orderId = (TextView) convertView.findViewById(R.id.order_center_orderId);
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.order_center_orderNo);
			viewHolder.reateTime = (TextView) convertView.findViewById(R.id.order_center_reateTime);
			viewHolder.address = (TextView) convertView.findViewById(R.id.order_center_address);
			viewHolder.mobile = (TextView) convertView.findViewById(R.id.order_center_mobile);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.order_center_userName);
			viewHolder.orderState = (TextView) convertView.findViewById(R.id.order_center_orderState);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.orderId.setText(mData.get(index).getOrderId());
		viewHolder.orderNo.setText(mData.get(index).getOrderNo());
		viewHolder.reateTime.setText(mData.get(index).getCreateTime());
		viewHolder.address.setText(mData.get(index).getAddress());
		viewHolder.mobile.setText(mData.get(index).getMobile());
		viewHolder.userName.setText(mData.get(index).getUserName());
		viewHolder.orderState.setText(mData.get(index).getOrderState());
		// These equals calls are made on getOrderState directly, so every order must carry a
		// non-null state string.
		if(mData.get(index).getOrderState().equals("新订单")){
			viewHolder.orderState.setTextColor(0xFFFF332D);
		}else if(mData.get(index).getOrderState().equals("催单")){
			viewHolder.orderState.setTextColor(0xFF3A8DFE);
		}else if(mData.get(index).getOrderState().equals("货到付款配送中")||mData.get(index).getOrderState()=="货到付款配送中"){
			viewHolder.orderState.setTextColor(0xFF92CF4D);
			// A null or blank receiveState shows the same label as the default case. Any other
			// value must parse as an integer, because Integer.valueOf throws NumberFormatException
			// on other text and getView does not catch it.
			if(mData.get(index).getReceiveState()!=null&&!mData.get(index).getReceiveState().trim().equals("")){
				// Example: receiveState " 4 " trims to 4 and picks the case 4 label; 1 and 2 share
				// one label, as do 7 and 8.
				switch (Integer.valueOf(mData.get(index).getReceiveState().trim())) {
				case 1:
					viewHolder.orderState.setText("待配送");
					break;
				case 2:
					viewHolder.orderState.setText("待配送");
					break;
				case 3:
					viewHolder.orderState.setText("取货中");
					break;
				case 4:
					viewHolder.orderState.setText("配送中");
					break;
				case 5:
					viewHolder.orderState.setText("中转中");
					break;
				case 6:
					viewHolder.orderState.setText("已送达");
					break;
				case 7:
					viewHolder.orderState.setText("配送被取消");
					break;
				case 8:
					viewHolder.orderState.setText("配送被取消");
					break;
				default:
					viewHolder.orderState.setText("已接单");
					break;
				}
			}else{
				viewHolder.orderState.setText("已接单");
			}
		}else if(mData.get(index).getOrderState().equals("在线支付配送中")||mData.get(index).getOrderState()=="在线支付配送中"){
			viewHolder.orderState.setTextColor(0xFFC275FD);
			if(mData.get(index).getReceiveState()!=null&&!mData.get(index).getReceiveState().trim().equals("")){
				// Unlike the branch above, there is no case 1 here, so receiveState 1 falls to the
				// default label.
				switch (Integer.valueOf(mData.get(index).getReceiveState().trim())) {
				case 2:
					viewHolder.orderState.setText("待配送");
					break;
				case 3:
					viewHolder.orderState.setText("取货中");
					break;
				case 4:
					viewHolder.orderState.setText("配送中");
					break;
				case 5:
					viewHolder.orderState.setText("中转中");
					break;
				case 6:
					viewHolder.orderState.setText("已送达");
					break;
				case 7:
					viewHolder.orderState.setText("配送被取消");
					break;
				case 8:
					viewHolder.orderState.setText("配送被取消");
					break;
				default:
					viewHolder.orderState.setText("已接单");
					break;
				}
			}else{
				viewHolder.orderState.setText("已接单");
			}
		}else{
			// Every branch sets a colour, so a recycled row never keeps the colour of the row it
			// showed before; here the state text is left unchanged.
			viewHolder.orderState.setTextColor(0xFF686868);
		}
	return convertView;
	}	
	private class ViewHolder {
		TextView orderId;
		TextView orderNo;
		TextView reateTime;
		TextView address;
		TextView mobile;
		TextView userName;
		TextView orderState;
	}
}
