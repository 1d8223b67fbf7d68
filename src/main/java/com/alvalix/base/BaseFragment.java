/*
 * Base fragment that ties the lifecycle to subclass hooks. onAttach stores the host activity,
 * onCreateView returns whatever initView builds, and onActivityCreated then calls initData, so
 * initData runs after the view exists. Clicks on views that use this fragment as their listener
 * are forwarded to processClick. requestHttp sends requests the same way as the activity version.
 */
package com.alvalix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.util.Utils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach, so it is null before attachment; requestHttp uses it for the network check,
	 * the toast and GET requests.
	 */
	protected Activity activity;

	/**
	 * Never assigned here; a subclass must set it before calling showLonding or missLonding,
	 * because both dereference it.
	 */
	public View loading_view;

	// View根布局
	public View rootView;

	private AsyncHttpClient mClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before calling super, so it is available to any code that runs
		// from the superclass attach.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = initView(inflater);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	/**
	 * 初始化View
	 * 
	 * @param inflater
	 * @return
	 */
	protected abstract View initView(LayoutInflater inflater);

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化Data。
	 */
	protected abstract void initData(Bundle savedInstanceState);

	public View getRootView() {
		return rootView;
	}

    public void showLonding(){
        loading_view.setVisibility(View.VISIBLE);
    }

    public void missLonding(){
        loading_view.setVisibility(View.GONE);
    }




	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View arg0) {
		processClick(arg0);
	}

	/**
	 * 点击事件处理
	 */
	protected abstract void processClick(View v);

    /**
     * When offline it only toasts and sends no request. When online it sets a 10000 ms socket
     * timeout, tags the handler with the URL, POSTs with non-null params and otherwise GETs. The
     * client is returned in both cases.
     */
    protected AsyncHttpClient requestHttp(RequestParams params , String URL, HttpResponseHandler response){

        // This check also covers requestHttp being called before onCreate has created the client.
        if(mClient == null){
            mClient = new AsyncHttpClient();
        }

        if(!Utils.isNetWorkConnected(activity)){
            Utils.toastError(activity, "网络连接错误，请检查网络");
        }else{
            mClient.getHttpClient().getParams().setParameter("http.socket.timeout", 10000);
            response.setAction(URL);
            if(params!=null){
                mClient.post(URL, params, response);
            } else {
                mClient.get(activity, URL, response);
            }
        }

        return mClient;
    }

}
