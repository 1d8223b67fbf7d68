/*
 * Builds the merchant's side-menu panel. The header shows the shop image, name, kind, star rating,
 * opening hours and unread-comment count, all read from the "User" SharedPreferences. Below it is
 * a fixed list of entries, and tapping one swaps the host HighMainActivity's content for a new
 * fragment that is given the same SlidingMenu. setSlideMenu must run before the view is built, and
 * initView must run before initData and onResume, because those use slidingMenu and listview
 * without null checks. The exit button either opens the platform chooser or posts the device's
 * push identifiers; a success reply clears the saved password and returns to the login screen.
 */
package com.alvalix.ui.high;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.LoginChoseActivity;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.campus.BusinessDetailFragment;
import com.alvalix.ui.campus.CommentFragment;
import com.alvalix.ui.campus.MenuClassFragment;
import com.alvalix.ui.campus.MenuManagerFragment;
import com.alvalix.ui.campus.MenuPackageFragment;
import com.alvalix.ui.campus.OrderCenterFragment;
import com.alvalix.ui.campus.SettlementFragment;
import com.alvalix.ui.campus.StatisticsFragment;
import com.alvalix.ui.campus.SuggestionFragment;
import com.alvalix.ui.campus.SystemFragment;
import com.alvalix.view.OrderDetailsListView;
import com.alvalix.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家侧滑菜单fragment
 */
@Deprecated
public class HighMenuFragment extends BaseFragment implements
		OnItemClickListener, HttpResponseListener {

	/**
	 * Handed to every fragment opened from this menu. initView registers an open listener on it,
	 * so it must be set before the view is created.
	 */
	private SlidingMenu slidingMenu;
	private MenuListAdapter adapter;
	private OrderDetailsListView listview;
	private LinearLayout left_business;
	private RoundImageView icon;
	private TextView name;
	private TextView workTimes;
	private RatingBar ratingBar;
	private TextView left_top_type;
	private TextView notreadnum;
	/**
	 * Filled in initData. onItemClick matches taps by comparing the tapped text with these same
	 * strings, so renaming an entry means changing both places.
	 */
	private ArrayList<String> titles;
	private SharedPreferences sp;
	private Button exit;
	private WaitDialog waitDialog;
	// 退出请求发出时的窗体：回应到时界面可能已离开（getActivity() 为 null）
	private Activity activity;
	/** 未读评论的消息数目 **/
	private int notReadCommCount = 0;

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void onResume() {
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		notReadCommCount = sp.getInt("notReadCommCount", 0);
		// The adapter is rebuilt on each resume so that it gets the unread count as it is stored
		// now.
		adapter = new MenuListAdapter(getActivity(), titles);
		adapter.getnotReadNum(notReadCommCount);
		listview.setAdapter(adapter);
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		float starimgnum = sp.getFloat("starNum", 0);
		// Ratings above five are capped so the bar never gets a larger value; for example, a
		// stored 6.5 shows as 5.
		if (starimgnum > 5) {
			starimgnum = 5;
		}
		ratingBar.setRating(starimgnum);
		name.setText(sp.getString("hallName", ""));

		// "0" joins the three hour strings, for example "08:00-10:00", two spaces and
		// "17:00-20:00". "1" shows the round-the-clock text. Any other value, including a missing
		// key, leaves the label unchanged.
		if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
			workTimes.setText("营业时间："
					+ sp.getString("firstBusinesshours", "")
					+ "  "
					+ sp.getString("secondBusinesshours", "")
					+ sp.getString("thirdBusinesshours", ""));
		} else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
			workTimes.setText("营业时间：24小时营业");
		}
		super.onResume();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.xyleft, null);
		icon = (RoundImageView) view.findViewById(R.id.left_top_Img);
		name = (TextView) view.findViewById(R.id.left_top_name);
		workTimes = (TextView) view.findViewById(R.id.left_top_time);
		ratingBar = (RatingBar) view.findViewById(R.id.chef_today_bar);
		notreadnum = (TextView) view.findViewById(R.id.notreadnum);
		listview = (OrderDetailsListView) view.findViewById(R.id.left_menu);
		left_top_type = (TextView) view.findViewById(R.id.left_top_type);
		listview.setOnItemClickListener(this);
		exit = (Button) view.findViewById(R.id.left_btn);
		exit.setOnClickListener(this);
		left_business = (LinearLayout) view.findViewById(R.id.left_business);
		left_business.setOnClickListener(this);
		left_top_type.setVisibility(View.VISIBLE);

		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		notReadCommCount = sp.getInt("notReadCommCount", 0);
		left_top_type.setText(sp.getString("hallKind", ""));
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		float starimgnum = sp.getFloat("starNum", 0);
		if (starimgnum > 5) {
			starimgnum = 5;
		}
		ratingBar.setRating(starimgnum);
		name.setText(sp.getString("hallName", ""));

		if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
			workTimes.setText("营业时间："
					+ sp.getString("firstBusinesshours", "")
					+ "  "
					+ sp.getString("secondBusinesshours", "")
					+ sp.getString("thirdBusinesshours", ""));
		} else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
			workTimes.setText("营业时间：24小时营业");
		}

		// Only the image is reloaded each time the menu opens, so a picture changed elsewhere
		// appears without rebuilding the view; the other header fields refresh in onResume.
		slidingMenu.setOnOpenListener(new OnOpenListener() {

			@Override
			public void onOpen() {
				ZApplication.setImage(sp.getString("hallImg", ""), icon, true,
						null);
			}
		});
		// A count of 3 shows as "(3)"; zero or a negative count hides the label entirely.
		if (notReadCommCount > 0) {
			notreadnum.setVisibility(View.VISIBLE);
			notreadnum.setText("(" + notReadCommCount + ")");
		} else {
			notreadnum.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		waitDialog = new WaitDialog(getActivity());
		// The order of adds here is the order the entries appear in the list.
		titles = new ArrayList<String>();
		titles.add("今日订单");
		titles.add("商家信息");
		titles.add("结算信息");
		titles.add("菜品管理");
		titles.add("菜品分类");
		titles.add("套餐管理");
		titles.add("订单中心");
		titles.add("数据统计");
		titles.add("评价管理");
		titles.add("意见反馈");
		titles.add("系统设置");
		adapter = new MenuListAdapter(getActivity(), titles);
		// This uses the unread count that initView has already read from preferences.
		adapter.getnotReadNum(notReadCommCount);
		listview.setAdapter(adapter);

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.left_business:
			BusinessDetailFragment chefDetailsFragment = new BusinessDetailFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
			break;
		case R.id.left_btn:
			// Holds the platforms stored for the account as a JSON array. The default "[]" has
			// length 0, so a missing key goes straight to the push-logout request.
			String pingTaiType = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE)
					.getString("pingTaiType", "[]");
			JSONArray array;
			try {
				array = new JSONArray(pingTaiType);
				// With more than one platform, the user is sent to the chooser activity instead of
				// logging out.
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

	/****
	 * 退出时提交推送设备信息
	 **/
	private void loadDatePush() {
		// Kept so the asynchronous callbacks can show toasts and start activities even if the
		// fragment has detached in the meantime.
		activity = getActivity();
		// If the key is missing, string concatenation writes the text null into the payload.
		String cafeteriaId = sp.getString("cafeteriaId", null);
		SharedPreferences push = getActivity().getSharedPreferences("Push",
				Context.MODE_PRIVATE);
		waitDialog.show();
		RequestParams params = new RequestParams();
		// The payload is a single-quoted JSON-like string built by concatenation; device and
		// target are sent as fixed values.
		params.put("data", "{'userId':'" + cafeteriaId + "','bUserId':'"
				+ push.getString("bUserId", "") + "','channelId':'"
				+ push.getString("channelId", "") + "','device':'3','target':'1'}");
		requestHttp(params, "https://www.menu-partner.example/partnerInstall/2314",
				new HttpResponseHandler(this));
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing while detached, or when the host is not HighMainActivity.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof HighMainActivity) {
			HighMainActivity fca = (HighMainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The entry is chosen by its text, not its position, so reordering titles does not change
		// which fragment opens.
		String title = (String) arg0.getItemAtPosition(arg2);
		if (title.equals("今日订单")) {
			TodayOrderFragment chefTodayOrderFragment = new TodayOrderFragment();
			chefTodayOrderFragment.setSlideMenu(slidingMenu);
			switchFragment(chefTodayOrderFragment);
		} else if (title.equals("商家信息")) {
			BusinessDetailFragment chefDetailsFragment = new BusinessDetailFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
		} else if (title.equals("结算信息")) {
			SettlementFragment chefSettlementFragment = new SettlementFragment();
			chefSettlementFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSettlementFragment);
		} else if (title.equals("菜品管理")) {
			MenuManagerFragment chefSettlementFragment = new MenuManagerFragment();
			chefSettlementFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSettlementFragment);

		} else if (title.equals("菜品分类")) {
			// 菜品分类
			MenuClassFragment chefSettlementFragment = new MenuClassFragment();
			chefSettlementFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSettlementFragment);
		} else if (title.equals("套餐管理")) {
			// 套餐管理
			MenuPackageFragment chefSettlementFragment = new MenuPackageFragment();
			chefSettlementFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSettlementFragment);

		} else if (title.equals("订单中心")) {
			OrderCenterFragment centerFragment = new OrderCenterFragment();
			centerFragment.setSlideMenu(slidingMenu);
			switchFragment(centerFragment);
		} else if (title.equals("数据统计")) {
			StatisticsFragment chefStatisticsFragment = new StatisticsFragment();
			chefStatisticsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefStatisticsFragment);
		} else if (title.equals("评价管理")) {
			CommentFragment chefCommentFragment = new CommentFragment();
			chefCommentFragment.setSlideMenu(slidingMenu);
			switchFragment(chefCommentFragment);
		} else if (title.equals("意见反馈")) {
			SuggestionFragment chefSuggestionFragment = new SuggestionFragment();
			chefSuggestionFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSuggestionFragment);
		} else if (title.equals("系统设置")) {
			SystemFragment chefSystemFragment = new SystemFragment();
			chefSystemFragment.setSlideMenu(slidingMenu);
			switchFragment(chefSystemFragment);
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("MenuFragment onFailure", action + "===" + throwable.getMessage());
		// The dialog is dismissed before the toast; the toast uses the activity saved when the
		// request was sent.
		waitDialog.dismiss();
		Toast.makeText(activity, "网络连接失败。请检查网络", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		String success = response.optString("result");
		String error = response.optString("error");
		// Only this exact result value counts as a completed logout. Any other value shows the
		// server's error text and leaves the user logged in.
		if (success.equals("2300")) {
			waitDialog.dismiss();
			Intent intent = new Intent(activity, LoginActivity.class);
			SharedPreferences sp = activity.getSharedPreferences("User",
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// Only the stored password is blanked; the other "User" keys stay in place. The host
			// activity is finished after the login screen is started.
			editor.putString("pwd", "");
			editor.commit();
			activity.startActivity(intent);
			activity.finish();
		} else {
			waitDialog.dismiss();
			Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
		}
	}
}
