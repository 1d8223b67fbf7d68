/*
 * Shows a supermarket's menu as an expandable list of dish classes, each holding its dishes, and
 * opens SuperMarketMenuAddActivity to add or edit a dish. On every resume the activity clears the
 * shared image state in AppHolder and Bimp, rebuilds its views and listeners in initView, and
 * calls loadDate. loadDate posts the stored cafeteriaId and parses the JSON reply into
 * MenuClassInfo groups of MenuInfo children. The parsed groups go to
 * MenuSuperMarketDetailListAdapter together with the menuManagerSwitch string from the reply, and
 * the same string is forwarded to the add/edit screen. The child click listener reads
 * menuclasslist, so rows can only be clicked after a load has finished and set that list.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.king.photo.util.Bimp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.DistrictModel;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超市菜单管理
 * 
 */

public class MenuSuperMarketMianActivity extends Activity {
    /**
     * One client is kept for the activity's life; loadDate sets its timeout to 60 * 1000 = 60000
     * ms before each post.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();
    private ExpandableListView expandableListView;
    /**
     * Groups shown by the list; replaced only after a reply has been fully parsed, so the child
     * click listener indexes the same list the adapter was given.
     */
    private List<MenuClassInfo> menuclasslist;
    /**
     * Scratch list reused while parsing: loadDate assigns a fresh list for each class, so each
     * group owns a separate list.
     */
    private List<MenuInfo> menulist;
    private MenuSuperMarketDetailListAdapter adapter;
    /**
     * Copy of the "switch" preference read once in onCreate; a later change to that preference is
     * not seen until the activity is created again.
     */
    private int isswitch = 0;
    private SharedPreferences sp;
    private Button button;
    private ImageView backImg;
    private WaitDialog waitDialog;
    /**
     * Starts empty and is set from the reply's top-level menuManagerSwitch only while a dish is
     * parsed, so if no class has dishes it keeps its previous value.
     */
    private String menuManagerSwitch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supermarket_menu_detail);
        // The same "User" preferences file also supplies cafeteriaId in loadDate.
        sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        isswitch = sp.getInt("switch", 0);
        // Created once here and reused by every load, since onResume may trigger many loads.
        waitDialog = new WaitDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing these shared collections and flags before each reload means the add/edit screen
        // opened from here starts with no images or summary left over from the last dish it
        // handled.
        AppHolder.detailImages.clear();
        AppHolder.delimage.clear();
        AppHolder.summaryImages.clear();
        AppHolder.delSumimage.clear();
        AppHolder.topGradeImg = true;
        AppHolder.summary = "";
        // Bimp holds selected pictures outside the activity; resetting the list and its max count
        // here and again in the add button handler keeps a new dish from inheriting earlier
        // selections.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // Runs on every resume rather than once, so returning from the add/edit screen reloads the
        // menu and shows its changes; views are looked up and listeners are set again each time.
        initView();
    }

    private void initView() {
        try {
            // The shared dialog width is 80 percent of the stored screen width, e.g. a width of
            // 1080 gives 864.
            AppHolder.dialogwidth = (int) (AppHolder.width * 0.8);
            backImg = (ImageView) findViewById(R.id.menu_detail_backImg);
            button = (Button) findViewById(R.id.menu_detail_addbtn);
            // When loginType equals "5" the button keeps whatever enabled state and background the
            // layout gives it; equals is called on loginType, so a null value throws and the catch
            // below opens BootActivity.
            if (!AppHolder.loginType.equals("5")) {
                if (isswitch == 0) { // 开关关闭时让添加按钮变灰
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.button_gray);
                } else { // 开关打开时让添加按钮可点击，高亮
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.button);
                }
            }
            expandableListView = (ExpandableListView) findViewById(R.id.menu_detail_list);
            // Passing null removes the default expand/collapse arrow from group rows.
            expandableListView.setGroupIndicator(null);
            adapter = new MenuSuperMarketDetailListAdapter(this);
            initLinstener();
            // The request is asynchronous, so initView returns before the list is filled.
            loadDate(); // 展示超市所有的菜单数据。
        } catch (Exception e) {
            Intent intent = new Intent(MenuSuperMarketMianActivity.this,
                    BootActivity.class);
            startActivity(intent);
        }
    }

    private void initLinstener() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set; the previous screen is simply shown again.
                finish();
            }
        });

        // 添加超市菜单
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuClassInfo m = new MenuClassInfo();
                // "1" marks the add case and "0" the edit case; only this string, not the object,
                // is sent to the next screen.
                m.setIsAdd("1");
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                Intent intent_notice = new Intent(
                        MenuSuperMarketMianActivity.this,
                        SuperMarketMenuAddActivity.class);
                // The switch forwarded is whatever the last load stored, which is an empty string
                // if no load has parsed a dish yet.
                intent_notice.putExtra("menuManagerSwitch", menuManagerSwitch);
                intent_notice.putExtra("isAdd", m.getIsAdd()); // 新添加
                startActivity(intent_notice);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                MenuClassInfo m = new MenuClassInfo();
                m.setIsAdd("0"); // 修改
                Intent intent_notice = new Intent(
                        MenuSuperMarketMianActivity.this,
                        SuperMarketMenuAddActivity.class);
                intent_notice.putExtra("menuManagerSwitch", menuManagerSwitch);
                intent_notice.putExtra("isAdd", m.getIsAdd());
                // Groups are the parsed classes in reply order with empty classes left out, so
                // groupPosition and childPosition map straight to the lists the adapter displays;
                // putting the MenuInfo in an extra requires it to be Serializable or Parcelable.
                intent_notice.putExtra("menuInfo", menuclasslist.get(
                        groupPosition).getMenuList().get(childPosition));
                // The key is spelled "calssId", so the receiving screen must read this exact key.
                intent_notice.putExtra("calssId",
                        menuclasslist.get(groupPosition).getClassId());
                intent_notice.putExtra("className",
                        menuclasslist.get(groupPosition).getClassName());
                startActivity(intent_notice);// 打开编辑，修改菜单页面
                // Returning false tells the list the click was not consumed.
                return false;
            }
        });
    }

    private void loadDate() {
        try {
            // If no cafeteriaId is stored, string concatenation writes the text null into the
            // request.
            String cafeteriaId = this.getSharedPreferences("User", Context.MODE_PRIVATE).getString(
                    "cafeteriaId", null);
            RequestParams params = new RequestParams();
            // The body is a single "data" field holding a JSON-like string with single quotes,
            // e.g. {'cafeteriaId':'12'} for a stored id of 12.
            params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");

            // Groups collect here during parsing and are published to menuclasslist only at the
            // end, so a failed parse leaves the previous list in place.
            final List<MenuClassInfo> loadedList = new ArrayList<MenuClassInfo>();
            // Each handled outcome below dismisses this dialog: success, an error result, a
            // JSONException and a network failure.
            waitDialog.show();
            mClient.setTimeout(60 * 1000);
            mClient.post("http://www.shop.example/chaoMenu/6009", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            // Decoded with the platform default charset.
                            String getMenu = new String(responseBody);
                            Log.d("zzz", getMenu);
                            try {
                                JSONObject obj = new JSONObject(getMenu);
                                String result = obj.optString("result");
                                String error = obj.optString("error");
                                // Only a result of "2100" is treated as success; any other value
                                // shows the reply's error text as a toast, which is empty if the
                                // reply has no error field.
                                if (result.equals("2100")) { // 请求成功；

                                    // getJSONArray throws JSONException when dishList is missing,
                                    // which lands in the catch below and leaves the list
                                    // unchanged.
                                    JSONArray array = obj
                                            .getJSONArray("dishList");
                                    JSONObject jsonObject;
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            jsonObject = (JSONObject) array
                                                    .get(i);
                                            MenuClassInfo c = new MenuClassInfo();
                                            c.setClassId(jsonObject
                                                    .optString("classId")); // ID

                                            c.setClassName(jsonObject
                                                    .optString("className")); // 名称
                                            // A new list per class, so dishes never mix between
                                            // groups.
                                            menulist = new ArrayList<MenuInfo>();

                                            // optJSONArray returns null when dishes is missing or
                                            // not an array; such a class gets no dishes and is not
                                            // added to the loaded groups.
                                            JSONArray array2 = jsonObject
                                                    .optJSONArray("dishes");
                                            JSONObject jsonObject2;

                                            if (array2 != null) {
                                                for (int j = 0; j < array2
                                                        .length(); j++) {
                                                    jsonObject2 = (JSONObject) array2
                                                            .get(j);
                                                    MenuInfo m = new MenuInfo();
                                                    // This value is top-level, so reading it for each
                                                    // dish gives the same result each time; visibility 8
                                                    // is View.GONE and 0 is View.VISIBLE, so a switch of
                                                    // "0" hides the add button after initView enabled or
                                                    // disabled it.
                                                    menuManagerSwitch = obj
                                                            .optString("menuManagerSwitch"); // 菜单管理开关
                                                    if (menuManagerSwitch
                                                            .equals("0")) {
                                                        button.setVisibility(8);
                                                    } else {
                                                        button.setVisibility(0);
                                                    }
                                                    m.setDishId(jsonObject2
                                                            .optString("dishId")); // 菜ID
                                                    m.setDishName(jsonObject2
                                                            .optString("dishName")); // 菜名

                                                    m.setDishNum(jsonObject2
                                                            .optString("dishNum")); // 份(单位）
                                                    // optDouble yields NaN when the key is missing or
                                                    // not a number, so the prices, the yPrice copies and
                                                    // bowlPrice may be NaN.
                                                    m.setDishPrice(jsonObject2
                                                            .optDouble("dishPrice")); // 原价

                                                    m.setDishYPrice(jsonObject2
                                                            .optDouble("yPrice")); // 优惠价

                                                    m.setDishUnit(jsonObject2
                                                            .optString("dishUnit")); // 单位

                                                    m.setDishUnitId(jsonObject2
                                                            .optString("dishUnitId")); // 单位id

                                                    // joinState is set twice, first from dishState and
                                                    // then from joinState below; the later call replaces
                                                    // the first value.
                                                    m.setJoinState(jsonObject2
                                                            .optString("dishState"));
                                                    m.setDishImg(jsonObject2
                                                            .optString("dishImg")); // 图片
                                                    // optInt gives 0 when dishOrder is missing.
                                                    m.setDisOrder(jsonObject2
                                                            .optInt("dishOrder")); // 排序

                                                    m.setJoinState(jsonObject2
                                                            .optString("joinState")); // 活动开关
                                                    m.setDishState(jsonObject2
                                                            .optString("dishState"));

                                                    m.setTradeState(jsonObject2
                                                            .optString("tradeState"));

                                                    try {
                                                        m.setSummaryImage(jsonObject2
                                                                .optString("summary")); // 菜品简介

                                                        m.setyPrice(jsonObject2
                                                                .optDouble("yPrice")); // 菜品优惠价格

                                                    } catch (Exception e) {

                                                    }
                                                    m.setComboState(jsonObject2
                                                            .optString("comboState"));
                                                    m.setBowlPrice(jsonObject2
                                                            .optDouble("bowlPrice")); // 餐盒费
                                                    m.setBowlNum(jsonObject2
                                                            .optString("bowlNum")); // 餐盒个数
                                                    m.setBowlDishState(jsonObject2
                                                            .optString("bowlDishState")); // 餐盒费开关
                                                    // If an entry in detailImages is not a JSON object,
                                                    // the cast throws and this catch leaves the dish
                                                    // without a detail image list; the list is set only
                                                    // after the whole loop finishes.
                                                    try {
                                                        JSONArray detailImages = jsonObject2
                                                                .optJSONArray("detailImages");
                                                        if (detailImages != null) {
                                                            List<DistrictModel> detailed = new ArrayList<DistrictModel>();
                                                            for (int k = 0; k < detailImages
                                                                    .length(); k++) {
                                                                JSONObject detailImagesobj = (JSONObject) detailImages
                                                                        .get(k);
                                                                // DistrictModel holds an image here: its id field
                                                                // takes imageId and its name field takes the image
                                                                // string.
                                                                DistrictModel districtModel = new DistrictModel();
                                                                districtModel
                                                                        .setId(detailImagesobj
                                                                                .optString("imageId"));
                                                                districtModel
                                                                        .setName(detailImagesobj
                                                                                .optString("image"));
                                                                detailed.add(districtModel);
                                                            }
                                                            m.setDetailed(detailed);
                                                        }
                                                    } catch (Exception e1) {

                                                    }
                                                    try {
                                                        // Same parsing as the detail images, but from
                                                        // summaryDetailImages into the summary list.
                                                        JSONArray summaryImages = jsonObject2
                                                                .optJSONArray("summaryDetailImages");
                                                        if (summaryImages != null) {
                                                            List<DistrictModel> summary = new ArrayList<DistrictModel>();
                                                            for (int k = 0; k < summaryImages
                                                                    .length(); k++) {
                                                                JSONObject detailImagesobj = (JSONObject) summaryImages
                                                                        .get(k);
                                                                DistrictModel districtModel = new DistrictModel();
                                                                districtModel
                                                                        .setId(detailImagesobj
                                                                                .optString("imageId"));
                                                                districtModel
                                                                        .setName(detailImagesobj
                                                                                .optString("image"));
                                                                summary.add(districtModel);
                                                            }
                                                            m.setSummary(summary);
                                                        }
                                                    } catch (Exception e2) {

                                                    }

                                                    // Both mark objects are optional; when absent the
                                                    // dish's mark fields are left unset.
                                                    JSONObject markfirst = jsonObject2
                                                            .optJSONObject("markFirst");
                                                    if (markfirst != null) {
                                                        m.setMarkFirst(markfirst
                                                                .optString("mark1Name"));
                                                        m.setMarkFirstId(markfirst
                                                                .optString("mark1Id"));
                                                    }
                                                    JSONObject markSecond = jsonObject2
                                                            .optJSONObject("markSecond");
                                                    if (markSecond != null) {
                                                        m.setMarkSecond(markSecond
                                                                .optString("mark2Name"));
                                                        m.setMarkSecondID(markSecond
                                                                .optString("mark2Id"));
                                                    }
                                                    menulist.add(m);
                                                }
                                                // Example: a reply with one class of three dishes
                                                // and one class whose dishes array is empty yields
                                                // one group of three children.
                                                if (menulist.size() > 0) {
                                                    c.setMenuList(menulist);
                                                    loadedList.add(c);
                                                }
                                            }
                                        }
                                    }
                                    // With no groups the list background shows the no-data
                                    // drawable instead of plain white.
                                    if (loadedList.size() < 1) {
                                        expandableListView
                                                .setBackgroundResource(R.drawable.temporarilynodata);
                                    } else {
                                        expandableListView
                                                .setBackgroundColor(Color.WHITE);
                                    }
                                    waitDialog.dismiss();
                                    menuclasslist = loadedList;
                                    // The adapter is given both the groups and the switch string,
                                    // and setAdapter is called again on every load so the list
                                    // redraws from the new data.
                                    adapter.setData(menuclasslist,
                                            menuManagerSwitch);
                                    expandableListView.setAdapter(adapter);
                                } else {
                                    waitDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),
                                            error, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A malformed reply only closes the dialog; no message is shown
                                // and the list keeps its previous contents.
                                waitDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {
                            // Called for network errors and for non-success status codes, both
                            // shown with the same message.
                            waitDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            // Exceptions thrown while building or sending the request, not those raised later in
            // the callbacks, open BootActivity.
            Intent intent = new Intent(MenuSuperMarketMianActivity.this,
                    BootActivity.class);
            startActivity(intent);
        }
    }
}
