/*
 * Shows a cafeteria's comments in a pull-down list, filtered by four rating tabs and fetched from
 * a server page by page. onResume builds the adapter and wires the pull listener, then reLoadData
 * empties the accumulated list and requests page 0. A pull-up increments page and calls loadData
 * for the next page. Tab clicks recolor the tabs, set the shared type filter and reload from page
 * 0. A successful response updates totalPage and the tab counts and appends parsed comments to
 * commentList; failures step page back, and exceptions during setup or loading open BootActivity.
 */
package com.alvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.CommandListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.CommentInfo;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论界面
 *
 */
public class CommentActivity extends Activity {
	private ImageView returnBtn;// 返回按钮

	/**
	 * Scratch holder used by the parse loop; each response item gets a fresh instance assigned
	 * here before it is appended.
	 */
	private CommentInfo comment;// 单条评论

	private CommandListAdapter commandListAdapter;// 评论适配器

	private TextView commentall;// 全部

	private TextView commentverygood;// 好评

	private TextView commentgood;// 中评

	private TextView commentbad;// 差评

	private TextView commentallLin;// 全部下面的线

	private TextView commentverygoodLin;// 好评下面的线

	private TextView commentdgoodLin;// 中评下面的线

	private TextView commentbadLin;// 差评下面的线

	private PullDownView commentView;// 下拉刷新

	private ListView commentListView;// 评论

	/**
	 * All comments loaded so far across pages; each successful page appends to it, and only
	 * reLoadData empties it.
	 */
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();

	/**
	 * Rating filter sent as rank: "0" all, "1" very good, "2" good, "3" bad, per the tab clicked.
	 * Being static it outlives the activity instance, so onCreate resets it to "0".
	 */
	private static String type = "0";// 评论类型

	/**
	 * Set after the initial reload in initOrderList and cleared when a response arrives; onResume
	 * clears it first, so every resume reloads.
	 */
	private boolean isLoading = false;

	private AsyncHttpClient mClient = new AsyncHttpClient();// 网络请求

	/**
	 * Page count from the last successful response; it starts at 1 so that page 0 can be requested
	 * before any count is known.
	 */
	private Integer totalPage = 1;// 请求评论总页数

	/**
	 * Zero-based index of the last requested page, static like type; pull-up increments it and a
	 * failed request steps it back.
	 */
	private static int page = 0;// 页数

	private WaitDialog waitDialog;// 等候对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		waitDialog = new WaitDialog(this);
		// Any failure while wiring the views sends the user to BootActivity instead of crashing.
		try {
			type = "0";
			commentall = (TextView) findViewById(R.id.command_all);
			commentverygood = (TextView) findViewById(R.id.command_verygood);
			commentgood = (TextView) findViewById(R.id.command_good);
			commentbad = (TextView) findViewById(R.id.command_bad);
			commentallLin = (TextView) findViewById(R.id.command_all_lin);
			commentverygoodLin = (TextView) findViewById(R.id.command_verygood_lin);
			commentdgoodLin = (TextView) findViewById(R.id.command_good_lin);
			commentbadLin = (TextView) findViewById(R.id.command_bad_lin);
			commentView = (PullDownView) findViewById(R.id.command_list);
			returnBtn = (ImageView) findViewById(R.id.comment_top_left);

			commentView.notifyDidMore();
			commentView.RefreshComplete();
			commentall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tab handler gives its own text and underline the highlight color, grays
					// the other three, then sets type and reloads from page 0, so pages from
					// different filters never mix in one list.
					commentall.setTextColor(0xffff332d);
					commentallLin.setBackgroundColor(0xffff332d);
					commentverygood.setTextColor(0xff888888);
					commentgood.setTextColor(0xff888888);
					commentbad.setTextColor(0xff888888);
					commentverygoodLin.setBackgroundColor(0xffcacaca);
					commentdgoodLin.setBackgroundColor(0xffcacaca);
					commentbadLin.setBackgroundColor(0xffcacaca);
					type = "0";
					reLoadData();
				}
			});

			commentverygood.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentall.setTextColor(0xff888888);
					commentallLin.setBackgroundColor(0xffcacaca);
					commentverygood.setTextColor(0xffff332d);
					commentgood.setTextColor(0xff888888);
					commentbad.setTextColor(0xff888888);
					commentverygoodLin.setBackgroundColor(0xffff332d);
					commentdgoodLin.setBackgroundColor(0xffcacaca);
					commentbadLin.setBackgroundColor(0xffcacaca);
					type = "1";
					reLoadData();
				}
			});

			commentgood.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentall.setTextColor(0xff888888);
					commentallLin.setBackgroundColor(0xffcacaca);
					commentverygood.setTextColor(0xff888888);
					commentgood.setTextColor(0xffff332d);
					commentbad.setTextColor(0xff888888);
					commentverygoodLin.setBackgroundColor(0xffcacaca);
					commentdgoodLin.setBackgroundColor(0xffff332d);
					commentbadLin.setBackgroundColor(0xffcacaca);
					type = "2";
					reLoadData();
				}
			});

			commentbad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentall.setTextColor(0xff888888);
					commentallLin.setBackgroundColor(0xffcacaca);
					commentverygood.setTextColor(0xff888888);
					commentgood.setTextColor(0xff888888);
					commentbad.setTextColor(0xffff332d);
					commentverygoodLin.setBackgroundColor(0xffcacaca);
					commentdgoodLin.setBackgroundColor(0xffcacaca);
					commentbadLin.setBackgroundColor(0xffff332d);
					type = "3";
					reLoadData();
				}
			});

			// 返回按钮
			returnBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Exception e) {
			Intent intent = new Intent(CommentActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLoading = false;
		// Rebuilding here means that returning to the screen discards the old adapter and reloads
		// from page 0.
		initOrderList();
		page = 0;
	}

	/**
	 * 初始化评论列表
	 */
	private void initOrderList() {

		try {
			commentListView = commentView.getListView();
			commandListAdapter = new CommandListAdapter(CommentActivity.this);
			commentListView.setAdapter(commandListAdapter);

			if (!isLoading) {
				reLoadData();
				isLoading = true;
			}

			// Pull-down restarts from page 0; pull-up advances page before loading, so the
			// handler's page-- on failure restores it.
			commentView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

				@Override
				public void onRefresh() {
					reLoadData();
				}

				@Override
				public void onMore() {
					page++;
					loadData(page);

				}
			});

		} catch (Exception e) {
			Intent intent = new Intent(CommentActivity.this, BootActivity.class);
			startActivity(intent);

		}

	}

	/**
	 * 从第一页重新加载评论
	 */
	private void reLoadData() {
		try {
			// Resetting totalPage to 1 lets loadData(0) pass its page-versus-count check before
			// the real count is known.
			page = 0;
			totalPage = 1;
			if (commentList == null) {
				commentList = new ArrayList<CommentInfo>();
			}
			commentList.clear();
			// Notifying right after clear empties the visible list at once, before the new page
			// arrives.
			commandListAdapter.notifyDataSetChanged();
			commentView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(CommentActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 请求指定页的评论
	 *
	 * @param pages
	 */
	private void loadData(final int pages) {
		try {

			// On the last page the footer is hidden before the request. Example with totalPage 3:
			// page 1 keeps the footer, page 2 hides it and still requests, and page 3 hides it and
			// sends nothing.
			if (pages >= totalPage - 1) {
				commentView.notifyDidMore();
				commentView.setHideFooter();
			}

			// Pages at or past the count send no request.
			if (pages >= totalPage) {
				commentView.setHideFooter();
			} else {
				SharedPreferences userinfo = getSharedPreferences("User", Context.MODE_PRIVATE);
				String cafeteriaId = userinfo.getString("cafeteriaId", null);
				RequestParams params = new RequestParams();
				waitDialog.show();
				// The body is one form field holding a single-quoted JSON-like string, with
				// currentPage zero-based and 15 comments per page.
				params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','rank':'" + type + "','currentPage':"
						+ pages + ",'pageNum':15}");

				mClient.post("http://www.server.example/userOrder/1703", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						isLoading = false;
						try {
							JSONObject jo = new JSONObject(json);
							String result = jo.optString("result");
							String error = jo.optString("error");
							// Only result 1700 gets parsed; any other result shows the server's
							// error text and steps page back.
							if (result.equals("1700") || result == "1700") {
								SharedPreferences userinfo = getSharedPreferences("User", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = userinfo.edit();// 获取编辑器
								// A successful load zeroes the unread-comment count stored in the
								// User preferences.
								editor.putInt("notReadCommCount", 0);
								editor.commit();

								// Each response replaces totalPage, so later loadData calls
								// compare against the server's current count.
								totalPage = jo.optInt("totalPage");
								// classNum supplies one count per tab, shown in parentheses in
								// that tab's label.
								JSONObject comnum = jo.optJSONObject("classNum");
								commentall.setText("全部(" + comnum.optString("qb") + ")");
								commentverygood.setText("好评(" + comnum.optString("hp") + ")");
								commentgood.setText("中评(" + comnum.optString("zp") + ")");
								commentbad.setText("差评(" + comnum.optString("cp") + ")");
								JSONArray ja = (JSONArray) jo.opt("comments");

								// An empty page ends paging: the footer is hidden and nothing is
								// appended.
								if (ja.length() == 0) {
									waitDialog.dismiss();
									commentView.notifyDidMore();
									commentView.setHideFooter();
									commentView.RefreshComplete();
								} else {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jos = (JSONObject) ja.get(i);
										comment = new CommentInfo();
										comment.setCommentId(jos.optString("commentId"));
										comment.setCheckState(jos.optString("checkState"));
										comment.setCommentsContent(jos.optString("content"));
										comment.setCreateTime(jos.optString("createTime"));
										comment.setNickname(jos.optString("nickname"));
										comment.setStarNum(jos.optDouble("starNum"));
										// Time is read as an int into speedMinute, while starNum
										// is kept as a double.
										comment.setSpeedMinute(jos.optInt("Time"));
										comment.setReplyState(jos.optString("replyState"));
										JSONArray jas = jos.optJSONArray("answers");
										// Only the first entry of answers is kept; a comment
										// without answers leaves that field unset.
										if(jas!=null && jas.length()>0){
											JSONObject aws = (JSONObject) jas.get(0);
											comment.setAnswers(aws.optString("answerContent"));
										}
										commentList.add(comment);
									}
									waitDialog.dismiss();
									commentView.setShowFooter();
									// The adapter receives the whole accumulated list, not just
									// this page.
									commandListAdapter.setData(commentList);
									commentView.notifyDidMore();
									commentView.RefreshComplete();
								}

							} else {
								// Stepping page back means the next pull-up retries this same
								// page.
								page--;
								waitDialog.dismiss();
								commentView.notifyDidMore();
								commentView.RefreshComplete();
								Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// Malformed JSON, or a missing classNum or comments field, lands here
							// and is handled like a rejected result but shows no toast.
							page--;
							waitDialog.dismiss();
							commentView.notifyDidMore();
							commentView.RefreshComplete();
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A network failure also hides the footer, unlike a rejected result.
						commentView.notifyDidMore();
						commentView.setHideFooter();
						commentView.RefreshComplete();
						page--;
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			Intent intent = new Intent(CommentActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}
}
