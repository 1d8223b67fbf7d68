package com.alvalix.listenner;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestHttp 使用的响应处理：把返回内容解析为 JSON 对象，连同请求的 URL 交给 HttpResponseListener。
 * The URL is the one given to setAction, so one listener can tell its requests apart.
 * An answer that is not a JSON object goes to onFailure.
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

	private HttpResponseListener listener;

	private String action;

	public HttpResponseHandler(HttpResponseListener listener) {
		this.listener = listener;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		JSONObject obj;
		try {
			if (responseBody == null) {
				throw new JSONException("empty response");
			}
			obj = new JSONObject(new String(responseBody, getCharset()));
		} catch (Exception e) {
			listener.onFailure(e, action);
			return;
		}
		listener.onSuccess(obj, action);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		listener.onFailure(error, action);
	}
}
