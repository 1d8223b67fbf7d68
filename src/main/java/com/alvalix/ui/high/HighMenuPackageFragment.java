/*
 * Shows the meal packages of the cafeteria whose id is stored in the "User" preferences, and lets
 * the user start adding a new package. initView inflates the list, decides whether the add button
 * is enabled from the stored "switch" flag, and resets several shared AppHolder values. initData
 * then reads the cafeteria id and posts a single list request. The response comes back through
 * onSuccess, which turns each package and its dishes into PackageInfo and MenuInfo objects and
 * installs a new adapter. The add button puts an empty PackageInfo into AppHolder and opens one of
 * three add screens, chosen by the login type.
 */
package com.alvalix.ui.high;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuPackageListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.breakfast.BreakfastMenuPackAddActivity;
import com.alvalix.ui.menu.MenuPackAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeAddActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配餐管理菜谱列表
 */
@Deprecated
public class HighMenuPackageFragment extends BaseFragment implements HttpResponseListener {
    /**
     * List that receives a new MenuPackageListAdapter on each successful list response.
     */
    private SlideCutListView slideCutListView;
    private ImageView backImg;
    private Button addBtn;
    private AsyncHttpClient mClient = new AsyncHttpClient();
    private List<PackageInfo> menupacklist;
    private MenuPackageListAdapter menuPackageListAdapter;
    private WaitDialog waitDialog;
    private SharedPreferences sp;
    private SlidingMenu slidingMenu;
    private String cafeteriaId;
    /**
     * Stored "switch" flag; 0 greys out and disables the add button for every login type except
     * "5".
     */
    private int isswitch = 0;
    /**
     * Taken from the list response; "0" hides the add button, and the value is also handed to the
     * adapter together with the packages.
     */
    private String menuManagerSwitch = "";


    /**
     * Must be set before the back image is tapped; while it is null, the back tap does nothing.
     */
    public void setSlideMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.package_detail, null);
        waitDialog = new WaitDialog(getActivity());
        sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the add button starts disabled unless the flag was stored
        // as nonzero.
        isswitch = sp.getInt("switch", 0);
        slideCutListView = (SlideCutListView) view.findViewById(R.id.pakeage_list);
        backImg = (ImageView) view.findViewById(R.id.pakeage_backImg);
        addBtn = (Button) view.findViewById(R.id.pakeage_addbtn);

        // Login type "5" skips this block, so for that type the button keeps whatever state it was
        // inflated with.
        if (!AppHolder.loginType.equals("5")) {
            if (isswitch == 0) {
                addBtn.setEnabled(false);
                addBtn.setBackgroundResource(R.drawable.button_gray);
            } else {
                addBtn.setEnabled(true);
                addBtn.setBackgroundResource(R.drawable.button);
            }
        }
        menupacklist = new ArrayList<PackageInfo>();
        // Shared AppHolder state is reset each time the view is built, so no package or selections
        // from an earlier screen carry over.
        AppHolder.packageInfo = null;
        // Dialog width is 80% of the screen width and truncated to an int, e.g. a width of 1080
        // gives 864.
        AppHolder.dialogwidth = (int) (AppHolder.width * 0.8);
        AppHolder.menuok.clear();
        backImg.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        return view;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read here rather than in initView; it is null when the preference was never stored.
        cafeteriaId = sp.getString("cafeteriaId", null);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // The request body is a single-quoted JSON-like string built by concatenation, with the
        // cafeteria id inserted as text.
        params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
        // The handler calls back onSuccess or onFailure with this URL as the action, which is how
        // onSuccess recognises the reply.
        requestHttp(params, "https://www.partner-api.example/partnerMenu/2105", new HttpResponseHandler(this));

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.pakeage_backImg:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;

            case R.id.pakeage_addbtn:
                // Replaces any package held in AppHolder with a new empty one before an add screen
                // is opened.
                AppHolder.packageInfo = new PackageInfo();
                Intent intent;
                // Login type "2" opens the top-grade add screen, "7" the breakfast one, and every
                // other type the default menu package screen.
                if (AppHolder.loginType.equals("2")) {
                    intent = new Intent(getActivity(), MenuPackTopGradeAddActivity.class);
                } else if (AppHolder.loginType.equals("7")) {
                    intent = new Intent(getActivity(), BreakfastMenuPackAddActivity.class);
                } else {
                    intent = new Intent(getActivity(), MenuPackAddActivity.class);
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(Throwable throwable, String action) {
        // A failed request only logs and closes the wait dialog; the list keeps whatever it showed
        // before.
        Log.d("MenuPackFragment onFailure", action + "===" + throwable.getMessage());
        waitDialog.dismiss();
    }


    @Override
    public void onSuccess(JSONObject response, String action) {
        // Replies for any other action are ignored.
        if (action.equals("https://www.partner-api.example/partnerMenu/2105")) {
            String success = response.optString("result");
            String error = response.optString("error");
            menuManagerSwitch = response.optString("menuManagerSwitch");

            // The add button's visibility follows the switch on every reply for this action, even
            // when the result code reports an error.
            if (menuManagerSwitch.equals("0")) {
                addBtn.setVisibility(View.GONE);
            } else {
                addBtn.setVisibility(View.VISIBLE);
            }

            // Only result "2100" fills the list; any other code shows the response's error text,
            // which optString returns as "" when the key is missing.
            if (success.equals("2100")) {
                JSONArray array = response.optJSONArray("packageList");
                if (array != null) {

                    for (int i = 0; i < array.length(); i++) {
                        PackageInfo pack = new PackageInfo();
                        JSONObject object = (JSONObject) array.opt(i);
                        pack.setClassId(object.optString("packageClassId"));
                        pack.setClassName(object.optString("packageClassName"));
                        pack.setPackOrder(object.optInt("packageOrder"));
                        pack.setPackageName(object.optString("packageName"));
                        pack.setPackageId(object.optString("packageId"));
                        pack.setPackageImg(object.optString("packageLogo"));
                        pack.setPackageNum(object.optString("packageNum"));
                        pack.setPackagePrice(object.optString("packagePrice"));
                        pack.setPackageUnit(object.optString("packageUnit"));
                        pack.setPackageUnitId(object.optString("packageUnitId"));
                        pack.setPackOrder(object.optInt("packageOrder"));
                        // Any exception thrown while setting the weekday or combo state is
                        // swallowed, and parsing continues with the next field.
                        try {
                            pack.setPackageTime(object.optString("weekday"));
                        } catch (Exception e) {
                        }
                        pack.setTradeState(object.optString("tradeState"));
                        try {
                            pack.setPackState(object.optString("comboState"));
                        } catch (Exception e) {
                        }
                        JSONArray dishesArray = object.optJSONArray("dishes");
                        List<MenuInfo> list = new ArrayList<MenuInfo>();
                        // The null check sits in the loop condition, so a package with no "dishes"
                        // array gets an empty dish list instead of failing.
                        for (int j = 0; dishesArray != null && j < dishesArray.length(); j++) {
                            MenuInfo menuInfo = new MenuInfo();
                            JSONObject dishesObject = (JSONObject) dishesArray
                                    .opt(j);
                            menuInfo.setDishId(dishesObject
                                    .optString("dishId"));
                            menuInfo.setDishName(dishesObject
                                    .optString("dishName"));
                            menuInfo.setDishNum(dishesObject
                                    .optString("dishNum"));
                            list.add(menuInfo);
                        }
                        pack.setMenuList(list);
                        menupacklist.add(pack);

                    }
                }

                // The adapter is given 20% of the screen width as an int, e.g. 1080 gives 216.
                menuPackageListAdapter = new MenuPackageListAdapter(
                        getActivity(), (int) (AppHolder.width * 0.2));

                // With no packages, the list shows a placeholder background image instead of
                // white.
                if (menupacklist.size() < 1) {
                    slideCutListView
                            .setBackgroundResource(R.drawable.temporarilynodata);

                } else {
                    slideCutListView.setBackgroundColor(Color.WHITE);
                }

                menuPackageListAdapter.setData(menupacklist, menuManagerSwitch);

                slideCutListView.setAdapter(menuPackageListAdapter);
                waitDialog.dismiss();
            } else {
                waitDialog.dismiss();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
