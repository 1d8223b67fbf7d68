package com.alvalix.ui.topgrade;

import android.app.Activity;

/** 暂时只占位，由后续的任务写全 */
public class MenuPackTopGradeAddActivity extends Activity {
}
