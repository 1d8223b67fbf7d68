/*
 * Builds a form for creating or editing one discount rule for the cafeteria stored in the "User"
 * preferences. On start it requests the cafeteria's discount list to fill the rule picker, and it
 * builds a Sunday-first weekday table that links day labels to ids "0" to "6". When the intent
 * carries a DdfActiveInfo under "ddfActive", it fills both the views and the matching string
 * fields. Each picker writes the chosen text into its EditText and into a string field. Submit
 * checks those string fields and posts them as JSON. An empty subtractRelId selects the create
 * request and any other value selects the update request; on success it sets RESULT_OK and
 * finishes.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.DdfTimeDialog;
import com.alvalix.dialog.SelectorDialog;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.DdfActiveInfo;
import com.alvalix.entity.DdfActiveWeeks;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for most of its views, but the weekday field and the rule
 * field get their own anonymous listeners in onCreate.
 */
public class AddRuleActivity extends Activity implements OnClickListener {
    private EditText zk_rule, time, begin_date, end_date, begin_time1, end_time1, begin_time2, end_time2, summary;
    private Button submit;
    private ImageView order_details_top_left,delImg;
    private Bundle extra;
    private WaitDialog waitDialog;
    private DdfActiveInfo ddfActiveInfo;
    /**
     * Filled only by StringSplit, which appends to it, so it starts empty and gets its text from
     * the one call made in onCreate for an edited rule.
     */
    private String validWeekString = "";//已经显示的day内容
    private AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Filled by loadData in server order and kept parallel to listActiveInfos. It is the list the
     * rule picker shows, and it stays empty until a successful response arrives.
     */
    private List<String> zkRuleListName = new ArrayList<String>();
    /**
     * Weekday labels for the day picker; the index of each label equals the week id that weekList
     * gives it.
     */
    private List<String> timeRuleList = new ArrayList<String>();
    /**
     * These strings, not the EditText contents, are what submit checks and sends. times holds the
     * shown day names joined with "、", and weekId holds the matching ids joined with commas.
     */
    private String times = "", weekId = "", zkStr = "", beginTimeStr1 = "", beginTimeStr2 = "", endTimeStr1 = "", endTimeStr2 = "", beginDateStr = "", endDateStr ="", subtractRelId = "", subtractId = "", instruction = "";
    /**
     * One field shared by the four time pickers. Each click replaces it, so each listener
     * dismisses whichever time dialog was opened last.
     */
    private DdfTimeDialog oneTimeSelectorDialog;
    /**
     * Stays null until loadData gets a success response; the rule picker searches it to turn a
     * chosen name into a subtractId.
     */
    private ArrayList<DdfActiveInfo> listActiveInfos;
    /**
     * Seven entries where entry i has weekid "i" and the same label as timeRuleList at index i.
     */
    private ArrayList<DdfActiveWeeks> weekList=new ArrayList<DdfActiveWeeks>();

    /**
     * The wait dialog is created before loadData runs because loadData shows it at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_rule_activity);
        submit = (Button) findViewById(R.id.submit);
        zk_rule = (EditText) findViewById(R.id.zk_rule);
        begin_date = (EditText) findViewById(R.id.begin_date);
        time = (EditText) findViewById(R.id.time);
        end_date = (EditText) findViewById(R.id.end_date);
        begin_time1 = (EditText) findViewById(R.id.begin_time1);
        end_time1 = (EditText) findViewById(R.id.end_time1);
        begin_time2 = (EditText) findViewById(R.id.begin_time2);
        end_time2 = (EditText) findViewById(R.id.end_time2);
        summary = (EditText) findViewById(R.id.summary);
        delImg=(ImageView) findViewById(R.id.delImg);
        order_details_top_left = (ImageView) findViewById(R.id.order_details_top_left);
        order_details_top_left.setOnClickListener(this);
        waitDialog = new WaitDialog(this);
        //获取优惠数据
        loadData();

        timeRuleList.add("周日");
        timeRuleList.add("周一");
        timeRuleList.add("周二");
        timeRuleList.add("周三");
        timeRuleList.add("周四");
        timeRuleList.add("周五");
        timeRuleList.add("周六");
        // 获得多选周列表
        ArrayList<DdfActiveWeeks> list = new ArrayList<DdfActiveWeeks>();
        // For example, i = 3 gives an entry with week "周三" and weekid "3", which matches
        // timeRuleList at index 3.
        for (int i = 0; i < 7; i++) {
            DdfActiveWeeks ddfActiveWeeks = new DdfActiveWeeks();
            String strWeek = "";
            if (i == 0) {
                strWeek = "周日";
            } else if (i == 1) {
                strWeek = "周一";
            }
            if (i == 2) {
                strWeek = "周二";
            }
            if (i == 3) {
                strWeek = "周三";
            }
            if (i == 4) {
                strWeek = "周四";
            }
            if (i == 5) {
                strWeek = "周五";
            }
            if (i == 6) {
                strWeek = "周六";
            }
            ddfActiveWeeks.setWeek(strWeek);
            ddfActiveWeeks.setWeekid(i + "");
            list.add(ddfActiveWeeks);
        }
        weekList.addAll(list);

        // TYPE_NULL keeps the soft keyboard from opening, so a tap on these fields only opens the
        // pickers set up below; summary keeps normal text input.
        time.setInputType(InputType.TYPE_NULL);//禁止键盘弹出
        zk_rule.setInputType(InputType.TYPE_NULL);
        begin_date.setInputType(InputType.TYPE_NULL);
        end_date.setInputType(InputType.TYPE_NULL);
        begin_time1.setInputType(InputType.TYPE_NULL);
        end_time1.setInputType(InputType.TYPE_NULL);
        begin_time2.setInputType(InputType.TYPE_NULL);
        end_time2.setInputType(InputType.TYPE_NULL);
        //监听
        begin_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        begin_time1.setOnClickListener(this);
        end_time1.setOnClickListener(this);
        begin_time2.setOnClickListener(this);
        end_time2.setOnClickListener(this);
        submit.setOnClickListener(this);
        summary.setOnClickListener(this);
        delImg.setOnClickListener(this);
        //获取传值
        extra = getIntent().getExtras();
        // Edit mode: the fields that submit reads are copied from the passed rule so that an
        // unchanged form passes validation and sends the same values back.
        if (extra != null) {
            ddfActiveInfo = (DdfActiveInfo) extra.getSerializable("ddfActive");
            // For example, weeks "1,3" becomes "周一、周三". times gets the same text so that the day
            // picker's duplicate check sees the days already chosen, while weekId keeps the
            // original id string.
            StringSplit(ddfActiveInfo.getWeeks());
            time.setText(validWeekString);
            times = validWeekString;
            zk_rule.setText(ddfActiveInfo.getSubtractName());
            begin_date.setText(ddfActiveInfo.getActStartTime());
            end_date.setText(ddfActiveInfo.getActEndTime());
            begin_time1.setText(ddfActiveInfo.getFirstEmployEtartEime());
            end_time1.setText(ddfActiveInfo.getFirstEmployEndTime());
            begin_time2.setText(ddfActiveInfo.getSecondEmployEtartEime());
            end_time2.setText(ddfActiveInfo.getSecondEmployEndEime());
            summary.setText(ddfActiveInfo.getInstruction());
            subtractRelId = ddfActiveInfo.getSubtractRelId();
            subtractId = ddfActiveInfo.getSubtractId();
            instruction = ddfActiveInfo.getInstruction();
            beginDateStr = ddfActiveInfo.getActStartTime();
            endDateStr = ddfActiveInfo.getActEndTime();
            beginTimeStr1 = ddfActiveInfo.getFirstEmployEtartEime();
            beginTimeStr2 = ddfActiveInfo.getSecondEmployEtartEime();
            endTimeStr1 = ddfActiveInfo.getFirstEmployEndTime();
            endTimeStr2 = ddfActiveInfo.getSecondEmployEndEime();
            zkStr = ddfActiveInfo.getSubtractName();
            weekId = ddfActiveInfo.getWeeks();

        } else {
            // An empty subtractRelId later makes submitData choose the create request instead of
            // the update request.
            subtractRelId = "";
        }
        // The day picker adds one day per selection; the delImg button is the only way to clear
        // the list.
        time.setOnClickListener(new OnClickListener() {//时间弹出列表

            @Override
            public void onClick(View v) {
                SelectorDialog dialog = new SelectorDialog(AddRuleActivity.this, 1);
                dialog.showDialogForTiems(timeRuleList);
                dialog.setLinstener(new OnGetTimesListener() {//调用弹出选择对话框 结果的接口

                    @Override
                    public void getString(String s) {
                        // The check is a substring test on the shown names. A repeated day shows a
                        // toast and the dialog stays open.
                        if (times.contains(s)) {
                            Toast.makeText(AddRuleActivity.this, "请不要重复添加", Toast.LENGTH_SHORT).show();
                        } else {
                            // New days go to the front. For a new rule, picking 周一 and then 周三
                            // gives times "周一、" and then "周三、周一、", and weekId "1," and then
                            // "3,1,".
                            times = s + "、" + times;
                            time.setText(times);
                            for (int i = 0; i < weekList.size(); i++) {
                                // The chosen label is matched against weekList to find its id, and
                                // that id is put in front of weekId in the same order as the
                                // names.
                                if (s == weekList.get(i).getWeek()) {
                                    String id = weekList.get(i).getWeekid();
                                    weekId = id + "," + weekId;
                                    Log.d("AddRuleActivity", "Weekname------->" + times + "Weekid------" + weekId);
                                }
                            }
                            // The dialog closes only after a day has been accepted.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        // The rule picker lists the names loaded by loadData and stores the name and, through
        // listActiveInfos, its subtractId.
        zk_rule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectorDialog dialog = new SelectorDialog(AddRuleActivity.this, 2);
                dialog.showDialogForTiems(zkRuleListName);
                dialog.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        // zkStr is always set to the chosen name; subtractId changes only when the
                        // loop finds a matching entry, and otherwise keeps its earlier value.
                        zkStr = s;
                        zk_rule.setText(zkStr);
                        for (int i = 0; i < listActiveInfos.size(); i++) {
                            if (s == listActiveInfos.get(i).getSubtractName()) {
                                subtractId = listActiveInfos.get(i).getSubtractId();

                                Log.d("AddRuleActivity", "name------->" + s + "id------" + subtractId);
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Requests the cafeteria's discount list and fills zkRuleListName and listActiveInfos from the
     * success response.
     */
    private void loadData() {
        // 数据加载
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
            // If the preference is missing, the null default is joined into the payload as the
            // text "null".
            String cafeteriaId = sharedPreferences.getString("cafeteriaId", null);
            RequestParams params = new RequestParams();
            //查询优惠信息列表
            params.put("data",
                    "{'cafeteriaId':'" + cafeteriaId + "'}");
            // Every callback path below closes this dialog, whether the request succeeds, fails or
            // cannot be parsed.
            waitDialog.show();
            mClient.post("http://www.app-server.example/partnerArrival/3615",
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            waitDialog.dismiss();
                            String response = new String(arg2);
                            Log.d("zzz", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String result = jsonObject.optString("result");
                                String error = jsonObject.optString("error");
                                // Only the result code 3600 counts as success; any other code
                                // shows the server's error text.
                                if (result.equals("3600")) {//成功返回
                                    listActiveInfos = new ArrayList<DdfActiveInfo>();
                                    ArrayList<DdfActiveInfo> list = new ArrayList<DdfActiveInfo>();
                                    JSONArray subtractArray = jsonObject.optJSONArray("partnerSubtracts");
                                    // optJSONArray returns null when "partnerSubtracts" is
                                    // missing, so length() then throws. The catch below handles
                                    // that and shows the load-failure toast.
                                    for (int i = 0; i < subtractArray.length(); i++) {
                                        DdfActiveInfo di = new DdfActiveInfo();
                                        String subtractName = subtractArray.optJSONObject(i).optString("subtractName");
                                        String subtractId = subtractArray.optJSONObject(i).optString("subtractId");
                                        // Names are appended without clearing first, so the picker
                                        // shows every name from each successful load.
                                        zkRuleListName.add(subtractName);
                                        di.setSubtractId(subtractId);
                                        di.setSubtractName(subtractName);
                                        list.add(di);
                                    }
                                    // A new list is assigned on every successful load, and the
                                    // zk_rule listener reads it by index.
                                    listActiveInfos.addAll(list);
                                } else {
                                    waitDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), error,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                waitDialog.dismiss();
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "优惠数据加载失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            waitDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            Intent intent = new Intent(AddRuleActivity.this,
                    BootActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Handles the back icon, the day-clear button, the date and time pickers and submit. The
     * weekday and rule fields are handled by their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon also returns RESULT_OK, the same result that a successful save
            // returns.
            case R.id.order_details_top_left:
                setResult(RESULT_OK);
                AddRuleActivity.this.finish();
                break;
            // Clears the shown days, times and weekId together, so the picker's duplicate check
            // and the ids sent stay in step.
            case R.id.delImg:
                time.setText("");
                times = "";
                weekId="";
                break;
            // Both date pickers store the chosen text as it comes from the dialog; the two dates
            // are never compared with each other.
            case R.id.begin_date:
                final TimePickerFragment tm = new TimePickerFragment(this);
                tm.showDialogForTiems();
                tm.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        begin_date.setText(s);
                        tm.dismiss();
                        beginDateStr = s;
                    }
                });
                break;
            case R.id.end_date:
                final TimePickerFragment tm1 = new TimePickerFragment(this);
                tm1.showDialogForTiems();
                tm1.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        end_date.setText(s);
                        tm1.dismiss();
                        endDateStr = s;
                    }
                });
                break;
            // The four time pickers work the same way and differ only in which string field and
            // EditText they update.
            case R.id.begin_time1:
                oneTimeSelectorDialog = new DdfTimeDialog(this);
                oneTimeSelectorDialog.showDialogForTiems();
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        beginTimeStr1 = s;
                        oneTimeSelectorDialog.dismiss();
                        begin_time1.setText(s);
                    }
                });
                break;
            case R.id.end_time1:
                oneTimeSelectorDialog = new DdfTimeDialog(this);
                oneTimeSelectorDialog.showDialogForTiems();
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        endTimeStr1 = s;
                        oneTimeSelectorDialog.dismiss();
                        end_time1.setText(s);
                    }
                });
                break;
            case R.id.begin_time2:
                oneTimeSelectorDialog = new DdfTimeDialog(this);
                oneTimeSelectorDialog.showDialogForTiems();
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        beginTimeStr2 = s;
                        oneTimeSelectorDialog.dismiss();
                        begin_time2.setText(s);
                    }
                });
                break;
            case R.id.end_time2:
                oneTimeSelectorDialog = new DdfTimeDialog(this);
                oneTimeSelectorDialog.showDialogForTiems();
                oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                    @Override
                    public void getString(String s) {
                        endTimeStr2 = s;
                        oneTimeSelectorDialog.dismiss();
                        end_time2.setText(s);
                    }
                });
                break;
            // The checks run in order and stop at the first empty value. The second time slot and
            // the instruction can be empty, and the form is sent only when every required value is
            // present.
            case R.id.submit:
                // The summary is read here because it has no picker that stores its value earlier.
                instruction = summary.getText().toString().trim();
                if (zkStr.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "优惠规则不能为空", Toast.LENGTH_SHORT).show();
                } else if (weekId.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "使用时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (beginDateStr.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "活动日期不能为空", Toast.LENGTH_SHORT).show();
                } else if (endDateStr.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "活动日期不能为空", Toast.LENGTH_SHORT).show();
                } else if (beginTimeStr1.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "活动时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (endTimeStr1.equals("")) {
                    Toast.makeText(AddRuleActivity.this, "活动时间不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitData();
                }
                break;
        }
    }

    /**
     * Sends the form as one JSON string under "data" and, on a success response, closes the
     * activity with RESULT_OK.
     */
    private void submitData() {
        //数据提交
        try {
            int requestType;
            // For example, a rule opened for editing has a non-empty subtractRelId and is sent
            // with request type 3618; a new rule is sent with 3617.
            if (subtractRelId.equals("")) {
                requestType = 3617;
            } else {
                requestType = 3618;
            }
            RequestParams params = new RequestParams();
            //添加关联的优惠信息
            params.put(
                    "data",
                    "{" +
                            "\"subtractRelId\":\"" + subtractRelId + "\"," +
                            "\"subtractId\":" + "\"" + subtractId + "\"" + "," +
                            "\"actStartTime\":" + "\"" + beginDateStr + "\"" + "," +
                            "\"actEndTime\":" + "\"" + endDateStr + "\"" + "," +
                            "\"weeks\":" + "\"" + weekId + "\"" + "," +
                            "\"firstTime\":" + "\"" + beginTimeStr1 + "\"" + "," +
                            "\"firstEndTime\":" + "\"" + endTimeStr1 + "\"" + "," +
                            "\"secondStartTIme\":" + "\"" + beginTimeStr2 + "\"" + "," +
                            "\"secondEndTime\":" + "\"" + endTimeStr2 + "\"" + "," +
                            "\"instruction\":" + JSONObject.quote(instruction) + "," +
                            "\"status\":\"0\"" + "}");
            waitDialog.show();
            mClient.post("http://www.app-server.example/partnerArrival/"
                               + requestType, params,
                       new AsyncHttpResponseHandler() {
                           // The handler keeps its own copy of the request type so that the
                           // success toast can tell an update from a create.
                           int mrequestType = requestType;

                           @Override
                           public void onSuccess(int arg0, Header[] arg1,
                                                 byte[] arg2) {
                               waitDialog.dismiss();
                               String response = new String(arg2);
                               Log.d("zzz", response);
                               try {
                                   JSONObject jsonObject = new JSONObject(response);
                                   String result = jsonObject.optString("result");
                                   String error = jsonObject.optString("error");
                                   // On success the toast shows "修改成功" for an update and "添加成功"
                                   // for a create, and then the result is set and the activity
                                   // finishes.
                                   if (result.equals("3600")) {//成功返回
                                       String s = "";
                                       if (mrequestType == 3618) {
                                           s = "修改成功";
                                       } else {
                                           s = "添加成功";
                                       }
                                       Toast.makeText(AddRuleActivity.this, s, Toast.LENGTH_SHORT).show();
                                       setResult(RESULT_OK);
                                       AddRuleActivity.this.finish();
                                   } else {
                                       waitDialog.dismiss();
                                       Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                   }

                               } catch (Exception e) {
                                   // A response that cannot be parsed is only logged, and the user
                                   // sees no toast.
                                   waitDialog.dismiss();
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onFailure(int arg0, Header[] arg1,
                                                 byte[] arg2, Throwable arg3) {
                               waitDialog.dismiss();
                               Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
                                       Toast.LENGTH_SHORT).show();
                           }
                       });

        } catch (Exception e) {
            Intent intent = new Intent(AddRuleActivity.this,
                    BootActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Turns a comma-separated id string into day names joined with "、" and appends them to
     * validWeekString. For example, "0,6" gives "周日、周六". An id outside "0" to "6" adds no name but
     * still adds its separator.
     */
    public void StringSplit(String str) {//解析String串显示列表
        String[] days = str.split(",");

        if (days == null || days.length <= 0)
            return;
        for (int i = 0; i < days.length; i++) {
            String sp = "";
            if (days[i] != null) {
                if (days[i].equals("0")) {
                    sp = "周日";
                } else if (days[i].equals("1")) {
                    sp = "周一";
                } else if (days[i].equals("2")) {
                    sp = "周二";
                } else if (days[i].equals("3")) {
                    sp = "周三";
                } else if (days[i].equals("4")) {
                    sp = "周四";
                } else if (days[i].equals("5")) {
                    sp = "周五";
                } else if (days[i].equals("6")) {
                    sp = "周六";
                }
                // The separator is left out only after the last item, so the text shown has no
                // trailing "、".
                if (i != days.length - 1) {
                    sp = sp + "、";
                }
                validWeekString = validWeekString + sp;
            }
        }

    }
}
