// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Real HTTP through HttpURLConnection on a small thread pool; callbacks run on the main looper. */
public class HttpUtils {
	private final int timeout;
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private int poolSize = 3;
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public synchronized HttpUtils configRequestThreadPoolSize(int size) {
		if (size != poolSize) {
			pool.shutdown();
			pool = Executors.newFixedThreadPool(size);
			poolSize = size;
		}
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This stub's send returns nothing, whereas xUtils's send returns an HttpHandler through which
	 * the caller can cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		main.post(callBack::onStart);
		pool.execute(() -> {
			try {
				HttpURLConnection conn = open(url, method, params);
				int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (in != null) {
					copy(in, out, -1, 0, null);
				}
				String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
				deliver(callBack, code, body, conn.getResponseMessage());
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	/**
	 * This stub's download also returns nothing, whereas xUtils returns an HttpHandler that can
	 * stop or cancel the download.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final RequestCallBack<File> callBack) {
		main.post(callBack::onStart);
		pool.execute(() -> {
			try {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url, HttpRequest.HttpMethod.GET, null);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416) {
					deliver(callBack, 200, file, null);
					return;
				}
				if (code >= 300) {
					deliver(callBack, code, null, conn.getResponseMessage());
					return;
				}
				boolean append = code == 206;
				long total = conn.getContentLengthLong() + (append ? have : 0);
				try (InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file, append)) {
					copy(in, out, total, append ? have : 0, callBack);
				}
				deliver(callBack, code, file, null);
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	private HttpURLConnection open(String url, HttpRequest.HttpMethod method, RequestParams params)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (params.getEntity() != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					params.getEntity().writeTo(out);
				}
			}
		}
		return conn;
	}

	private void copy(InputStream in, OutputStream out, final long total, long current,
			final RequestCallBack<File> callBack) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null) {
				final long now = current;
				main.post(() -> callBack.onLoading(total, now, false));
			}
		}
		in.close();
	}

	private <T> void deliver(final RequestCallBack<T> callBack, final int code, final T result,
			final String message) {
		main.post(() -> {
			if (code >= 300) {
				callBack.onFailure(new HttpException(message, null), message);
			} else {
				callBack.onSuccess(new ResponseInfo<T>(code, result));
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final IOException e) {
		main.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
	}
}
