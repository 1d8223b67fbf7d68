/*
 * Shows the dish categories of one cafeteria as a list, fetched from the server when the fragment
 * is set up and again on every resume. initView inflates the layout and loads the "User"
 * preferences into sp. initData then reads cafeteriaId from sp and sends the first request. Each
 * reply reaches onSuccess through HttpResponseHandler, which rebuilds menuclasslist, sets the add
 * button's visibility from menuManagerSwitch and hands both to the adapter. The back image toggles
 * the SlidingMenu given through setSlideMenu, and the add button opens MenuClassAddActivity.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.alvalix.adapter.MenuClassListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.menu.MenuClassAddActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class MenuClassFragment extends BaseFragment  implements
		HttpResponseListener {
	private SlidingMenu slidingMenu;
	private ImageView backImg;
	private SlideCutListView slideCutListView;
	private Button addBtn;
	private PullDownView classView;
	private List<MenuClassInfo> menuclasslist;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private String cafeteriaId;
	private SharedPreferences sp;
	private MenuClassListAdapter menuClassListAdapter;
	private WaitDialog waitDialog;
	private int isswitch = 0;
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
	@Override
	public void onResume() {
		loadData();
		super.onResume();
	}
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_class, null);
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		waitDialog=new WaitDialog(getActivity());
		slideCutListView=(SlideCutListView)view.findViewById(R.id.menu_class_list);
		backImg = (ImageView) view.findViewById(R.id.menu_class_backImg);
		addBtn = (Button) view.findViewById(R.id.menu_class_addbtn);
		// The add button's enabled state is set only when loginType is not "5": a stored switch of
		// 0 disables it and greys it out, and any other value enables it.
		if (!AppHolder.loginType.equals("5")) {
			if (isswitch == 0) {
				addBtn.setEnabled(false);
				addBtn.setBackgroundResource(R.drawable.button_gray);
			} else {
				addBtn.setEnabled(true);
				addBtn.setBackgroundResource(R.drawable.button);
			}
		}
		menuclasslist = new ArrayList<>();
		menuClassListAdapter = new MenuClassListAdapter(getActivity(),
				(int) (AppHolder.width * 0.2));
		backImg.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Reads sp, which initView assigns, so initView must have run first; with no stored id
		// this is null and goes into the request as the text null.
		cafeteriaId = sp.getString("cafeteriaId", null);
		loadData();
	}
	private String menuManagerSwitch="";
	private void loadData() {
		RequestParams params = new RequestParams();
		// The JSON payload is built by string concatenation with single quotes, so the id is
		// inserted as-is without escaping.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
		requestHttp(params, "http://api.campus-service.example/partnerMenu/2101", new HttpResponseHandler(this));

	}
	

	@Override
	protected void processClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.menu_class_backImg:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.menu_class_addbtn:
			intent = new Intent(getActivity(), MenuClassAddActivity.class);
			startActivity(intent);
			break;
		}
		
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("MenuClassFragment onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		if(action.equals("http://api.campus-service.example/partnerMenu/2101")){
			String result = response.optString("result");
			String error = response.optString("error");
			// A missing menuManagerSwitch reads as "", so only an explicit "0" hides the add
			// button; the value is kept and passed to the adapter below.
			menuManagerSwitch=response.optString("menuManagerSwitch");
			if(menuManagerSwitch.equals("0")){
				addBtn.setVisibility(View.GONE);
			}else{
				addBtn.setVisibility(View.VISIBLE);
			}
			if (result.equals("2100")) {
				JSONArray jsonArray = response.optJSONArray("classes");
				// If the reply has no classes array, the list is not cleared, so the previous
				// entries stay and are shown again.
				if (jsonArray != null) {
					menuclasslist.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						MenuClassInfo classInfo = new MenuClassInfo();
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						classInfo.setClassId(jsonObject.optString("classId"));
						classInfo.setClassName(jsonObject
								.optString("className"));
						classInfo.setClassOrder(jsonObject
								.optInt("classOrder"));
						classInfo.setTradeState(jsonObject
								.optString("tradeState"));
						menuclasslist.add(classInfo);
					}
				}
				if (menuclasslist.size() < 1) {
					slideCutListView
							.setBackgroundResource(R.drawable.temporarilynodata);
				} else {
					// -1 is opaque white as an ARGB int, replacing the empty-list picture set in
					// the branch above.
					slideCutListView.setBackgroundColor(-1);
				}
				menuClassListAdapter.setData(menuclasslist,menuManagerSwitch);
				slideCutListView.setAdapter(menuClassListAdapter);
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
