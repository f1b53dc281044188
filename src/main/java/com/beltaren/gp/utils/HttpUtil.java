/*
 * Thin wrappers that send POST or GET requests through OkHttpUtils and forward each result to an
 * HttpCallback. Each builds the request, runs it asynchronously, and maps onError to onFailure and
 * onResponse to onSuccess, passing the request id through unchanged.
 */
package com.beltaren.gp.utils;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public class HttpUtil {

	/**
	 * Posts to the URL with no form parameters.
	 */
	public static void post(String url, final HttpCallback callback){
		OkHttpUtils.post().url(url).build().execute(new StringCallback() {
	          
	        @Override
	        public void onError(Call call, Exception e,int id) {
	            callback.onFailure(call, e,id);
	        }          
	        @Override
	        public void onResponse(String response,int id) {
	            callback.onSuccess(response,id);
	        }
	    });
	}
	
	public static void postWithParams(String url,Map<String, String> params, final HttpCallback callback){
		OkHttpUtils.post().params(params).url(url).build().execute(new StringCallback() {
	          
	        @Override
	        public void onError(Call call, Exception e,int id) {
	            callback.onFailure(call, e,id);
	        }          
	        @Override
	        public void onResponse(String response,int id) {
	        	// Only this variant logs the full response body, under the tag HttpLog.
	        	Log.d("HttpLog", "response:"+response);
	            callback.onSuccess(response,id);
	        }
	    });
	}
	
	public static void get(String url, final HttpCallback callback){
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
	          
	        @Override
	        public void onError(Call call, Exception e,int id) {
	            callback.onFailure(call, e,id);
	        }          
	        @Override
	        public void onResponse(String response,int id) {
	            callback.onSuccess(response,id);
	        }
	    });
	}
}
