/*
 * Sends the chef's feedback text and contact number. initView prefills the phone field from the
 * saved "mobile" preference. The submit button trims both inputs, checks the phone with
 * Utils.isMobileNO and then checks that the text is non-empty. Only then does it show the wait
 * dialog and call suggestData, which posts to endpoint 2601. A "2600" reply toasts success and
 * opens the sliding menu when one is set.
 */
package com.alvalix.ui.chef;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.util.Utils;

import org.json.JSONObject;

/**
 * 厨师意见反馈
 */
public class ChefSuggestionFragment extends BaseFragment implements HttpResponseListener {
	private ImageView top_left;
	private SlidingMenu slidingMenu;
	private WaitDialog waitDialog;
	private EditText chef_suggestion;
	/**
	 * Set from the inputs at submit time; suggestData reads these fields rather than the views.
	 */
	private String suggestion="";
	private String phoneNum = "";
	private EditText phone;
	private Button okbnt;
	
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_suggestion_fragment, null);
		waitDialog = new WaitDialog(getActivity());
		top_left = (ImageView)view.findViewById(R.id.suggestion_top_left);
		chef_suggestion = (EditText)view.findViewById(R.id.chef_suggestion);
		phone = (EditText)view.findViewById(R.id.suggestion_phone);
		okbnt = (Button)view.findViewById(R.id.suggestion_present_okbnt);
		top_left.setOnClickListener(this);
		okbnt.setOnClickListener(this);

		SharedPreferences sp = this.getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		
		phone.setText(sp.getString("mobile",""));
		return view;
	}

	/**
	 * Nothing loads when the fragment starts; the submit button sends the only request.
	 */
	@Override protected void initData(Bundle savedInstanceState) {
	}

	private void suggestData() {
		SharedPreferences sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// The id is re-read from preferences on each submit; when absent, it is concatenated as
		// the text "null".
		String cafeteriaId = sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		// free-text content is quoted and escaped so it cannot break the JSON
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','content':" + JSONObject.quote(suggestion) + ",'mobile':'" + phoneNum
				+ "','userType':'1'}");
				
		requestHttp(params, "http://www.service.example/feedback/2601", new HttpResponseHandler(this));
	}
	@Override protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
			
		// The phone is checked before the content, so when both are invalid only the phone message
		// shows.
		case R.id.suggestion_present_okbnt:
			suggestion = chef_suggestion.getText().toString().trim();
			phoneNum = phone.getText().toString().trim();
			if(!Utils.isMobileNO(phoneNum)){
				Toast.makeText(this.getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}else if(suggestion.length()<= 0){
				Toast.makeText(this.getActivity(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			waitDialog.show();
			suggestData();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String url) {
		Log.d("ChefSuggestionFragment onFailure", url + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		String success = response.optString("result");
		String error = response.optString("error");
		// This endpoint reports success as "2600". The wait dialog is closed on every outcome,
		// including onFailure.
		if (success.equals("2600")) {
			Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
			if (slidingMenu != null) {
				slidingMenu.showMenu();
			}
			waitDialog.dismiss();
		} else {
			waitDialog.dismiss();
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
