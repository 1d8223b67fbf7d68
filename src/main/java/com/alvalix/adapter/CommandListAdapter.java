/*
 * Shows user comments as rows with a star rating, a speed in minutes, nickname, text, time and any
 * merchant reply. Each row's button does one of two things. If the comment is already answered,
 * the button gets a replied background and no click action. Otherwise it opens a reply screen,
 * chosen by the global AppHolder.loginType, and passes the comment id. Recycled rows reuse a
 * ViewHolder stored in the view tag.
 */
package com.alvalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.CommentInfo;
import com.alvalix.ui.CommentReplyActivity;
import com.alvalix.ui.chef.ChefCommnetReplayActivity;
import com.alvalix.util.AppHolder;

import java.util.List;

/**
 * 评论列表适配器
 * 
 */
public class CommandListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<CommentInfo> mData;

	public CommandListAdapter(Activity context) {
		mContext = context;	
	}
	
	/**
	 * Unlike the order detail adapter, this does not call notifyDataSetChanged, so the caller must
	 * do so after swapping the list.
	 */
	public void setData(List<CommentInfo> data) {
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
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_list, null);
			holder.answerContent=(TextView) convertView.findViewById(R.id.command_answer);
			holder.Time=(TextView) convertView.findViewById(R.id.command_sendtime);
			holder.nickname = (TextView) convertView.findViewById(R.id.command_name);
			holder.content = (TextView) convertView.findViewById(R.id.command);
			holder.createTime = (TextView) convertView.findViewById(R.id.command_time);
			holder.mRatingBar=(RatingBar) convertView.findViewById(R.id.chef_today_bar);
			holder.okBtn=(Button) convertView.findViewById(R.id.command_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the upper bound is clamped, so a star count of 7 shows 5 stars, while values of 5
		// or less pass through unchanged.
		float num= (float)(mData.get(position).getStarNum());
		if(num>5){
			num=5;
		}
		holder.mRatingBar.setRating(num);
		// The speed is shown with a minutes suffix, so 12 becomes "12分钟".
		holder.Time.setText(mData.get(position).getSpeedMinute()+"分钟");
		holder.nickname.setText(mData.get(position).getNickname());
		holder.content.setText(mData.get(position).getCommentsContent());
		holder.createTime.setText(mData.get(position).getCreateTime());
		// The empty-text branch is needed because a recycled row would otherwise keep the previous
		// comment's reply.
		if(mData.get(position).getAnswers()!=null){
			holder.answerContent.setText("[商家解释]"+mData.get(position).getAnswers());
		}else{
			holder.answerContent.setText("");
		}
		// equals is called on the reply state itself, so that state must not be null. Removing the
		// listener keeps a recycled row from carrying the previous row's click action.
		if(mData.get(position).getReplyState().equals("1")){
			holder.okBtn.setBackgroundResource(R.drawable.button_reply);
			holder.okBtn.setOnClickListener(null);
		}else{
			holder.okBtn.setBackgroundResource(R.drawable.commentbutton);
			// The listener reads mData at click time using the captured position, so if the list
			// is replaced before the click, the id sent is taken from the new list.
			holder.okBtn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					Intent intent;
					// The literal is on the left of equals, so a null loginType takes the else
					// branch. Only "11" opens the chef reply screen.
					if("11".equals(AppHolder.loginType)){
						intent =new Intent(mContext,ChefCommnetReplayActivity.class);
					}else{
						intent =new Intent(mContext,CommentReplyActivity.class);
					}
					// The reply screen receives the comment id under the extra key "commentId".
					intent.putExtra("commentId", mData.get(position).getCommentId());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView answerContent;
		TextView Time;
		TextView nickname;
		TextView content;
		TextView createTime;
		RatingBar mRatingBar;
		Button okBtn;
	}
}
