package com.alvalix.ui.business;

import android.app.Activity;

/** 暂时只占位，由后续的任务写全 */
public class BusinessDetailActivity extends Activity {
}
