/*
 * Lets a chef's working hours be edited, either as full-time or as up to three begin/end time
 * ranges, and submits them to a server. onCreate reads a ChefDetail from the intent extras, and
 * init fills the six time fields and the full-time toggle from it. onClick handles the toggle, the
 * six time fields and the OK button; each time field opens a selector dialog whose callback
 * accepts a value only if begin comes before end. OK checks the ranges and calls changeAddress to
 * post them, and onSuccess stores the result in the "User" SharedPreferences and finishes with
 * RESULT_OK.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.OneTimeSelectorDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.companymanager.ComChefDetailActivity;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every view it wires up, and as the HTTP listener passed to
 * HttpResponseHandler, so server results come back through onSuccess and onFailure.
 */
public class ChefWorkTimeActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {

    private ImageView backImage, workImg;
    private Button  OkBtn;
    private TextView chef_change_Status;
    /**
     * Fields for the three begin/end pairs, in the order first, second, third; each "2" field is
     * the end of its pair.
     */
    private EditText chef_changebus_firstBusinesshours, chef_changebus_firstBusinesshours2,
            chef_changebus_SecondBusinesshours, chef_changebus_SecondBusinesshours2,
            chef_changebus_ThirdBusinesshours, chef_changebus_ThirdBusinesshours2;

    private Bundle bd;
    /**
     * Must be non-null before any toggle or time-field click, because onClick calls
     * chef.getBtimeType() without a check. After init, its btimeType holds the state the next
     * toggle click will switch to, not the state on screen.
     */
    ChefDetail chef;
    /**
     * btimeType is the state on screen and the one sent to the server: "1" is full-time, "0" means
     * the hour ranges apply. It stays "" when no chef was passed, and changeAddress then sends
     * only chefId and btimeType. The six time strings are refilled from the EditTexts when OK is
     * pressed.
     */
    private String btimeType = "",firstBusinessBegin = "", firstBusinessEnd = "", secondBusinessBegin = "",
            secondBusinessEnd = "", thirdBusinessBegin = "", thirdBusinessEnd = "", chefId = "";
    /**
     * Digit-only forms of the times, used only for the begin-before-end checks in the dialog
     * callbacks.
     */
    private long firstStart, firstEnd, secondStart, secondEnd, thirdStart, thirdEnd;
    private WaitDialog waitDialog;
    /**
     * Replaced with a new dialog on each time-field click, so the callback's dismiss() always
     * closes the dialog it was registered on.
     */
    OneTimeSelectorDialog oneTimeSelectorDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chef_worktimes);
        // getExtras() returns null when the intent carries no extras, so the caller must always
        // attach the "workTime" ChefDetail.
        bd = getIntent().getExtras();
        chef = (ChefDetail) bd.getSerializable("workTime");
        init();
    }

    /**
     * Wires the listeners, then copies the chef's current hours and full-time flag into the views.
     */
    private void init() {
        backImage = (ImageView) findViewById(R.id.chef_worktimes_backimg);
        workImg = (ImageView) findViewById(R.id.chef_changebus_topImg);
        chef_change_Status = (TextView)findViewById(R.id.chef_change_Status);
        chef_changebus_firstBusinesshours = (EditText)findViewById(R.id.chef_changebus_firstBusinesshours);
        chef_changebus_firstBusinesshours2 = (EditText)findViewById(R.id.chef_changebus_firstBusinesshours2);
        chef_changebus_SecondBusinesshours = (EditText)findViewById(R.id.chef_changebus_SecondBusinesshours);
        chef_changebus_SecondBusinesshours2 = (EditText)findViewById(R.id.chef_changebus_SecondBusinesshours2);
        chef_changebus_ThirdBusinesshours = (EditText)findViewById(R.id.chef_changebus_ThirdBusinesshours);
        chef_changebus_ThirdBusinesshours2 = (EditText)findViewById(R.id.chef_changebus_ThirdBusinesshours2);

        OkBtn = (Button) findViewById(R.id.okBtn);

        backImage.setOnClickListener(this);
        workImg.setOnClickListener(this);
        waitDialog = new WaitDialog(this);
        OkBtn.setOnClickListener(this);
        chef_changebus_firstBusinesshours.setOnClickListener(this);
        chef_changebus_firstBusinesshours2.setOnClickListener(this);
        chef_changebus_SecondBusinesshours.setOnClickListener(this);
        chef_changebus_SecondBusinesshours2.setOnClickListener(this);
        chef_changebus_ThirdBusinesshours.setOnClickListener(this);
        chef_changebus_ThirdBusinesshours2.setOnClickListener(this);

        if(chef != null){
            chefId = chef.getChefId();
            chef_changebus_firstBusinesshours.setText(chef.getFirstBusinessBegin());
            chef_changebus_firstBusinesshours2.setText(chef.getFirstBusinessEnd());
            chef_changebus_SecondBusinesshours.setText(chef.getSecondBusinessBegin());
            chef_changebus_SecondBusinesshours2.setText(chef.getSecondBusinessEnd());
            chef_changebus_ThirdBusinesshours.setText(chef.getThirdBusinessBegin());
            chef_changebus_ThirdBusinesshours2.setText(chef.getThirdBusinessEnd());
            // Both fields are set here: btimeType gets the shown state, and chef gets the opposite
            // state. That way the first toggle click in onClick flips the display. For example,
            // with "1" the screen shows full-time and chef holds "0", so a click switches to "0".
            if (chef.getBtimeType().equals("1")) {
                workImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                chef_change_Status.setText("是");
                btimeType = "1";
                chef.setBtimeType("0");
            }
            else if (chef.getBtimeType().equals("0")) {
                workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                chef_change_Status.setText("否");
                btimeType = "0";
                chef.setBtimeType("1");
            } else {
                workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                chef_change_Status.setText("否");
                btimeType = "0";
                chef.setBtimeType("1");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chef_worktimes_backimg:
                finish();
                break;

            // Reads the pending state kept in chef: "1" switches the screen to full-time, and chef
            // then stores "0" for the next click. The other branch does the reverse. btimeType
            // always ends up as the opposite of what chef holds.
            case R.id.chef_changebus_topImg:
                if (chef.getBtimeType().equals("1")) {
                    workImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                    chef_change_Status.setText("是");
                    chef.setBtimeType("0");
                    btimeType = "1";
                } else {
                    workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                    chef_change_Status.setText("否");
                    chef.setBtimeType("1");
                    btimeType = "0";
                }
                break;
            case R.id.chef_changebus_firstBusinesshours:
                // The picker is shown only when chef holds "1", which means the screen is in the
                // not-full-time state. In full-time mode, clicking a time field does nothing
                // visible.
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                // The listener is registered after showDialogForTiems(), so the dialog must
                // deliver its choice only later, through this callback.
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String onetime) {
                        // Removes dashes, whitespace and colons, so a time like 09:30 becomes the
                        // number 930 and can be compared as a long. A string with any other
                        // non-digit would make Long.valueOf throw.
                        firstStart = Long.valueOf(onetime.replaceAll("[-\\s:]",""));
                        String fen2 = chef_changebus_firstBusinesshours2.getText().toString();
                        // An empty end field counts as 9999, so any begin up to 23:59 (2359) is
                        // accepted while no end has been set yet.
                        if(fen2.equals("")){
                            firstEnd = 9999;
                        }else {
                            firstEnd = Long.valueOf(fen2.replaceAll("[-\\s:]",""));
                        }
                        // When the check fails, a toast is shown and the dialog stays open, so the
                        // user can pick again. Example: begin 18:00 (1800) against end 09:30 (930)
                        // is rejected.
                        if (firstStart >= firstEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "开始时间必须小于结束时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (firstStart < firstEnd) {
                            firstBusinessBegin = onetime;
                            chef_changebus_firstBusinesshours.setText(onetime);
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });

                break;
            // Same as the begin field, but the new value is the end time and the existing begin is
            // read from the other field.
            case R.id.chef_changebus_firstBusinesshours2:
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String twotime) {
                        firstEnd = Long.valueOf(twotime.replaceAll("[-\\s:]",""));
                        String fen1 = chef_changebus_firstBusinesshours.getText().toString();
                        // An empty begin field counts as 0, so any end after 00:00 is accepted.
                        // For example, 00:00 itself gives 0 >= 0 and is rejected.
                        firstStart = fen1.equals("") ? 0 : Long.valueOf(fen1.replaceAll("[-\\s:]",""));
                        if (firstStart >= firstEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "结束时间必须大于开始时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (firstStart < firstEnd) {
                            firstBusinessEnd = twotime;
                            chef_changebus_firstBusinesshours2.setText(twotime);
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });
                break;
            // Second pair; the logic matches the first pair but works on the second fields and the
            // second long values.
            case R.id.chef_changebus_SecondBusinesshours:
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String onetime) {
                        secondStart = Long.valueOf(onetime.replaceAll("[-\\s:]",""));
                        String fen2 = chef_changebus_SecondBusinesshours2.getText().toString();
                        if(fen2.equals("")){
                            secondEnd = 9999;
                        }else {
                            secondEnd = Long.valueOf(fen2.replaceAll("[-\\s:]",""));
                        }
                        if (secondStart >= secondEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "开始时间必须小于结束时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (secondStart < secondEnd) {
                            secondBusinessBegin = onetime;
                            chef_changebus_SecondBusinesshours.setText(onetime);
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });
                break;
            // End of the second pair; an empty begin field counts as 0.
            case R.id.chef_changebus_SecondBusinesshours2:
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String twotime) {
                        secondEnd = Long.valueOf(twotime.replaceAll("[-\\s:]",""));
                        String fen1 = chef_changebus_SecondBusinesshours.getText().toString();
                        secondStart = fen1.equals("") ? 0 : Long.valueOf(fen1.replaceAll("[-\\s:]",""));
                        if (secondStart >= secondEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "结束时间必须大于开始时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (secondStart < secondEnd) {
                            secondBusinessEnd = twotime;
                            chef_changebus_SecondBusinesshours2.setText(twotime);
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });
                break;
            // Third pair; an empty end field counts as 9999, as in the first pair.
            case R.id.chef_changebus_ThirdBusinesshours:
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String onetime) {
                        thirdStart = Long.valueOf(onetime.replaceAll("[-\\s:]",""));
                        String fen2 = chef_changebus_ThirdBusinesshours2.getText().toString();
                        if(fen2.equals("")){
                            thirdEnd = 9999;
                        }else {
                            thirdEnd = Long.valueOf(fen2.replaceAll("[-\\s:]",""));
                        }
                        if (thirdStart >= thirdEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "开始时间必须小于结束时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (thirdStart < thirdEnd) {
                            chef_changebus_ThirdBusinesshours.setText(onetime);
                            thirdBusinessBegin = onetime;
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });
                break;
            // End of the third pair; an empty begin field counts as 0.
            case R.id.chef_changebus_ThirdBusinesshours2:
                oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
                if (chef.getBtimeType().equals("1")) {
                    oneTimeSelectorDialog.showDialogForTiems();
                }
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
                    @Override
                    public void getString(String twotime) {
                        thirdEnd = Long.valueOf(twotime.replaceAll("[-\\s:]",""));
                        String fen1 = chef_changebus_ThirdBusinesshours.getText().toString();
                        thirdStart = fen1.equals("") ? 0 : Long.valueOf(fen1.replaceAll("[-\\s:]",""));
                        if (thirdStart >= thirdEnd) {
                            Toast.makeText(ChefWorkTimeActivity.this, "结束时间必须大于开始时间!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (thirdStart < thirdEnd) {
                            chef_changebus_ThirdBusinesshours2.setText(twotime);
                            thirdBusinessEnd = twotime;
                            oneTimeSelectorDialog.dismiss();
                        }
                    }
                });
                break;
            // Reads all six fields again, so text set by init or a dialog callback is what gets
            // sent. The strings captured in the dialog callbacks are overwritten here.
            case R.id.okBtn:
                firstBusinessBegin = chef_changebus_firstBusinesshours.getText().toString();
                firstBusinessEnd = chef_changebus_firstBusinesshours2.getText().toString();
                secondBusinessBegin = chef_changebus_SecondBusinesshours.getText().toString();
                secondBusinessEnd = chef_changebus_SecondBusinesshours2.getText().toString();
                thirdBusinessBegin = chef_changebus_ThirdBusinesshours.getText().toString();
                thirdBusinessEnd= chef_changebus_ThirdBusinesshours2.getText().toString();
                // The range checks run only when not in full-time mode. The first failing check
                // shows its toast and stops, and nothing is sent.
                if (!btimeType.equals("1")) {
                    // Each pair must be either fully empty or fully filled; a begin without an
                    // end, or an end without a begin, is rejected.
                    if ((!firstBusinessBegin.equals("") && firstBusinessEnd.equals(""))
                            || ((firstBusinessBegin.equals("")) && !firstBusinessEnd.equals(""))) {
                        Toast.makeText(ChefWorkTimeActivity.this, "第一营业时间必须成对填写", Toast.LENGTH_SHORT).show();
                    } else if ((!secondBusinessBegin.equals("") && secondBusinessEnd.equals(""))
                            || ((secondBusinessBegin.equals("")) && !secondBusinessEnd.equals(""))) {
                        Toast.makeText(ChefWorkTimeActivity.this, "第二营业时间必须成对填写", Toast.LENGTH_SHORT).show();
                    } else if ((!thirdBusinessBegin.equals("") && thirdBusinessEnd.equals(""))
                            || ((thirdBusinessBegin.equals("")) && !thirdBusinessEnd.equals(""))){
                        Toast.makeText(ChefWorkTimeActivity.this, "第三营业时间必须成对填写", Toast.LENGTH_SHORT).show();
                    } else if (firstBusinessBegin.equals("") && secondBusinessBegin.equals("") && thirdBusinessBegin.equals("")) {
                        Toast.makeText(ChefWorkTimeActivity.this, "至少填写一个营业时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // The wait dialog is shown only on this path; the full-time path sends
                        // without it, and onSuccess and onFailure dismiss it either way.
                        waitDialog.show();
                        changeAddress();
                    }
                } else {
                    changeAddress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the JSON body by hand as one "data" parameter and posts it to the same endpoint in
     * both cases; the reply arrives at onSuccess or onFailure.
     */
    private void changeAddress() {
        RequestParams params = new RequestParams();
        // In "0" mode every hour field is included, and empty pairs are sent as empty strings. Any
        // other btimeType, including "1" and "", sends only chefId and btimeType.
        if (btimeType.equals("0")) {
            params.put("data", "{\"chefId\":\"" + chefId + "\"," + "\"btimeType\":\""
                    + btimeType + "\"," + "\"firstBusinessBegin\":\"" + firstBusinessBegin
                    + "\"," + "\"firstBusinessEnd\":\"" + firstBusinessEnd + "\","
                    + "\"secondBusinessBegin\":\"" + secondBusinessBegin + "\","
                    + "\"secondBusinessEnd\":\"" + secondBusinessEnd + "\","
                    + "\"thirdBusinessBegin\":\"" + thirdBusinessBegin + "\","
                    + " \"thirdBusinessEnd\":\"" + thirdBusinessEnd + "\"}");
            requestHttp(params, "http://www.service.example/partnerChefInfo/2003", new HttpResponseHandler(this));
        } else {
            params.put("data", "{\"chefId\":\"" + chefId + "\"," + "\"btimeType\":\"" + btimeType
                    + "\"}");
            requestHttp(params, "http://www.service.example/partnerChefInfo/2003", new HttpResponseHandler(this));
        }

    }

    /**
     * Only logs the error and closes the wait dialog; the activity stays open, so the user can
     * press OK again.
     */
    @Override
    public void onFailure(Throwable e, String content) {
        Log.d("ChefWorkTimeActivity onFailure", content + "===" + e.getMessage());
        waitDialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject result, String content) {
        waitDialog.dismiss();
        // optString returns "" when a key is missing, so a reply without "result" takes the error
        // branch.
        String str = result.optString("result");
        String error = result.optString("error");
        // "2000" is treated as success; any other result code shows the server's "error" text.
        if (str.equals("2000")) {
            // In full-time mode only the flag is stored, and any hours saved earlier in these
            // preferences stay as they were.
            if (btimeType.equals("1")) {
                //保存值到本地
                SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("fullTimeBusiness", btimeType);
                editor.commit();
            } else {
                //保存值到本地
                SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("fullTimeBusiness", btimeType);
                // Each pair is stored as begin, a dash, then end, for example "09:30-18:00". An
                // empty pair is stored as "-".
                editor.putString("firstBusinesshours", firstBusinessBegin + "-" + firstBusinessEnd);
                editor.putString("secondBusinesshours", secondBusinessBegin + "-" + secondBusinessEnd);
                editor.putString("thirdBusinesshours", thirdBusinessBegin + "-" + thirdBusinessEnd);
                editor.commit();
            }
            // Returns RESULT_OK to the caller, so it knows the hours changed and can reload them.
            Intent intent = new Intent(ChefWorkTimeActivity.this, ComChefDetailActivity.class);
            setResult(RESULT_OK, intent);
            finish();
            Toast.makeText(ChefWorkTimeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

        } else {
            // The dialog was already dismissed at the top of this method; calling dismiss() again
            // here does not change the outcome.
            waitDialog.dismiss();
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

}
