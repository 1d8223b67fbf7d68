package com.alvalix.ui.topgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.entity.DistrictModel;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.menu.MenuAddActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.ImageDetailsGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精品平台添加、修改菜品窗体：MenuTopGradeMianActivity 打开它，修改时带 menuInfo、calssId、
 * className、menuManagerSwitch，添加时什么都不带。比外卖的多明细图片和摘要图片；
 * 分份的菜品一份一行，修改时带上这一份的 bowlNo。
 */
public class MenuTopGradeAddActivity extends MenuAddActivity {

	private Pictures pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictures = new Pictures(this, menuInfo == null ? null : menuInfo.getDetailed(),
				menuInfo == null ? null : menuInfo.getSummary(), !menuManagerSwitch.equals("0"));
	}

	@Override
	protected int moreLayout() {
		return R.layout.menu_top_grade_add;
	}

	@Override
	protected String url(boolean add) {
		return add ? "http://www.menu-service.example/zPartnerMenu/5010"
				: "http://www.menu-service.example/zPartnerMenu/5011";
	}

	@Override
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
		pictures.put(data, rp);
		if (menuInfo != null && "1".equals(menuInfo.getSmallBig())) {
			data.put("bowlNo", menuInfo.getBowlNo());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pictures.onResult(requestCode, resultCode, data);
	}

	/**
	 * 明细图片和摘要图片两个九宫格（menu_add_details、menu_add_summarys），精品的菜品和套餐窗体共用。
	 * 新选的图片放在 AppHolder.detailImages / summaryImages，删掉的原有图片的 imageId 放在
	 * AppHolder.delimage / delSumimage；AppHolder.topGradeImg 记着正在给哪一格选图（true 为明细）。
	 * 这些由列表窗体在打开前清空。
	 */
	public static class Pictures {
		private static final int PICK_PICTURE = 2;
		private final Activity activity;
		private final Grid details, summarys;

		public Pictures(Activity activity, List<DistrictModel> oldDetails, List<DistrictModel> oldSummarys,
				boolean editable) {
			this.activity = activity;
			details = new Grid(R.id.menu_add_details, oldDetails, AppHolder.detailImages, AppHolder.delimage, true, editable);
			summarys = new Grid(R.id.menu_add_summarys, oldSummarys, AppHolder.summaryImages, AppHolder.delSumimage, false, editable);
		}

		/** 选图回来时调用 */
		public void onResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != PICK_PICTURE) {
				return;
			}
			File file = MenuAddActivity.picked(activity, resultCode, data);
			if (file != null) {
				Grid grid = AppHolder.topGradeImg ? details : summarys;
				grid.added.add(file);
				grid.notifyDataSetChanged();
			}
		}

		/** 把新图片（detailImage0…、summaryImage0…）和删掉的图片（delImages）放进请求 */
		public void put(JSONObject data, RequestParams rp) throws Exception {
			for (int i = 0; i < AppHolder.detailImages.size(); i++) {
				rp.put("detailImage" + i, AppHolder.detailImages.get(i));
			}
			for (int i = 0; i < AppHolder.summaryImages.size(); i++) {
				rp.put("summaryImage" + i, AppHolder.summaryImages.get(i));
			}
			JSONArray del = new JSONArray();
			for (String id : AppHolder.delimage) {
				del.put(id);
			}
			for (String id : AppHolder.delSumimage) {
				del.put(id);
			}
			data.put("delImages", del);
		}

		/** 一个九宫格：原有的图片，然后新选的图片，可修改时最后一格是“添加图片” */
		private class Grid extends BaseAdapter {
			private final List<DistrictModel> old = new ArrayList<DistrictModel>();
			private final List<File> added;
			private final List<String> deleted;
			private final boolean detail, editable;

			Grid(int gridId, List<DistrictModel> old, List<File> added, List<String> deleted, boolean detail,
					boolean editable) {
				if (old != null) {
					this.old.addAll(old);
				}
				this.added = added;
				this.deleted = deleted;
				this.detail = detail;
				this.editable = editable;
				ImageDetailsGridView grid = (ImageDetailsGridView) activity.findViewById(gridId);
				grid.setAdapter(this);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						if (!Grid.this.editable) {
							return;
						}
						if (position == getCount() - 1) {
							AppHolder.topGradeImg = Grid.this.detail;
							MenuAddActivity.pick(activity, PICK_PICTURE);
							return;
						}
						new AlertDialog.Builder(activity).setMessage("您确认删除该图片吗?")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (position < old.size()) {
											Grid.this.deleted.add(old.remove(position).getId());
										} else {
											Grid.this.added.remove(position - old.size());
										}
										notifyDataSetChanged();
									}
								}).setNegativeButton("否", null).show();
					}
				});
			}

			@Override
			public int getCount() {
				return old.size() + added.size() + (editable ? 1 : 0);
			}

			@Override
			public Object getItem(int position) {
				return position < old.size() ? old.get(position) : position - old.size() < added.size() ? added.get(position - old.size()) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int size = (int) (72 * activity.getResources().getDisplayMetrics().density);
				Object item = getItem(position);
				View view;
				if (item == null) {
					TextView add = new TextView(activity);
					add.setText("添加图片");
					add.setGravity(android.view.Gravity.CENTER);
					add.setBackgroundColor(0xffcacaca);
					view = add;
				} else {
					ImageView image = new ImageView(activity);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setBackgroundColor(0xff888888);
					if (item instanceof File) {
						image.setImageBitmap(BitmapFactory.decodeFile(((File) item).getPath()));
					} else {
						ZApplication.setImage(((DistrictModel) item).getName(), image, true, null);
					}
					view = image;
				}
				view.setLayoutParams(new AbsListView.LayoutParams(size, size));
				return view;
			}
		}
	}
}
