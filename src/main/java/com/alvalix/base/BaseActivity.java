/*
 * Base activity that keeps a reference to itself and lazily builds one async HTTP client that its
 * subclasses share. requestHttp checks connectivity first, then sends a POST or a GET through that
 * client.
 */
package com.alvalix.base;

import android.app.Activity;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.util.Utils;

public abstract class BaseActivity extends Activity {
    protected Activity activity;
    private AsyncHttpClient mClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;
    }

    /**
     * When offline it shows an error toast and sends nothing. Otherwise it sets a 10000 ms socket
     * timeout, tags the handler with the URL, and POSTs when params is non-null or GETs when it is
     * null. The client is returned in both cases.
     */
    protected AsyncHttpClient requestHttp(RequestParams params, String URL, HttpResponseHandler response) {

        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }
        if (!Utils.isNetWorkConnected(activity)) {
            Utils.toastError(activity, "网络连接错误，请检查网络");
        } else {
            mClient.getHttpClient().getParams().setParameter("http.socket.timeout", 10000);
            response.setAction(URL);
            if (params != null) {
                mClient.post(URL, params, response);
            } else {
                mClient.get(activity, URL, response);
            }
        }

        return mClient;
    }


}
