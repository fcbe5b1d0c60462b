/*
 * Loads bitmaps for ImageViews off the UI thread and keeps them in a memory cache. displayImage
 * shows a cached bitmap at once; otherwise it sets a placeholder and queues a decode on a
 * two-thread pool. The result is cached and posted back to the view only if that view has not been
 * asked for another image since. One process-wide instance comes from from().
 */
package com.example.newmic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 按指定大小在后台解码本地图片或下载网络图片，缓存在内存中（键为 路径+宽+高） */
public class ImageManager {

	/**
	 * Created lazily under the class lock in from; the Context argument is never used.
	 */
	private static ImageManager instance;
	/**
	 * The budget is one eighth of the VM's max heap in bytes, and sizeOf counts bitmap bytes, so
	 * the units match; with a 64 MB heap, about 8 MB of bitmaps stay cached.
	 */
	public final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/** 每个 ImageView 最后要显示的图片，防止复用的视图显示旧图 */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public static synchronized ImageManager from(Context context) {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public void displayImage(final ImageView view, final String path, int defaultResId,
			final int width, final int height) {
		// The key joins path, width and height, so "/a.jpg" at 100 by 100 gives "/a.jpg100100",
		// and different sizes of one image are cached separately.
		final String key = path + width + height;
		// Recorded before the cache check, so a cache hit also replaces any decode still pending
		// for this view.
		requests.put(view, key);
		Bitmap cached = mMemoryCache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				// A failed decode leaves the placeholder in place and caches nothing, so the next
				// display of this key tries again.
				if (bitmap == null) {
					return;
				}
				// LruCache locks its own operations, so this worker-thread put and the UI-thread
				// get share the cache without extra locking here.
				mMemoryCache.put(key, bitmap);
				view.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread; if a recycled view has since been asked for
						// another key, it keeps that newer image.
						if (key.equals(requests.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int width, int height) {
		try {
			// Network images are decoded at full size, without the sampling used for local files.
			if (path.startsWith("http")) {
				InputStream in = new URL(path).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The bounds pass reads only the dimensions. For a 4000 by 3000 file at 100 by 100,
			// the ratios are 40 and 30, giving 30, which the decoder rounds down to the power of
			// two 16. An image smaller than the target gives 0, which is clamped to 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
