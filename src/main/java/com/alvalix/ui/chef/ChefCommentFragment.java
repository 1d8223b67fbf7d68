package com.alvalix.ui.chef;

import com.alvalix.ui.campus.CommentFragment;

/**
 * 厨师的评价管理：与评价列表 CommentFragment 相同（按 cafeteriaId 分页、按好中差评筛选）；
 * 登录类型为 11 时 CommandListAdapter 的回复按钮打开 ChefCommnetReplayActivity。
 */
@SuppressWarnings("deprecation")
public class ChefCommentFragment extends CommentFragment {
}
