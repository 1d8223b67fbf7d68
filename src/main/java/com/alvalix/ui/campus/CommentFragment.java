/*
 * Shows a cafeteria's customer comments page by page in a pull-to-refresh list, filtered by a
 * rating tab. onResume reads the cafeteriaId, builds a fresh adapter and calls reLoadData, which
 * clears the list and requests page 0. Pulling for more requests the next page, and tapping a tab
 * sets type and reloads. Replies arrive through HttpResponseHandler in onSuccess or onFailure; a
 * "1700" result appends parsed CommentInfo objects to commentList, updates the tab counts and
 * zeroes the unread count in the preferences. page and type are static, so all instances of the
 * fragment share them.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.CommandListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.CommentInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class CommentFragment extends BaseFragment implements HttpResponseListener {
	private ListView commentListView;

	/** 自定义等待框 */
	private WaitDialog waitDialog;

	private String cafeteriaId;

	/**
	 * reLoadData and onResume set this to 0, onMore adds one before each request, and both failure
	 * paths step it back.
	 */
	private static int page = 0;

	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	private CommandListAdapter commandListAdapter;

	/** 返回上一级 */
	private ImageView returnBtn;
	/** 全部 */
	private TextView commentall;
	/** 好评 */
	private TextView commentverygood;
	/** 中评 */
	private TextView commentgood;
	/** 差评 */
	private TextView commentbad;
	/** 布局下的横线 */
	private TextView commentallLin;
	private TextView commentverygoodLin;
	private TextView commentdgoodLin;
	private TextView commentbadLin;

	/** 评论筛选类型 */
	private static String type = "0";

	/** 当前解析的评论 */
	private CommentInfo comment;

	private PullDownView commentView;
	/** 侧边栏 */
	private SlidingMenu slidingMenu;
	/** 用户信息 */
	private SharedPreferences sp;
	/** 是否已开始加载 */
	private boolean isLoading = false;
	/** 总页数 */
	private Integer totalPage = 1;

	/**
	 * This is the menu that the back icon toggles; without it, processClick ignores the icon.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater mInflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.comment, null);

		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

		waitDialog = new WaitDialog(getActivity());

		type = "0";
		commentall = (TextView) view.findViewById(R.id.command_all);
		commentverygood = (TextView) view.findViewById(R.id.command_verygood);
		commentgood = (TextView) view.findViewById(R.id.command_good);
		commentbad = (TextView) view.findViewById(R.id.command_bad);
		commentallLin = (TextView) view.findViewById(R.id.command_all_lin);
		commentverygoodLin = (TextView) view
				.findViewById(R.id.command_verygood_lin);
		commentdgoodLin = (TextView) view.findViewById(R.id.command_good_lin);
		commentbadLin = (TextView) view.findViewById(R.id.command_bad_lin);
		commentView = (PullDownView) view.findViewById(R.id.command_list);
		returnBtn = (ImageView) view.findViewById(R.id.comment_top_left);

		commentView.notifyDidMore();
		commentView.RefreshComplete();

		commentall.setOnClickListener(this);
		commentverygood.setOnClickListener(this);
		commentgood.setOnClickListener(this);
		commentbad.setOnClickListener(this);
		returnBtn.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		cafeteriaId = sp.getString("cafeteriaId", null);
		isLoading = false;
		initOrderList();
		page = 0;
		super.onResume();
	}

	/**
	 * 列表监听
	 */
	private void initOrderList() {
		try {
			commentListView = commentView.getListView();

			// A new adapter replaces the old one on every resume. It receives commentList only
			// through setData in onSuccess, so it stays empty until a non-empty page arrives.
			commandListAdapter = new CommandListAdapter(getActivity());
			commentListView.setAdapter(commandListAdapter);
			if (!isLoading) {
				reLoadData();
				isLoading = true;
			}
			commentView
					.setOnPullDownListener(new PullDownView.OnPullDownListener() {

						@Override
						public void onRefresh() {
							reLoadData();
						}

						@Override
						public void onMore() {
							// page is advanced before the request. If the request fails, onFailure
							// or a non-"1700" reply steps it back, so the next pull asks for the
							// same page again: from page 2 a pull makes 3, and a failure returns
							// it to 2.
							page = page + 1;
							loadData(page);
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 刷新
	 */
	private void reLoadData() {
		try {
			page = 0;
			totalPage = 1;
			if (commentList == null) {
				commentList = new ArrayList<CommentInfo>();
			}
			// The list is emptied before page 0 is requested, so the reply's comments are not
			// appended after those of the previous filter or page.
			commentList.clear();
			commandListAdapter.notifyDataSetChanged();
			commentView.setShowFooter();

			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 加载商家评论
	 */
	private void loadData(int page) {
		RequestParams params = new RequestParams();
		// The body is built by hand with single-quoted keys: rank and cafeteriaId as strings,
		// currentPage as a number and a fixed page size of 15. For example, type "2" and page 1
		// give {'cafeteriaId':'c1','rank':'2','currentPage':1,'pageNum':15} for an id of c1.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','rank':'"
				+ type + "','currentPage':" + page + ",'pageNum':15}");
		// onSuccess handles only replies whose action equals this same URL.
		requestHttp(params, "http://www.service.example/userOrder/1703", new HttpResponseHandler(this));
	}

	/**
	 * 点击事件处理
	 */
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.comment_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.command_all:
			// Each tab case colours its own text and underline red, rgb(255, 51, 45), greys the
			// other three, sets type and reloads from page 0.
			commentall.setTextColor(Color.rgb(255, 51, 45));
			commentallLin.setBackgroundColor(Color.rgb(255, 51, 45));

			commentverygood.setTextColor(Color.GRAY);
			commentgood.setTextColor(Color.GRAY);
			commentbad.setTextColor(Color.GRAY);
			commentverygoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentdgoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentbadLin.setBackgroundColor(Color.rgb(202, 202, 202));

			type = "0";
			reLoadData();
			break;
		case R.id.command_verygood:
			commentall.setTextColor(Color.GRAY);
			commentallLin.setBackgroundColor(Color.rgb(202, 202, 202));

			commentverygood.setTextColor(Color.rgb(255, 51, 45));
			commentgood.setTextColor(Color.GRAY);
			commentbad.setTextColor(Color.GRAY);
			commentverygoodLin.setBackgroundColor(Color.rgb(255, 51, 45));
			commentdgoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentbadLin.setBackgroundColor(Color.rgb(202, 202, 202));

			type = "1";
			reLoadData();
			break;
		case R.id.command_good:
			commentall.setTextColor(Color.GRAY);
			commentallLin.setBackgroundColor(Color.rgb(202, 202, 202));

			commentverygood.setTextColor(Color.GRAY);
			commentgood.setTextColor(Color.rgb(255, 51, 45));
			commentbad.setTextColor(Color.GRAY);
			commentverygoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentdgoodLin.setBackgroundColor(Color.rgb(255, 51, 45));
			commentbadLin.setBackgroundColor(Color.rgb(202, 202, 202));

			type = "2";
			reLoadData();
			break;
		case R.id.command_bad:
			commentall.setTextColor(Color.GRAY);
			commentallLin.setBackgroundColor(Color.rgb(202, 202, 202));

			commentverygood.setTextColor(Color.GRAY);
			commentgood.setTextColor(Color.GRAY);
			commentbad.setTextColor(Color.rgb(255, 51, 45));
			commentverygoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentdgoodLin.setBackgroundColor(Color.rgb(202, 202, 202));
			commentbadLin.setBackgroundColor(Color.rgb(255, 51, 45));

			type = "3";
			reLoadData();
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		// A network failure logs, steps back the page, closes the dialog and completes the pull
		// indicator; no message reaches the user.
		Log.d("CommentFragment onFailure", action+"==="+throwable.getMessage());
		// The guard keeps a failed first page at 0.
		if (page > 0) {
			page--;
		}
		waitDialog.dismiss();
		commentView.notifyDidMore();
		commentView.RefreshComplete();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		if (action.equals("http://www.service.example/userOrder/1703")) {
			String result = response.optString("result");
			String error = response.optString("error");
			if (result.equals("1700") || result == "1700") {
				SharedPreferences sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// A successful load marks all comments as read by zeroing notReadCommCount in the
				// shared "User" preferences.
				editor.putInt("notReadCommCount", 0);
				editor.commit();
				totalPage = response.optInt("totalPage");
				// The reply must carry a classNum object with qb, hp, zp and cp counts, which the
				// tab labels show; a qb of 12, for example, gives 全部(12).
				JSONObject comnum = response.optJSONObject("classNum");
				commentall.setText("全部(" + comnum.optString("qb") + ")");
				commentverygood.setText("好评(" + comnum.optString("hp") + ")");
				commentgood.setText("中评(" + comnum.optString("zp") + ")");
				commentbad.setText("差评(" + comnum.optString("cp") + ")");

				JSONArray ja = (JSONArray) response.opt("comments");
				// An empty page means nothing more to fetch, so the footer is hidden until
				// reLoadData or a later non-empty page shows it again.
				if (ja.length() == 0) {
					waitDialog.dismiss();
					commentView.notifyDidMore();
					commentView.setHideFooter();
					commentView.RefreshComplete();
				} else {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.opt(i);
						comment = new CommentInfo();
						comment.setCommentId(jo.optString("commentId"));
						// 评论审核
						comment.setCheckState(jo.optString("checkState"));
						comment.setCommentsContent(jo.optString("content"));
						comment.setCreateTime(jo.optString("createTime"));
						comment.setNickname(jo.optString("nickname"));
						comment.setStarNum(jo.optDouble("starNum"));
						// 分钟
						comment.setSpeedMinute(jo.optInt("Time"));
						comment.setReplyState(jo.optString("replyState"));
						JSONArray jas = jo.optJSONArray("answers");
						// Only the first answer is kept, so a comment with several answers shows
						// only the answerContent of answers[0].
						if (jas != null && jas.length() > 0) {
							JSONObject aws = (JSONObject) jas.opt(0);
							comment.setAnswers(aws.optString("answerContent"));
						}
						// comment is a field that is reassigned for each element, so every list
						// entry is still a distinct CommentInfo.
						commentList.add(comment);
					}

					waitDialog.dismiss();
					commentView.setShowFooter();
					// The whole accumulated list goes to the adapter each time, so the rows of
					// page 1 follow those of page 0 in a single list.
					commandListAdapter.setData(commentList);
					commentView.notifyDidMore();
					commentView.RefreshComplete();
				}
			} else {
				// Any result other than "1700" steps page back so that the next pull retries the
				// same page, then closes the indicators and toasts the reply's error.
				page--;
				waitDialog.dismiss();
				commentView.notifyDidMore();
				commentView.RefreshComplete();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
