/*
 * Declares a callback that hands back a single time value as a string.
 */
package com.alvalix.listenner;

public interface OnGetTimesListener {
    void getString(String time);
}
