/*
 * Runs a queue of music downloads inside an Android service, storing each task in a MusicInfo
 * whose state drives the queue. Tasks enter through addNewDownloadTask or the click methods and
 * are kept in the database through DBUtil; add and click start a new DownloadThread only when no
 * queued task is loading. Each DownloadThread streams its file into a .tmp file, resumes with an
 * HTTP Range request when a partial file exists, and on finishing renames the file, records it as
 * downloaded and rebuilds the static downloadedList map. Worker threads reach the bound
 * ActivityBase only through handler message codes, and each thread's finally block starts the next
 * waiting task.
 */
package com.norvemex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.db.DBUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 下载服务，按队列依次下载音乐文件，同一时间只下载一个任务。
 *
 */
public class DownloadService extends Service {

	/**
	 * Receives UI callbacks and messages; it stays null until setActivity, which is why every
	 * handler case checks it.
	 */
	private ActivityBase activity;
	// The download threads read the queue while the main thread changes it.
	private List<MusicInfo> downloadList;// 下载队列
	/**
	 * Static, so it is shared with the static getDownloadedList and outlives one service instance;
	 * it is rebuilt from the database after every finished download.
	 */
	public static Map<String, MusicInfo> downloadedList;
	
	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that builds the service. Code 0 refreshes the list, 1 signals a finished download, 2 may
	 * warn about mobile data, 3 reports a broken connection, and 4 reports missing storage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (activity != null) {
					activity.onUpdateDownload(false);
				}
				break;
			case 1:
				if (activity != null) {
					activity.onUpdateDownload(true);
				}
				break;
			case 2:
				// The warning appears only when Config.NET_TYPE matches one of these four values;
				// any other type, or null, stays silent.
				if (Config.NET_TYPE != null && (Config.NET_TYPE.equals("cmnet") 
						|| Config.NET_TYPE.equals("cmwap") 
						|| Config.NET_TYPE.equals("uninet")
						|| Config.NET_TYPE.equals("uniwap"))) {
					if (activity != null) {
						activity.showMsg("您正在使用GPRS下载");
					}
				}
				break;
			case 3:
				if (activity != null) {
					activity.showMsg("下载中断，请检查您的网络");
				}
				break;
			case 4:
				if (activity != null) {
					activity.showMsg("对不起您没有装载SD卡，下载失败");
				}
				break;
			}
		}
	};
	/**
	 * Shows speeds with at most two decimals and no trailing zeros, e.g. 200.0 becomes "200" and
	 * 1.5 becomes "1.5".
	 */
	private DecimalFormat formater = new DecimalFormat("#0.##");
	public void setActivity(ActivityBase activity){
		this.activity=activity;
	}
	
	/**
	 * 获取下载列表
	 * @return
	 */
	public List<MusicInfo> getDownloadList() {
		// Loads unfinished tasks from the database on first use; onCreate's loader thread may
		// later clear and refill this same list.
		if (downloadList == null) {
			downloadList = new CopyOnWriteArrayList<MusicInfo>(DBUtil.getDownloadingMusicList(this));
		}
		return downloadList;
	}
	
	/**
	 * 获取下载完成列表,每次重新获取
	 * @return
	 */
	public List<MusicInfo> getDownloadedList() {
		List<MusicInfo> tempList = DBUtil.getMyDownloadMusicList(this, null);
		return tempList;
	}
	
	/**
	 * 获取下载完成列表,若需更新则每次重新获取
	 * @return
	 */
	public static Map<String, MusicInfo> getDownloadedList(boolean isUpdate, Context context) {
		// With isUpdate true the map is rebuilt from the database on every call; with false it is
		// built only when it does not exist yet, and the cached map is returned after that.
		if (isUpdate){
			List<MusicInfo> tempList = DBUtil.getMyDownloadMusicList(context, null);
	        if (downloadedList == null) {
	        	downloadedList = new HashMap<String, MusicInfo>();
	        } else {
	        	downloadedList.clear();
	        }
			for (MusicInfo music : tempList){
				// The key is the path before ".mp3", e.g. "x/song.mp3" gives "x/song"; indexOf
				// returns -1 without it and substring then throws, so every stored path must
				// contain ".mp3".
				downloadedList.put(music.getHttpPath().substring(0 , music.getHttpPath().indexOf(".mp3" ) ), music);
			}
		} else if (downloadedList == null){
			if (downloadedList == null) {
				downloadedList = new HashMap<String, MusicInfo>();
	        } else {
	        	downloadedList.clear();
	        }
			List<MusicInfo> tempList = DBUtil.getMyDownloadMusicList(context, null);
			for (MusicInfo music : tempList){
				downloadedList.put(music.getHttpPath().substring(0 , music.getHttpPath().indexOf(".mp3" ) ), music);
			}
		}
		return downloadedList;
	}
	
	/**
	 * 添加一个下载任务
	 */
	public void addNewDownloadTask(MusicInfo info, Handler musicplayerHandler) {
		// Created here as well because the queue may be used before onCreate's loader thread has
		// filled it.
		if (downloadList == null) {
			downloadList = new CopyOnWriteArrayList<MusicInfo>();
		}
		// Only tasks with a name and an "http:" URL are queued; anything else is dropped without a
		// message.
		if (info == null || info.getBellName() == null
				|| info.getHttpPath() == null || !info.getHttpPath().startsWith("http:")) {
			return;
		}
		// Duplicates are found by HTTP path, not by object identity.
		for (MusicInfo music : downloadList) {
			if (info.getHttpPath().equals(music.getHttpPath())) {
				if (activity != null) {
					activity.showMsg("此文件正在下载");
				}
				return;
			}
		}
		
		// A zero result from the insert means nothing was stored, so the task is not queued
		// either.
		boolean addSuccess = DBUtil.addOneIntoDownloading(this, info) != 0;
		if (!addSuccess) {
			return;
		}
		info.setState(Config.DOWNLOAD_WAITING);
		downloadList.add(info);
		handler.sendEmptyMessage(0);
		
		// 已有任务在下载时只排队等待
		boolean isWaiting = false;
		// The new task is itself WAITING, so only another LOADING task keeps it queued; that
		// thread's finally block picks it up later.
		for (MusicInfo mInfo : downloadList) {
			if (mInfo.getState() == Config.DOWNLOAD_LOADING) {
				isWaiting = true;
				break;
			}
		}
		if (isWaiting == false) {
			System.out.println("155555555555551");
			new DownloadThread(info).start();
		}
	}

	public void deleteOneDownloadTask(final MusicInfo info) {
		if (info == null || info.getBellName() == null
				|| info.getHttpPath() == null
				|| !info.getHttpPath().startsWith("http:")) {
			return;
		}
		// The queue entry and temp file are removed only after the database delete succeeds. A
		// running DownloadThread for this task sees it missing from the queue on its next pass and
		// stops, deleting its own temp file.
		boolean deleteSuccess = DBUtil.deleteOneFromDownloading(this, info);
		if (deleteSuccess) {
			if (downloadList != null) {
				try {
					for (MusicInfo dInfo : downloadList) {
						if (dInfo.getHttpPath().equals(info.getHttpPath())) {
							downloadList.remove(dInfo);
							// For an unfinished task the local path becomes the HTTP path, which
							// DownloadThread treats as no local path, falling back to the default
							// folder.
							if (info.getCurrentlength() != info
									.getTotallength()) {
								info.setLocalPath(info.getHttpPath());
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(0);
			new Thread (){
				public void run(){
					try {
						// Builds the same name DownloadThread uses: the cleaned name plus ".tmp"
						// inside Config.DEFAULT_DOWNLOAD_PATH.
						new File(Config.DEFAULT_DOWNLOAD_PATH, localFileName(info.getBellName()) + ".tmp").delete();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 点击开始任务：已有任务在下载则进入等待，否则开始下载
	 */
	public void startOneTaskFromClick(MusicInfo info) {
		if (downloadList == null) {
			downloadList = new CopyOnWriteArrayList<MusicInfo>();
		}
		if (info == null || info.getBellName() == null
				|| info.getHttpPath() == null
				|| !info.getHttpPath().startsWith("http:")) {
			return;
		}
		// Same gate as addNewDownloadTask: another task in LOADING state makes this one wait.
		boolean isWaiting = false;
		for (MusicInfo mInfo : downloadList) {
			if (mInfo.getState() == Config.DOWNLOAD_LOADING) {
				isWaiting = true;
				break;
			}
		}
		if (isWaiting) {
			info.setState(Config.DOWNLOAD_WAITING);
			handler.sendEmptyMessage(0);
		} else {
			// download
			new DownloadThread(info).start();
			info.setState(Config.DOWNLOAD_LOADING);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 点击暂停任务
	 */
	public void pauseOneTaskFromClick(MusicInfo info) {
		if (downloadList == null) {
			downloadList = new CopyOnWriteArrayList<MusicInfo>();
		}
		if (info == null || info.getBellName() == null
				|| info.getHttpPath() == null
				|| !info.getHttpPath().startsWith("http:")) {
			return;
		}
		// The download loop checks the state before every read, so it stops after the read in
		// progress; its finally block then starts the next waiting task.
		info.setState(Config.DOWNLOAD_PAUSE);
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 从ListView中点击一个任务：处于等待或下载状态则暂停，否则开始
	 * 
	 * @param position
	 */
	public void doOnClick(int position, Handler musicplayerHandler) {
		// Positions past the end of the queue are ignored.
		if (downloadList == null || downloadList.size() <= position) {
			return;
		}
		MusicInfo info = downloadList.get(position);
		// Waiting and loading both lead to pause; every other state, such as paused or failed,
		// leads to start.
		if (info.getState() == Config.DOWNLOAD_WAITING) {
			pauseOneTaskFromClick(info);
		} else if (info.getState() != Config.DOWNLOAD_LOADING) {
			startOneTaskFromClick(info);
		} else {
			pauseOneTaskFromClick(info);
		}
	}

	@Override
	public void onCreate() {		
		// The database read runs off the main thread; if getDownloadList already created the list,
		// it is cleared and refilled so callers keep the same list object.
		new Thread() {
			public void run() {
				List<MusicInfo> tempList = DBUtil.getDownloadingMusicList(DownloadService.this);
				if (downloadList == null) {
					downloadList = new CopyOnWriteArrayList<MusicInfo>(tempList);
				} else {
					downloadList.clear();
					downloadList.addAll(tempList);
				}				
			}
		}.start();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder on each bind; its getService hands callers in the same process this service
		// instance.
		return new LocalBinder();
	}

	/**
	 * 由铃声名得到下载目录中的文件名，路径分隔符替换为下划线
	 */
	private static String localFileName(String bellName) {
		if (bellName == null) {
			return null;
		}
		// E.g. "a/b\c" becomes "a_b_c", so the name can't point into another folder.
		return bellName.replace('/', '_').replace('\\', '_')
				.replace(File.separatorChar, '_');
	}

	/**
	 * Downloads one task into a temp file; once inside the try block, every exit path starts the
	 * next waiting task.
	 */
	private class DownloadThread extends Thread {
		MusicInfo info;

		public DownloadThread(MusicInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			System.out.println("thread   is  start");
			if (info == null || info.getHttpPath() == null
					|| !info.getHttpPath().startsWith("http")) {
				// Returning here is outside the try, so the finally block does not run and no next
				// task is started.
				return;
			}
			RandomAccessFile downloadFile = null;
			HttpURLConnection conn = null;
			InputStream inStream = null;
			try {
				String filePath;
				// A stored local path that is not an HTTP URL is reused, so a restarted task finds
				// its earlier temp file; otherwise the default folder is used and created if
				// missing.
				if (info.getLocalPath() != null && !info.getLocalPath().equals("") && !info.getLocalPath().startsWith("http")){
					filePath = info.getLocalPath();
				} else {
					filePath = Config.DEFAULT_DOWNLOAD_PATH;
					File dir = new File(filePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
				String fileName = localFileName(info.getBellName());
				File tempFile=null;
				// A local path ending in ".tmp" is the temp file itself, as saved after connecting
				// below.
				if(filePath!=null && !filePath.startsWith("http")&& filePath.endsWith(".tmp")){
					tempFile=new File(filePath);
				}else{
					tempFile = new File(filePath, fileName + ".tmp");
				}
				// Mode "rw" creates the file when absent; failing to create it throws
				// FileNotFoundException, reported as missing storage.
				downloadFile = new RandomAccessFile(
						tempFile, "rw");
				int totallength = 0;
				Log.e("download path:", info.getHttpPath());
				info.setState(Config.DOWNLOAD_LOADING);
				// 正式开始下载，更新UI
				handler.sendEmptyMessage(0);
				
				URL url = new URL(info.getHttpPath());
				//获取连接
				conn = Utils.getHttpURLConnectionFromURL(url);
				byte[] buffer = new byte[1024 * 16];
				int hasRead = 0;
				//当前一共下载的进度
				int currentLength = 0;
				long firstTime = System.currentTimeMillis();
				long startpos = 0;
				// 总长度已知且临时文件存在时断点续传
				if (info.getTotallength() > 100
						&& tempFile.exists()) {
					// Resuming needs a known total above 100 bytes; a temp file already that long
					// is complete and is finished without reading from the network.
					if (tempFile.length() > 0
							&& tempFile.length() == info
									.getTotallength()) {
						// 临时文件已完整，设置属性后，发通知更新ui
						String fileNewName = tempFile.getAbsolutePath()
								.substring(
										0,
										tempFile.getAbsolutePath()
												.length() - 4);
						// Dropping the last four characters strips ".tmp", e.g. "song.tmp" becomes
						// "song".
						File newfile_mp3 = new File(fileNewName);
						Utils.moveFile(tempFile, newfile_mp3);
						Runnable deleteTask = new Runnable() {
							public void run() {
								deleteOneDownloadTask(info);
							}
						};
						// Posted so the queue and database removal run on the handler's thread.
						handler.post(deleteTask);
						info.setLocalPath(newfile_mp3
								.getAbsolutePath());
						DBUtil.addOneIntoMyDownload(DownloadService.this, info);
						List<MusicInfo> tempList = DBUtil.getMyDownloadMusicList(DownloadService.this, null);
						if (downloadedList == null) {
				        	downloadedList = new HashMap<String, MusicInfo>();
				        } else {
				        	downloadedList.clear();
				        }
						for (MusicInfo music : tempList){
							downloadedList.put(music.getHttpPath().substring(0 , music.getHttpPath().indexOf(".mp3" ) ), music);
						}
						if (tempFile.exists()) {
							tempFile.delete();
						}
						return;
					} else {
						// E.g. 40000 bytes on disk and a total of 100000 request
						// "bytes=40000-100000", and the seek makes new bytes append.
						String range="bytes="+tempFile.length()+"-"+info.getTotallength();
						
						conn.setRequestProperty(
								"Range",
								range);
						currentLength = (int) tempFile.length();
						startpos = tempFile.length();
						totallength = info.getTotallength();
						downloadFile.seek(tempFile.length());
						inStream = conn.getInputStream();
						// A server that ignores Range sends the whole file, which replaces the part.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							// Truncating also moves the file pointer back to zero, so the full
							// body is written from the start.
							downloadFile.setLength(0);
							currentLength = 0;
							startpos = 0;
						}
					}
				} else {
					inStream = conn.getInputStream();
					// getContentLength gives -1 when the server sends no length; currentLength is
					// then never equal to the total.
					totallength = conn.getContentLength();
					info.setTotallength(totallength);
				}
				handler.sendEmptyMessage(0);// 告诉ui,总长度有了，可以刷新进度条了
				// Saving the temp path lets a later start of this task reopen and resume the same
				// file.
				info.setLocalPath(tempFile.getAbsolutePath());
				handler.sendEmptyMessage(2);
				
				// Holds the byte count at the previous speed sample; it starts at the resume
				// offset.
				long lastTime = startpos;
				// Each pass stops if the task was removed from the queue, or if its state left
				// LOADING, which keeps the temp file for a later resume.
				while (true) {
					// 任务已从队列移除，删除临时文件
					if (downloadList != null && !downloadList.contains(info)) {
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}
						break;
					}
					if (info.getState() != Config.DOWNLOAD_LOADING) {
						break;
					}
					// A read of -1 marks the end of the stream; the finishing steps match the
					// complete-file branch above, plus message 1.
					if ((hasRead = inStream.read(buffer)) <= 0) {
						// 文件下载完毕，设置属性后，发通知更新ui,
						String fileNewName = tempFile.getAbsolutePath()
								.substring(
										0,
										tempFile.getAbsolutePath()
												.length() - 4);
						File newfile_mp3 = new File(fileNewName);
						Utils.moveFile(tempFile, newfile_mp3);
						Runnable deleteTask = new Runnable() {
							public void run() {
								deleteOneDownloadTask(info);
							}
						};
						handler.post(deleteTask);
						info.setLocalPath(newfile_mp3
								.getAbsolutePath());
						DBUtil.addOneIntoMyDownload(DownloadService.this, info);
						List<MusicInfo> tempList = DBUtil.getMyDownloadMusicList(DownloadService.this, null);
						if (downloadedList == null) {
				        	downloadedList = new HashMap<String, MusicInfo>();
				        } else {
				        	downloadedList.clear();
				        }
						for (MusicInfo music : tempList){
							downloadedList.put(music.getHttpPath().substring(0 , music.getHttpPath().indexOf(".mp3" ) ), music);
						}
						if (tempFile.exists()) {
							tempFile.delete();
						}
						handler.sendEmptyMessage(1);
						
						return;
					} else {
						currentLength += hasRead;
						downloadFile.write(buffer, 0, hasRead);
						info.setCurrentlength(currentLength);
						// Speed and progress are sampled only while bytes remain, at most once per
						// second.
						if (currentLength != totallength) {
							long times = System.currentTimeMillis();
							long count = times - firstTime;
							if (count >= 1000) {
								// 下载速度放进MusicInfo,1s更新一次
								firstTime = times;
								float a = currentLength - lastTime;
								lastTime = currentLength;
								// Bytes since the last sample per millisecond, times 1000, over
								// 1024: 204800 bytes in 1000 ms gives 200 K/S, and 2097152 bytes
								// gives 2048, shown as 2 M/S.
								float speed = ((a * 1.0f / count) * 1000) / 1024; 
								info.setSpeed(formater.format(speed) + "K/S");
								if (speed >= 1024) {
									speed = speed / 1024;
									info.setSpeed(formater.format(speed) + "M/S");
								}
								handler.sendEmptyMessage(0);
								// Saving progress each second lets a restart resume near this
								// point.
								DBUtil.updateOneDownloadingMusic(DownloadService.this,
										info);
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				}
			} catch (FileNotFoundException fe) {
				// Caught before IOException because it is a subclass; it is reported as missing
				// storage.
				info.setState(Config.DOWNLOAD_FAIL);
				DBUtil.updateOneDownloadingMusic(DownloadService.this, info);
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(4);
				fe.printStackTrace();

			} catch (IOException ie) {
				// Other I/O errors, such as a dropped connection, show the network message.
				info.setState(Config.DOWNLOAD_FAIL);
				DBUtil.updateOneDownloadingMusic(DownloadService.this, info);
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(3);
				ie.printStackTrace();
			} catch (Exception e) {
				// Any other exception marks the task failed without a message.
				info.setState(Config.DOWNLOAD_FAIL);
				DBUtil.updateOneDownloadingMusic(DownloadService.this, info);
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (downloadFile != null) {
						downloadFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// 启动下一个等待中的任务
				try {
					// Runs after pause, failure, removal and completion alike; the path check
					// skips this thread's own task, and only the first waiting task found is
					// started.
					for (MusicInfo musicInfo : downloadList) {
						if (musicInfo.getState() == Config.DOWNLOAD_WAITING
								&& !musicInfo.getHttpPath().equals(
										info.getHttpPath())) {
							new DownloadThread(musicInfo).start();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

}
