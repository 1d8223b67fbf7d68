/*
 * Declares the callback contract that receives an HTTP request's JSON result or failure along with
 * its URL.
 */
package com.alvalix.listenner;

import org.json.JSONObject;

public interface HttpResponseListener {
	
	/**请求成功的时候*/
	public void onSuccess(JSONObject obj,String url);
	
	/**请求错误的时候*/
	public void onFailure(Throwable throwable,String url);
}
