/*
 * Shows the pingTaiName of each platform saved under pingTaiType in the User preferences, and a
 * tap routes to that platform's main screen through chose. The adapter's names are added in array
 * order, so a row position indexes pingTai directly. A saved list that cannot be read sends the
 * user back to LoginActivity.
 */
package com.alvalix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
import com.alvalix.ui.companymanager.CompanyManagerMainActivity;
import com.alvalix.ui.school.SchoolMainActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.alvalix.util.AppHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择平台：账号属于多个平台时列出登录返回的 pingTai，选中后进入该平台的主界面
 */
public class LoginChoseActivity extends BaseActivity {
	private JSONArray pingTai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_chose);
		List<String> names = new ArrayList<String>();
		try {
			// The default "[]" gives an empty list when nothing is saved. A stored value that is
			// not a JSON array, or an element that is not an object, throws and lands in the
			// catch.
			pingTai = new JSONArray(getSharedPreferences("User", Context.MODE_PRIVATE).getString("pingTaiType", "[]"));
			for (int i = 0; i < pingTai.length(); i++) {
				names.add(pingTai.getJSONObject(i).optString("pingTaiName"));
			}
		} catch (Exception e) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		ListView list = (ListView) findViewById(R.id.login_chose_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chose(pingTai.optJSONObject(position));
			}
		});
	}

	/** 与 BootActivity 相同：记下 chefType 和 AppHolder.loginType / chefType，再进入对应的平台 */
	private void chose(JSONObject item) {
		int type = item.optInt("pingTaiType");
		int chefType = item.optInt("chefType");
		SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
		// chefType is saved before the type switch, so it is written even when an unknown type
		// makes the method return without navigating.
		editor.putInt("chefType", chefType);
		editor.commit();
		// intern returns the pooled string, so type 9 yields the very same instance as the literal
		// "9".
		AppHolder.loginType = String.valueOf(type).intern();
		Class<?> main;
		switch (type) {
		case 1:
		case 6:
		case 7:
			main = MainActivity.class;
			break;
		case 2:
			main = TopGradeMainActivity.class;
			break;
		case 5:
		case 8:
			main = SchoolMainActivity.class;
			break;
		case 9:
		case 17:
			main = SuperMarketMainActivity.class;
			break;
		case 11:
			AppHolder.chefType = String.valueOf(chefType);
			// chefType 3 opens CompanyManagerMainActivity and 2 opens CompanyChefMainActivity. Any
			// other value opens ChefMainActivity, including the 0 that optInt gives for a missing
			// key.
			main = chefType == 3 ? CompanyManagerMainActivity.class
					: chefType == 2 ? CompanyChefMainActivity.class : ChefMainActivity.class;
			break;
		default:
			// An unlisted type leaves this screen open with nothing started.
			return;
		}
		startActivity(new Intent(this, main));
		finish();
	}
}
