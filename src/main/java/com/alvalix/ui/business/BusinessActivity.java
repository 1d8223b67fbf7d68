/*
 * Declares an Activity subclass with no layout, fields or behaviour of its own.
 */
package com.alvalix.ui.business;

import android.app.Activity;

public class BusinessActivity extends Activity {
}
