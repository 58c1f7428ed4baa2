/*
 * Builds three OkHttp clients, each created on its first request and then kept in a static field,
 * all derived from one shared base client. Each gets a user agent interceptor and the same
 * connect, read and write timeouts. The cache client also gets an on-disk HTTP cache, sized once
 * from the cache directory's file system. On API 16 to 19 each client wraps its socket factory in
 * Tls12SocketFactory and limits connection specs to TLS 1.0 to 1.2 plus cleartext, while newer
 * versions keep OkHttp's default specs.
 */
package com.fenrivik.picfinder.common.okhttp;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.log.FileTree;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class OkhttpUtils {
	public static final String TAG = OkhttpUtils.class.getSimpleName();

	/**
	 * Desktop browser user agent sent by the clients from getCacheClient and getClient.
	 */
	private static final String USER_AGENT =
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.102 Safari/537.36 Edge/18.18362";

	/**
	 * Sent only by the client from getLegacyClient.
	 */
	private static final String LEGACY_USER_AGENT = "Mozilla/5.0 (Android 4.4; Tablet; rv:46.0) Gecko/46.0 Firefox/46.0";

	/**
	 * All three timeouts are in milliseconds and are applied to every client built here.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int DEFAULT_READ_TIMEOUT_MILLIS = 20000;
	private static final int DEFAULT_WRITE_TIMEOUT_MILLIS = 20000;

	/**
	 * Upper and lower bounds, 512 MiB and 32 MiB, that calculateDiskCacheSize clamps its estimate
	 * into.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 512 * 1024 * 1024;
	private static final int MIN_DISK_CACHE_SIZE = 32 * 1024 * 1024;

	/**
	 * Clients built from newBuilder share this client's connection pool and dispatcher, so the
	 * three variants reuse connections and threads.
	 */
	private static OkHttpClient sBaseClient = new OkHttpClient();

	/**
	 * Null until the matching getter first runs; after that the same instance is returned on every
	 * call.
	 */
	private static OkHttpClient sCacheClient = null;
	private static OkHttpClient sClient = null;

	private static OkHttpClient sLegacyClient = null;

	private OkhttpUtils() {
	}

	/**
	 * The context is only read on the first call, to find the cache directory; later calls return
	 * the stored client whatever context is passed.
	 */
	public static OkHttpClient getCacheClient(Context context) {
		if (sCacheClient == null) {
			final OkHttpClient.Builder b = sBaseClient.newBuilder();
			b.addInterceptor(new UserAgentInterceptor(USER_AGENT));
			b.connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

			final File cacheDir = new File(DiskSettingsUtils.getCacheDir(context));
			// The cache size is computed once here, so later changes in free space do not resize
			// it.
			b.cache(new Cache(cacheDir, calculateDiskCacheSize(cacheDir)));

			// A null factory means the SSL context could not be created, and the builder then
			// keeps OkHttp's default factory.
			final SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
			if (sslSocketFactory != null) {
				// Covers API 16 through 19 inclusive.
				if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					b.sslSocketFactory(new Tls12SocketFactory(sslSocketFactory));
				} else {
					b.sslSocketFactory(sslSocketFactory);
				}
			}

			// TLS spec comes first and cleartext second, so plain http URLs still work when the
			// list is replaced.
			if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).build();

				List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
				specs.add(cs);
				specs.add(ConnectionSpec.CLEARTEXT);

				b.connectionSpecs(specs);
			}

			sCacheClient = b.build();
		}
		return sCacheClient;
	}

	/**
	 * Returns null after logging if any exception is thrown while creating or initialising the
	 * context, and callers check for that null.
	 */
	private static SSLSocketFactory createSSLSocketFactory() {
		try {
			// Use the platform's default trust managers
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			// Null key and trust manager arrays make the provider fall back to its defaults,
			// seeded by a fresh SecureRandom.
			sslContext.init(null, null, new SecureRandom());
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return null;
	}

	/**
	 * Same setup as getCacheClient but without a disk cache; the context is not used.
	 */
	public static OkHttpClient getClient(Context context) {
		if (sClient == null) {
			final OkHttpClient.Builder b = sBaseClient.newBuilder();
			b.addInterceptor(new UserAgentInterceptor(USER_AGENT));
			b.connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

			final SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
			if (sslSocketFactory != null) {
				if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					b.sslSocketFactory(new Tls12SocketFactory(sslSocketFactory));
				} else {
					b.sslSocketFactory(sslSocketFactory);
				}
			}

			if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).build();

				List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
				specs.add(cs);
				specs.add(ConnectionSpec.CLEARTEXT);

				b.connectionSpecs(specs);
			}

			sClient = b.build();
		}
		return sClient;
	}

	/**
	 * Like getClient but sends the legacy user agent; the context is not used.
	 */
	public static OkHttpClient getLegacyClient(Context context) {
		if (sLegacyClient == null) {
			final OkHttpClient.Builder b = sBaseClient.newBuilder();
			b.addInterceptor(new UserAgentInterceptor(LEGACY_USER_AGENT));
			b.connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			b.writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

			final SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
			if (sslSocketFactory != null) {
				if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					b.sslSocketFactory(new Tls12SocketFactory(sslSocketFactory));
				} else {
					b.sslSocketFactory(sslSocketFactory);
				}
			}

			if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).build();

				List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
				specs.add(cs);
				specs.add(ConnectionSpec.CLEARTEXT);

				b.connectionSpecs(specs);
			}

			sLegacyClient = b.build();
		}
		return sLegacyClient;
	}

	/**
	 * Example: a 16 GiB volume gives about 328 MiB and is kept, a 1 GiB volume gives about 20 MiB
	 * and is raised to 32 MiB, and a 64 GiB volume gives about 1311 MiB and is capped at 512 MiB.
	 */
	private static long calculateDiskCacheSize(File dir) {
		long size = MIN_DISK_CACHE_SIZE;
		try {
			// StatFs throws IllegalArgumentException for a path it cannot stat, and size then
			// stays at the minimum.
			final StatFs statFs = new StatFs(dir.getAbsolutePath());
			// Casting to long before multiplying keeps large volumes from overflowing int; block
			// count times block size is the total size, not the free space.
			final long available = (long) statFs.getBlockCount() * statFs.getBlockSize();
			// Target 2% of the total space.
			size = available / 50;
		} catch (IllegalArgumentException e) {
			FileTree.w(TAG, "error", e);
		}
		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
	}
}
