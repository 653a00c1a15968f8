/*
 * A Volley stack based on HurlStack that holds an OkHttp client, creating a default one when none
 * is given.
 */
package com.obdano.multiscreenHelper.network;

import com.android.volley.toolbox.HurlStack;

import okhttp3.OkHttpClient;

public class OkHttpStack extends HurlStack {
	private final OkHttpClient client;

	public OkHttpStack() {
		this(new OkHttpClient());
	}

	/**
	 * Rejects null so the stored client is never null.
	 */
	public OkHttpStack(OkHttpClient client) {
		if (client == null) {
			throw new NullPointerException("Client must not be null.");
		}
		this.client = client;
	}

}
