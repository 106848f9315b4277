/*
 * Binds a list of MusicInfo bells to rows that each show a play button, a progress bar, a time
 * label and a hidden help panel. The panel holds download or delete, ringtone, notification and
 * alarm buttons, and it opens with a slide-in animation for the selected row. Clicking play marks
 * that row selected and either toggles the shared MusicPlayerService or starts the bell and
 * records it in history. Ringtone, notification and alarm clicks use a downloaded copy of the bell
 * if one exists. Otherwise they hand a copy of the bell to the hosting activity, whose class is
 * chosen by the init code.
 */
package com.norvemex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.AsyncImageLoader;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.controller.BellList;
import com.norvemex.controller.CollectionBell;
import com.norvemex.controller.DownloadManager;
import com.norvemex.controller.EverydayBell;
import com.norvemex.controller.LatelyList;
import com.norvemex.controller.R;
import com.norvemex.controller.Top;
import com.norvemex.db.DBUtil;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.util.List;
import java.util.Map;

/**
 * 功能: 铃声列表适配器
 */
public class BellListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<MusicInfo> data;
	/**
	 * Index of the row whose help panel is open; -1 matches no position, so every row starts
	 * collapsed.
	 */
	private int selectPosition=-1;
	public MusicPlayerService mediaPlayService;
	private DownloadService downloadService;
	private ListView listView;
	private Activity ac;
	public Map<String, MusicInfo> downloadedList;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * When true the panel's download button is labelled "删除" and its click passes the bell to the
	 * DownloadManager activity instead of queueing a download.
	 */
	private boolean isDownload;
	/**
	 * Picks which activity class OnClickSetting casts ac to: 0 BellList, 1 Top, 2 LatelyList, 3
	 * EverydayBell, anything else CollectionBell.
	 */
	private int init;
	/**
	 * When true a play click first calls BellList.setVis, so ac must then be a BellList.
	 */
	private boolean isplay;
	
	public BellListAdapter(Activity ac, List<MusicInfo> data, ListView listView,MusicPlayerService mediaPlayService,DownloadService downloadService,boolean isDownload,int init,boolean isplay) {
		inflater = LayoutInflater.from(ac);
		this.data = data;
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		this.mediaPlayService = mediaPlayService;
		this.downloadService = downloadService;
		this.ac = ac;
		this.isDownload = isDownload;
		this.init = init;
		this.isplay = isplay;
		Log.e("----", "--------------"+data.size());
	}
	/**
	 * Replaces the list and redraws; a null list yields an empty view because getCount returns 0.
	 */
	public void setData(List<MusicInfo> list) {
		this.data = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws every visible row so the old selection collapses and the new one expands and
	 * animates.
	 */
	public void setSelectPosition(int positon){
		this.selectPosition = positon;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return data == null ? 0 : data.size();
	}
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * View holder cached in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class Container {
		public TextView tv;
		public ImageView img;
		public Button start;
		public ProgressBar waitingBar;
		public ProgressBar playbar;
		public TextView time;
		public LinearLayout bellListRowLL;
		public LinearLayout layoutHelp;
	}
	
	/**
	 * Starts at -1, so the first row selected slides its panel in, whichever row it is.
	 */
	private int lastAnimPosition = -1;
	
	/**
	 * Rebinds every field of a possibly recycled row, so each branch below sets both states
	 * explicitly to keep values from a previous bell from showing through.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("----", "--------------");
		Container con = null;
		try {
			// A fresh row is inflated and its holder stored in the tag, and a recycled row reuses
			// the stored holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.belllist_row, null);
				con = new Container();
				con.tv = (TextView) convertView.findViewById(R.id.list_tv);
				con.time = (TextView) convertView.findViewById(R.id.list_time);
				con.img = (ImageView) convertView.findViewById(R.id.list_img);
				con.start = (Button) convertView.findViewById(R.id.list_start);
				con.waitingBar = (ProgressBar) convertView.findViewById(R.id.waitingbar);
				con.playbar = (ProgressBar) convertView.findViewById(R.id.playbar);
				con.bellListRowLL= (LinearLayout) convertView.findViewById(R.id.belllist_rowll);
				con.layoutHelp= (LinearLayout) convertView.findViewById(R.id.layout_help);
				convertView.setTag(con);
			} else {
				con = (Container) convertView.getTag();
			}
			
			// Both the row and its help panel are stretched to the full display width on every
			// bind.
			int width = ac.getWindowManager().getDefaultDisplay().getWidth();
			con.bellListRowLL.getLayoutParams().width = width ;
			con.layoutHelp.getLayoutParams().width = width ;
			
			if (con != null && con.img != null && con.tv != null && data != null) {
				
				// Only the selected row gets the focused ring icon, the visible help panel and the
				// slide-in animation.
				if(position==selectPosition){//播放的item
					con.img.setBackgroundResource(R.drawable.row_ring_f);
					convertView.findViewById(R.id.layout_help).setVisibility(View.VISIBLE);
					
					/**
					 * 设置动画
					 */
					setAnim(convertView.findViewById(R.id.layout_help),position);
				}else{//正常的item
					convertView.findViewById(R.id.layout_help).setVisibility(View.GONE);
					con.img.setBackgroundResource(R.drawable.row_ring_n);
				}
				if(isDownload){
					((TextView)convertView.findViewById(R.id.download)).setText("删除");
				}else{
					((TextView)convertView.findViewById(R.id.download)).setText("下载");
				}
				
				String imagePath = data.get(position).getImage();
				// Tagging the view with its own image path lets the async callback find it later
				// with findViewWithTag. If the row has since been recycled for another bell, its
				// tag no longer matches and the late image is not applied there.
				con.img.setTag(imagePath);
				Drawable cachedImage = null;
				if(imagePath!=null)
					cachedImage = asyncImageLoader.loadDrawable(false, null, 0, imagePath, true, new AsyncImageLoader.ImageCallback() {
	
						public void imageLoaded(Drawable imageDrawable, String imageUrl,String zipurl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
	
					});
				// With no cached image the icon is cleared, so a recycled row does not keep the
				// previous bell's picture while loading.
				if (cachedImage == null) {
					con.img.setImageResource(0);
				} else {
					con.img.setImageDrawable(cachedImage);
				}
				
				con.tv.setText(data.get(position).getBellName());
				// A playback position of 0 is shown as an empty bar; otherwise the bar spans the
				// bell's duration, e.g. position 15000 of 30000 fills it halfway.
				if(data.get(position).getPosition()!=0 ){
					con.playbar.setMax(data.get(position).getDuration());
					con.playbar.setProgress(data.get(position).getPosition());
				}else{
					con.playbar.setMax(0);
					con.playbar.setProgress(0);
				}
				// The running time is shown while it is set, and the total length is shown once it
				// is null.
				if(data.get(position).getCurrentTime()==null){
					con.time.setText(data.get(position).getTotleTime());
				}else{
					con.time.setText(data.get(position).getCurrentTime());
				}
				
				// The waiting spinner and the start button are shown one at a time, never both.
				if(data.get(position).isWaitingBarshow()){
					con.waitingBar.setVisibility(View.VISIBLE);
					con.start.setVisibility(View.GONE);
				}else{
					con.waitingBar.setVisibility(View.GONE);
					con.start.setVisibility(View.VISIBLE);
				}
				
				// Start state 0 shows the normal play icon, 1 the pause icon and 2 the focused
				// play icon.
				switch (data.get(position).getStart()) {
					case 0:
						con.start.setBackgroundResource(R.drawable.row_play_n);
						break;
					case 1:
						con.start.setBackgroundResource(R.drawable.pause);
						break;
					case 2:
						con.start.setBackgroundResource(R.drawable.row_play_f);
						break;
				}
				// Copied to a final local because the anonymous click listeners below capture it.
				final int posi = position;
				con.start.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							System.out.println("mediaPlayService--------------"+mediaPlayService);
							if(isplay){
								((BellList)ac).setVis();
							}
							// The row is selected before playback handling, so its panel opens
							// even when no player service is bound.
							setSelectPosition(posi);
							if (mediaPlayService != null) {
								System.out.println("data.get(posi).isPlaying()--------------"+data.get(posi).isPlaying());
								// If this bell is already the one loaded in the player, the click
								// only toggles pause and resume.
								if (data.get(posi).isPlaying()) {
									if (mediaPlayService.isPlaying()) {
										mediaPlayService.pause();
									} else {
										mediaPlayService.start();
									}
								} else {
									System.out.println("--------------this------------------");
									// Otherwise the player is pointed at this bell and this
									// adapter, started, and a copy holding id, name, URL and total
									// time is stored in the history table.
									mediaPlayService.initParams(BellListAdapter.this, true, data.get(posi));
									mediaPlayService.startMusic();
									Log.i("cc", "cc-----");
									MusicInfo info = new MusicInfo();
									info.setBellId(data.get(posi).getBellId());
									info.setBellName(data.get(posi).getBellName());
									Log.i("aa", "name----"+data.get(posi).getBellName());
									info.setHttpPath(data.get(posi).getHttpPath());
									info.setTotleTime(data.get(posi).getTotleTime());
									DBUtil.addHistoryBell(ac, info);
								}
							}
							Utils.setPV(ac, "sum");
						}
	
					});
	
				// In the downloaded list this passes the bell to DownloadManager for removal.
				// Elsewhere it queues a copy with id, name, URL, length and time, but only when a
				// download service is bound.
				convertView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							if(isDownload){
								//删除
								((DownloadManager)ac).setInfo(data.get(posi));
							}else{
								if (downloadService != null) {
									MusicInfo info = new MusicInfo();
									info.setBellId(data.get(posi).getBellId());
									info.setBellName(data.get(posi).getBellName());
									info.setHttpPath(data.get(posi).getHttpPath());
									info.setTotallength(data.get(posi).getTotallength());
									info.setTotleTime(data.get(posi).getTotleTime());
									downloadService.addNewDownloadTask(info, null);
									((ActivityBase) ac).showMsg("已经加入下载队列");
									Utils.setPV(ac, "download");
								}
							}
							Utils.setPV(ac, "sum");
						}
					});
				
					//设置彩铃
					convertView.findViewById(R.id.setring).setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							OnClickSetting(posi,Config.RING_TYPE);
						}
					});
					//设置通知
					convertView.findViewById(R.id.setnotify).setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							OnClickSetting(posi,Config.NOTIFY_TYPE);
						}
					});
					//设置闹钟
					convertView.findViewById(R.id.setalarm).setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							OnClickSetting(posi,Config.ALARM_TYPE);
						}
					});
	
			}
		} catch (Exception e) {
			// Any exception during binding is only printed, and the partly bound row is still
			// returned.
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * 选中的item位置变化时，播放滑入动画
	 * @param view
	 * @param position
	 */
	public void setAnim(View view,int position){
		// Plays only when the selection moves to a new position, because each notifyDataSetChanged
		// rebinds the selected row again. It slides the panel in from its own width to 0 after a
		// 300 ms delay over 800 ms with a bounce, and it keeps the end position.
		if(lastAnimPosition != position){
			Animation anim = new TranslateAnimation(view.getWidth(), 0, 0, 0); 
			anim.setDuration(800);
			anim.setStartOffset(300);
			anim.setFillAfter(true);
			anim.setInterpolator(AnimationUtils.loadInterpolator(ac,android.R.anim.bounce_interpolator));
			view.startAnimation(anim);
		}
		
		lastAnimPosition = position;
	}
	
	/**
	 * Applies the bell at posi as the given ring type (ringtone, notification or alarm); without a
	 * bound download service it only records the "sum" page view.
	 */
	public void OnClickSetting(int posi,int type ){
		if (downloadService != null) {
			MusicInfo info = new MusicInfo();
			info.setBellId(data.get(posi).getBellId());
			info.setBellName(data.get(posi).getBellName());
			info.setHttpPath(data.get(posi).getHttpPath());
			info.setTotallength(data.get(posi).getTotallength());
			info.setTotleTime(data.get(posi).getTotleTime());
			
			// The downloaded map is reloaded on each call and looked up by the HTTP path cut just
			// before ".mp3", e.g. "songs/abc.mp3" gives the key "songs/abc".
			downloadedList = DownloadService.getDownloadedList(true, ac);
			MusicInfo musicInfo = downloadedList.get(data.get(posi)
					.getHttpPath().substring(0, data.get(posi).getHttpPath().indexOf(".mp3")));
			if(musicInfo==null)
			{	//查看下在队列中
				List<MusicInfo> list=downloadService.getDownloadList();
				boolean isDownloading=false;
				// A bell not yet downloaded is matched against the download queue by bell name. A
				// match only shows a "downloading, please wait" message.
				for (MusicInfo i:list) {
					System.out.println("i.getBellId()----------------"+i.getBellName());
					if(data.get(posi).getBellName().equals(i.getBellName())){
						isDownloading=true;
						((ActivityBase) ac).showMsg("文件正在下载，请稍后...");
					}
				}
				if(!isDownloading){
					// A bell that is neither downloaded nor queued is passed, as a copy, to the
					// hosting activity, which is cast according to init.
					if(init == 0){
						((BellList)ac).setInfoToRing(info,type);
					}else if(init == 1){
						((Top)ac).setInfoToRing(info,type);
					}else if(init == 2){
						((LatelyList)ac).setInfoToRing(info,type);
					}else if(init == 3){
						((EverydayBell)ac).setInfoToRing(info,type);
					}else {
						((CollectionBell)ac).setInfoToRing(info,type);
					}
				}
			}else{
				// A bell that is already downloaded is applied directly from its stored record.
				Utils.useToRing(musicInfo, type, ac);
			}
		}
		Utils.setPV(ac, "sum");
	}
}
