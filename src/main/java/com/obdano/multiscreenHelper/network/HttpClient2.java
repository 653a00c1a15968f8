package com.obdano.multiscreenHelper.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.refresh.RequestCanceller;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.RequestHandle;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client: Volley requests on the application's queue (OkHttpStack). Replies are
 * handed to the callbacks on the main thread; the calls may be made from any thread. Every
 * request carries the caller's tag, so a screen cancels its own requests with
 * {@link #cancerRequest(Object)} when it goes away. Bodies are read in the charset that the
 * reply declares, UTF-8 when it declares none. Nothing is answered from Volley's cache: the
 * catalogue and community data change under the same URLs.
 */
public class HttpClient2 {

    private static final String TAG = "HttpClient2";

    /** Time to wait for a reply, in ms, before Volley retries once. */
    public static final int TIMEOUT_MS = 10000;
    public static final int MAX_RETRIES = 1;
    public static final String DEFAULT_CHARSET = "UTF-8";

    /** A request whose reply is reported as success or failure. */
    public abstract static class HttpCallback<T> {
        public abstract void onSuccess(T data);

        /** No reply, an error status, or a reply that could not be read. */
        public void onFail() {
            Logger.info(TAG, getClass().getName() + ": request failed");
        }
    }

    /** A request whose reply only matters when it comes; failures are only logged. */
    public abstract static class HttpCallback2<T> {
        public abstract void onSuccess(T data);
    }

    /** A request whose failure is reported with its cause. */
    public abstract static class ResponseCallback<S, E> {
        public abstract void onSuccess(S data);

        public void onError(E error) {
            Logger.info(TAG, getClass().getName() + ": request failed: " + error);
        }
    }

    private static synchronized RequestQueue getQueue() {
        MyApplication app = MyApplication.instance;
        if (app != null) {
            return app.getRequestQueue();
        }
        throw new IllegalStateException("HttpClient2 used before the application started");
    }

    private static <T> Request<T> add(Request<T> request, Object tag) {
        request.setTag(tag);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Logger.debug(TAG, (request.getMethod() == Request.Method.POST ? "POST " : "GET ")
                + request.getUrl());
        return getQueue().add(request);
    }

    /** Cancels every request made with tag; their callbacks are not called any more. */
    public static void cancerRequest(Object tag) {
        if (tag == null) {
            return;
        }
        MyApplication app = MyApplication.instance;
        if (app != null) {
            app.getRequestQueue().cancelAll(tag);
        }
    }

    /** GET url; the body as text to onSuccess, failures to onFail. */
    public static void httpGetotherString(String url, Object tag, final HttpCallback<? super String> callback) {
        add(new TextRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, failTo(callback)), tag);
    }

    /** GET url; the body as text to onSuccess. */
    public static void httpGetString(String url, Object tag, final HttpCallback2<? super String> callback) {
        add(new TextRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, logOnly(url)), tag);
    }

    /** GET url for data documents (XML / JSON); the body as text to onSuccess. */
    public static void httpGetData(String url, Object tag, final HttpCallback2<? super String> callback) {
        httpGetString(url, tag, callback);
    }

    /** POST url with no form fields (the parameters are in the URL). */
    public static void httpPostString(String url, Object tag, final HttpCallback<? super String> callback) {
        httpPostString(url, tag, callback, null);
    }

    /** POST the form fields params to url; the body as text to onSuccess, failures to onFail. */
    public static void httpPostString(String url, Object tag, final HttpCallback<? super String> callback,
            Map<String, String> params) {
        add(new TextRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, failTo(callback)), tag);
    }

    /** POST json to url; the JSON reply to onSuccess, failures to onFail. */
    public static void httpJsonRequest(String url, JSONObject json, Object tag,
            final HttpCallback<? super JSONObject> callback) {
        add(new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, failTo(callback)), tag);
    }

    /**
     * GET url for a paging helper: the body to onSuccess, the cause of a failure to onError.
     * @return the handle with which the helper cancels the request
     */
    public static RequestHandle requestHandleHttpGetString(String url, Object tag,
            final ResponseCallback<? super String, ? super Exception> callback) {
        Request<String> request = add(new TextRequest(Request.Method.GET, url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.info(TAG, "request failed: " + error);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }), tag);
        return new RequestCanceller(request);
    }

    /**
     * Percent-encodes s as UTF-8 for a URL path segment or query value; '/' is kept and a space
     * becomes %20.
     */
    public static String encodeUrl(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, DEFAULT_CHARSET).replace("+", "%20").replace("%2F", "/")
                    .replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static Response.ErrorListener failTo(final HttpCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info(TAG, "request failed: " + error);
                if (callback != null) {
                    callback.onFail();
                }
            }
        };
    }

    private static Response.ErrorListener logOnly(final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info(TAG, "request failed: " + url + ": " + error);
            }
        };
    }

    /** A request whose body is text in the charset the reply declares (UTF-8 otherwise). */
    static class TextRequest extends Request<String> {
        private final Response.Listener<String> listener;
        private final Map<String, String> params;

        TextRequest(int method, String url, Map<String, String> params,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            this.params = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params == null ? new HashMap<String, String>() : params;
        }

        @Override
        protected String getParamsEncoding() {
            return DEFAULT_CHARSET;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                try {
                    text = new String(response.data, DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException impossible) {
                    text = new String(response.data);
                }
            }
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
