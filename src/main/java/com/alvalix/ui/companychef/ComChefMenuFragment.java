/*
 * Builds the company-chef left sliding-menu panel. The header shows the hall image, name, rating
 * and business hours from the "User" preferences, and below it are seven menu titles with no
 * settlement entry. initView fills the header, initData creates the adapter once, and onResume
 * updates that same adapter's counts and refreshes it. The statistics, comment, suggestion and
 * system entries open the chef package's fragments, while the others open company-chef ones. The
 * exit flow either opens the login chooser or posts stored ids and returns to login on the
 * expected result code.
 */
package com.alvalix.ui.companychef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.alvalix.ui.chef.ChefStatisticsFragment;
import com.alvalix.ui.chef.ChefSuggestionFragment;
import com.alvalix.ui.chef.ChefSystemFragment;
import com.alvalix.view.OrderDetailsListView;
import com.alvalix.view.RoundImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComChefMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private RoundImageView icon;

	private OrderDetailsListView listview;
	private Button exit;
	private TextView notreadnum;
	private MenuListAdapter adapter;
	private ArrayList<String> titles;
	private TextView workTimes;
	private TextView name;
	private RatingBar ratingBar;
	private LinearLayout left_business;
	/**
	 * Set through setSlideMenu and passed to every fragment opened from here. initView attaches an
	 * open listener to it, so setSlideMenu must be called first.
	 */
	private SlidingMenu slidingMenu;
	private SharedPreferences sp;
	/**
	 * Read from the "User" preferences in initView and onResume. initData passes this field to the
	 * adapter, so the count it starts with is the one initView stored.
	 */
	private int notReadCommCount = 0;
	private WaitDialog waitDialog;
	/**
	 * One client is shared by all exit requests from this fragment.
	 */
	private AsyncHttpClient mClient= new AsyncHttpClient();

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void onResume() {
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		notReadCommCount = sp.getInt("notReadCommCount",0);
		// Unlike a rebuild, the adapter created in initData is reused here: its counts are
		// replaced and notifyDataSetChanged redraws the list. onResume therefore depends on
		// initData having run.
		adapter.getnotReadNum(notReadCommCount);
		adapter.setSettleCount(sp.getInt("notReadSettle",0));
		adapter.notifyDataSetChanged();
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		float starimgnum = sp.getFloat("starNum", 0);
		// Capped at five for the bar. A stored 7 shows as 5, and a missing key shows 0.
		if(starimgnum>5){
			starimgnum = 5;
		}
		ratingBar.setRating(starimgnum);
		name.setText(sp.getString("hallName", ""));
		// Business hours are not re-read on resume; they only change when initView runs again.
		super.onResume();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_left, null);
		icon = (RoundImageView) view.findViewById(R.id.left_top_Img);
		name = (TextView) view.findViewById(R.id.left_top_name);
		workTimes = (TextView) view.findViewById(R.id.chef_left_time);
		ratingBar = (RatingBar) view.findViewById(R.id.chef_details_bar);
		notreadnum = (TextView) view.findViewById(R.id.notreadnum);
		listview = (OrderDetailsListView) view.findViewById(R.id.left_menu);
		listview.setOnItemClickListener(this);
		exit = (Button) view.findViewById(R.id.left_btn);
		exit.setOnClickListener(this);
		left_business = (LinearLayout) view.findViewById(R.id.left_business);
		left_business.setOnClickListener(this);
		sp = getActivity().getSharedPreferences("User",
				getActivity().MODE_PRIVATE);
		notReadCommCount = sp.getInt("notReadCommCount",0);
		// "0" joins the three stored hour strings, and "1" shows the 24-hour text. Any other value
		// leaves the text view as the layout set it.
		if ((sp.getString("fullTimeBusiness","")).trim().equals("0")) {
			workTimes.setText("营业时间："+sp.getString("firstBusinesshours", "") + "  "
					+ sp.getString("secondBusinesshours","") +sp.getString("thirdBusinesshours","") );
		} else if ((sp.getString("fullTimeBusiness","")).trim()
				.equals("1")) {
			workTimes.setText("营业时间："+"24小时营业");
		}
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		float starimgnum = sp.getFloat("starNum", 0);
		if(starimgnum>5){
			starimgnum = 5;
		}
		ratingBar.setRating(starimgnum);
		name.setText(sp.getString("hallName", ""));
		// Each time the menu opens, the hall image is reloaded from the current preference value.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
			}
		});
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("User",getActivity().MODE_PRIVATE);
		waitDialog = new WaitDialog(getActivity());
		// These strings are both the display text and the keys that onItemClick compares against.
		// A title must match exactly to open anything.
		titles = new ArrayList<String>();
		titles.add("今日订单");
		titles.add("厨师信息");
		titles.add("订单中心");
		titles.add("数据统计");
		titles.add("评价管理");
		titles.add("意见反馈");
		titles.add("系统设置");

		adapter = new MenuListAdapter(getActivity(),titles);
		adapter.getnotReadNum(notReadCommCount);
		// The settle count is still passed even though no settlement title is listed.
		adapter.setSettleCount(sp.getInt("notReadSettle",0));
		listview.setAdapter(adapter);

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.left_business:
			CompanyChefDetailsFragment chefDetailsFragment = new CompanyChefDetailsFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
			break;
		case R.id.left_btn:// 退出登陆
			SharedPreferences sp= getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
			String pingTaiType = sp.getString("pingTaiType", null);
			try {
				JSONArray pingTai = new JSONArray(pingTaiType);
				// A JSON array with more than one element sends the user to the login chooser. A
				// single-element or empty array runs the request.
				if(pingTai != null && pingTai.length() > 1){
					Intent intent = new Intent(getActivity(),LoginChoseActivity.class);
					startActivity(intent);
				}else{
					loadDatePush();
				}

			} catch (Exception e) {
				e.printStackTrace();
				loadDatePush();
			}
			break;
		}
	}

	private void switchFragment(Fragment fragment) {
		// A detached fragment has no host to swap content in, so nothing happens.
		if (getActivity() == null) {
			return;
		}

		// Only CompanyChefMainActivity hosts are handled. Any other host ignores the switch.
		if (getActivity() instanceof CompanyChefMainActivity) {
			CompanyChefMainActivity fca = (CompanyChefMainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is cast to String and matched against the titles built in initData.
		String title = (String) parent.getItemAtPosition(position);
		if (title.equals("今日订单")) {
			CompanyChefTodayOrderFragment chefTodayOrderFragment = new CompanyChefTodayOrderFragment();
			chefTodayOrderFragment.setSlideMenu(slidingMenu);
			switchFragment(chefTodayOrderFragment);
		} else if (title.equals("厨师信息")) {
			CompanyChefDetailsFragment chefDetailsFragment = new CompanyChefDetailsFragment();
			chefDetailsFragment.setSlideMenu(slidingMenu);
			switchFragment(chefDetailsFragment);
		} else if (title.equals("订单中心")) {
			CompanyChefOrderCenterFragment centerFragment = new CompanyChefOrderCenterFragment();
			centerFragment.setSlideMenu(slidingMenu);
			switchFragment(centerFragment);
		} else if (title.equals("数据统计")) {
			// The remaining entries reuse the chef package's fragments, each given this menu's
			// sliding menu.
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
	private void loadDatePush() {
		// 回应到时界面可能已离开（getActivity() 为 null），用发请求时的窗体
		final Activity activity = getActivity();
		String cafeteriaId = sp.getString("cafeteriaId", null);
		SharedPreferences push = getActivity().getSharedPreferences("Push", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The payload is one single-quoted JSON-like string. A missing "cafeteriaId" is written as
		// "null", and missing push ids as empty strings.
		params.put("data", "{'userId':'"+cafeteriaId+"','bUserId':'"+push.getString("bUserId", "")+"','channelId':'"+push.getString("channelId", "")+"','device':'3','target':'1'}");
		// The dialog stays up until one of the callbacks below dismisses it.
		waitDialog.show();
		mClient.post("https://www.server.example/partnerInstall/2314", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bt) {
				String result = new String(bt);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.optString("result");
					String error = jsonObject.optString("error");
					// Only result "2300" blanks the saved password, opens LoginActivity and
					// finishes the captured host. Every other code shows the server's error text.
					if (resultCode.equals("2300")) {
						waitDialog.dismiss();
						Intent intent = new Intent(activity,LoginActivity.class);
						SharedPreferences sp = activity.getSharedPreferences("User", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pwd", "");
						// commit writes the blank password synchronously before the host is
						// finished.
						editor.commit();
						activity.startActivity(intent);
						activity.finish();
					}else {
						waitDialog.dismiss();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// An unparsable reply dismisses the dialog and shows a toast only if the
					// fragment is still attached, because getActivity() is checked rather than the
					// captured activity.
					waitDialog.dismiss();
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "退出登录失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				waitDialog.dismiss();
				// A transport or HTTP failure leaves the preferences unchanged and shows only a
				// toast.
				Toast.makeText(activity, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

			}
		});
	}
}
