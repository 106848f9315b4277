/*
 * Binds an array of MusicInfo entries to list rows that show editor name, content, time, bell name
 * and good/bad counts, plus an action row that is visible only for the selected position. Taps on
 * a row's controls vote, share, queue a download, or play and pause through the player service.
 * setSelectPosition and setData both call notifyDataSetChanged, so each tap that changes state
 * rebinds every visible row through getView. The isComment list and lastAnimPosition are shared by
 * all rows: they stop a second vote on a position and a second slide-in on the same row. Play
 * hands this adapter to the player service's initParams.
 */
package com.norvemex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.controller.R;
import com.norvemex.db.DBUtil;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日一铃历史的adapter
 */
public class EverydayBellHistoryAdapter extends BaseAdapter {

	private Activity ac;
	private MusicInfo[] data;
	private LayoutInflater inflater;
	/**
	 * Index of the row whose action row is shown. -1 matches no position, so every action row
	 * stays hidden.
	 */
	private int selectPosition = -1;
	/**
	 * Position whose action row last slid in. setAnim skips the slide when asked again for it, so
	 * the rebind after each notifyDataSetChanged does not replay it. -1 is no row yet.
	 */
	private int lastAnimPosition = -1;
	private ListView listview;
	public MusicPlayerService mediaPlayService;
	private DownloadService downloadService;
	private URL url;
	/**
	 * Positions voted on while this adapter lives, checked with contains, so each position takes
	 * one vote here. It is keyed by position, so after setData a new item at an old position still
	 * counts as voted.
	 */
	private List<Integer> isComment = new ArrayList<Integer>();

	public EverydayBellHistoryAdapter(Activity ac, MusicInfo[] data, ListView listview,
			MusicPlayerService mediaPlayService, DownloadService downloadService) {
		inflater = LayoutInflater.from(ac);
		this.data = data;
		this.listview = listview;
		this.mediaPlayService = mediaPlayService;
		this.downloadService = downloadService;
		this.ac = ac;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int position) {
		return data == null ? 0 : data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表选中
	 * 
	 * @param positon
	 */
	public void setSelectPosition(int positon) {
		selectPosition = positon;
		notifyDataSetChanged();
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(MusicInfo[] data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Container con;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ieverydaybell_history,
					null);
			con = new Container();
			con.editName = (TextView) convertView
					.findViewById(R.id.tv_ehistory_editname);
			con.editContent = (TextView) convertView
					.findViewById(R.id.tv_ehistory_editcontent);
			con.editTime = (TextView) convertView
					.findViewById(R.id.tv_ehistory_edittime);
			con.soundName = (TextView) convertView
					.findViewById(R.id.tv_ehistory_soundname);
			con.good = (TextView) convertView.findViewById(R.id.tv_ehistory_good);
			con.bad = (TextView) convertView.findViewById(R.id.tv_ehistory_bad);
			con.share = (TextView) convertView
					.findViewById(R.id.tv_ehistory_share);
			con.downLoad = (TextView) convertView
					.findViewById(R.id.tv_ehistory_download);
			con.play = (TextView) convertView.findViewById(R.id.tv_ehistory_play);
			con.tvRow = (RelativeLayout) convertView
					.findViewById(R.id.rv_ehistory_row);

			con.img = (ImageView) convertView.findViewById(R.id.list_img);
			con.waitingBar = (ProgressBar) convertView.findViewById(R.id.waitingbar);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}
		// An empty field has no else branch, so a recycled row keeps the text it showed for its
		// previous position.
		if (!TextUtils.isEmpty(data[position].getEditName()))
			con.editName.setText(data[position].getEditName());
		if (!TextUtils.isEmpty(data[position].getEditContent()))
			con.editContent.setText(data[position].getEditContent());
		if (!TextUtils.isEmpty(data[position].getBellName()))
			con.soundName.setText(data[position].getBellName());
		con.good.setText("很好:" + data[position].getGood());
		con.bad.setText("一般:" + data[position].getBad());

		// Only the selected row shows its action row and the focused ring image. setAnim replays
		// the slide only when the selection has moved to another position.
		if (position == selectPosition) {
			con.tvRow.setVisibility(View.VISIBLE);
			con.img.setBackgroundResource(R.drawable.row_ring_f);
			setAnim(con.tvRow, position);
		} else {
			con.tvRow.setVisibility(View.GONE);
			con.img.setBackgroundResource(R.drawable.row_ring_n);
		}
		// The alpha runs from 0 to 255, so 70 makes the action row's background mostly
		// transparent. It is set again on every bind.
		con.tvRow.getBackground().setAlpha(70);

		con.good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A vote needs a non-empty comment field that parses to 0 and a position not yet
				// in isComment. Anything else shows the already-commented message. Example:
				// comment "0" and good "4" make good "5", and the rebind shows "很好:5". A comment
				// that is not a number makes Integer.valueOf throw.
				if (!TextUtils.isEmpty(data[position].getComment())&&Integer.valueOf(data[position].getComment())==0&&!isComment.contains(position)) {
					isComment.add(position);
					data[position].setGood(Integer.valueOf(data[position]
							.getGood())+1+"");
					// setData with the same array only triggers notifyDataSetChanged, which
					// redraws the new count.
					setData(data);
					new Thread() {
						public void run() {
							try {
								// "1" marks a good vote here and "2" a bad one below. Opening the
								// input stream sends the request, off the UI thread. A failure is
								// only printed, and the success message still shows.
								url = new URL(Urls.getCommentUrl(data[position].getId(),"1"));
								Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					((ActivityBase) ac).showMsg("评论成功");
				}else{
					((ActivityBase) ac).showMsg("您已经评论过了");
				}
				
			}
		});
		// Same rule as the good vote, but it raises the bad count and sends "2".
		con.bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(data[position].getComment())&&Integer.valueOf(data[position].getComment())==0&&!isComment.contains(position)) {
					isComment.add(position);
					data[position].setBad(Integer.valueOf(data[position]
							.getBad())+1+"");
					setData(data);
					new Thread() {
						public void run() {
							try {
								url = new URL(Urls.getCommentUrl(data[position].getId(),"2"));
								Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					((ActivityBase) ac).showMsg("评论成功");
				}else{
					((ActivityBase) ac).showMsg("您已经评论过了");
				}
				
			}
		});
		con.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Sharing needs both the bell name and the download path. Without either of them
				// the tap does nothing and shows no message.
				if (!TextUtils.isEmpty(data[position].getBellName())
						&& !TextUtils.isEmpty(data[position].getHttpPath())) {
					intent.putExtra(Intent.EXTRA_TEXT, "你的好友在“铃声下载吧”相中了铃声："
							+ data[position].getBellName() + "下载地址:"
							+ data[position].getHttpPath() + "，特别与你分享！");
					intent.setType("text/plain");
					ac.startActivity(Intent.createChooser(intent, "分享铃声下载吧给好友"));
				}
			}
		});
		con.downLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadService != null) {
					// The download task gets a fresh MusicInfo that carries only id, name, path
					// and total time. With no download service the tap does nothing.
					MusicInfo info = new MusicInfo();
					info.setBellId(data[position].getBellId());
					info.setBellName(data[position].getBellName());
					info.setHttpPath(data[position].getHttpPath());
					info.setTotleTime(data[position].getTotleTime());
					downloadService.addNewDownloadTask(info, null);
					((ActivityBase) ac).showMsg("已经加入下载队列");
					Utils.setPV(ac,"download");
				}
			}

		});
		// The waiting bar and the play button take turns, so only one of them is visible.
		if (data[position].isWaitingBarshow()) {
			con.waitingBar.setVisibility(View.VISIBLE);
			con.play.setVisibility(View.GONE);
		} else {
			con.waitingBar.setVisibility(View.GONE);
			con.play.setVisibility(View.VISIBLE);
		}
		String ss =null;
		// The total time is read as "minutes:seconds" and turned into seconds. Example: "01:30"
		// gives 1*60+30 = 90, so the label is "(共90秒)". A value without a colon makes my[1] throw.
		if (!TextUtils.isEmpty(data[position].getTotleTime())) {
			String[] my = data[position].getTotleTime().split(":");
			int totalSec = (Integer.parseInt(my[0]) * 60)
					+ (Integer.parseInt(my[1]));
			ss = "(共" + totalSec + "秒)";
 		}
		// The time field is set only when both parts exist. Otherwise it keeps its earlier text
		// until case 0 below writes the date.
		if(data[position].getCurrentTime()!=null&&ss!=null)
			con.editTime.setText(ss + data[position].getCurrentTime());
		
		// State 0 shows the idle label and puts the date in the time field. States 1 and 2 show
		// pause and play labels in gold. Any other value keeps the label and colour from the row's
		// previous bind.
		switch (data[position].getStart()) {
		case 0:
			con.play.setText("试听");
			con.editTime.setText(data[position].getDate()); 
			con.play.setTextColor(0xff3d0d83);
			break;
		case 1:
			con.play.setText("暂停");
			con.play.setTextColor(0xffffd700);
			break;
		case 2:
			con.play.setText("播放");
			con.play.setTextColor(0xffffd700);
			break;
		}

		con.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting first reveals this row's action row. If this item is the one playing,
				// the tap toggles pause and start. Otherwise the service is set up with this item,
				// starts it, and the four copied fields are stored in the history table. The
				// page-view count is sent even when there is no player service.
				setSelectPosition(position);
				if (mediaPlayService != null) {
					if (data[position].isPlaying()) {
						if (mediaPlayService.isPlaying()) {
								mediaPlayService.pause();
						} else {
							mediaPlayService.start();
						}
					} else {
						mediaPlayService.initParams(
								EverydayBellHistoryAdapter.this, true,
								data[position]);
						mediaPlayService.startMusic();
						MusicInfo info = new MusicInfo();
						info.setBellId(data[position].getBellId());
						info.setBellName(data[position].getBellName());
						info.setHttpPath(data[position].getHttpPath());
						info.setTotleTime(data[position].getTotleTime());
						DBUtil.addHistoryBell(ac, info);
					}
				}
				Utils.setPV(ac,"sum");
			}
		});
		return convertView;
	}

	private class Container {
		private TextView editName, editContent, editTime, soundName, good, bad,
				share, downLoad, play;
		private RelativeLayout tvRow;
		private ImageView img;
		private ProgressBar waitingBar;
	}

	/**
	 * Slides the view in from its own width to its place over 800 ms, after a 300 ms delay, with a
	 * bounce. fillAfter keeps the view at its end position. lastAnimPosition is updated on every
	 * call, so only a change of position replays the slide.
	 */
	public void setAnim(View view, int position) {
		if (lastAnimPosition != position) {
			Animation animation = new TranslateAnimation(view.getWidth(), 0, 0,
					0);
			animation.setDuration(800);
			animation.setStartOffset(300);
			animation.setFillAfter(true);
			animation.setInterpolator(AnimationUtils.loadInterpolator(ac,
					android.R.anim.bounce_interpolator));
			view.startAnimation(animation);
		}
		lastAnimPosition = position;
	}
}
