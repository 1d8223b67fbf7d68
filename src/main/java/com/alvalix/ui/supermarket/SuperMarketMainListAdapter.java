/*
 * Drives a list whose first row is a shop header and whose remaining rows are orders. The header
 * reads the shop's name, hours, category, rating and image from the supplied SharedPreferences,
 * and its open/closed state from AppHolder.businessStatus. Each row after it shows one OrderInfo
 * from mData, with a badge and colour chosen from its state strings. Tapping the header's status
 * area posts a toggled status to the server. On success the header views captured during the last
 * bind of row 0 are updated, the returned state is stored in AppHolder and preferences, and the
 * list is redrawn.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.util.AppHolder;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SuperMarketMainListAdapter extends BaseAdapter {

    /**
     * Orders shown below the header: row p (p ≥ 1) displays mData.get(p - 1); null means only the
     * header row is shown.
     */
    private List<OrderInfo> mData;
    private Activity mContext;
    private static boolean first = true;
    private SharedPreferences sp;
    /**
     * Captured each time row 0 is bound so the asynchronous status callback can relabel the header
     * without rebinding it.
     */
    private TextView businessStatus;
    private ImageView btntopImg;
    private LinearLayout statuLin;
    /**
     * Status value requested by the latest ChangebusinessStatus call, read again in its success
     * callback to pick the label.
     */
    private String statu;
    /**
     * Only swaps the reference; the list is not redrawn here.
     */
    public void setData(List<OrderInfo> data) {
        mData = data;
    }
    /**
     * One client instance is reused for every status toggle request.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();
    public SuperMarketMainListAdapter(Activity context,SharedPreferences msp) {
        mContext = context;
        sp =msp;
    }
    @Override
    public int getCount() {
        // One extra row for the header, e.g. 3 orders give 4 rows and a null list gives 1.
        return mData == null ? 1 : mData.size() + 1;
    }
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // One inflated layout holds both the header and the order sections, and visibility is
        // switched per position, so a recycled view can serve either role.
        if(convertView==null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.supermarket_main_today_order_list, null);

            holder.orderId = (TextView)convertView.findViewById(R.id.main_today_order_orderId);
            holder.orderNo = (TextView)convertView.findViewById(R.id.main_today_order_orderNo);
            holder.reateTime = (TextView)convertView.findViewById(R.id.main_today_order_reateTime);
            holder.address = (TextView)convertView.findViewById(R.id.main_today_order_address);
            holder.mobile = (TextView)convertView.findViewById(R.id.main_today_order_mobile);
            holder.userName = (TextView)convertView.findViewById(R.id.main_today_order_userName);
            holder.orderState = (TextView)convertView.findViewById(R.id.main_today_order_orderState);
            holder.orderState2 = (TextView)convertView.findViewById(R.id.main_today_order_orderState2);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.main_taday_order_Lin);
            holder.layout.setBackgroundColor(255);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 0 shows the shop header and hides the order section.
        if(position==0){
            LinearLayout main_partnerInfo=(LinearLayout)convertView.findViewById(R.id.main_partnerInfo);//顶部商户信息区域
            LinearLayout main_order=(LinearLayout)convertView.findViewById(R.id.main_order);
            main_partnerInfo.setVisibility(View.VISIBLE);
            main_order.setVisibility(View.GONE);
            ImageView topImg = (ImageView)convertView.findViewById(R.id.main_top_Img);
            btntopImg = (ImageView)convertView.findViewById(R.id.main_topImg);
            TextView mainname= (TextView) convertView.findViewById(R.id.main_top_name);//商户名布局
            TextView maintime= (TextView) convertView.findViewById(R.id.main_top_time);//营业时间布局
            TextView maintype= (TextView) convertView.findViewById(R.id.main_top_type);//餐厅分类布局
            businessStatus = (TextView) convertView.findViewById(R.id.businessStatus);//营业状态文字

            holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.chef_today_bar);//评价星标布局
            // A value equal to "1" selects the open text and drawable; any other value selects the
            // resting ones.
            String susinessStatus = AppHolder.businessStatus;
            statuLin = (LinearLayout) convertView.findViewById(R.id.businessStatus_Lin);
            // The status area toggles the shop's status on the server; the rest of the header
            // opens the business detail screen.
            statuLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangebusinessStatus();
                }
            });
            main_partnerInfo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent intent =new Intent(mContext, BusinessDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // If the status is null, the comparison throws inside this try and is ignored, so the
            // label and image keep whatever they showed before.
            try {
                if(susinessStatus!="1"&&!susinessStatus.equals("1")){
                    businessStatus.setText("休息中");
                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                }else{
                    businessStatus.setText("营业中");
                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                }
            } catch (Exception e) {
            }
            // The stored rating is capped at 5 stars, e.g. 6.5 shows as 5; a missing value shows
            // 0.
            float starimgnum = sp.getFloat("starNum",0);
            if(starimgnum>5) starimgnum = 5;
            holder.mRatingBar.setRating(starimgnum);
            mainname.setText(sp.getString("hallName", ""));//商户名赋值

            String cantingtime="24小时营业";
            // "0" shows the two stored hour ranges joined by two spaces, and "1" shows the 24-hour
            // text; any other value leaves maintime untouched, so a recycled view keeps its old
            // text.
            if(sp.getString("fullTimeBusiness", "").trim().equals("0")){
                maintime.setText("营业时间：" +sp.getString("firstBusinesshours", "") + "  " + sp.getString("secondBusinesshours", ""));
            }else if(sp.getString("fullTimeBusiness", "").trim().equals("1")){
                maintime.setText("营业时间：" +cantingtime);
            }
            maintype.setText(sp.getString("hallKind", ""));//菜系类型赋值

            // Loads the image stored under hallImg into the header image view.
            ZApplication.setImage(sp.getString("hallImg",""),topImg,true,null);
        }else{
            LinearLayout main_partnerInfo=(LinearLayout)convertView.findViewById(R.id.main_partnerInfo);
            LinearLayout main_order=(LinearLayout)convertView.findViewById(R.id.main_order);
            main_partnerInfo.setVisibility(View.GONE);
            main_order.setVisibility(View.VISIBLE);

            // Shifts past the header: position 1 reads mData.get(0).
            int i = position-1;

            holder.orderId.setText(mData.get(i).getOrderId());
            holder.orderNo.setText(mData.get(i).getOrderNo());
            holder.reateTime.setText(mData.get(i).getCreateTime());
            holder.address.setText(mData.get(i).getAddress());
            holder.mobile.setText(mData.get(i).getMobile());
            holder.userName.setText(mData.get(i).getUserName());
            // The two delivery states share a layout and differ only in badge drawable and text
            // colour; the text then comes from the receive state.
            if(mData.get(i).getOrderState().equals("货到付款配送中") || mData.get(i).getOrderState()=="货到付款配送中"){
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_payondelivery);
                holder.orderState.setTextColor(0xff92cf4d);
                // A null or blank receive state shows the accepted label. Otherwise the trimmed
                // value is parsed as an integer: 1 and 2 share a label, 7 and 8 share another, and
                // any other number gets the accepted label.
                if(mData.get(i).getReceiveState()!=null&&!mData.get(i).getReceiveState().trim().equals("")){
                    switch(Integer.valueOf(mData.get(i).getReceiveState().trim())){
                        case 1:holder.orderState.setText("待配送");break;
                        case 2:holder.orderState.setText("待配送");break;
                        case 3:holder.orderState.setText("取货中");break;
                        case 4:holder.orderState.setText("配送中");break;
                        case 5:holder.orderState.setText("中转中");break;
                        case 6:holder.orderState.setText("已送达");break;
                        case 7:holder.orderState.setText("配送被取消");break;
                        case 8:holder.orderState.setText("配送被取消");break;
                        default:holder.orderState.setText("已接单");
                    }
                }else{
                    holder.orderState.setText("已接单");
                }
            }else if(mData.get(i).getOrderState().equals("在线支付配送中") || mData.get(i).getOrderState()=="在线支付配送中"){
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_theonlinepayment);
                holder.orderState.setTextColor(0xffc275fd);
                if(mData.get(i).getReceiveState()!=null&&!mData.get(i).getReceiveState().trim().equals("")){
                    switch(Integer.valueOf(mData.get(i).getReceiveState().trim())){
                        case 1:holder.orderState.setText("待配送");break;
                        case 2:holder.orderState.setText("待配送");break;
                        case 3:holder.orderState.setText("取货中");break;
                        case 4:holder.orderState.setText("配送中");break;
                        case 5:holder.orderState.setText("中转中");break;
                        case 6:holder.orderState.setText("已送达");break;
                        case 7:holder.orderState.setText("配送被取消");break;
                        case 8:holder.orderState.setText("配送被取消");break;
                        default:holder.orderState.setText("已接单");
                    }
                }else{
                    holder.orderState.setText("已接单");
                }
            }else if(mData.get(i).getOrderState().equals("新订单") ){
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_afreshorder);
                holder.orderState.setTextColor(0xffff332d);
                holder.orderState.setText(mData.get(i).getOrderState());
            }else if(mData.get(i).getOrderState().equals("催单") ){
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_reminder);
                holder.orderState.setTextColor(0xff3a8dfe);
                holder.orderState.setText(mData.get(i).getOrderState());
            }else{
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_failure);
                holder.orderState.setTextColor(0xff686868);
                holder.orderState.setText(mData.get(i).getOrderState());
            }
            // Numbers rows downward from AppHolder.countNum, e.g. with countNum 10 the first order
            // shows 10 and the second 9.
            holder.orderState2.setText(AppHolder.countNum-i+"");
        }
        return convertView;
    }

    /**
     * Caches the order-row views per inflated layout; mRatingBar is only assigned when the view is
     * bound as the header.
     */
    private class ViewHolder {
        TextView orderId;    //订单Id
        TextView orderNo;    //订单号
        TextView reateTime;
        TextView address;
        TextView mobile;
        TextView userName;
        TextView orderState;
        TextView orderState2;
        LinearLayout layout;
        RatingBar mRatingBar;//五角星
    }

    /**
     * Flips the current global status ("1" becomes "0", anything else becomes "1") and posts it,
     * with the cafeteriaId from preferences, as a single-quoted JSON-like string in the data
     * parameter. AppHolder is not changed until the server answers.
     */
    public void ChangebusinessStatus(){
        RequestParams params = new RequestParams();
        statu = AppHolder.businessStatus;
        if (statu.equals("1")){
            statu = "0";
        }else {
            statu = "1";
        }
        params.put("data", "{'cafeteriaId':'"+ sp.getString("cafeteriaId", "")+"','businessStatus':'"+statu+"'}");

        mClient.post("http://api.shop.example/partnerHome/2002", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Decodes the body with the platform default charset before parsing it as
                        // JSON.
                        String response = new String(responseBody);
                        try {
                            JSONObject jsobject = new JSONObject(response);
                            String success = jsobject.optString("result");
                            String error = jsobject.optString("error");

                            // The header label follows the requested statu, while AppHolder and
                            // preferences take the server's partnerState. notifyDataSetChanged
                            // then rebinds row 0 from AppHolder, so the server value wins on
                            // redraw.
                            if(success.equals("2000")){
                                if(statu!="1"&&!statu.equals("1")){
                                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                                    businessStatus.setText("休息中");
                                }else{
                                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                                    businessStatus.setText("营业中");
                                }

                                AppHolder.businessStatus = jsobject.optString("partnerState");
                                notifyDataSetChanged();

                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("businessStatus", jsobject.optString("partnerState"));
                                edit.commit();
                            }else {
                                // Any result other than "2000" leaves local state unchanged and
                                // shows the server's error text.
                                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures change nothing locally and only show a connection
                        // message.
                        Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
