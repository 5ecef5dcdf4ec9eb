/*
 * Loads network images into ImageViews: a cache hit is shown at once; otherwise a shared pool of
 * three threads downloads and decodes the image, crops it to a circle if asked, caches it and
 * posts it to the main thread. The cache, pool and handler are static, so every instance shares
 * them. Each view is tagged with its request key first, and a finished download is shown only if
 * the tag still matches.
 */
package com.pelredex.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelredex.repository.MemoryCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，内存缓存，主线程显示。
 * ImageView以地址作tag，复用的ImageView只显示最后请求的图片；地址无效时什么也不做。
 */
public class MyImageLoader {

	private static final MemoryCache cache = new MemoryCache();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public MyImageLoader(Context context) {
	}

	public void disPlayImage(String url, ImageView iv) {
		display(url, iv, false);
	}

	/**
	 * 显示圆形头像
	 */
	public void disPlayRoundImage(String url, ImageView iv) {
		display(url, iv, true);
	}

	private void display(final String url, final ImageView iv, final boolean round) {
		// Round results get their own key, so one URL can be cached both plain and cropped without
		// one replacing the other.
		final String key = (round ? "round:" : "") + url;
		// Tagging even on a cache hit makes any older pending download for this view drop its
		// result.
		iv.setTag(key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					InputStream in = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// 地址为空、"null"或网络错误时不显示
				}
				if (bm == null) {
					return;
				}
				if (round) {
					bm = getRoundedCornerBitmap(bm);
				}
				cache.put(key, bm);
				final Bitmap result = bm;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(iv.getTag())) {
							iv.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 裁成圆形（取中间的正方形）
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Example: a 200x100 bitmap gives size 100 and a circle of radius 50 at (50,50). The
		// source is drawn at (-50,0), so its centre 100x100 square lands on the circle. SRC_IN
		// keeps source pixels only where the circle was painted.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
