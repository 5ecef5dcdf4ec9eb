/*
 * Each constructor call queues one form-encoded GET or POST on a shared worker and posts the
 * outcome back to the main thread. The kvs list is read in name/value pairs and URL-encoded. A 200
 * response delivers its body to successCallback; any other status or an IOException calls
 * failCallback.
 */
package com.pelredex.net;

import android.os.Handler;
import android.os.Looper;

import com.pelredex.utils.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：构造即在后台线程发起请求，回调在主线程执行。
 * 请求依次由同一个后台线程发出，回调按发起的顺序到达（CommentShowFragment 依赖这一顺序）。
 * 可变参数为 name, value, name, value ...
 */
public class NetConnection {
	/**
	 * A single daemon thread shared by all instances, so pending requests do not keep the process
	 * alive.
	 */
	private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NetConnection");
			t.setDaemon(true);
			return t;
		}
	});

	public NetConnection(final String url, final HttpMethod method, final SuccessCallback successCallback,
			final FailCallback failCallback, final String... kvs) {
		// Bound to the main looper, so callbacks run on the UI thread whichever thread builds the
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					StringBuilder params = new StringBuilder();
					// Pairs only: with three items, the last name has no value and is skipped.
					for (int i = 0; i + 1 < kvs.length; i += 2) {
						if (params.length() > 0) {
							params.append('&');
						}
						// A null value is sent as an empty string, e.g. ("id", null) becomes id=.
						params.append(URLEncoder.encode(kvs[i], Config.CHARSET)).append('=')
								.append(URLEncoder.encode(kvs[i + 1] == null ? "" : kvs[i + 1], Config.CHARSET));
					}
					HttpURLConnection conn;
					if (method == HttpMethod.POST) {
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + Config.CHARSET);
						OutputStream out = conn.getOutputStream();
						out.write(params.toString().getBytes(Config.CHARSET));
						out.close();
					} else {
						// GET appends the query only when there are parameters, so no bare ? is
						// added.
						conn = (HttpURLConnection) new URL(params.length() == 0 ? url : url + "?" + params)
								.openConnection();
					}
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						result = HttpUtils.read(conn.getInputStream(), Config.CHARSET);
					}
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// body stays null on a non-200 status or an IOException, which selects
				// failCallback; an empty 200 body still counts as success.
				final String body = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (body != null) {
							successCallback.onSuccess(body);
						} else {
							failCallback.onFail();
						}
					}
				});
			}
		});
	}

	public interface SuccessCallback {
		void onSuccess(String result);
	}

	public interface FailCallback {
		void onFail();
	}
}
