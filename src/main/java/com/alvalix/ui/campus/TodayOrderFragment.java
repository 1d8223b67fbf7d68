/*
 * Shows a cafeteria's orders for today as a paged pull-to-refresh list, under a header with the
 * hall's name, rating, hours, image and open or closed status read from the "User" preferences.
 * Order pages are fetched ten at a time with a zero-based page counter: onRefresh restarts at page
 * 0 and replaces the list, while onMore asks for the next page and appends it. Both kinds of
 * request report back through onSuccess or onFailure, which tell the replies apart by their action
 * string. Tapping the status row asks the server to flip the open state, and the header icon, text
 * and shared AppHolder.businessStatus change only once the server reports success. Views built in
 * initView, including the list found in initPullDownView, must exist before initData attaches the
 * adapter.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.OrderDetailAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日订单业务层
 */
@Deprecated
public class TodayOrderFragment extends BaseFragment implements HttpResponseListener, PullDownView.OnPullDownListener {

    /**
     * Stores the menu that the header's left button toggles and that is handed on to the business
     * detail fragment; while it is unset, the button does nothing.
     */
    public void setSlideMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    private SlidingMenu slidingMenu;

    private SharedPreferences sp;
    private OrderDetailAdapter mainAdapter;
    private ListView mainOrderList;
    private ImageView  chef_img;
    private TextView chef_name, chef_worktimes, main_top_type;
    private RatingBar mRatingBar;
    private LinearLayout statuLin;
    private ImageView StateImg;
    private TextView statuTV;
    /**
     * Open state asked for by the last status tap, "1" for open and "0" for closed; onSuccess
     * applies it to the header only when the toggle request succeeds.
     */
    private String isopen = "";
    private PullDownView pullDownView;
    /**
     * Backing data for the list; the list item at position p shows element p - 2.
     */
    private List<OrderInfo> orderInfeos = new ArrayList<>();
    private ImageView nodata;
    private WaitDialog waitDialog;
    /**
     * Zero-based page index sent as currentPage; with ten orders per page, page 2 covers orders 21
     * to 30.
     */
    private int page = 0;
    /**
     * Page count from the last successful list reply; onMore stops once the next page index would
     * reach it.
     */
    private int totalPage = 1;
    private Integer totalNum = 0;
    private ImageView top_left;
    /**
     * True while the pending list request came from onRefresh, so its reply replaces the list
     * instead of appending, and a failure leaves page alone.
     */
    private boolean isRefresh = false;
    private String cafeteriaId = "";
    private String susinessStatus = "";

    @Override
    protected View initView(LayoutInflater inflater) {

        View view = (View) LayoutInflater.from(getActivity()).inflate(
                R.layout.xymain, null);
        waitDialog = new WaitDialog(getActivity());
        pullDownView = (PullDownView) view.findViewById(R.id.main_order);
        // Puts the pull-down view into its idle state with no footer before any data exists.
        pullDownView.notifyDidMore();
        pullDownView.RefreshComplete();
        pullDownView.setHideFooter();

        top_left = (ImageView) view.findViewById(R.id.top_main_left);
        top_left.setOnClickListener(this);
        nodata = (ImageView) view.findViewById(R.id.nodata);
        // The header reads from the same preferences file; a missing cafeteriaId gives null, which
        // string concatenation turns into the text null in every request body.
        sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        susinessStatus = sp.getString("businessStatus", "0");
        cafeteriaId = sp.getString("cafeteriaId", null);

        initPullDownView();

        return view;
    }

    @Override
    public void onResume() {
        // Every return to this fragment reloads from page 0 and drops any pages added by
        // load-more.
        waitDialog.show();
        onRefresh();
        super.onResume();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Relies on mainOrderList having been assigned in initPullDownView during initView.
        mainAdapter = new OrderDetailAdapter(getActivity(), sp);
        mainAdapter.setData(orderInfeos);
        mainOrderList.setAdapter(mainAdapter);
        waitDialog.show();
        getOrderData();

    }

    // 请求订单列表数据
    private void getOrderData() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Builds the body by concatenation: cafeteriaId "12" and page 0 give
        // {"cafeteriaId":"12","currentPage":"0","pageNum":"10"}.
        params.put("data", "{\"cafeteriaId\":\"" + cafeteriaId + "\",\"currentPage\":\"" + page + "\",\"pageNum\":\"10\"}");
        requestHttp(params, "http://partner.example/partnerHome/2001", new HttpResponseHandler(this));
    }

    // 获取订单头部试图数据
    private void getHeaderData() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Sends the state wanted in isopen, not the current one; this body uses single quotes
        // where the order-list body uses double quotes.
        params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','businessStatus':'" + isopen + "'}");
        requestHttp(params, "http://partner.example/partnerHome/2002", new HttpResponseHandler(this));
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.top_main_left:
                if (null != slidingMenu) {
                    slidingMenu.toggle();
                }
                break;
            default:
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        // Only a CampusMainActivity host can swap content; under any other host, or once detached,
        // nothing happens.
        if (getActivity()!= null && getActivity() instanceof CampusMainActivity){
            CampusMainActivity fca = (CampusMainActivity)getActivity();
            fca.switchContent(fragment);
        }
    }

    private void initPullDownView() {
        try {
            mainOrderList = pullDownView.getListView();
            View v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.chef_order_header, null);
            v.setVisibility(View.VISIBLE);
            main_top_type = (TextView) v.findViewById(R.id.main_top_type);
            chef_img = (ImageView) v.findViewById(R.id.chef_top_Img);
            chef_name = (TextView) v.findViewById(R.id.chef_top_name);
            chef_worktimes = (TextView) v.findViewById(R.id.chef_top_time);
            mRatingBar = (RatingBar) v.findViewById(R.id.chef_today_bar);
            statuLin = (LinearLayout) v.findViewById(R.id.businessStatus_Lin);
            StateImg = (ImageView) v.findViewById(R.id.chef_topImg);
            statuTV = (TextView) v.findViewById(R.id.businessStatus);
            main_top_type.setVisibility(View.VISIBLE);
            main_top_type.setText(sp.getString("hallKind", ""));

            // The first status shown comes from the shared AppHolder value, not from the
            // businessStatus preference read in initView.
            if (AppHolder.businessStatus.equals("1")) {
                StateImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                statuTV.setText("营业中");
            } else {
                StateImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                statuTV.setText("休息中");
            }

            statuLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Asks for the opposite of the current state: with status "1", isopen becomes
                    // "0" and a close request goes out, while the header stays as it is until the
                    // reply arrives.
                    if (AppHolder.businessStatus.equals("1")) {
                        isopen = "0";
                    } else {
                        isopen = "1";
                    }
                    getHeaderData();
                }
            });

            sp = getActivity().getSharedPreferences("User",
                    Context.MODE_PRIVATE);
            float starimgnum = sp.getFloat("starNum", 0);
            // Caps stored ratings at the five-star maximum, so 6.5 shows as 5.
            if (starimgnum > 5) {
                starimgnum = 5;
            }
            mRatingBar.setRating(starimgnum);
            chef_name.setText(sp.getString("hallName", ""));

            String cantingtime = "24小时营业";
            // fullTimeBusiness "0" shows both stored hour ranges, "1" shows the 24-hour text, and
            // any other value leaves the layout's default text.
            if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
                chef_worktimes.setText(new StringBuilder().append("营业时间：").append(sp.getString("firstBusinesshours", "")).append("  ").append(sp.getString("secondBusinesshours", "")).toString());
            } else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
                chef_worktimes.setText(new StringBuilder().append("营业时间：").append(cantingtime).toString());
            }

            ZApplication.setImage(
                    sp.getString("hallImg", ""),
                    chef_img, true, null);

            // Adds the header as a list row, which shifts the item positions the click handler
            // below works with.
            mainOrderList.addHeaderView(v);
            pullDownView.setOnPullDownListener(this);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    BusinessDetailFragment cDetailsFragment = new BusinessDetailFragment();
                    cDetailsFragment.setSlideMenu(slidingMenu);
                    switchFragment(cDetailsFragment);
                }
            });

            mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Positions 0 and 1 are skipped and the data index is position minus 2, so
                    // position 2 opens the first order and position 5 the fourth. The order id
                    // comes from the tapped row's text, while state and receive state come from
                    // the list entry.
                    if (position > 1) {
                        AppHolder.postion = position;
                        AppHolder.statu = orderInfeos.get(position - 2)
                                .getOrderState();
                        TextView idview = (TextView) view
                                .findViewById(R.id.main_today_order_orderId);
                        String id = idview.getText().toString();
                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("type", orderInfeos.get(position - 2).getOrderState());
                        intent.putExtra("receiveState", orderInfeos.get(position - 2).getReceiveState());
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the header, such as a missing view or a preference
            // stored with another type, sends the user to BootActivity.
            Intent intent = new Intent(getActivity(), BootActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Page goes back to 0 before the request, and the reply then replaces orderInfeos rather
        // than extending it.
        isRefresh = true;
        page = 0;
        getOrderData();
    }

    /**
     * http 请求成功回调函数
     */
    @Override
    public void onSuccess(JSONObject response, String action) {

        // optString gives an empty string for an absent key, so a reply without result fails the
        // checks below and its error text is shown as a toast.
        String error = response.optString("error"); // 错误信息
        String success = response.optString("result");// 状态码

        // The action is compared with the same addresses that getHeaderData and getOrderData pass
        // to requestHttp.
        if (action.equals("http://partner.example/partnerHome/2002")) {
            if (success == "2000" || success.equals("2000")) {
                if (isopen.equals("1")) {
                    StateImg
                            .setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                    statuTV.setText("营业中");
                    AppHolder.businessStatus = "1";
                } else {
                    StateImg
                            .setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                    statuTV.setText("休息中");
                    AppHolder.businessStatus = "0";
                }
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
            waitDialog.dismiss();
        } else if (action.equals("http://partner.example/partnerHome/2001")) {
            if (success == "2000" || success.equals("2000")) { // 请求数据成功
                // optInt gives 0 when totalPage is absent, after which every load-more attempt
                // stops at once.
                totalPage = response.optInt("totalPage");
                totalNum = response.optInt("totalNum");
                AppHolder.countNum = totalNum;
                ArrayList<OrderInfo> newArrayList = dealwith(response);// 把得到的数据插入列表
                if (isRefresh) { // 如果是刷新
                    orderInfeos.removeAll(orderInfeos);
                    orderInfeos.addAll(newArrayList);
                } else {
                    orderInfeos.addAll(newArrayList);
                }
                if (orderInfeos != null && orderInfeos.size() > 0) {
                    // Hides the footer when fewer orders are held than full pages would give:
                    // after page 1 with 15 orders, 15 is below 20, so no further page is offered.
                    if (orderInfeos.size() < ((page + 1) * 10)) {
                        pullDownView.setHideFooter();
                    }
                    mainAdapter.setData(orderInfeos);
                    nodata.setVisibility(View.GONE);

                } else {
                    mainAdapter.setData(orderInfeos);
                    // An empty result still resets the adapter and shows the no-data image.
                    nodata.setVisibility(View.VISIBLE);
                }
                stop();
            } else {
                // A result other than 2000 keeps the current list and shows the server's error
                // text.
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
            waitDialog.dismiss();
        }
    }

    // 处理返回的数据
    private ArrayList<OrderInfo> dealwith(JSONObject response) {
        ArrayList<OrderInfo> arrayList = new ArrayList<OrderInfo>();
        // A missing or empty orderInfo array gives an empty list, and each entry's absent fields
        // become empty strings.
        JSONArray res = response.optJSONArray("orderInfo");
        if (res != null && res.length() > 0) {
            for (int i = 0; i < res.length(); i++) {
                JSONObject object = res.optJSONObject(i);
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderNo(object.optString("orderNo"));
                orderInfo.setCreateTime(object.optString("createTime"));
                orderInfo.setAddress(object.optString("address"));
                orderInfo.setOrderId(object.optString("orderId"));
                orderInfo.setMobile(object.optString("mobile"));
                orderInfo.setUserName(object.optString("userName"));
                orderInfo.setAudit(object.optString("audit"));
                orderInfo.setOrderState(object.optString("orderState"));
                orderInfo.setReceiveState(object.optString("receiveState"));
                orderInfo.setRemark(object.optString("remark"));
                orderInfo.setServiceTime(object.optString("serviceTime"));
                arrayList.add(orderInfo);

            }
        }
        return arrayList;
    }

    @Override
    public void onMore() {
        isRefresh = false;
        // Increments first and checks afterwards: with totalPage 3, pages 0 to 2 load, and the
        // call that makes page 3 stops with a notice instead of sending a request.
        page++;
        if ((page + 1) > totalPage) {
            stop();
            Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
        } else {
            getOrderData();
        }
    }

    private void stop() {
        // Returns the pull-down view to idle after a load, a failure or the end of the data.
        pullDownView.notifyDidMore();
        pullDownView.setHideFooter();
        pullDownView.RefreshComplete();
    }

    @Override
    public void onFailure(Throwable throwable, String action) {
        Log.d("TodayOrder onFailure", action + "===" + throwable.getMessage());
        // A failed load-more steps page back so the same page is requested on the next pull; a
        // failed refresh needs no change because refresh always restarts at 0.
        if (!isRefresh && "http://partner.example/partnerHome/2001".equals(action)) {
            page--;
        }
        waitDialog.dismiss();
        stop();
    }

}
