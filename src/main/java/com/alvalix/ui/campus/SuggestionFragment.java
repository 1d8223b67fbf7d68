/*
 * Collects a feedback text and a phone number from the user and posts them to a feedback endpoint.
 * initView inflates the layout, prefills the phone field from the "User" shared preferences and
 * reads the cafeteria id that goes into the request. processClick validates both fields before
 * loadDate builds the payload and sends it through requestHttp. onSuccess matches the reply's
 * action against the same URL literal passed to requestHttp, so the two strings must stay
 * identical.
 */
package com.alvalix.ui.campus;

import android.app.Activity;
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

/**********************************************
 * 意见反馈
 *
 **********************************************/
@Deprecated
public class SuggestionFragment extends BaseFragment implements
        HttpResponseListener {
    private ImageView backImg;
    private Button okbtn;
    private EditText suggestionView, phoneView;
    /**
     * suggestion and phone start empty and are overwritten on each submit; cafeteriaId is read
     * once in initView and concatenated as is into every payload.
     */
    private String cafeteriaId, suggestion = "", phone = "";
    private SlidingMenu slidingMenu;
    private WaitDialog waitDialog;

    /**
     * Must be called by the host for the back button to work, since processClick only toggles a
     * non-null menu.
     */
    public void setSlideMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.suggestion, null);
        backImg = (ImageView) view.findViewById(R.id.suggestion_top_left);
        okbtn = (Button) view.findViewById(R.id.suggestion_present_okbnt);
        suggestionView = (EditText) view.findViewById(R.id.suggestion);
        phoneView = (EditText) view.findViewById(R.id.suggestion_phone);
        SharedPreferences sp = getActivity().getSharedPreferences("User",
                Activity.MODE_PRIVATE);
        cafeteriaId = sp.getString("cafeteriaId", null);
        phoneView.setText(sp.getString("mobile", ""));
        waitDialog = new WaitDialog(getActivity());

        // The fragment itself is the listener for both views, and the clicks are dispatched by
        // view id in processClick.
        backImg.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.suggestion_top_left:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
            case R.id.suggestion_present_okbnt:
                // The phone is checked before the text, so an invalid number is reported even when
                // the feedback is also empty; each failed check returns before any request is
                // made.
                phone = phoneView.getText().toString().trim();
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(getActivity(), "手机号码格式不正确",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                suggestion = suggestionView.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces is rejected as empty.
                if (suggestion.length() <= 0) {
                    Toast.makeText(getActivity(), "反馈内容不能为空",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadDate();

                break;
        }
    }

    private void loadDate() {
        // escape user text so it cannot break out of the single-quoted value
        String content = suggestion.replace("\\", "\\\\").replace("'", "\\'");
        RequestParams params = new RequestParams();
        // Everything goes in one "data" parameter as a single-quoted JSON-like string, with
        // userType fixed at 1; for cafeteriaId 12 and the text it's, this gives
        // {'cafeteriaId':'12','content':'it\'s',...}.
        params.put("data", "{'cafeteriaId':'" + cafeteriaId + "',"
                + "'content':'" + content + "'," + "'mobile':'" + phone
                + "'," + "'userType':'" + 1 + "'}");

        requestHttp(params, "http://www.campus-app.example/feedback/2601",
                new HttpResponseHandler(this));
    }

    @Override
    public void onFailure(Throwable throwable, String action) {
        Log.d("SuggestionFragment onFailure",
                action + "===" + throwable.getMessage());
        waitDialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject response, String action) {
        if (action.equals("http://www.campus-app.example/feedback/2601")) {
            String success = response.optString("result");
            String error = response.optString("error");
            // Only the result "2600" counts as success; any other result shows the server's
            // "error" text, which optString returns as "" when the key is absent.
            if (success.equals("2600")) {
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT)
                        .show();
                waitDialog.dismiss();
            } else {
                waitDialog.dismiss();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
