/*
 * Binds a list of OrderInfo entries to rows inflated from R.layout.order_list, filling text fields
 * and choosing a status badge and text colour from each order's state. The caller hands the list
 * over with setData, which refreshes the list view, and the list then calls getCount and getView
 * for each visible row. Rows are recycled through a ViewHolder stored as the view's tag, so child
 * views are looked up once per inflated row while every field is rewritten on each getView call. A
 * countdown number shown in the badge is derived from AppHolder.countNum and the row position.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;
import com.alvalix.util.AppHolder;

import java.util.List;

/**
 * 订单列表适配器
 *
 */
public class OrderDetailAdapter extends BaseAdapter {

    /**
     * Activity used to reach the layout inflater service when a new row must be created.
     */
    private Activity mContext;

    /**
     * Backing list; it stays null until setData is called, and getCount then reports 0, so no row
     * is requested.
     */
    private List<OrderInfo> mData;

    private SharedPreferences sp;

    public OrderDetailAdapter(Activity context, SharedPreferences msp) {
        mContext = context;
        sp = msp;
    }

    /**
     * Keeps the given list reference rather than a copy, and calls notifyDataSetChanged so the
     * attached list view rebinds its rows.
     */
    public void setData(List<OrderInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setData has supplied a list and the position is in range; it returns the
        // OrderInfo itself.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a row slot rather than an order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are cached in a new ViewHolder; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.order_list, null);
            holder.orderId = (TextView) convertView
                    .findViewById(R.id.main_today_order_orderId);
            holder.orderNo = (TextView) convertView
                    .findViewById(R.id.main_today_order_orderNo);
            holder.reateTime = (TextView) convertView
                    .findViewById(R.id.main_today_order_reateTime);
            holder.address = (TextView) convertView
                    .findViewById(R.id.main_today_order_address);
            holder.mobile = (TextView) convertView
                    .findViewById(R.id.main_today_order_mobile);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.main_today_order_userName);
            holder.orderState = (TextView) convertView
                    .findViewById(R.id.main_today_order_orderState);
            holder.orderState2 = (TextView) convertView
                    .findViewById(R.id.main_today_order_orderState2);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.main_taday_order_Lin);
            holder.layout.setBackgroundColor(0x000000FF);
            // Storing the holder as the tag is what lets the else branch below reuse these
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text fields are overwritten on every call because a recycled row still shows the
        // previous order's values.
        holder.orderId.setText(mData.get(position).getOrderId());
        holder.orderNo.setText(mData.get(position).getOrderNo());
        holder.reateTime.setText(mData.get(position).getCreateTime());
        holder.address.setText(mData.get(position).getAddress());
        holder.mobile.setText(mData.get(position).getMobile());
        holder.userName.setText(mData.get(position).getUserName());

        // Three display families are chosen by the order-state text: "货到付款配送中" goes to the final
        // else branch, "在线支付配送中" to the inner else branch, and anything else to the status checks
        // below. The state is dereferenced with equals, so it must not be null. Each path sets the
        // badge background, text colour and text, so nothing from a recycled row survives.
        if(!mData.get(position).getOrderState().equals("货到付款配送中") && (mData.get(position).getOrderState() != "货到付款配送中")){
            if(!mData.get(position).getOrderState().equals("在线支付配送中") && (mData.get(position).getOrderState() != "在线支付配送中")){
                // Among the remaining states only "新订单" and "催单" get their own badge and colour;
                // every other value gets the failure badge and is shown as its own text.
                if(mData.get(position).getOrderState().equals("新订单")){
                    holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_afreshorder);
                    holder.orderState.setTextColor(0xffff332d);
                    holder.orderState.setText(mData.get(position).getOrderState());
                }else if(mData.get(position).getOrderState().equals("催单")){
                    holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_reminder);
                    holder.orderState.setTextColor(0xff3a8dfe);
                    holder.orderState.setText(mData.get(position).getOrderState());
                }else{
                    holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_failure);
                    holder.orderState.setTextColor(0xff686868);
                    holder.orderState.setText(mData.get(position).getOrderState());
                }
            }else{
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_theonlinepayment);
                holder.orderState.setTextColor(0xffc275fd);
                // For online-payment orders the text comes from the trimmed receiveState number: 2
                // to 8 map to delivery stages, while null, blank or any other number, including 1,
                // shows "已接单". A non-numeric value makes Integer.valueOf throw
                // NumberFormatException out of getView.
                if(mData.get(position).getReceiveState() != null && !mData.get(position).getReceiveState().trim().equals("")){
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
            }
        }else{
            holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_payondelivery);
            holder.orderState.setTextColor(0xff92cf4d);
            // Same mapping as the online branch except that receiveState 1 also shows "待配送"; for
            // example a receiveState of " 1 " trims to 1 and gives "待配送" here but "已接单" on the
            // online branch.
            if(mData.get(position).getReceiveState() != null && !mData.get(position).getReceiveState().trim().equals("")){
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
                    case 1:
                        holder.orderState.setText("待配送");
                        break;
                    default:
                        holder.orderState.setText("已接单");
                        break;
                }
            }else{
                holder.orderState.setText("已接单");
            }
        }
        // The badge text counts down from AppHolder.countNum by position: with countNum 10, row 0
        // shows 10 and row 3 shows 7.
        holder.orderState2.setText("" + (AppHolder.countNum - position));

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row and is attached to that row as its tag;
     * the layout field is touched only at creation, when its background colour is set.
     */
    private class ViewHolder {
        TextView orderId, orderNo, reateTime, address, mobile, userName,
                orderState,orderState2;
        LinearLayout layout;
    }

}
