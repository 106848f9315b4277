/*
 * Loads images off the calling thread and caches them at two levels: in memory as weak references
 * keyed by URL, and as files under Config.SAVE_IMAGE_PATH. loadDrawable answers from memory, or
 * starts a thread that calls loadImageFromUrl. The thread then hands the result back through a
 * Handler to an ImageCallback.
 */
package com.norvemex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	/**
	 * The garbage collector can drop a weakly held drawable at any time, so a present key does not
	 * guarantee a usable image; a cleared entry is simply loaded again.
	 */
	private Map<String, WeakReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, WeakReference<Drawable>>());
	
	public void clearSoftReference() {
		imageCache.clear();

		System.out.println("has  clear softReferecne  drawable");
	}
	
	/**
	 * Returns the cached drawable at once, or null while loading. The callback fires later only
	 * when a drawable was obtained, never on failure.
	 */
	public Drawable loadDrawable(final Boolean isOpts, final String zipUrl,
			final int position, final String imageUrl,
			final boolean isSaved, final ImageCallback imageCallback) 
	{

		if (imageCache.containsKey(imageUrl)) 
		{
			WeakReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) 
			{
				return drawable;
			}
		}

		// The Handler is created on the calling thread, so that thread needs a Looper, and
		// imageLoaded runs on it.
		final Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message message) 
			{
				if (imageCallback != null) 
				{
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl, zipUrl);
				}
			}
		};
		
		new Thread() 
		{
			@Override
			public void run() 
			{
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) 
				{
					imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();

		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, String zipUrl);
	}

	/**
	 * Returns null for a null or empty URL, when external storage is not mounted, or on any caught
	 * exception.
	 */
	public static Drawable loadImageFromUrl(String url) {
		try {
			if (url == null || "".equals(url)) {
				return null;
			}
			if (url == null || "".equals(url)) {
				return null;
			}
			//获取SDCARD挂载状态
			Drawable d = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				//构造保存图片的文件路径
				File imageDir = new File(Config.SAVE_IMAGE_PATH);
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				// Takes the text from the last slash up to the last dot. For example,
				// ".../img/cover.jpg" gives "/cover", which is stored as imageDir/cover.
				String fileName = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."));
				File imageFile = new File(imageDir, fileName);

				if (imageFile.exists()) {
					d = Drawable.createFromPath(imageFile.getAbsolutePath());
				} else {
					URL m;
					InputStream i = null;
					FileOutputStream fos = null;
					try {
						m = new URL(url);
						i = Utils.getHttpURLConnectionFromURL(m).getInputStream();
						fos = new FileOutputStream(imageFile);
						byte[] buffer = new byte[2048];
						int size =0;
						while ((size = i.read(buffer)) != -1) {
							fos.write(buffer, 0, size);
						}
						/*图片压缩部分*/
						String imagePath=imageFile.getAbsolutePath();				
						BitmapFactory.Options opts=new BitmapFactory.Options();
						// Decodes at half width and half height, so an 800x600 image becomes
						// 400x300. Files already on disk are read without this sampling.
						opts.inSampleSize=2;
						final Bitmap mBitmap= BitmapFactory.decodeFile(imagePath, opts);
						d = new BitmapDrawable(mBitmap);
						i.close();
						fos.close();
					}catch (MalformedURLException e) {
							e.printStackTrace();
					} catch (IOException e) {

							// Deletes the partial file so that a later call does not read it as a
							// complete cached image.
							if (imageFile != null) {
								try {
									imageFile.delete();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								
							}
						e.printStackTrace();
					} finally {
						// Closed on every path; after a success they are closed already.
						try {
							if (i != null) {
								i.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return d;
		} catch (Exception e) {
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
}
