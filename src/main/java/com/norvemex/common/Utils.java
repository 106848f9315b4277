/*
 * Static helpers for an Android ringtone app: a centered custom toast, making a downloaded file
 * the system ringtone, notification or alarm through MediaStore and RingtoneManager, bitmap
 * recycling and graying, zip entry listing, HTTP connections that can go through a WAP proxy,
 * whole-stream and file copying, and usage counting. The counters live in the private "pv"
 * SharedPreferences file. useToRing bumps the "setting" counter through setPV. setPV reports the
 * counters over HTTP with getHttpURLConnectionFromURL, then zeroes them.
 */
package com.norvemex.common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.controller.R;
import com.norvemex.db.DBUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Utils {

	    /**
	     * 显示Toast信息
	     * 
	     * @param msg
	     */
	    public static void showMsg(String msg, Context context) {
	        Toast toast = null;
	        if (toast == null) {
	            toast = new Toast(context);
	        }
	        // Inflates the toastlayout view and puts msg into its toasttext view; the toast is
	        // short and centered on screen.
	        View view = LayoutInflater.from(context).inflate(R.layout.toastlayout, null);
	        TextView tv = (TextView) view.findViewById(R.id.toasttext);
	        tv.setText(msg);
	        if (toast != null) {
	            
	            toast.setView(view);
	            toast.setDuration(Toast.LENGTH_SHORT);
	            if (toast != null) {
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.cancel();
	                toast.show();
	            }
	        }
	    }

	
	/**
	 * 将已下载的铃声设置为系统铃声
	 * 
	 * @param info
	 *            铃声informations
	 * @param ringtone
	 *            将要设置的铃声类型
	 * @param ac
	 *            当前的activity
	 */
	public static void useToRing(final MusicInfo info, final int ringtone,
			final Activity ac) {
		// Returns silently on null input; ac must be an ActivityBase, because every message below
		// is shown through a cast to it.
		if (info == null || ac == null) {
			return;
		}
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one (normally the UI thread); the worker thread posts its messages back through
		// it.
		final Handler handler = new Handler();
		// Counts one "setting" use before the file is checked, so an attempt without a downloaded
		// file is counted too.
		Utils.setPV(ac, "setting");

		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				// Existence is checked under the bell name in the default download folder, while
				// the MediaStore row below is keyed by info.getLocalPath().
				File file = new File(Config.DEFAULT_DOWNLOAD_PATH,
						info.getBellName());
				if (!file.exists()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							((ActivityBase) ac).showMsg("暂无铃声,请下载后设置.");
						}
					});

				} else {
					int temp = 0;
					ContentValues values = new ContentValues();
					// Each known type sets exactly one of the three MediaStore flags, records one
					// history entry and stores its RingtoneManager type in temp for the final
					// call.
					switch (ringtone) {
					case Config.RING_TYPE:
						temp = RingtoneManager.TYPE_RINGTONE;
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								false);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						DBUtil.addOneIntoHistory(ac, info, Config.RING_TYPE);
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ActivityBase) ac).showMsg("设置铃声成功");

							}
						});
						break;
					case Config.NOTIFY_TYPE:
						temp = RingtoneManager.TYPE_NOTIFICATION;
						values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								true);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						DBUtil.addOneIntoHistory(ac, info, Config.NOTIFY_TYPE);
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ActivityBase) ac).showMsg("设置通知成功");
							}
						});
						break;
					case Config.ALARM_TYPE:
						temp = RingtoneManager.TYPE_ALARM;
						values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								false);
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
						DBUtil.addOneIntoHistory(ac, info, Config.ALARM_TYPE);
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ActivityBase) ac).showMsg("设置闹钟成功");
							}
						});
						break;
					// The literal 3 sets all three flags, uses TYPE_ALL and writes three history
					// entries, one per type.
					case 3:
						temp = RingtoneManager.TYPE_ALL;
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								true);
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
						DBUtil.addOneIntoHistory(ac, info, Config.RING_TYPE);
						DBUtil.addOneIntoHistory(ac, info, Config.NOTIFY_TYPE);
						DBUtil.addOneIntoHistory(ac, info, Config.ALARM_TYPE);
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ActivityBase) ac).showMsg("设为铃声，短信，闹钟成功");
							}
						});
						break;
					// Any other value sets no flags, writes no history and shows no message; temp
					// stays 0.
					default:
						break;

					}
					// These columns are set for every type, so the row always names the file's
					// path and bell title and is never marked as music.
					values.put(MediaStore.MediaColumns.DATA, info.getLocalPath());
					values.put(MediaStore.MediaColumns.TITLE, info
							.getBellName());
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					// The content URI is picked from the path, so internal and external storage
					// files go to different tables.
					Uri uri = MediaStore.Audio.Media
							.getContentUriForPath(info.getLocalPath());
					Cursor cursor = ac.getContentResolver().query(uri, null,
							MediaStore.MediaColumns.DATA + "=?",
							new String[] { info.getLocalPath() }, null);

					Uri newUri = null;
					// If a row with the same path exists it is updated, and its id is read from
					// the first column of the query result; otherwise a new row is inserted, and
					// newUri is whatever insert returns.
					if (cursor != null && cursor.moveToFirst()
							&& cursor.getCount() > 0) {
						ac.getContentResolver().update(uri, values,
								MediaStore.MediaColumns.DATA + "=?",
								new String[] { info.getLocalPath() });

						String _id = cursor
								.getString(0);
						newUri = ContentUris.withAppendedId(uri, Long
								.valueOf(_id));
					} else {
						newUri = ac.getContentResolver().insert(uri,
								values);
					}
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}

					// Makes the row the system default for the type chosen above.
					RingtoneManager.setActualDefaultRingtoneUri(ac, temp,
							newUri);
					if (ringtone == Config.ALARM_TYPE) {
						RingtoneManager.setActualDefaultRingtoneUri(ac,
								RingtoneManager.TYPE_NOTIFICATION, newUri);
					}
				}
			}
		}.start();
	}

	/**
	 * Skips null and already recycled bitmaps, so calling it twice on one bitmap is harmless.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	/**
	 * Returns a same-size copy drawn through a zero-saturation color filter; the RGB_565 result
	 * has no alpha channel, and any exception (for example, d1 not being a BitmapDrawable) is
	 * printed and null is returned.
	 */
	public static Bitmap toGrayscale(Drawable d1) {
		 Bitmap bmpGrayscale = null;
		try {
            Bitmap bmpOriginal = ((BitmapDrawable)d1).getBitmap();
            int width, height;
           //获得原始大小
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();    
            //根据原始大小创建同样大小位图

            bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            //画笔
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            //单一颜色
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0); 
            //颜色转换
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

            //画笔设置颜色
            paint.setColorFilter(f); 
            //画布画上原始图
            c.drawBitmap(bmpOriginal, 0, 0, paint);
       }catch (Exception e) {
    		e.printStackTrace();
	}
        return bmpGrayscale;
        
	}
	
	
	/**
	 * Lists every entry name, directories included, in the order ZipFile enumerates them; errors
	 * from opening the archive reach the caller.
	 */
	public static ArrayList<String> getEntriesNames(
			java.io.File zipFileParameters) throws ZipException, IOException {
		ArrayList<String> entryNames = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFileParameters);
		final Enumeration<?> en = zf.entries();
		while (en.hasMoreElements()) {
			final ZipEntry ze = (ZipEntry) en.nextElement();
			entryNames.add(ze.getName());

		}
		zf.close();
		return entryNames;
	}

	/**
	 * Opens, but does not connect, an HttpURLConnection for url, choosing between direct access
	 * and a carrier WAP proxy from Config.NET_TYPE.
	 */
	public static HttpURLConnection getHttpURLConnectionFromURL(URL url)
			throws IOException, MalformedURLException {
		URL urlFinal = null;
		HttpURLConnection conn = null;
		System.out.println("url-------------" + url);
		try {

			if (Config.NET_TYPE != null
					&& ("cmwap".equals(Config.NET_TYPE) || "3gwap"
							.equals(Config.NET_TYPE))) {

				String host = url.getHost();
				String PROXY = "http://10.0.0.172:80";
				// On cmwap or 3gwap the path and query from getFile() are sent to the fixed proxy,
				// and the real host travels in the X-Online-Host header.
				String path = PROXY + url.getFile();
				urlFinal = new URL(path);
				conn = (HttpURLConnection) urlFinal.openConnection();
				conn.setRequestProperty("X-Online-Host", host);
				conn.setDoInput(true);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			if (conn != null) {
				// Every connection is tagged with NET_TYPE; if it is unset, string concatenation
				// yields "tingshu_null".
				conn.setRequestProperty("IP-SRC", "tingshu_" + Config.NET_TYPE);
			}

		} catch (Exception e) {
			// Printed, then handed to the caller, which would otherwise get no connection.
			e.printStackTrace();
			throw e;
		}
		return conn;
	}

	/**
	 * Reads the stream to its end into one array and does not close it; an empty stream gives
	 * null, not an empty array.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

		int len;

		int size = 0;

		byte[] buf = null;

		Collection<byte[]> chunks = new ArrayList<byte[]>();

		byte[] byteBuffer = new byte[1024];

		while ((len = is.read(byteBuffer)) != -1) {

			if (len > 0) {

				// Each read is copied out because byteBuffer is reused; for example, reads of
				// 1024, 1024 and 452 bytes give three chunks and a size of 2500.
				byte[] tmpBuf = new byte[len];

				System.arraycopy(byteBuffer, 0, tmpBuf, 0, len);

				chunks.add(tmpBuf);

				size += len;

			}

		}

		if (size > 0) {

			ByteArrayOutputStream bos = null;
			try {
				// Sized to the exact total, so the writes below never grow the buffer.
				bos = new ByteArrayOutputStream(size);
				for (Iterator<byte[]> itr = chunks.iterator(); itr.hasNext();) {

					byte[] chunk = itr.next();

					bos.write(chunk);

				}
				buf = bos.toByteArray();

			} finally {
				if (bos != null) {
					bos.close();
				}
			}

		}

		return buf;

	}
	/**
	 * Copies the bytes and leaves the source in place; if oldLocation does not exist nothing
	 * happens, and an existing newLocation is overwritten from the start.
	 */
	public static void moveFile(File oldLocation, File newLocation)
            throws IOException {

        if (oldLocation.exists()) {
            BufferedInputStream reader = null;
            BufferedOutputStream writer = null;
            try {
                reader = new BufferedInputStream(new FileInputStream(
                        oldLocation));
                writer = new BufferedOutputStream(new FileOutputStream(
                        newLocation, false));
                try {
                    byte[] buff = new byte[512];
                    int numChars;
                    while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                        writer.write(buff, 0, numChars);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	// A copy that failed is not reported as done.
            	throw e;
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

	
	/**
	 * The boolean from delete() is ignored, so a missing or undeletable file fails without notice;
	 * a null path throws inside the try and is only printed.
	 */
	public static void deleteFile(String f) {
		try {
			File file = new File(f);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to the counter named where in the "pv" file, then checks the separate "sum" counter
	 * to decide whether to report and reset all counters.
	 */
	public static void setPV(final Context context, String where) {
		final SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pv",
				Context.MODE_PRIVATE);

		int currentSum = sp.getInt(where, 0);

		currentSum++;
		final SharedPreferences.Editor ed = sp.edit();
		ed.putInt(where, currentSum);
		// commit() writes synchronously, so the new count is stored before sum is read.
		ed.commit();

		final int sum = sp.getInt("sum", 0);

		Log.e("sum", "------------" + sum + "-------------");
		// Fires when sum is a positive multiple of 30, such as 30 or 60; a zero sum never triggers
		// a report.
		if (sum % 30 == 0 && sum != 0) {
			new Thread() {
				public void run() {
					try {
						int download = sp.getInt("download", 0);
						int online = sp.getInt("online", 0);
						int setting = sp.getInt("setting", 0);
						// Eight category counters are read, stored under the keys classes0 through
						// classes7.
						final int[] classes = new int[8];
						for (int i = 0; i < classes.length; i++) {
							classes[i] = sp.getInt("classes" + i, 0);
						}

						URL url = new URL(Urls.getPVUrl(sum,download, online, setting, classes));
						Log.e("sum", "------------" + url + "-------------");
						// Opening and closing the input stream sends the request; the response
						// body is never read.
						getHttpURLConnectionFromURL(url).getInputStream().close();
						// The counters are reset only after the request succeeds; any exception
						// leaves them, so they are sent again the next time the check fires.
						ed.putInt("sum", 0);
						ed.putInt("download", 0);
						ed.putInt("online", 0);
						ed.putInt("setting", 0);
						for (int i = 0; i < classes.length; i++) {
							ed.putInt("classes" + i, 0);
						}
						ed.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
}
