/*
 * Sends a Volley request and hands the raw response body to the listener as a byte array, without
 * decoding it. parseNetworkResponse wraps the bytes with cache headers; Volley then calls
 * deliverResponse, which goes through deliverBytes, so a subclass can change delivery by
 * overriding that one method. The shorter constructor makes a GET request.
 */
package com.obdano.multiscreenHelper.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]> {  
    private final Response.Listener<byte[]> listener;  
    @Override  
    protected void deliverResponse(byte[] response) {  
        deliverBytes(response);  
    }    
    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener){  
        super(method, url, errorListener);  
        this.listener = listener;  
    }  
    public ByteArrayRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener){  
        this(Method.GET, url, listener, errorListener);  
    }  
    @Override  
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response){  
        // The body is kept exactly as received, with no charset handling. The cache entry is built
        // from the response headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));  
    }  
    protected void deliverBytes(byte[] bytes) {  
        listener.onResponse(bytes);  
    }  
      
}
