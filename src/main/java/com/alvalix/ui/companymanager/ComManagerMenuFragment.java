/*
 * Builds the company manager's sliding side menu: a header with the hall name and image, a list of
 * eight section titles, a business header and an exit button. Tapping a title or the header builds
 * the matching fragment, hands it the shared SlidingMenu and asks the host
 * CompanyManagerMainActivity to show it. Display data comes from the "User" preferences, and the
 * image is reloaded on resume and each time the menu opens. The exit button opens
 * LoginChoseActivity when more than one platform type is stored; otherwise it posts a request
 * whose success clears the saved password and returns to LoginActivity.
 */
package com.alvalix.ui.companymanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.LoginChoseActivity;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.chef.ChefCommentFragment;
import com.alvalix.ui.chef.ChefSettlementFragment;
import com.alvalix.ui.chef.ChefStatisticsFragment;
import com.alvalix.ui.chef.ChefSuggestionFragment;
import com.alvalix.ui.chef.ChefSystemFragment;
import com.alvalix.view.OrderDetailsListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComManagerMenuFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private TextView name;
	private ImageView icon;
	private Button exit;
	private LinearLayout left_business;
	private OrderDetailsListView listview;
	/**
	 * Passed on to every fragment this menu opens. It must be set through setSlideMenu before
	 * initView runs, because initView registers an open listener on it.
	 */
	private SlidingMenu slidingMenu;
	private MenuListAdapter adapter;
	/**
	 * Menu labels in display order. onItemClick matches against these exact strings, so a renamed
	 * label must be changed in both places.
	 */
	private ArrayList<String> titles;
	private SharedPreferences sp;
	private WaitDialog waitDialog;
	private TextView chef_left_time;
	private RatingBar ratingBar;
	/**
	 * A single client instance serves the exit request.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private TextView notreadnum;
	/**
	 * Stays 0 in the shown code; initData passes it to the adapter once.
	 */
	private int notReadCommCount = 0;

	/**
	 * 构造函数
	 */
	public ComManagerMenuFragment() {

	}

	/**
	 * Must be called before the view is built, or initView dereferences a null menu when it adds
	 * the open listener.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void onResume() {
		// Re-read on each resume so that an image or unread settlement count changed elsewhere
		// shows when the menu comes back.
		sp = getActivity().getSharedPreferences(
				"User", getActivity().MODE_PRIVATE);
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		super.onResume();
		// Setting the count alone does not redraw the rows; notifyDataSetChanged makes the list
		// bind its rows again.
		adapter.setSettleCount(sp.getInt("notReadSettle", 0));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.companymanager_left, null);

		icon = (ImageView) view.findViewById(R.id.left_top_Img);
		name = (TextView) view.findViewById(R.id.left_top_name);
		listview = (OrderDetailsListView) view.findViewById(R.id.left_menu);
		listview.setOnItemClickListener(this);
		exit = (Button) view.findViewById(R.id.left_btn);
		exit.setOnClickListener(this);
		left_business = (LinearLayout) view.findViewById(R.id.left_business);
		left_business.setOnClickListener(this);
		sp = getActivity().getSharedPreferences(
				"User", getActivity().MODE_PRIVATE);
		name.setText(sp.getString("hallName", ""));
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		// Reloads the hall image each time the menu slides open, so an image updated while the
		// menu was closed appears without waiting for a resume.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				ZApplication.setImage(sp.getString("hallImg", ""), icon, true,
						null);
			}
		});
		return view;
	}

	/**
	 * 数据初始化
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences(
				"User", getActivity().MODE_PRIVATE);
		waitDialog = new WaitDialog(getActivity());
		// The order of the adds is the row order. Position has no other meaning, because
		// onItemClick dispatches on the text.
		titles = new ArrayList<String>();
		titles.add("今日订单");
		titles.add("公司信息");
		titles.add("结算信息");
		titles.add("订单中心");
		titles.add("数据统计");
		titles.add("评价管理");
		titles.add("意见反馈");
		titles.add("系统设置");
		adapter = new MenuListAdapter(getActivity(), titles);
		// The adapter starts with the stored unread settlement count, or 0 when the key is
		// missing.
		adapter.setSettleCount(sp.getInt("notReadSettle", 0));
		adapter.getnotReadNum(notReadCommCount);
		listview.setAdapter(adapter);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.left_business:
			// Opens the same company details screen as the second menu title.
			ComDetailsFragment chefDetailsFragment = new ComDetailsFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
			break;
		case R.id.left_btn:
			SharedPreferences sp = getActivity().getSharedPreferences(
					"User", getActivity().MODE_PRIVATE);
			// pingTaiType holds a JSON array. A missing key reads as an empty array of length 0,
			// which leads to the request path.
			String pingTaiType = sp.getString("pingTaiType", "[]");
			try {
				JSONArray array = new JSONArray(pingTaiType);
				// With two or more entries the user picks another platform instead of logging out;
				// with zero or one the request is sent. A malformed string throws, is printed, and
				// neither path runs.
				if (array != null && array.length() > 1) {
					Intent intent = new Intent(getActivity(),
							LoginChoseActivity.class);
					startActivity(intent);
				} else {
					loadDatePush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Returns early when the fragment is detached and getActivity is null.
		if (getActivity() == null) {
			return;
		}
		// Only this host can swap content; under any other activity the click does nothing.
		if (getActivity() instanceof CompanyManagerMainActivity) {
			CompanyManagerMainActivity fca = (CompanyManagerMainActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

	/**
	 * 侧边列表点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the title string itself, because the adapter was built from titles.
		String title = (String) parent.getItemAtPosition(position);
		if (title.equals("今日订单")) {
			ComTodayOederFragment chefTodayOrderFragment = new ComTodayOederFragment();
			chefTodayOrderFragment.setSlideMenu(slidingMenu);
			switchFragment(chefTodayOrderFragment);
		} else if (title.equals("公司信息")) {
			ComDetailsFragment chefDetailsFragment = new ComDetailsFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
		} else if (title.equals("结算信息")) {
			ChefSettlementFragment chefSettlementFragment = new ChefSettlementFragment();
			chefSettlementFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSettlementFragment);
		} else if (title.equals("订单中心")) {
			ComOrderCenterFragment chefOrderCenterFragment = new ComOrderCenterFragment();
			chefOrderCenterFragment.setSlideMenu(slidingMenu);
			switchFragment(chefOrderCenterFragment);
		} else if (title.equals("数据统计")) {
			ChefStatisticsFragment chefStatisticsFragment = new ChefStatisticsFragment();
			chefStatisticsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefStatisticsFragment);
		} else if (title.equals("评价管理")) {
			ChefCommentFragment chefCommentFragment = new ChefCommentFragment();
			chefCommentFragment.setSlideMenu(slidingMenu);
			switchFragment(chefCommentFragment);
		} else if (title.equals("意见反馈")) {
			ChefSuggestionFragment chefSuggestionFragment = new ChefSuggestionFragment();
			chefSuggestionFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSuggestionFragment);
		} else if (title.equals("系统设置")) {
			ChefSystemFragment chefSystemFragment = new ChefSystemFragment();
			chefSystemFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSystemFragment);
		}
	}

	// 清除用户信息
	private void loadDatePush() {
		// 回应到时界面可能已离开（getActivity() 为 null），用发请求时的窗体
		final Activity activity = getActivity();
		// If cafeteriaId is absent, the concatenation below writes the text "null" into the
		// payload.
		String cafeteriaId = sp.getString("cafeteriaId",
				null);
		SharedPreferences spp = getActivity().getSharedPreferences(
				"Push", getActivity().MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The payload is one string field holding single-quoted JSON: the user id, the bUserId and
		// channelId from the "Push" preferences, and fixed values device 3 and target 1.
		params.put("data", "{'userId':'" + cafeteriaId + "','bUserId':'"
				+ spp.getString("bUserId", "") + "','channelId':'"
				+ spp.getString("channelId", "") + "','device':'3','target':'1'" + "}");

		// Every response branch below dismisses this dialog, including the parse-exception path.
		waitDialog.show();
		mClient.post("https://www.api.example/partnerInstall/2314", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject response = new JSONObject(str);
							String result = response.optString("result");
							String error = response.optString("error");
							// Only result "2300" counts as success; any other code shows the
							// server's error text.
							if (result.equals("2300")) {
								waitDialog.dismiss();
								Intent intent = new Intent(activity,
										LoginActivity.class);
								SharedPreferences sp = activity
										.getSharedPreferences(
												"User",
												activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								// Only the password is blanked; other "User" keys such as hallName
								// stay stored.
								editor.putString("pwd", "");
								editor.commit();
								activity.startActivity(intent);
								// Finishing the captured activity takes the menu host off the back
								// stack, so Back from the login screen does not return to it.
								activity.finish();
							} else {
								waitDialog.dismiss();
								Toast.makeText(activity, error,
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// A body that is not JSON just closes the dialog, with no message.
							waitDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
							byte[] responseBody, Throwable arg3) {
						// A network or HTTP failure shows a fixed connection message.
						waitDialog.dismiss();
						Toast.makeText(activity, "网络连接失败。请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
