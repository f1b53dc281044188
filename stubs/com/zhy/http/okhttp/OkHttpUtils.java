// Stand-in for the okhttputils client (not served by any registry): a small replacement that
// hands each request to okhttp3 (form-encoded POST, GET with query parameters) and answers on
// the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a method flag, a url and a parameter map into an okhttp3 request, enqueues it on one
 * shared client and posts the answer to the main looper. Unlike the okhttputils library, its
 * builders take no headers, tag or id, so every callback gets id 0 here rather than the id set
 * with the library's id(int).
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private Map<String, String> params;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(post, url, params);
        }
    }

    public static class RequestCall {
        private final boolean post;
        private final String url;
        private final Map<String, String> params;

        RequestCall(boolean post, String url, Map<String, String> params) {
            this.post = post;
            this.url = url;
            this.params = params;
        }

        /** Sends the request in the background; the callback runs on the main thread. */
        public void execute(final StringCallback callback) {
            Request request;
            try {
                request = toRequest();
            } catch (RuntimeException e) { // missing or malformed url
                deliver(() -> callback.onError(null, e, 0));
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " from " + call.request().url());
                        }
                        String text = body == null ? "" : body.string();
                        deliver(() -> callback.onResponse(text, 0));
                    } catch (IOException e) {
                        deliver(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }

        private Request toRequest() {
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                    }
                }
                return new Request.Builder().url(url).post(form.build()).build();
            }
            if (params == null || params.isEmpty()) {
                return new Request.Builder().url(url).get().build();
            }
            HttpUrl parsed = HttpUrl.get(url);
            HttpUrl.Builder withQuery = parsed.newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                withQuery.addQueryParameter(p.getKey(), p.getValue());
            }
            return new Request.Builder().url(withQuery.build()).get().build();
        }

        private static void deliver(Runnable answer) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
