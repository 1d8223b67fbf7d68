/*
 * Shows the cafeteria's orders in a pull-down list, under a header card built from the "User"
 * preferences: hall name, star rating, opening hours, image and an open/closed toggle. initView
 * inflates the layout and builds the header through initPullDownView; initData then attaches the
 * adapter and requests page 0, and onResume runs a refresh as well. Both requests send their
 * replies to onSuccess, which tells them apart by action URL. The order-list reply replaces or
 * extends orderInfeos depending on isrefresh, and the status reply updates the header and
 * AppHolder.businessStatus. onMore advances the page until totalpage is reached, and onFailure
 * rolls a failed page advance back.
 */
package com.alvalix.ui.high;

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
import com.alvalix.ui.campus.BusinessDetailFragment;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class TodayOrderFragment extends BaseFragment implements HttpResponseListener, PullDownView.OnPullDownListener {
    private SlidingMenu slidingMenu;
    private OrderDetailAdapter mainAdapter;
    private RatingBar mRatingBar;
    private ListView mainOrderList;
    private PullDownView pullDownView;
    /**
     * Business status asked for by the last header tap, "1" for open and "0" for closed; onSuccess
     * reads it to decide which state to show.
     */
    private String isopen = "";
    private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
    private WaitDialog waitDialog;
    private SharedPreferences sp;
    /**
     * Zero-based page sent as currentPage; each page holds 10 orders.
     */
    private int page = 0;
    /**
     * Page count from the last successful list reply; onMore stops once the next page index would
     * reach it.
     */
    private int totalpage = 1;
    private Integer totalnum = 0;
    /**
     * true means the next list reply replaces all orders (refresh); false means it is appended
     * (load more).
     */
    private boolean isrefresh = false;
    private String cafeteriaId = "";
    private String susinessStatus = "";
    private TextView chef_name, chef_worktimes, statuTV, main_top_type;
    private ImageView chef_img, StateImg, top_left, nodata;
    private LinearLayout statuLin;

    /**
     * Needed for the menu toggle and passed to the detail fragment opened from the header; while
     * it is null, the top-left tap does nothing.
     */
    public void setSlideMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.xymain, null);
        waitDialog = new WaitDialog(getActivity());
        pullDownView = (PullDownView) view.findViewById(R.id.main_order);
        // Puts the pull-down view into its idle state, with the footer hidden, before any data
        // arrives.
        pullDownView.notifyDidMore();
        pullDownView.RefreshComplete();
        pullDownView.setHideFooter();
        top_left = (ImageView) view.findViewById(R.id.top_main_left);
        top_left.setOnClickListener(this);
        nodata = (ImageView) view.findViewById(R.id.nodata);
        sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        susinessStatus = sp.getString("businessStatus", "0");
        cafeteriaId = sp.getString("cafeteriaId", null);
        initPullDownView();
        return view;
    }

    @Override
    public void onResume() {
        waitDialog.show();
        // Every resume shows the wait dialog and reloads page 0 from scratch.
        onRefresh();
        super.onResume();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses mainOrderList, which initPullDownView assigns, so initView must have run first.
        mainAdapter = new OrderDetailAdapter(getActivity(), sp);
        mainAdapter.setData(orderInfeos);
        mainOrderList.setAdapter(mainAdapter);
        waitDialog.show();
        getOrderData();
    }

    private void getOrderData() {
        RequestParams params = new RequestParams();
        // Asks for page `page` with a fixed page size of 10; the cafeteria id is inserted as text.
        params.put("data", "{\"cafeteriaId\":\"" + cafeteriaId + "\",\"currentPage\":\"" + page + "\",\"pageNum\":\"" + 10 + "\"}");
        requestHttp(params, "https://www.partner-api.example/partnerHome/2001", new HttpResponseHandler(this));
    }

    private void getHeaderData() {
        RequestParams params = new RequestParams();
        // Sends the requested status; the header only changes once onSuccess confirms it.
        params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','businessStatus':'" + isopen + "'}");
        requestHttp(params, "https://www.partner-api.example/partnerHome/2002", new HttpResponseHandler(this));
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.top_main_left:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
        }
    }

    /**
     * Does nothing unless the fragment is attached to a HighMainActivity.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof HighMainActivity) {
            HighMainActivity fca = (HighMainActivity) getActivity();
            fca.switchContent(fragment);
        }
    }

    private void initPullDownView() {
        try {
            // Any exception while building the header is caught at the end of this method, which
            // then opens BootActivity.
            mainOrderList = pullDownView.getListView();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_order_header, null);
            view.setVisibility(View.VISIBLE);
            main_top_type = (TextView) view.findViewById(R.id.main_top_type);
            chef_img = (ImageView) view.findViewById(R.id.chef_top_Img);
            chef_name = (TextView) view.findViewById(R.id.chef_top_name);
            chef_worktimes = (TextView) view.findViewById(R.id.chef_top_time);
            mRatingBar = (RatingBar) view.findViewById(R.id.chef_today_bar);
            statuLin = (LinearLayout) view.findViewById(R.id.businessStatus_Lin);
            StateImg = (ImageView) view.findViewById(R.id.chef_topImg);
            statuTV = (TextView) view.findViewById(R.id.businessStatus);
            main_top_type.setVisibility(View.VISIBLE);
            main_top_type.setText(sp.getString("hallKind", ""));
            // The starting label comes from AppHolder.businessStatus rather than the stored
            // "businessStatus" preference: "1" shows the open image and label, and any other value
            // shows the closed ones.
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
                    // Requests the opposite of the current status, e.g. a status of "1" sends "0".
                    if (AppHolder.businessStatus.equals("1")) {
                        isopen = "0";
                    } else {
                        isopen = "1";
                    }
                    getHeaderData();
                }
            });
            sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            float starimgnum = sp.getFloat("starNum", 0);
            // Ratings above 5 are capped, e.g. a stored 7.5 shows as 5 stars.
            if (starimgnum > 5) {
                starimgnum = 5;
            }
            mRatingBar.setRating((float) starimgnum);
            chef_name.setText(sp.getString("hallName", ""));
            String cantingtime = "24小时营业";
            // "0" shows both stored business-hour ranges and "1" shows the 24-hour text; any other
            // value leaves the hours text as inflated.
            if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
                chef_worktimes.setText("营业时间：" + sp.getString("firstBusinesshours", "") + "  " + sp.getString("secondBusinesshours", ""));
            } else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
                chef_worktimes.setText("营业时间：" + cantingtime);
            }
            ZApplication.setImage(sp.getString("hallImg", ""), chef_img, true, null);
            mainOrderList.addHeaderView(view);
            pullDownView.setOnPullDownListener(this);
            // Tapping the header replaces this fragment with a business detail fragment that
            // shares the same sliding menu.
            view.setOnClickListener(new View.OnClickListener() {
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
                    // Positions 0 and 1 are not orders; position p maps to orderInfeos index p -
                    // 2, e.g. position 2 opens the first order.
                    if (position > 1) {
                        AppHolder.postion = position;
                        // The tapped position and its order state are stored in AppHolder, and the
                        // order id is read from the row's own text view.
                        AppHolder.statu = orderInfeos.get(position - 2).getOrderState();
                        TextView idview = (TextView) view.findViewById(R.id.main_today_order_orderId);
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
            Intent intent = new Intent(getActivity(), BootActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 0 and marks the reply to replace the current list.
        isrefresh = true;
        page = 0;
        getOrderData();
    }

    @Override
    public void onSuccess(JSONObject response, String action) {
        String error = response.optString("error");
        String success = response.optString("result");
        if (action.equals("https://www.partner-api.example/partnerHome/2002")) {
            // A result of "2000" confirms the change, and the header then shows the status that
            // was requested; any other code shows the error and leaves both the header and
            // AppHolder.businessStatus unchanged.
            if (success == "2000" || success.equals("2000")) {
                if (isopen.equals("1")) {
                    StateImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                    statuTV.setText("营业中");
                    AppHolder.businessStatus = "1";
                } else {
                    StateImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                    statuTV.setText("休息中");
                    AppHolder.businessStatus = "0";
                }
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
            waitDialog.dismiss();
        } else if (action.equals("https://www.partner-api.example/partnerHome/2001")) {
            // A successful list reply also publishes totalNum to AppHolder.countNum.
            if (success == "2000" || success.equals("2000")) {
                totalpage = response.optInt("totalPage");
                totalnum = response.optInt("totalNum");
                AppHolder.countNum = totalnum;
                ArrayList<OrderInfo> newArrayList = dealwith(response);
                // removeAll with the list itself empties it, so a refresh fully replaces the
                // orders.
                if (isrefresh) {
                    orderInfeos.removeAll(orderInfeos);
                    orderInfeos.addAll(newArrayList);
                } else {
                    orderInfeos.addAll(newArrayList);
                }
                if (orderInfeos != null && orderInfeos.size() > 0) {
                    // Fewer orders than a full set of pages means the last page was short, e.g.
                    // page 1 with 15 orders is below 20, so the footer is hidden.
                    if (orderInfeos.size() < (page + 1) * 10) {
                        pullDownView.setHideFooter();
                    }
                    mainAdapter.setData(orderInfeos);
                    nodata.setVisibility(View.GONE);
                } else {
                    mainAdapter.setData(orderInfeos);
                    nodata.setVisibility(View.VISIBLE);
                }
                // The pull-down view is reset on both success and error replies.
                stop();
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                stop();
            }
            waitDialog.dismiss();

        }
    }

    /**
     * Maps each entry of "orderInfo" to an OrderInfo; a missing or empty array yields an empty
     * list.
     */
    private ArrayList<OrderInfo> dealwith(JSONObject response) {
        ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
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
                list.add(orderInfo);
            }
        }
        return list;
    }

    @Override
    public void onMore() {
        isrefresh = false;
        page++;
        // With totalpage 3, pages 0 to 2 are fetched, and advancing to page 3 stops with an "all
        // data loaded" toast instead of sending a request.
        if (page + 1 > totalpage) {
            stop();
            Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
        } else {
            getOrderData();
        }
    }

    /**
     * Ends any running refresh or load-more animation and hides the footer.
     */
    private void stop() {
        pullDownView.notifyDidMore();
        pullDownView.setHideFooter();
        pullDownView.RefreshComplete();
    }

    @Override
    public void onFailure(Throwable throwable, String action) {
        Log.d("TodayOrder onFailure", action + "===" + throwable.getMessage());
        // Only a failed load-more of the order list undoes the page increment, so the next onMore
        // asks for the same page again, e.g. a failure on page 2 leaves page at 1.
        if (!isrefresh && action.equals("https://www.partner-api.example/partnerHome/2001") && page > 0) {
            page--;
        }
        waitDialog.dismiss();
        stop();
    }
}
