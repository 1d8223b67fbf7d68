/*
 * Shows the chef order details layout only; it reads no intent data and registers no listeners.
 */
package com.alvalix.ui.companymanager;

import android.app.Activity;
import android.os.Bundle;

import com.alvalix.R;

public class CompanyChefOrderDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_order_details);
	}

}
