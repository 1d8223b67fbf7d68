/*
 * Adapter for a list whose first row shows the merchant's own profile and whose later rows each
 * show one order, with both kinds of row built from one shared layout. The header reads its name,
 * hours, kind, image and star rating from SharedPreferences, and its open/closed state from
 * AppHolder.businessStatus. Order rows read from mData, shifted by one to make room for the
 * header. Tapping the header's status area calls ChangebusinessStatus, which posts the flipped
 * status to the server. On success it updates the header views, AppHolder, the stored preference
 * and then the list. The header views are kept in fields each time row 0 is bound, so the request
 * callback writes into the views from the most recent header bind.
 */
package com.alvalix.ui.topgrade;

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

public class TopGradeMainListAdapter extends BaseAdapter {

    /**
     * Orders shown below the header, where list row n displays mData.get(n - 1); a null list means
     * only the header row is shown.
     */
    private List<OrderInfo> mData;
    private Activity mContext;
    private AsyncHttpClient mClient = new AsyncHttpClient();
    private SharedPreferences sp;
    private static boolean first = true;
    /**
     * The status label, status image, rating bar and status area are captured while row 0 is
     * bound. The server callback in ChangebusinessStatus writes to the label and image, so those
     * calls rely on the header having been drawn at least once.
     */
    private TextView businessStatus;
    private ImageView btntopImg;
    /**
     * Status value sent by the latest request, read again in its success callback to choose the
     * label and image.
     */
    private String statu;
    private RatingBar mRatingBar;
    private LinearLayout statuLin;

    /**
     * The preferences passed in supply every header field and the cafeteriaId sent with status
     * changes.
     */
    public TopGradeMainListAdapter(Activity context, SharedPreferences msp) {
        mContext = context;
        sp = msp;
    }

    /**
     * The adapter is not refreshed here, so callers call notifyDataSetChanged after replacing the
     * list.
     */
    public void setData(List<OrderInfo> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        // One extra row for the merchant header, e.g. 3 orders give 4 rows and a null list gives
        // 1.
        return mData == null ? 1 : mData.size() + 1;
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
        // Every row inflates the same layout, which contains both the header section and the order
        // section. A recycled view brings its ViewHolder back through its tag, so the order views
        // are looked up once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.main_today_order_list, null);

            holder.orderId = (TextView) convertView.findViewById(R.id.main_today_order_orderId);
            holder.orderNo = (TextView) convertView.findViewById(R.id.main_today_order_orderNo);
            holder.reateTime = (TextView) convertView.findViewById(R.id.main_today_order_reateTime);
            holder.address = (TextView) convertView.findViewById(R.id.main_today_order_address);
            holder.mobile = (TextView) convertView.findViewById(R.id.main_today_order_mobile);
            holder.userName = (TextView) convertView.findViewById(R.id.main_today_order_userName);
            holder.orderState = (TextView) convertView.findViewById(R.id.main_today_order_orderState);
            holder.orderState2 = (TextView) convertView.findViewById(R.id.main_today_order_orderState2);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.main_taday_order_Lin);
            holder.layout.setBackgroundColor(0xFF);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 第一条显示的是商家的信息
        if (position == 0) {
            LinearLayout main_partnerInfo = (LinearLayout) convertView
                    .findViewById(R.id.main_partnerInfo);
            LinearLayout main_order = (LinearLayout) convertView.findViewById(R.id.main_order);
            main_partnerInfo.setVisibility(View.VISIBLE);
            main_order.setVisibility(View.GONE);
            ImageView topImg = (ImageView) convertView.findViewById(R.id.main_top_Img);
            btntopImg = (ImageView) convertView.findViewById(R.id.main_topImg);
            TextView mainname = (TextView) convertView.findViewById(R.id.main_top_name);
            TextView maintime = (TextView) convertView.findViewById(R.id.main_top_time);
            TextView maintype = (TextView) convertView.findViewById(R.id.main_top_type);
            businessStatus = (TextView) convertView.findViewById(R.id.businessStatus);
            mRatingBar = (RatingBar) convertView.findViewById(R.id.chef_today_bar);
            // A value of "1" selects the open label and image; any other non-null value selects
            // the closed ones.
            String susinessStatus = AppHolder.businessStatus;

            statuLin = (LinearLayout) convertView.findViewById(R.id.businessStatus_Lin);
            statuLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangebusinessStatus();
                }
            });

            main_partnerInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BusinessDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // If the status is null, the equals call throws and the empty catch leaves the label
            // and image unchanged.
            try {
                if (susinessStatus == "1" || susinessStatus.equals("1")) {
                    businessStatus.setText("营业中");
                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                } else {
                    businessStatus.setText("休息中");
                    btntopImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                }
            } catch (Exception e) {
            }

            // The stored star count is capped at 5 before it reaches the rating bar, e.g. 6.5
            // shows 5 stars and 3.5 shows 3.5.
            float starimgnum = sp.getFloat("starNum", 0);
            int startshu = (int) Math.ceil(starimgnum);
            int startshu1 = (int) starimgnum;
            if (starimgnum > 5) {
                starimgnum = 5;
            }
            mRatingBar.setRating(starimgnum);
            mainname.setText(sp.getString("hallName", ""));
            String cantingtime = "24小时营业";
            // A fullTimeBusiness value of "0" shows the two stored hour ranges side by side. A
            // value of "1" shows the fixed 24-hour text, and any other value leaves the time text
            // as it was.
            if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
                maintime.setText("营业时间：" + sp.getString("firstBusinesshours", "") + "  "
                        + sp.getString("secondBusinesshours", ""));
            } else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
                maintime.setText("营业时间：" + cantingtime);
            }
            maintype.setText(sp.getString("hallKind", ""));
            ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);

            // 显示订单信息的li
        } else {
            // Order rows show the item at position - 1, skipping the header, and hide the header
            // section.
            LinearLayout main_partnerInfo = (LinearLayout) convertView
                    .findViewById(R.id.main_partnerInfo);
            LinearLayout main_order = (LinearLayout) convertView.findViewById(R.id.main_order);
            main_partnerInfo.setVisibility(View.GONE);
            main_order.setVisibility(View.VISIBLE);
            holder.orderId.setText(mData.get(position - 1).getOrderId());
            holder.orderNo.setText(mData.get(position - 1).getOrderNo());
            holder.reateTime.setText(mData.get(position - 1).getCreateTime());
            holder.address.setText(mData.get(position - 1).getAddress());
            holder.mobile.setText(mData.get(position - 1).getMobile());
            holder.userName.setText(mData.get(position - 1).getUserName());

            // For cash-on-delivery orders in delivery, the green badge is used and the label comes
            // from the trimmed receive state parsed as an integer, e.g. " 4 " gives 4 and the
            // in-delivery label. A null or blank receive state shows the order-accepted label.
            if (mData.get(position - 1).getOrderState().equals("货到付款配送中")
                    || mData.get(position - 1).getOrderState() == "货到付款配送中") {
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_payondelivery);
                holder.orderState.setTextColor(0xFF92CF4D);
                if (mData.get(position - 1).getReceiveState() != null
                        && !mData.get(position - 1).getReceiveState().trim().equals("")) {
                    // Codes 1 and 2 both map to the awaiting-delivery label, and codes 7 and 8
                    // both map to the cancelled label. Any code outside 1 to 8 falls to the
                    // order-accepted label.
                    switch (Integer.valueOf(mData.get(position - 1).getReceiveState().trim())) {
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
                    }
                } else {
                    holder.orderState.setText("已接单");
                }

            } else if (mData.get(position - 1).getOrderState().equals("在线支付配送中")
                    || mData.get(position - 1).getOrderState() == "在线支付配送中") {
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_theonlinepayment);
                holder.orderState.setTextColor(0xFFC275FD);
                if (mData.get(position - 1).getReceiveState() != null
                        && !mData.get(position - 1).getReceiveState().trim().equals("")) {
                    // This mapping matches the cash-on-delivery one except that there is no case
                    // for 1, so code 1 shows the order-accepted label here.
                    switch (Integer.valueOf(mData.get(position - 1).getReceiveState().trim())) {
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
                    }
                } else {
                    holder.orderState.setText("已接单");
                }

            } else if (mData.get(position - 1).getOrderState().equals("新订单")) {
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_afreshorder);
                holder.orderState.setTextColor(0xFFFF332D);
                holder.orderState.setText(mData.get(position - 1).getOrderState());
            } else if (mData.get(position - 1).getOrderState().equals("催单")) {
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_reminder);
                holder.orderState.setTextColor(0xFF3A8DFE);
                holder.orderState.setText(mData.get(position - 1).getOrderState());
            } else {
                holder.orderState2.setBackgroundResource(R.drawable.todaytheorder_failure);
                holder.orderState.setTextColor(0xFF686868);
                holder.orderState.setText(mData.get(position - 1).getOrderState());
            }
            // The badge number counts down from AppHolder.countNum, e.g. with countNum 10 the
            // first order row shows 10 and the third shows 8.
            holder.orderState2.setText(String.valueOf(AppHolder.countNum - (position - 1)));
        }
        return convertView;
    }

    /**
     * Only the order-row views are cached here; the header views are looked up again on every bind
     * of row 0.
     */
    private class ViewHolder {
        TextView orderId;
        TextView orderNo;
        TextView reateTime;
        TextView address;
        TextView mobile;
        TextView userName;
        TextView orderState;
        TextView orderState2;
        LinearLayout layout;
    }

    // 改变状态调用拿到状态数值接口
    public void ChangebusinessStatus() {
        RequestParams params = new RequestParams();

        statu = AppHolder.businessStatus;
        statu = statu.equals("1") ? "0" : "1"; // 判断数值是1或者0做相应的操作

        params.put("data", "{'cafeteriaId':'" + sp.getString("cafeteriaId", "")
                + "','businessStatus':'" + statu + "'}");
        mClient.post("http://www.shop.example/partnerHome/2002", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A result of "2000" counts as success; any other result shows the server's error
                // text in a toast.
                String json = new String(responseBody);
                try {
                    JSONObject data = new JSONObject(json);
                    String sucess = data.optString("result");
                    String error = data.optString("error");

                    if (sucess.equals("2000")) {
                        // The label and image follow the value that was sent, while AppHolder and
                        // the preference take partnerState from the response.
                        if (statu == "1" || statu.equals("1")) {
                            btntopImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                            businessStatus.setText("营业中");
                        } else {
                            btntopImg
                                    .setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                            businessStatus.setText("休息中");
                        }
                        AppHolder.businessStatus = data.optString("partnerState");
                        // The refresh binds row 0 again, and that bind reads
                        // AppHolder.businessStatus, so partnerState decides what the header
                        // finally shows.
                        TopGradeMainListAdapter.this.notifyDataSetChanged();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("businessStatus", data.optString("partnerState"));
                        // The preference is written synchronously with commit, so later reads of
                        // businessStatus see the new value.
                        editor.commit();
                    } else {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // On network failure only a toast is shown, and no status value is changed.
                Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
            }

        });
    }

}
