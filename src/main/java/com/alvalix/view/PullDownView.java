package com.alvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、点“查看更多”加载下一页的列表容器。
 * getListView() 给出的列表自带一个刷新头（位置 0），数据行从位置 1 开始；
 * “查看更多”默认隐藏，由调用者用 setShowFooter/setHideFooter 控制。
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private final XListView mListView;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new XListView(context);
		// 列表透明，调用者给本控件设的背景（如“暂无数据”图）才看得见
		mListView.setCacheColorHint(Color.TRANSPARENT);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(final OnPullDownListener listener) {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onMore();
			}
		});
	}

	/** 刷新完成：调用者已把新数据交给适配器，列表随之重画 */
	public void RefreshComplete() {
		mListView.stopRefresh();
		dataChanged();
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		mListView.stopLoadMore();
		dataChanged();
	}

	private void dataChanged() {
		ListAdapter adapter = mListView.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() : null;
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public void setShowFooter() {
		mListView.setPullLoadEnable(true);
	}

	public void setHideFooter() {
		mListView.setPullLoadEnable(false);
	}
}
