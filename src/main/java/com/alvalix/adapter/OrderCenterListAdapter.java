/*
 * Shows a read-only list of OrderInfo rows with seven text fields. The order-state text picks the
 * text colour of the state label. For two delivering states, a numeric receiveState replaces the
 * shown text with a delivery sub-state label. setData only stores the list reference, so the
 * caller must call notifyDataSetChanged itself.
 */
package com.alvalix.adapter;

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

public class OrderCenterListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<OrderInfo> mData;

    public OrderCenterListAdapter(Activity context) {
        mContext = context;
    }

    public void setData(List<OrderInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list, before setData, shows no rows.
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
        ViewHolder holder = null;
        // Inflates and looks up views only for new rows; recycled rows take the holder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_center_list, null);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_center_orderId);
            holder.orderNo = (TextView) convertView.findViewById(R.id.order_center_orderNo);
            holder.reateTime = (TextView) convertView.findViewById(R.id.order_center_reateTime);
            holder.address = (TextView) convertView.findViewById(R.id.order_center_address);
            holder.mobile = (TextView) convertView.findViewById(R.id.order_center_mobile);
            holder.userName = (TextView) convertView.findViewById(R.id.order_center_userName);
            holder.orderState = (TextView) convertView.findViewById(R.id.order_center_orderState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind so recycled rows never show stale text.
        holder.orderId.setText(mData.get(position).getOrderId());
        holder.orderNo.setText(mData.get(position).getOrderNo());
        holder.reateTime.setText(mData.get(position).getCreateTime());
        holder.address.setText(mData.get(position).getAddress());
        holder.mobile.setText(mData.get(position).getMobile());
        holder.userName.setText(mData.get(position).getUserName());
        holder.orderState.setText(mData.get(position).getOrderState());
        
        // Each matched state string gets its own colour, and any state not matched falls to the
        // last else and its grey.
        if(mData.get(position).getOrderState().equals("新订单")){
        	holder.orderState.setTextColor(0xffff332d);
        }else if(mData.get(position).getOrderState().equals("催单")){
        	holder.orderState.setTextColor(0xff3a8dfe);
        } else if (mData.get(position).getOrderState().equals("货到付款配送中")
                || mData.get(position).getOrderState() == "货到付款配送中") {
        	 holder.orderState.setTextColor(0xff92cf4d);
            // A null or blank receiveState keeps the same label as the switch's default case.
            if(mData.get(position).getReceiveState()!=null&&!mData.get(position).getReceiveState().trim().equals("")){
           	 // The value is trimmed and then parsed, e.g. " 4 " becomes 4. Codes 1 and 2 share a
           	 // label, 7 and 8 share a label, and unlisted codes use the default. A value that is
           	 // not an integer throws NumberFormatException.
           	 switch (Integer.valueOf(mData.get(position).getReceiveState().trim())) {
				case 1:
					holder.orderState.setText("待配送");
					break;
				case 2:
					holder.orderState.setText("待配送");
					break;
					
				case 3:
					holder.orderState.setText("取货中");
					break;
				case 4:
					holder.orderState.setText("配送中");
					break;
				case 5:
					holder.orderState.setText("中转中");
					break;
				case 6:
					holder.orderState.setText("已送达");
					break;
				case 7:
					holder.orderState.setText("配送被取消");
					break;
				case 8:
					holder.orderState.setText("配送被取消");
					break;
					
				default:
					holder.orderState.setText("已接单");
					break;
				}
           }else{
          	 holder.orderState.setText("已接单");
           }
		    
        } else if (mData.get(position).getOrderState().equals("在线支付配送中")
                || mData.get(position).getOrderState() == "在线支付配送中") {
        	holder.orderState.setTextColor(0xffc275fd);
            // Same rule as the branch above, with the same blank fallback.
            if(mData.get(position).getReceiveState()!=null&&!mData.get(position).getReceiveState().trim().equals("")){
           	 // The same mapping as the other delivering state, except that code 1 has no case here
           	 // and falls to the default label.
           	 switch (Integer.valueOf(mData.get(position).getReceiveState().trim())) {
				case 2:
					holder.orderState.setText("待配送");
					break;
				case 3:
					holder.orderState.setText("取货中");
					break;
				case 4:
					holder.orderState.setText("配送中");
					break;
				case 5:
					holder.orderState.setText("中转中");
					break;
				case 6:
					holder.orderState.setText("已送达");
					break;
				case 7:
					holder.orderState.setText("配送被取消");
					break;
				case 8:
					holder.orderState.setText("配送被取消");
					break;
					
				default:
					holder.orderState.setText("已接单");
					break;
				}
           }else{
          	 holder.orderState.setText("已接单");
           }
		    
        } else {
        	// Text for any other state stays exactly as the server sent it.
        	holder.orderState.setTextColor(0xff686868);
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
