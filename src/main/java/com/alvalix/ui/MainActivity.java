/*
 * Shows the main order screen: a paged, pull-to-refresh list of orders in the centre and a sliding
 * left drawer with the venue's profile, rating, unread badges and navigation entries. onCreate and
 * onNewIntent set up the drawer, then call InitView and InitLeftView. InitView calls
 * initPullDownView, which builds the list and asks loadData for page 0. Pull-down and pull-up both
 * end in loadData, which posts to the server and appends parsed OrderInfo rows to orderInfeos, a
 * list shared with the list adapter and paged through page and totalPage. onResume copies back the
 * state of the order opened in the detail screen via AppHolder and refreshes the drawer from the
 * "User" SharedPreferences. EventBus integer events reset the settlement badge in the drawer.
 */
package com.alvalix.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MainListAdapter;
import com.alvalix.adapter.NavDrawerListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.NavDrawerItem;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.menu.MenuClassActivity;
import com.alvalix.ui.menu.MenuDetailActivity;
import com.alvalix.ui.menu.MenuPackageActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.OrderDetailsListView;
import com.alvalix.view.PullDownView;
import com.alvalix.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the sliding-menu activity so setBehindContentView and getSlidingMenu supply the left
 * drawer; the drawer layout must be set before getSlidingMenu is configured.
 */
public class MainActivity extends SlidingFragmentActivity {
    private PullDownView mPullDownView;
    /**
     * Zero-based index of the last requested page; onMore increments it before loading and the
     * failure paths in loadData decrement it, so the next pull-up asks for the same page again.
     */
    private int page = 0;
    private TextView name;
    private TextView time;
    private TextView type;
    private RoundImageView topImg;
    private Button leftBtn;
    private LinearLayout leftBusiness;
    private RatingBar mRatingBar;
    private SharedPreferences sp;
    private TypedArray leftMenuIconsTypeArray;
    private String[] leftMenuTitles;
    private ArrayList<NavDrawerItem> mNavDrawerItems;
    private NavDrawerListAdapter mAdapter;
    private OrderDetailsListView leftMenuList;
    private SlidingMenu mSlidingMenu;
    private OrderInfo orderInfo = new OrderInfo();
    private ImageView topMainLeft;
    /**
     * Nothing in this class assigns it, so InitLeftView always falls through to checking drawer
     * position 0.
     */
    private int selected = -1;// 默认选中position值
    /**
     * Backing rows for the order list; list positions 0 and 1 are not orders, so list position p
     * maps to index p - 2 here.
     */
    private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
    private ProgressDialog dialog;
    private boolean isLoading = false;
    private ListView mainOrderList;
    private TextView notreadnum;
    private AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Starts at 1 so the first loadData(0) passes the pages >= totalPage check; afterwards it is
     * overwritten from each server response.
     */
    private Integer totalPage = 1;
    private Integer totalNum = 0;
    private String content = null;
    private TextView context = null;
    private WaitDialog waitDialog;
    private MainListAdapter mainAdapter;
    /**
     * Created while the activity is constructed, so it runs on the main thread; a message with
     * what == 1 resets paging and reloads page 0 from the server.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                page = 0;
                totalPage = 1;
                loadData(page);
            }
        }
    };

    /**
     * The Runnable only posts the what == 1 message; getHander calls run() directly, so it runs on
     * the caller's thread and the Thread object itself is not started here.
     */
    final Thread thread = new Thread(new Runnable() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    });
    private int notReadCommCount = 0;
    int notReadSettle;

    /**
     * Static, so the flag outlives a single instance; it is true only during the two-second window
     * after the first back press.
     */
    private static Boolean isExit = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Registers for the Integer events handled by onMainThread; onDestroy unregisters this
        // instance.
        EventBus.getDefault().register(this);
        sp = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        setTitle("hello Word ");
        setBehindContentView(R.layout.left);// 设置左边侧滑菜单，主界面的布局在mian.xml中设置
        mSlidingMenu = getSlidingMenu();
        waitDialog = new WaitDialog(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑，我这里设置的是左划
        // The drawer takes 70 percent of the width stored in AppHolder, truncated to an int; for
        // example 1080 becomes 756 pixels.
        mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));// 设置SlidingMenu菜单的宽度
        mSlidingMenu.setFadeDegree(0.4f);// 设置SlidingMenu滑动时的画面褪色的程度
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置SlidingMenu滑动界面的范围
        sp = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        // Badge counts come from preferences and are read before InitLeftView so the drawer
        // adapter receives them.
        this.notReadCommCount = sp.getInt("notReadCommCount", 0);
        notReadSettle = sp.getInt("notReadSettle", 0);
        // InitView runs first because it adds an open listener to mSlidingMenu, which must already
        // be assigned above.
        InitView();
        InitLeftView();
    }

    /**
     * Posts the reload message through thread.run(), so a caller gets a fresh page-0 load on the
     * handler's thread.
     */
    public void getHander() {
        thread.run();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setBehindContentView(R.layout.left);// 设置左边侧滑菜单，主界面的布局在mian.xml中设置
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑，我这里设置的是左划
        mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));// 设置SlidingMenu菜单的宽度
        mSlidingMenu.setFadeDegree(0.4f);// 设置SlidingMenu滑动时的画面褪色的程度
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置SlidingMenu滑动界面的范围
        this.notReadCommCount = sp.getInt("notReadCommCount", 0);
        InitView();
        InitLeftView();
    }

    @Override
    protected void onResume() {
        try {
            String cantingtime = "24小时营业";
            // AppHolder.postion holds the list position last opened in the detail screen, or -1
            // once consumed. For example, tapping position 3 and returning copies AppHolder.statu
            // into orderInfeos index 1.
            int po = AppHolder.postion;
            if (po > 1 && orderInfeos.size() > 0) {
                orderInfeos.get(po - 2).setOrderState(AppHolder.statu);
                mainAdapter.notifyDataSetChanged();
                // Resetting both values stops the same state being written again on a later
                // resume.
                AppHolder.postion = -1;
                AppHolder.statu = null;
            }
            name.setText(sp.getString("hallName", ""));
            // "0" shows the two stored business-hour ranges and "1" shows the fixed all-day text;
            // any other value leaves the previous time text unchanged.
            if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
                time.setText("营业时间：" + sp.getString("firstBusinesshours", "") + "  " + sp.getString("secondBusinesshours", ""));
            } else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
                time.setText("营业时间：" + cantingtime);
            }
            type.setText(sp.getString("hallKind", ""));
            // The venue image is reloaded on each resume and again whenever the drawer opens (see
            // InitView).
            ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);
            // While AppHolder.replase is true, every resume rebuilds the list from page 0. It is
            // set true again right after, so only code elsewhere that clears it between resumes
            // skips the reload.
            if (AppHolder.replase) {
                page = 0;
                totalPage = 1;
                InitView();
            }
            AppHolder.replase = true;
            notReadCommCount = sp.getInt("notReadCommCount", 0);
            // The badge is shown only for a positive count; zero or a negative stored value hides
            // it.
            if (notReadCommCount > 0) {
                notreadnum.setText(notReadCommCount + "");
                notreadnum.setVisibility(View.VISIBLE);
            } else
                notreadnum.setVisibility(View.GONE);
            InitLeftView();
        } catch (Exception e) {
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void InitView() {
        topMainLeft = (ImageView) findViewById(R.id.top_main_left);
        mPullDownView = (PullDownView) findViewById(R.id.main_order);
        mPullDownView.notifyDidMore();
        mPullDownView.RefreshComplete();
        mPullDownView.getListView();
        initPullDownView();
        // Reloads the venue image each time the drawer opens, so a changed hallImg preference
        // shows up without a resume.
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);
            }
        });

    }

    /**
     * 初始化左边界面
     */

    public void InitLeftView() {
        // Called on create, new intent and every resume; each call looks up the views again and
        // builds a fresh drawer adapter and item list, replacing the earlier ones.
        try {
            leftBtn = (Button) findViewById(R.id.left_btn);
            topImg = (RoundImageView) findViewById(R.id.left_top_Img);
            name = (TextView) findViewById(R.id.left_top_name);
            time = (TextView) findViewById(R.id.left_top_time);
            type = (TextView) findViewById(R.id.left_top_type);
            leftBusiness = (LinearLayout) findViewById(R.id.left_business);
            notreadnum = (TextView) findViewById(R.id.notreadnum);
            mRatingBar = (RatingBar) findViewById(R.id.chef_today_bar);
            leftMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            leftMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            leftMenuList = (OrderDetailsListView) findViewById(R.id.left_menu);
            mNavDrawerItems = new ArrayList<NavDrawerItem>();
            mAdapter = new NavDrawerListAdapter(this, mNavDrawerItems);
            // Both badge counts are handed to the new adapter before it is attached; the
            // settlement count is re-read here so a changed preference is picked up.
            mAdapter.getnotReadNum(notReadCommCount);
            notReadSettle = sp.getInt("notReadSettle", 0);
            mAdapter.setNotReadSettle(notReadSettle);
            leftMenuList.setAdapter(mAdapter);
            leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 only closes or opens the drawer. Position 7 and any position
                    // above 11 have no case, so tapping them does nothing.
                    switch (position) {
                        case 0:
                            mSlidingMenu.toggle();
                            break;
                        case 1:
                            Intent intent2 = new Intent(MainActivity.this, BusinessDetailActivity.class);
                            MainActivity.this.startActivity(intent2);
                            break;
                        case 2:
                            Intent intent3 = new Intent(MainActivity.this, SettleActivity.class);
                            MainActivity.this.startActivity(intent3);
                            break;
                        case 3:
                            Intent intent4 = new Intent(MainActivity.this, MenuDetailActivity.class);
                            MainActivity.this.startActivity(intent4);
                            break;
                        case 4:
                            Intent intent12 = new Intent(MainActivity.this, MenuClassActivity.class);
                            MainActivity.this.startActivity(intent12);
                            break;
                        case 5:
                            Intent intent5 = new Intent(MainActivity.this, MenuPackageActivity.class);
                            MainActivity.this.startActivity(intent5);
                            break;
                        case 6:
                            Intent intent6 = new Intent(MainActivity.this, OrderCenterActivity.class);
                            MainActivity.this.startActivity(intent6);
                            break;
                        case 8:
                            Intent intent8 = new Intent(MainActivity.this, StatisticsActivity.class);
                            MainActivity.this.startActivity(intent8);
                            break;
                        case 9:
                            Intent intent9 = new Intent(MainActivity.this, CommentActivity.class);
                            MainActivity.this.startActivity(intent9);
                            break;
                        case 10:
                            Intent intent10 = new Intent(MainActivity.this, SuggestionActivity.class);
                            MainActivity.this.startActivity(intent10);
                            break;
                        case 11:
                            Intent intent11 = new Intent(MainActivity.this, SystemActivity.class);
                            MainActivity.this.startActivity(intent11);
                            break;
                    }

                }
            });

            // Marks a drawer row as checked and scrolls to it; with selected left at -1 this is
            // always row 0.
            if (selected != -1) {
                leftMenuList.setItemChecked(selected, true);
                leftMenuList.setSelection(selected);
            } else {
                leftMenuList.setItemChecked(0, true);
                leftMenuList.setSelection(0);
            }

            // Titles and icons are paired by index from two resource arrays; an icon entry that is
            // not a resource gives -1. The items are added after the adapter is attached, into the
            // same list object passed to it.
            for (int i = 0; i < leftMenuTitles.length; i++) {
                mNavDrawerItems.add(new NavDrawerItem(leftMenuTitles[i], leftMenuIconsTypeArray.getResourceId(i, -1)));
            }
            // Each call obtains a new TypedArray, so it is recycled here, after the loop that
            // reads it.
            leftMenuIconsTypeArray.recycle();
            float starimgnum = sp.getFloat("starNum", 0);
            // Ratings are capped at five stars; for example, a stored 6.5 shows as 5, while
            // smaller values pass through unchanged.
            if (starimgnum > 5) {
                starimgnum = 5;
            }
            mRatingBar.setRating(starimgnum);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                    // The stored platform list is a JSON array. More than one entry opens
                    // LoginChoseActivity. Zero or one entry, including the "[]" default, calls
                    // loadDatePush. A parse error is only printed.
                    String pingTaiType = sp.getString("pingTaiType", "[]");
                    try {
                        JSONArray array = new JSONArray(pingTaiType);
                        if (array != null && array.length() > 1) {
                            Intent intent = new Intent(MainActivity.this, LoginChoseActivity.class);
                            startActivity(intent);
                        } else {
                            loadDatePush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

            topMainLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mSlidingMenu.showMenu();
                }

            });
            leftBusiness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(MainActivity.this, BusinessDetailActivity.class);
                    MainActivity.this.startActivity(intent2);

                }
            });
        } catch (Exception e) {
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 监听屏幕按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the two-press exit logic. All keys return false without calling the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 2秒内连按两次back键，程序退出
     */
    private void exitBy2Click() {
        // The first press sets the static flag and starts a Timer that clears it after 2000 ms on
        // the Timer's own thread. A second press inside that window finishes the activity and ends
        // the process with System.exit(0).
        final Timer tExit;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则取消退出
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Sets up the order list, its adapter and its listeners, then loads the first page. It is
     * reached through InitView each time the list is rebuilt.
     */
    private void initPullDownView() {
        try {
            mPullDownView = (PullDownView) findViewById(R.id.main_order);
            mainOrderList = mPullDownView.getListView();
            mainAdapter = new MainListAdapter(this, sp);
            mainOrderList.setAdapter(mainAdapter);
            mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

                @Override
                public void onRefresh() {
                    // Pull-down runs reLoadData, which restarts paging at page 0.
                    reLoadData();
                }

                @Override
                public void onMore() {
                    // Pull-up moves to the next page before requesting it; loadData stops at
                    // totalPage or decrements page again when the request fails.
                    page++;
                    loadData(page);
                }
            });
            // 单击订单进入详情界面
            mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows at positions 0 and 1 are not orders. For an order row, the position and
                    // current state are stored in AppHolder so onResume can write the state back
                    // after the detail screen returns.
                    if (position > 1) {
                        AppHolder.postion = position;
                        AppHolder.statu = orderInfeos.get(position - 2).getOrderState();
                        // The order id passed to the detail screen is read from the row's TextView
                        // rather than from orderInfeos; the state values come from the list.
                        TextView idview = (TextView) view.findViewById(R.id.main_today_order_orderId);
                        String id2 = idview.getText().toString();
                        Intent intent = new Intent(MainActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("id", id2);
                        intent.putExtra("type", orderInfeos.get(position - 2).getOrderState());
                        intent.putExtra("receiveState", orderInfeos.get(position - 2).getReceiveState());
                        MainActivity.this.startActivity(intent);

                    }
                }

            });
            // Always starts from page 0; the page field itself is reset only by the callers that
            // rebuild the list.
            loadData(0);
        } catch (Exception e) {
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }

    }

    private void reLoadData() {
        try {
            // Resetting page to 0 also makes loadData's success handler clear the old rows before
            // appending the new ones.
            page = 0;
            totalPage = 1;
            if (orderInfeos == null) {
                orderInfeos = new ArrayList<OrderInfo>();
            }
            loadData(0);
            mAdapter.notifyDataSetChanged();
            mPullDownView.setShowFooter();
        } catch (Exception e) {
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Requests one page of ten orders, using the pages argument as the page number. Once pages
     * reaches totalPage, it only hides the footer and sends nothing; with totalPage 3, pages 0 to
     * 2 are fetched and page 3 stops.
     */
    private void loadData(int pages) {
        try {
            if (pages >= totalPage) {
                mPullDownView.setHideFooter();
            } else {
                RequestParams params = new RequestParams();
                SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                String cafeteriaId = sp.getString("cafeteriaId", null);
                waitDialog.show();
                // The request JSON is built by string concatenation with single quotes; a missing
                // cafeteriaId appears as 'null' in the payload.
                params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','currentPage':" + pages + ",'pageNum':10}");
                mClient.post("http://www.shop.example/partnerHome/2001", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset before JSON
                        // parsing.
                        String str2 = new String(responseBody);
                        try {

                            JSONObject response = new JSONObject(str2);
                            String success = response.optString("result");
                            String error = response.optString("error");
                            // This takes the server's totalPage, or keeps the previous value when
                            // the field is absent, even when the result code does not match below.
                            totalPage = response.optInt("totalPage", totalPage);
                            // Checks the page field, not the pages argument, so a refresh or
                            // reload that reset page to 0 discards old rows before appending the
                            // new page.
                            if (page == 0) {
                                orderInfeos.clear();
                            }
                            if (success.equals("2000")) {
                                totalPage = response.optInt("totalPage");
                                totalNum = response.optInt("totalNum");
                                AppHolder.countNum = totalNum;
                                AppHolder.businessStatus = response.optString("partnerState");
                                SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("businessStatus", response.optString("partnerState"));
                                editor.commit();
                                // If orderInfo is absent while totalNum is nonzero, ja.length()
                                // throws, and the catch below rolls page back.
                                JSONArray ja = (JSONArray) response.opt("orderInfo");
                                // An empty result shows the no-data background and hides the
                                // footer instead of touching the adapter.
                                if (totalNum == 0 || ja.length() == 0) {
                                    mPullDownView.setBackgroundResource(R.drawable.temporarilynodata);
                                    waitDialog.dismiss();
                                    mPullDownView.notifyDidMore();
                                    mPullDownView.setHideFooter();
                                    mPullDownView.RefreshComplete();
                                } else {
                                    mPullDownView.setBackgroundColor(Color.WHITE);
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = (JSONObject) ja.get(i);
                                        orderInfo = new OrderInfo();
                                        // optString returns an empty string rather than null for a
                                        // missing key, so each field is set, and is set to empty
                                        // when the key is absent.
                                        if (jo.optString("orderId") != null) {
                                            orderInfo.setOrderId(jo.optString("orderId"));
                                        }
                                        if (jo.optString("orderNo") != null) {
                                            orderInfo.setOrderNo(jo.optString("orderNo"));
                                        }
                                        if (jo.optString("createTime") != null) {
                                            orderInfo.setCreateTime(jo.optString("createTime"));
                                        }
                                        if (jo.optString("address") != null) {
                                            orderInfo.setAddress(jo.optString("address"));
                                        }
                                        if (jo.optString("mobile") != null) {
                                            orderInfo.setMobile(jo.optString("mobile"));
                                        }
                                        if (jo.optString("userName") != null) {
                                            orderInfo.setUserName(jo.optString("userName"));
                                        }
                                        if (jo.optString("orderState") != null) {
                                            orderInfo.setOrderState(jo.optString("orderState"));
                                        }
                                        if (jo.optString("receiveState") != null) {
                                            orderInfo.setReceiveState(jo.optString("receiveState"));
                                        }
                                        orderInfo.setRemark(jo.optString("remark"));
                                        orderInfo.setServiceTime(jo.optString("serviceTime"));
                                        orderInfeos.add(orderInfo);

                                    }

                                    waitDialog.dismiss();
                                    mPullDownView.setShowFooter();
                                    // The adapter receives the whole accumulated list, so earlier
                                    // pages stay visible after a pull-up.
                                    mainAdapter.setData(orderInfeos);
                                    mPullDownView.notifyDidMore();
                                    mPullDownView.RefreshComplete();
                                }

                                waitDialog.dismiss();
                            } else {
                                // Any other result code rolls page back and shows the server's
                                // error text. On page 0 this makes page -1, so the next pull-up
                                // asks for page 0 again.
                                page--;
                                waitDialog.dismiss();
                                mPullDownView.notifyDidMore();
                                mPullDownView.RefreshComplete();
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A parse error is handled like a rejected result: page is rolled back
                            // and the pull-down view is released from its loading state.
                            page--;
                            waitDialog.dismiss();
                            mPullDownView.notifyDidMore();
                            mPullDownView.RefreshComplete();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
                        // A network failure rolls page back and also hides the footer; a pull-down
                        // refresh is then needed to start loading again.
                        page--;
                        waitDialog.dismiss();
                        mPullDownView.notifyDidMore();
                        mPullDownView.setHideFooter();
                        mPullDownView.RefreshComplete();
                        Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });

            }
        } catch (Exception e) {
            // If building or sending the request throws, the user is sent to BootActivity.
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Sends the cafeteria id and the push registration ids from the "Push" preferences to the
     * server. When the result code is "2300", it clears the saved password, opens LoginActivity
     * and finishes this screen; otherwise it shows the server's error.
     */
    private void loadDatePush() {
        SharedPreferences sp = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        String cafeteriaId = sp.getString("cafeteriaId", null);
        SharedPreferences spPush = this.getSharedPreferences("Push", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        // Missing push ids are sent as empty strings; a missing cafeteriaId is sent as the text
        // null.
        params.put("data", "{'userId':'" + cafeteriaId + "','bUserId':'" + spPush.getString("bUserId", "") + "','channelId':'"
                + spPush.getString("channelId", "") + "','device':'3','target':'1'}");
        waitDialog.show();
        mClient.post("https://www.shop.example/partnerInstall/2314", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str2 = new String(responseBody);
                try {
                    JSONObject response = new JSONObject(str2);
                    String success = response.optString("result");
                    String error = response.optString("error");
                    if (success.equals("2300")) {
                        waitDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("pwd", "");
                        editor.commit();
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    } else {
                        waitDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed only closes the wait dialog, with no
                    // message to the user.
                    waitDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
                waitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery to this instance; without it the bus would keep a
        // reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取结算消息推送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(Integer count) {
        mAdapter.setNotReadSettle(0);
        mAdapter.notifyDataSetChanged();
    }
}
