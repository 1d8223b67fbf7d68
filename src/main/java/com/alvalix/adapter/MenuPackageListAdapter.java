/*
 * Shows a list of PackageInfo rows, where each row has a left area that opens an edit screen and a
 * right area holding a delete button whose width comes from the constructor. setData must run
 * before any rows appear, and its switch string "0" hides the right area on every bind. Deleting a
 * row and flipping its state both go through the same AsyncHttpClient, posting one "data" form
 * field and showing a WaitDialog until the reply arrives. On a "2100" result, each request changes
 * mData in place and calls notifyDataSetChanged so the list redraws. If starting a request or
 * building the edit Intent throws, the user is sent to BootActivity instead.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.breakfast.BreakfastMenuPackAddActivity;
import com.alvalix.ui.menu.MenuPackAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeAddActivity;
import com.alvalix.util.AppHolder;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPackageListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<PackageInfo> mData;
    /**
     * One client serves both the delete and the state-change requests.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Each request replaces this with a new dialog, and every callback dismisses whichever dialog
     * the field holds when it runs.
     */
    private WaitDialog waitDialog;
    /**
     * "0" hides the delete area; any other value shows it. The value is also passed on to the edit
     * screen.
     */
    private String menuManagerSwitch="";
    /**
     * Width in pixels for the right-hand delete area, applied on every bind.
     */
    private int mRightWidth;
    public MenuPackageListAdapter(Activity context, int mRightWidth) {
        mContext = context;
        this.mRightWidth=mRightWidth;
    }

    /**
     * Keeps the caller's list itself, so later deletes and state changes are visible to the
     * caller. This does not call notifyDataSetChanged.
     */
    public void setData(List<PackageInfo> data,String menuManagerSwitch) {
        mData = data;
        this.menuManagerSwitch=menuManagerSwitch;
    }

    @Override
    public int getCount() {
        // Before setData the list is null, so the list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate once and cache their views in the holder; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.package_list, null);
            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.package_list_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.package_list_right);
            holder.menuTitle = (TextView) convertView.findViewById(R.id.package_list_name);
            holder.menuPrice = (TextView) convertView.findViewById(R.id.package_list_price);
            holder.menuNum = (TextView) convertView.findViewById(R.id.package_list_num);
            holder.menuState = (ImageView) convertView.findViewById(R.id.package_list_state);
            holder.item_right_txt = (Button) convertView.findViewById(R.id.package_list_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Layout params are set on every bind, so recycled rows also get the full-width left part
        // and the fixed-width right part.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        holder.menuTitle.setText(mData.get(position).getPackageName());
        // The price string is parsed and shown with two decimals, e.g. "12.5" becomes "12.50"
        // before the suffix. A price that is not a number throws NumberFormatException here.
        String send = String.format("%.2f",Double.parseDouble(mData.get(position).getPackagePrice()));
        holder.menuPrice.setText(send+"元");

        holder.menuNum.setText(mData.get(position).getPackageNum());
        // Only "0" and "1" set an icon; any other state leaves whatever image the recycled view
        // already had.
        if (mData.get(position).getPackState().equals("0")) {
            holder.menuState.setImageResource(R.drawable.todaytheorder_inoperation_btn);
        } else if (mData.get(position).getPackState().equals("1")) {
            holder.menuState.setImageResource(R.drawable.todaytheorder_inotthebusiness_btn);
        }

        if(menuManagerSwitch.equals("0")){
            holder.item_right.setVisibility(View.GONE);
        }else{
            holder.item_right.setVisibility(View.VISIBLE);
        }

        // Works on ACTION_DOWN rather than a click. Returning true for the down event keeps the
        // gesture, and ACTION_UP returns false.
        holder.item_right_txt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MenuPackageListAdapter.this.notifyDataSetChanged();
                        // only packages without unfinished trades can be deleted
                        if (mData.get(position).getTradeState().equals("0")) {
                            // The dialog cannot be closed by back or by an outside touch, so the
                            // user must choose yes or no. The null negative listener just
                            // dismisses it.
                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                    .setMessage("您确认删除该套餐吗？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            // Passes the position captured when this row was
                                            // bound; loadDate removes that index on success.
                                            loadDate(mData.get(position).getPackageId(), position);
                                        }
                                    })
                                    .setNegativeButton("否", null).show();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                        } else {

                            Toast.makeText(mContext, "该套餐存在未完成交易,不能删除", Toast.LENGTH_SHORT).show();
                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        return false;
                }
                return true;
            }
        });

        holder.item_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cleared before opening the editor, so the editor does not see a package left
                    // over from earlier.
                    AppHolder.packageInfo = null;
                    Intent intent;
                    // The target screen depends on AppHolder.loginType: "2" and "7" each have
                    // their own activity, and any other value opens MenuPackAddActivity.
                    if(AppHolder.loginType.equals("2")){
                        intent= new Intent(mContext, MenuPackTopGradeAddActivity.class);
                    }else if(AppHolder.loginType.equals("7")){
                        intent= new Intent(mContext, BreakfastMenuPackAddActivity.class);
                    }else{
                        intent= new Intent(mContext, MenuPackAddActivity.class);
                    }

                    // The cast throws ClassCastException if the entity is not Serializable; the
                    // catch below then opens BootActivity.
                    intent.putExtra("package", (Serializable) mData.get(position));
                    intent.putExtra("menuManagerSwitch", menuManagerSwitch);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(mContext, BootActivity.class);
                    mContext.startActivity(intent);

                }

            }
        });

        holder.menuState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the opposite state: "0" requests "1", and any other value requests "0".
                if (mData.get(position).getPackState().equals("0")) {
                    changeState("1", mData.get(position)
                            .getPackageId(), position);
                } else {
                    changeState("0", mData.get(position)
                            .getPackageId(), position);

                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        RelativeLayout item_left, item_right;
        TextView menuTitle;
        TextView menuPrice;
        TextView menuNum;
        ImageView menuState;
        Button item_right_txt;

    }

    /**
     * Posts the package id. On result "2100" it removes the row at postation and redraws;
     * otherwise it toasts the server's error text.
     */
    private void loadDate(String packageId, final int postation) {

        try {
            waitDialog = new WaitDialog(mContext);
            RequestParams params = new RequestParams();
            // The body is a single-quoted object literal built by concatenation, e.g. id 15 gives
            // {'packageId':'15'}.
            params.put("data", "{'packageId':'" + packageId + "'}");
            waitDialog.show();
            mClient.post("https://api.partner.example/partnerMenu/2108", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // Decodes the body with the platform default charset.
                            String response = new String(responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optString gives "" for a missing key, so a reply without result
                                // takes the else branch, and the toast may be empty.
                                String result = jsonObject.optString("result");
                                String error = jsonObject.optString("error");
                                if (result.equals("2100")) {

                                    mData.remove(postation);
                                    notifyDataSetChanged();
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

                                }
                                // Reached after both the success and the server-error branches, so
                                // the dialog closes either way.
                                waitDialog.dismiss();


                            } catch (JSONException e) {
                                // The reply was not valid JSON.
                                waitDialog.dismiss();
                                Toast.makeText(mContext, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error1) {
                            // Covers network errors and failing HTTP status codes.
                            waitDialog.dismiss();
                            Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // Reached if building or showing the dialog or starting the request throws.
            Intent intent = new Intent(mContext, BootActivity.class);
            mContext.startActivity(intent);
        }

    }

    /**
     * @param packstate 0（上架）1（下架）
     */
    private void changeState(final String packstate, String id, final int postation) {

        // Posts the package id and the requested comboState. On "2100" it stores packstate in the
        // entity so the next bind shows the other icon.
        try {
            waitDialog = new WaitDialog(mContext);
            RequestParams params = new RequestParams();
            // For example, id 15 and state "1" give {'packageId':'15','comboState':'1'}.
            params.put("data",
                    "{'packageId':'" + id + "','comboState':'" + packstate
                            + "'}");
            waitDialog.show();
            mClient.post("https://api.partner.example/partnerMenu/2117", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String response = new String(responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.optString("result");
                                String error = jsonObject.optString("error");
                                if (result.equals("2100")) {
                                    waitDialog.dismiss();
                                    // Updates the local entity only after the server reports
                                    // "2100", so a failed request leaves the icon unchanged.
                                    mData.get(postation).setPackState(packstate);
                                    notifyDataSetChanged();
                                    Toast.makeText(mContext, "上下架成功", Toast.LENGTH_SHORT)
                                            .show();

                                } else {
                                    waitDialog.dismiss();
                                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT)
                                            .show();
                                }


                            } catch (Exception e) {
                                // Catches any Exception, so both parse errors and list-index
                                // errors end here.
                                waitDialog.dismiss();
                                Toast.makeText(mContext, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error1) {
                            waitDialog.dismiss();
                            Toast.makeText(mContext, "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            Intent intent = new Intent(mContext, BootActivity.class);
            mContext.startActivity(intent);
        }

    }


}
