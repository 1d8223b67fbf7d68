package com.alvalix.ui.school;

import android.app.Activity;

/** 暂时只占位，由后续的任务写全 */
public class SchoolPurchase extends Activity {
}
