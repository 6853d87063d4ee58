/*
 * Loads bitmaps by URL using a process-wide cache of soft references. On a cache miss it returns
 * null at once and downloads on a new thread. The result is cached, passed to the callback through
 * a Handler on the calling thread, and also written out with FileUtils.saveBitmap. loadBitmap's
 * callback updates only the ImageView whose tag still equals the URL, so a recycled view now
 * showing another item is left alone.
 */
package brimelin.ml.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import brimelin.ml.utils.FileUtils;

/**
 * 异步图片下载
 */
public class AsyncImageLoader {
	/**
	 * Synchronized because worker threads write to it. The garbage collector may clear a soft
	 * reference, leaving the key with a null value, which the lookup below treats as a miss and
	 * downloads again.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * @param imageUrl
	 *            图片下载地址
	 * @param imageCallback
	 *            图片加载完成后回调接口
	 * @param context
	 *            上下文环境
	 * @return 缓存中的图片，没有则返回null并在后台下载
	 */
	private static Bitmap loadImage(final String imageUrl,
			final ImageCallback imageCallback, final Context context) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap d = softReference.get();
			if (d != null) {
				return d;
			}
		}
		// A Handler built without a Looper argument binds to the calling thread, so this must be
		// called from a thread with a Looper such as the UI thread; callbacks then run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		// Each miss starts its own thread, so two quick requests for one URL both download it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = FileUtils.loadImageFromUrl(imageUrl, context);
				// On a failed download nothing is cached and no callback fires, so the caller's
				// placeholder remains.
				if (bitmap != null) {
					imageCache
							.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
					FileUtils.saveBitmap(bitmap, imageUrl);
				}
			}
		}).start();
		return null;
	}

	// 图片加载完成回调接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	// view中的图片下载
	public static Bitmap loadBitmap(final String imageUrl, final View parent,
			Context context) {
		return loadImage(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageView = (ImageView) parent
						.findViewWithTag(imageUrl);
				if (imageView != null) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		}, context);
	}
}
