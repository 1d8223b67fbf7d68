/*
 * Edits a business's settings, which arrive as a serialized BusinessInfo extra: the full-time
 * flag, two opening windows and the minimum delivery price, shown next to read-only names and
 * fees. onCreate reads the "switch" preference, then initView fills the views from the
 * BusinessInfo, and initLinster wires the clicks. Every time field is picked through one shared
 * OneTimeSelectorDialog, and each field replaces that dialog's listener. The picks are kept in
 * firstone, firsttwo, secondone and secondtwo rather than read back from the views. The confirm
 * button calls loadDate, which posts everything as one JSON string and, when the result is "2300",
 * saves the hours to the "User" preferences and closes.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.OneTimeSelectorDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.BusinessInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeBusinessActivity extends Activity {
    private SharedPreferences sp;
    private TextView partnerName, hallName, hallKind, sendPrice, boxPrice, packPrice, fullTimeBusiness;
    private EditText firstBusinesshours, secondBusinesshoursl, firstBusinesshoursright, secondBusinesshourslright, canSendPrice;
    private Button okbtn;
    private ImageView backImg, fulltimeImg;
    /**
     * Start and end of the second window. Unlike the first pair they begin null, which loadDate
     * turns into empty strings and which the second end picker accepts without any comparison.
     */
    private String secondone, secondtwo;
    private WaitDialog waitDialog;
    /**
     * Start and end of the first window as "HH:mm" text. The defaults span the whole day and stay
     * in place when the BusinessInfo value cannot be cut into two five-character parts.
     */
    private String firstone = "00:00", firsttwo = "23:59";
    private AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Settings received from the launching Intent. The full-time toggle writes its flag back into
     * this object, and loadDate sends that flag.
     */
    BusinessInfo bus;
    /**
     * Copy of the "switch" preference, 0 when absent. A value of 0 disables the minimum delivery
     * price field unless AppHolder.loginType is "5".
     */
    private int isswitch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_changebus);
        sp = getSharedPreferences("User", MODE_PRIVATE);
        isswitch = sp.getInt("switch", 0);
        initView();
    }

    // 时间控件
    OneTimeSelectorDialog oneTimeSelectorDialog;

    private void initView() {
        try {
            // Sets AppHolder.dialogwidth to 40% of AppHolder.width, truncated, before the selector
            // dialog is constructed: a width of 1080 gives 432.
            AppHolder.dialogwidth = (int) (AppHolder.width * 0.4);
            oneTimeSelectorDialog = new OneTimeSelectorDialog(ChangeBusinessActivity.this);

            partnerName = (TextView) findViewById(R.id.business_changebus_partnerName);
            hallName = (TextView) findViewById(R.id.business_changebus_hallName);
            hallKind = (TextView) findViewById(R.id.business_changebus_hallKind);
            sendPrice = (TextView) findViewById(R.id.business_changebus_sendPrice);
            fullTimeBusiness = (TextView) findViewById(R.id.business_change_Status);
            boxPrice = (TextView) findViewById(R.id.business_changebus_boxPrice);
            packPrice = (TextView) findViewById(R.id.business_changebus_packPrice);
            backImg = (ImageView) findViewById(R.id.business_changebus_top_left);
            fulltimeImg = (ImageView) findViewById(R.id.business_changebus_topImg);
            firstBusinesshours = (EditText) findViewById(R.id.business_changebus_firstBusinesshours);
            secondBusinesshoursl = (EditText) findViewById(R.id.business_changebus_SecondBusinesshours);
            firstBusinesshoursright = (EditText) findViewById(R.id.business_changebus_firstBusinesshours2);
            secondBusinesshourslright = (EditText) findViewById(R.id.business_changebus_SecondBusinesshours2);
            canSendPrice = (EditText) findViewById(R.id.business_changebus_canSendPrice);
            // When loginType is "5" the field keeps whatever enabled state the layout gives it;
            // otherwise the switch preference decides.
            if(!AppHolder.loginType.equals("5")){
                if (isswitch == 0) {
                    canSendPrice.setEnabled(false);
                } else {
                    canSendPrice.setEnabled(true);
                }

            }
            okbtn = (Button) findViewById(R.id.business_changebus_btn);
            initLinster();
            // A missing extras bundle raises an exception here, and the outer catch then opens
            // BootActivity.
            bus = (BusinessInfo) getIntent().getExtras().getSerializable("businessInfo");
            partnerName.setText(bus.getPartnerName());
            hallName.setText(bus.getHallName());
            hallKind.setText(bus.getHallKind());
            // Prices arrive as strings and are reformatted with two decimals, so "5" shows as
            // "5.00". A null or non-numeric price throws, which sends the user to BootActivity.
            String send = String.format("%.2f", Double.parseDouble(bus.getSendprice()));
            sendPrice.setText(send);
            String box = String.format("%.2f", Double.parseDouble(bus.getBoxPrice()));
            boxPrice.setText(box);
            String pack = String.format("%.2f", Double.parseDouble(bus.getPackPrice()));
            packPrice.setText(pack);
            String canSend = String.format("%.2f", Double.parseDouble(bus.getCanSendPrice()));
            canSendPrice.setText(canSend);
            try {
                // Hours are expected as "HH:mm-HH:mm": characters 0–4 hold the start and 6–10 the
                // end, so "08:30-21:00" yields "08:30" and "21:00". A null or short value throws
                // into the empty catch, which skips the remaining assignments. Because the first
                // window is parsed before the second, a bad second value still leaves the first
                // window filled.
                firstone = (String) bus.getFirstBusinesshours().subSequence(0, 5);
                firstBusinesshours.setText(firstone);
                firsttwo = (String) bus.getFirstBusinesshours().subSequence(6, 11);
                firstBusinesshoursright.setText(firsttwo);
                secondone = (String) bus.getSecondBusinesshours().subSequence(0, 5);
                secondtwo = (String) bus.getSecondBusinesshours().subSequence(6, 11);
                secondBusinesshoursl.setText(secondone);
                secondBusinesshourslright.setText(secondtwo);
            } catch (Exception e) {
            }
            // Any value other than "0" counts as full-time. In that case the four time fields are
            // disabled and the toggle shows the in-operation drawable.
            if (bus.getFullTimeBusiness().equals("0")) {
                firstBusinesshours.setEnabled(true);
                secondBusinesshoursl.setEnabled(true);
                firstBusinesshoursright.setEnabled(true);
                secondBusinesshourslright.setEnabled(true);
                fullTimeBusiness.setText("否");
                fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
            } else {
                fullTimeBusiness.setText("是");
                firstBusinesshours.setEnabled(false);
                secondBusinesshoursl.setEnabled(false);
                firstBusinesshoursright.setEnabled(false);
                secondBusinesshourslright.setEnabled(false);
                fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
            }

            // Created after every step above, so it is only assigned when none of them threw.
            waitDialog = new WaitDialog(this);
        } catch (Exception e) {
            // Any failure while binding views or reading the extra opens BootActivity. This
            // activity itself is not finished.
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }
    }

    private void initLinster() {
        try {
            backImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            okbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadDate();
                }
            });
            // Flips the flag in bus between "0" and "1" and mirrors it in the label, the image and
            // the enabled state of the four time fields. Nothing is sent until the confirm button
            // is pressed.
            fulltimeImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (bus.getFullTimeBusiness().equals("0")) {
                        bus.setFullTimeBusiness("1");
                        fullTimeBusiness.setText("是");
                        fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
                        firstBusinesshours.setEnabled(false);
                        secondBusinesshoursl.setEnabled(false);
                        firstBusinesshoursright.setEnabled(false);
                        secondBusinesshourslright.setEnabled(false);
                    } else {
                        bus.setFullTimeBusiness("0");
                        fullTimeBusiness.setText("否");
                        fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
                        firstBusinesshours.setEnabled(true);
                        secondBusinesshoursl.setEnabled(true);
                        firstBusinesshoursright.setEnabled(true);
                        secondBusinesshourslright.setEnabled(true);
                    }

                }
            });
            // The start pickers store the pick directly, with no check against the end time.
            firstBusinesshours.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The dialog is shown first and its listener replaced afterwards. Only the
                    // listener set by the most recently tapped field receives the picked time.
                    oneTimeSelectorDialog.showDialogForTiems();
                    oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                        @Override
                        public void getString(String str) {
                            firstBusinesshours.setText(str);
                            firstone = str;
                            oneTimeSelectorDialog.dismiss();
                        }
                    });
                }
            });
            secondBusinesshoursl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    oneTimeSelectorDialog.showDialogForTiems();
                    oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                        @Override
                        public void getString(String str) {
                            secondBusinesshoursl.setText(str);
                            secondone = str;
                            oneTimeSelectorDialog.dismiss();
                        }
                    });
                }
            });
            firstBusinesshoursright.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    oneTimeSelectorDialog.showDialogForTiems();
                    oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                        @Override
                        public void getString(String str) {
                            // Compares the hour of the pick against the first start, then the
                            // minute when the hours are equal. With start "09:30", picking "09:15"
                            // is refused (same hour, 15 < 30), while "10:00" and "09:30" are
                            // accepted. A refusal shows a toast and leaves firsttwo unchanged.
                            // Both strings must be "HH:mm" for parseInt to succeed.
                            int s2 = Integer.parseInt(firstone.substring(0, 2));
                            int s1 = Integer.parseInt(str.substring(0, 2));
                            int s3 = Integer.parseInt(firstone.substring(3, 5));
                            int s4 = Integer.parseInt(str.substring(3, 5));
                            oneTimeSelectorDialog.dismiss();
                            if (s1 < s2) {
                                Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (s1 > s2) {
                                    firsttwo = str;
                                    firstBusinesshoursright.setText(str);
                                } else {
                                    if (s4 < s3) {
                                        Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        firsttwo = str;
                                        firstBusinesshoursright.setText(str);
                                    }
                                }
                            }
                        }
                    });
                }
            });

            secondBusinesshourslright.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    oneTimeSelectorDialog.showDialogForTiems();
                    oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

                        @Override
                        public void getString(String str) {
                            oneTimeSelectorDialog.dismiss();
                            // Without a usable second start time, the pick is taken as it is,
                            // since there is nothing to compare it against.
                            if (secondone == null || secondone.length() < 5) {
                                secondtwo = str;
                                secondBusinesshourslright.setText(str);
                                return;
                            }
                            // Applies the same hour-then-minute rule as the first window's end,
                            // checked against secondone.
                            int s2 = Integer.parseInt(secondone.substring(0, 2));
                            int s1 = Integer.parseInt(str.substring(0, 2));
                            int s3 = Integer.parseInt(secondone.substring(3, 5));
                            int s4 = Integer.parseInt(str.substring(3, 5));
                            oneTimeSelectorDialog.dismiss();
                            if (s1 < s2) {
                                Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (s1 > s2) {
                                    secondtwo = str;
                                    secondBusinesshourslright.setText(str);
                                } else {
                                    if (s4 < s3) {
                                        Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        secondBusinesshourslright.setText(str);
                                        secondtwo = str;
                                    }
                                }
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }

    }

    private void loadDate() {
        try {
            // Blank price fields are filled with "0" in the views themselves, so the JSON carries
            // a value for each price.
            if (boxPrice.getText().toString() == null || boxPrice.getText().toString().equals("")) {
                boxPrice.setText("0");
            }

            if (canSendPrice.getText().toString() == null || canSendPrice.getText().toString().equals("")) {
                canSendPrice.setText("0");
            }

            if (packPrice.getText().toString() == null || packPrice.getText().toString().equals("")) {
                packPrice.setText("0");
            }

            // A null part, or the text "null", becomes an empty string, so the JSON and the saved
            // hour strings carry "" instead.
            if (firstone == null || firstone.equals("null")) {
                firstone = "";
            }

            if (firsttwo == null || firsttwo.equals("null")) {
                firsttwo = "";
            }

            if (secondone == null || secondone.equals("null")) {
                secondone = "";
            }

            if (secondtwo == null || secondtwo.equals("null")) {
                secondtwo = "";
            }

            // cafeteriaId comes from the same "User" preferences. If it is absent, String.valueOf
            // turns it into the text "null".
            String cafeteriaId = getSharedPreferences("User",
                    Activity.MODE_PRIVATE).getString("cafeteriaId", null);
            RequestParams params = new RequestParams();
            // Joined "start-end" strings, e.g. "08:30-21:00", made final so the response handler
            // can store them. A window whose two parts are empty becomes "-".
            final String bsinesstime = firstone + "-" + firsttwo;
            final String setime = secondone + "-" + secondtwo;

            // Each value goes into one JSON object as a string, and that object is posted as the
            // single form field "data".
            JSONObject data = new JSONObject();
            data.put("cafeteriaId", String.valueOf(cafeteriaId));
            data.put("fullTimeBusiness", String.valueOf(bus.getFullTimeBusiness()));
            data.put("businessHours", firstone);
            data.put("businessHoursEnd", firsttwo);
            data.put("businessHours2", secondone);
            data.put("businessHoursEnd2", secondtwo);
            // canSendPrice comes from the editable field; the box and pack prices come from the
            // TextViews as initView formatted them.
            data.put("canSendPrice", canSendPrice.getText().toString());
            data.put("boxPrice", boxPrice.getText().toString());
            data.put("packPrice", packPrice.getText().toString());
            params.put("data", data.toString());
            // Shown before the asynchronous post. Each branch of the handler dismisses it.
            waitDialog.show();

            mClient.post("http://www.shop-server.example/partnerInstall/2303", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                            String szStr = new String(arg2);
                            try {
                                JSONObject jo = new JSONObject(szStr);
                                String success = jo.optString("result");
                                String error = jo.optString("error");
                                // Only result "2300" saves and closes. Any other value shows the
                                // response's "error" text in a toast and keeps the screen open for
                                // another try.
                                if (success.equals("2300")) {
                                    waitDialog.dismiss();
                                    SharedPreferences sp = getSharedPreferences("User",
                                            Activity.MODE_PRIVATE);
                                    String ss = bus.getFullTimeBusiness();
                                    SharedPreferences.Editor editor = sp.edit();
                                    // In full-time mode both stored hour strings are cleared;
                                    // otherwise they receive the joined windows.
                                    if (ss.equals("1")) {
                                        editor.putString("secondBusinesshours",
                                                "");
                                        editor.putString("firstBusinesshours", "");

                                    } else {
                                        editor.putString("secondBusinesshours",
                                                setime);
                                        editor.putString("firstBusinesshours",
                                                bsinesstime);
                                    }
                                    // The flag is stored in both cases. commit() writes
                                    // synchronously, so the values are saved before finish().
                                    editor.putString("fullTimeBusiness", ss);
                                    editor.commit();
                                    // Raises AppHolder.replase before closing. This class never
                                    // reads the flag.
                                    AppHolder.replase = true;
                                    finish();
                                } else {
                                    waitDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),
                                            error, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A body that is not valid JSON only dismisses the dialog and
                                // shows no message.
                                waitDialog.dismiss();
                            }

                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                            // Transport-level failures dismiss the dialog and show a fixed network
                            // toast.
                            waitDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
                                    Toast.LENGTH_SHORT).show();
                        }

                    });
        } catch (Exception e) {
            // A failure while building the request opens BootActivity, and the wait dialog may
            // remain showing if it was already shown.
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
        }

    }
}
