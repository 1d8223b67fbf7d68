/*
 * Shows the phone number passed in the "Value" extra and, on confirm, posts it together with the
 * cafeteriaId stored in the "User" preferences. onCreate reads the extra, initView binds the views
 * and the wait dialog, and initLinster wires the back and confirm clicks. Confirm runs loadDate,
 * which validates the text, posts one JSON "data" field and closes the screen when the result is
 * "2300". Exceptions during setup open BootActivity.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.BootActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoneActivity extends Activity {
    private ImageView backImg;
    private TextView phone;
    private Button onBtn;
    private WaitDialog waitDialog;
    private String phonestr;
  private AsyncHttpClient mClient = new AsyncHttpClient();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_phone);
        // getExtras() throws if the activity was started without extras. This call sits outside
        // initView's catch.
        phonestr= getIntent().getExtras().getString("Value");
        initView();
    }

    private void initView() {
        try{
            backImg = (ImageView) findViewById(R.id.business_phone_top_left);
            onBtn = (Button) findViewById(R.id.business_phone_okbtn);
            phone = (TextView) findViewById(R.id.business_phone);
            phone.setText(phonestr);
            waitDialog=new WaitDialog(this);
            initLinster();
        } catch (Exception e){
            Intent intent = new Intent(this,BootActivity.class);
            startActivity(intent);
        }
    }

    private void initLinster() {
        try{
            backImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            onBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadDate();
                }
            });
        } catch (Exception e){
            Intent intent = new Intent(this,BootActivity.class);
            startActivity(intent);
        }
    }
    private void loadDate() {
        try{
            // Validation stops at the first failing rule: empty or whitespace-only text, then
            // fewer than 11 characters, so "1380013800" (10 characters) is refused. Only the
            // length is checked, and the untrimmed text is what gets sent.
            if (phone.getText() == null || phone.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
            } else if (phone.getText().toString().length() < 11) {
                Toast.makeText(getApplicationContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
            } else {
                String cafeteriaId = getSharedPreferences("User",
                        Activity.MODE_PRIVATE).getString("cafeteriaId", null);
                RequestParams params = new RequestParams();
                JSONObject data = new JSONObject();
                // A missing cafeteriaId is sent as the text "null", because String.valueOf
                // converts a null reference that way.
                data.put("cafeteriaId", String.valueOf(cafeteriaId));
                data.put("mobile", phone.getText().toString());
                params.put("data", data.toString());
                waitDialog.show();
                mClient.post("http://www.shop-server.example/partnerInstall/2312", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String szStr = new String(arg2);
                        try {
                            JSONObject jo = new JSONObject(szStr);
                            String success = jo.optString("result");
                            String error=jo.optString("error");
                            // On "2300" the screen closes. Otherwise the response's "error" text
                            // is shown and the user can retry.
                            if(success.equals("2300")){
                                waitDialog.dismiss();
                                finish();
                            }else{
                                waitDialog.dismiss();
                                Toast.makeText(getApplicationContext(), error,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A body that is not valid JSON only dismisses the dialog and shows no
                            // message.
                            waitDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        waitDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT)
                                .show();
                    }

                });
            }
        } catch (Exception e){
            // A failure while building the request opens BootActivity.
            Intent intent = new Intent(this,BootActivity.class);
            startActivity(intent);
        }
    }
}
