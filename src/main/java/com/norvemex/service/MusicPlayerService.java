/*
 * Plays one MusicInfo track at a time and mirrors its playback state into that MusicInfo, for
 * whichever list adapters have been registered. The track comes from a downloaded local file when
 * the download list has an entry for it, and is streamed from its HTTP path otherwise. Clients
 * bind through LocalBinder, choose the track and adapter with an initParams overload, call
 * startMusic, and then call start, pause or stop. While audio plays, a one-second timer pushes the
 * position through handleProgress. onPrepared, stop and resetTrack also update the same MusicInfo
 * fields and then notify every non-null adapter.
 */
package com.norvemex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.adapter.EverydayBellHistoryAdapter;
import com.norvemex.adapter.SettingHistoryExpandableAdapter;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class MusicPlayerService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
	/**
	 * Intent action that makes onStart stop playback and end the whole process.
	 */
	public static final String SAVE = "save";
	private MediaPlayer mediaPlayer;
	private EverydayBellHistoryAdapter everydayBellAdapter;
	private SettingHistoryExpandableAdapter expandableAdapter;
	/**
	 * Turns millisecond positions into minutes:seconds, for example 75000 ms becomes 01:15; hours
	 * are not shown.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	private BellListAdapter adapter;
	/**
	 * Holds the flag from the last initParams call; it is only stored here and read back by
	 * isOnline.
	 */
	private boolean isOnline;
	/**
	 * The track that every callback writes to; the main thread, the timer thread and the loader
	 * thread in startMusic all use it.
	 */
	private MusicInfo musicInfo;
	private Timer mTimer = new Timer();
	private Date date = new Date();
    private Handler handler;
	@Override
	public void onCreate() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this) ;   
		// Elapsed times are durations, so no time zone offset may shift them.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// First tick runs at once, then one every 1000 ms until onDestroy cancels the timer.
		mTimer.schedule(mTimerTask, 0, 1000);
		handler = new Handler(); 
		super.onCreate();
	}

	/**
	 * Runs on the timer thread, so it only checks whether audio is playing and hands the adapter
	 * work to handleProgress.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying()) {
				handleProgress.sendEmptyMessage(0);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public class LocalBinder extends Binder {
		/**
		 * 获取service对象
		 * 
		 * @return
		 */
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}
	/**
	 * 初始化参数 歌曲列表选择播放
	 * 
	 * @param adapter
	 * @param isOnline
	 * @param musicInfo
	 */
	public void initParams(BellListAdapter adapter, boolean isOnline,
			MusicInfo musicInfo) {
		// Clears the previously chosen track and refreshes the adapters already held, before the
		// fields are overwritten. Adapters from earlier calls stay set, so later updates notify
		// them as well.
		setAdapterReset();
		this.adapter = adapter;
		this.isOnline = isOnline;
		this.musicInfo = musicInfo;
		// The new row shows its waiting bar until onPrepared or resetTrack clears it.
		musicInfo.setWaitingBarshow(true);
		musicInfo.setStart(0);
	}

	public void initParams(SettingHistoryExpandableAdapter expandableAdapter,
			boolean isOnline, MusicInfo musicInfo) {
		setAdapterReset();
		this.expandableAdapter = expandableAdapter;
		this.isOnline = isOnline;
		this.musicInfo = musicInfo;
		musicInfo.setWaitingBarshow(true);
		musicInfo.setStart(0);
	}

	public void initParams(EverydayBellHistoryAdapter everydayBellAdapter,
			boolean isOnline, MusicInfo musicInfo) {
		setAdapterReset();
		this.everydayBellAdapter = everydayBellAdapter;
		this.isOnline = isOnline;
		this.musicInfo = musicInfo;
		musicInfo.setWaitingBarshow(true);
		musicInfo.setStart(0);
	}

	/**
	 * Does nothing until a track has been chosen; otherwise it puts that row back to its idle
	 * values.
	 */
	public void setAdapterReset(){
		System.out.println("musicInfo--------------"+musicInfo);
		if(musicInfo!=null){
			musicInfo.setWaitingBarshow(false);
			musicInfo.setCurrentTime(null);
			musicInfo.setPlaying(false);
			musicInfo.setStart(0);
			musicInfo.setPosition(0);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(expandableAdapter!=null){
				expandableAdapter.notifyDataSetChanged();
			}
			if(everydayBellAdapter!=null){
				everydayBellAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 得到当前正在播放的是在线还是本地 true 正在播放的为在线 false 正在播放的为本地
	 * 
	 * @return
	 */
	public boolean isOnline() {
		return this.isOnline;
	}
	@Override
    public void onStart(Intent intent, int startId) {
		// A service that the system restarts gets a null intent.
		if (intent != null && SAVE.equals(intent.getAction())) {
			// The player is stopped and reset before the process is killed.
			stop(true);
			stopService(new Intent(this,MusicPlayerService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onStart(intent, startId);
    }
	@Override
	public void onDestroy() {
		// The timer is cancelled first, so no tick reaches the player after it is released.
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.stop(); // 停止播放
		// Returning false makes MediaPlayer call onCompletion after the error as well.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {//播放完毕后停止
		// Acts only when playback had moved past position 0.
		if(mp.getCurrentPosition()>0){
			stop(false);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts as soon as the source is ready, then posts the row update to handler so the
		// adapters are notified on that handler's thread.
		mp.start();
		handler .post(new Runnable() {
			@Override
			public void run() {
				musicInfo.setWaitingBarshow(false);
				musicInfo.setStart(1);
				musicInfo.setPlaying(true);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(expandableAdapter!=null){
					expandableAdapter.notifyDataSetChanged();
				}
				if(everydayBellAdapter!=null){
					everydayBellAdapter.notifyDataSetChanged();
				}
			}
		});
	}
		
	/**
	 * Posted from the loader thread in startMusic, so the reset and adapter refresh run on the
	 * handler's thread instead.
	 */
	private Runnable resetTrack = new Runnable() {
		@Override
		public void run() {
			setAdapterReset();
		}
	};

	/**
	 * 开始播放
	 */
	public void startMusic() {
		try {
			// Clears any current playback and the row's state before a new source is loaded.
			stop(true);
			mediaPlayer.reset();
			// Loading runs on a new thread because prepare() on a local file blocks until the file
			// is ready.
			new Thread(){
				@Override
				public void run() {
					try {
						Map<String, MusicInfo> map = DownloadService.getDownloadedList(false, MusicPlayerService.this);
						// The download map is keyed by the HTTP path cut just before ".mp3", so a
						// path ending in song.mp3 is looked up by the same path ending in song.
						if(map!=null&&map.containsKey(musicInfo.getHttpPath().substring(0, musicInfo.getHttpPath().indexOf(".mp3")))){
							if(!new File(Config.DEFAULT_DOWNLOAD_PATH,musicInfo.getBellName()).exists()){
								// The downloaded file is gone: the row leaves its waiting state.
								handler.post(resetTrack);
								System.out.println("break");
							}else{
								mediaPlayer.reset();
								mediaPlayer.setDataSource(map.get(musicInfo.getHttpPath().substring(0, musicInfo.getHttpPath().indexOf(".mp3"))).getLocalPath());
								mediaPlayer.prepare(); //缓冲准备好 可以播放
								System.out.println("");
							}
						}else{
							System.out.println("--------------------------");
							mediaPlayer.reset();
							mediaPlayer.setDataSource(musicInfo.getHttpPath()); //url
							// Streams are prepared asynchronously, and onPrepared starts them once
							// they are ready.
							mediaPlayer	.prepareAsync(); 
							Runnable r = new Runnable() {
								@Override
								public void run() {
									// Runs on the handler's thread and only shows a warning when
									// no network is available; the prepare already started keeps
									// going.
									ConnectivityManager nw = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo netinfo = nw.getActiveNetworkInfo();
									if(!(netinfo != null && netinfo.isAvailable())){
										Utils.showMsg("暂无网络，请检查网络", MusicPlayerService.this);
									}
								}
							};
							handler.post(r);
							Utils.setPV(MusicPlayerService.this,"online");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The track could not be opened: the row leaves its waiting state.
						handler.post(resetTrack);
					}
				}
			}.start();
			
			// These lines run as soon as the thread starts, not after loading finishes, so the row
			// reads as not playing while the waiting bar set by initParams stays visible.
			musicInfo.setStart(0);
			musicInfo.setPlaying(false);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(expandableAdapter!=null){
				expandableAdapter.notifyDataSetChanged();
			}
			if(everydayBellAdapter!=null){
				everydayBellAdapter.notifyDataSetChanged();
			}
			musicInfo.setPosition(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放音乐
	 */
	public void start(){
		try {
			mediaPlayer.start();
			// Start code 1 is set here; pause sets 2, and stop and startMusic set 0.
			musicInfo.setStart(1);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(expandableAdapter!=null){
				expandableAdapter.notifyDataSetChanged();
			}
			if(everydayBellAdapter!=null){
				everydayBellAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 暂停音乐
	 */
	public void pause(){
		try {
			mediaPlayer.pause();
			musicInfo.setStart(2);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(expandableAdapter!=null){
				expandableAdapter.notifyDataSetChanged();
			}
			if(everydayBellAdapter!=null){
				everydayBellAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止音乐
	 */
	public void stop(boolean isInit){
		try {
			if(mediaPlayer!=null){
				// The player is stopped only while playing, but it is reset in every case so a new
				// data source can be set afterwards.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				musicInfo.setStart(0);
				musicInfo.setPlaying(false);
				musicInfo.setPosition(0);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(expandableAdapter!=null){
					expandableAdapter.notifyDataSetChanged();
				}
				if(everydayBellAdapter!=null){
					everydayBellAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否正在播放
	 * 
	 * @return
	 */
	public boolean isPlaying(){
		if(mediaPlayer==null){
			return false;
		}else{
			return mediaPlayer.isPlaying();
		}
	}
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the service.
	 */
	private Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// Ticks with a zero duration are skipped. Otherwise a position of 75000 ms, for
			// example, is stored with the duration and shown as 01:15.
			if(duration!=0){
				musicInfo.setDuration(duration);
				musicInfo.setPosition(position);
				date.setTime(position);
				musicInfo.setCurrentTime(format.format(date));
				date.setTime(duration);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(expandableAdapter!=null){
					expandableAdapter.notifyDataSetChanged();
				}
				if(everydayBellAdapter!=null){
					everydayBellAdapter.notifyDataSetChanged();
				}
			}
		};
	};
}
