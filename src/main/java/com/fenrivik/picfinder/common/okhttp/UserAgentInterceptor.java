/*
 * OkHttp interceptor that rebuilds each request with the stored User-Agent before passing it down
 * the chain; header() replaces any value already set.
 */
package com.fenrivik.picfinder.common.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends every request with the given User-Agent header.
 */
public class UserAgentInterceptor implements Interceptor {
	private final String mUserAgent;

	public UserAgentInterceptor(String userAgent) {
		mUserAgent = userAgent;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request().newBuilder()
				.header("User-Agent", mUserAgent).build());
	}
}
