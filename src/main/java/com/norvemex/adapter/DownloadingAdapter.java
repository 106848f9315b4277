/*
 * Binds the download queue's MusicInfo tasks to rows showing the title, a percentage, a progress
 * bar and a state icon. The state icon also works as a pause or resume button. Delete and pause
 * clicks call the DownloadService directly, then redraw the list and record a "sum" page view.
 */
package com.norvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.controller.R;
import com.norvemex.service.DownloadService;

import java.util.List;

/**
 * 功能: 正在下载适配器
 */
public class DownloadingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MusicInfo> data;
	private DownloadService downloadService;

	public DownloadingAdapter(Context mContext, List<MusicInfo> data, ListView listView,DownloadService downloadService) {
		inflater = LayoutInflater.from(mContext);
		this.data = data;
		this.downloadService = downloadService;
		context = mContext;
	}

	public void setData(List<MusicInfo> list) {
		this.data = list;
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
	 * Row view holder stored in the row's tag, so recycled rows reuse their looked-up views.
	 */
	private class Container {
		public TextView title;
		public TextView percent;
		public ImageView pause;
		public ImageView delete;
		public ImageView icon;
		public ProgressBar progress;
	}

	private Context context;

	public View getView(int position, View convertView, ViewGroup parent) {
		Container con = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloadmanager_row, null);
			con = new Container();
			con.title = (TextView) convertView.findViewById(R.id.downloadmanager_name);
			con.percent = (TextView) convertView.findViewById(R.id.downloadmanager_percent);
			con.pause = (ImageView) convertView.findViewById(R.id.downloadmanager_pause);
			con.delete = (ImageView) convertView.findViewById(R.id.downloadmanager_cancel);
			con.icon = (ImageView) convertView.findViewById(R.id.downloadmanager_state);
			con.progress = (ProgressBar) convertView.findViewById(R.id.downloadmanager_progress);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}

		// Binding happens only when every view needed was found and the list is set. Otherwise the
		// row is returned unchanged.
		if (con != null && con.title != null && con.percent != null && con.icon != null && con.delete != null
				&& con.progress != null && data != null) {
			// The icon shows pause while loading and a waiting symbol while queued. Paused, failed
			// and any other state all show the download icon.
			final MusicInfo info = data.get(position);
			if (info != null) {
				// 图标
				switch (info.getState()) {
				// 未下载
				case Config.DOWNLOAD_PAUSE:
					con.pause.setImageResource(R.drawable.download);
					break;

				// 下载中
				case Config.DOWNLOAD_LOADING:
					con.pause.setImageResource(R.drawable.pause);
					break;

				// 等待中
				case Config.DOWNLOAD_WAITING:
					con.pause.setImageResource(R.drawable.waiting);
					break;

				// 下载失败
				case Config.DOWNLOAD_FAIL:
					con.pause.setImageResource(R.drawable.download);
					break;

				default:
					con.pause.setImageResource(R.drawable.download);
					break;
				}
				// 百分比
				if(info.getTotallength() == 0){
					// A total length of 0 shows "0%" rather than dividing by zero.
					con.percent.setText("0%");
				}else{
					// Integer percentage rounded down, e.g. 350 of 1000 bytes gives 35.
					int percent = (info.getCurrentlength() * 100 / info.getTotallength());
					con.percent.setText(percent + "%");
				}
				String title = info.getBellName();

				// The bar's maximum is the total length, so its fill tracks the same ratio as the
				// percentage text.
				con.progress.setMax(info.getTotallength());
				con.progress.setProgress(info.getCurrentlength());
				con.title.setText(title);
				con.delete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// Removes the task from the service when one is bound, then redraws the
						// list in any case.
						if (downloadService != null) {
							downloadService.deleteOneDownloadTask(info);
						}
						notifyDataSetChanged();
						Utils.setPV(context, "sum");
					}
				});

				con.pause.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// 下载中或等待中则暂停，否则开始
						if (info.getState() == Config.DOWNLOAD_LOADING || info.getState() == Config.DOWNLOAD_WAITING) {
							// A loading or waiting task is paused, and a task in any other state
							// is started.
							downloadService.pauseOneTaskFromClick(info);
						} else {
							downloadService.startOneTaskFromClick(info);
						}
						notifyDataSetChanged();
						Utils.setPV(context, "sum");
					}
				});

			}
		}
		return convertView;
	};
}
