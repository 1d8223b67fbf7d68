/*
 * Lists NotifyInfo entries as rows showing a title and creation time from
 * R.layout.system_notify_list. Tapping a row's inner layout starts SystemNotifyDetailActivity with
 * the entry's id as the "id" extra. Row views are cached in a ViewHolder tag and rebound on each
 * getView call.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.alvalix.R;
import com.alvalix.entity.NotifyInfo;
import com.alvalix.ui.system.SystemNotifyDetailActivity;

import java.util.List;

/**
 * 系统通知列表适配器
 * 
 */
public class SystemNotifyListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<NotifyInfo> mData;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private static boolean first = true;

	public SystemNotifyListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Only replaces the list; the caller must notify the list view for it to redraw.
	 */
	public void setData(List<NotifyInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.system_notify_list, null);
			holder.notify = (TextView) convertView.findViewById(R.id.system_notify);
			holder.time = (TextView) convertView.findViewById(R.id.system_notify_time);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.system_notify_lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding or attaching the listener is caught and ignored, so getView
		// still returns the row view.
		try {
			holder.notify.setText(mData.get(position).getTitle());
			holder.time.setText(mData.get(position).getCreateTime());
			// The listener is replaced on every call, so a recycled row opens the entry at its
			// current position; it reads mData only when tapped, so it uses whichever list is set
			// at that moment.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,SystemNotifyDetailActivity.class);
					intent.putExtra("id", mData.get(position).getId());
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		TextView notify,time;
		LinearLayout layout;
	}

}
