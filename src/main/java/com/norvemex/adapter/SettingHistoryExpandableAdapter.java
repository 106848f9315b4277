/*
 * Binds a two-level expandable list of ringtone entries: group i comes from data and its children
 * from expandableList.get(i). Group and child rows share one row layout, and each row has a play
 * button and a second button whose handlers both act on that row's MusicInfo. The play handler
 * either toggles the shared MusicPlayerService or loads the row's entry into it, passing this
 * adapter along. The other handler hands the entry to the hosting SettingHistory activity, and
 * both handlers log a count through Utils.setPV after each click.
 */
package com.norvemex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Utils;
import com.norvemex.controller.R;
import com.norvemex.controller.SettingHistory;
import com.norvemex.service.MusicPlayerService;

import java.util.List;

public class SettingHistoryExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Inner list i holds the children of group i, so it must line up by index with data.
	 */
	private List<List<MusicInfo>> expandableList;
	private List<MusicInfo> data;
	/**
	 * Public and may be null; while it is null the play handlers skip the service and only log the
	 * click.
	 */
	public MusicPlayerService mediaPlayService;
	private Activity ac;

	public SettingHistoryExpandableAdapter(Activity ac, List<List<MusicInfo>> list, List<MusicInfo> data,
			MusicPlayerService mediaPlayService) {
		this.ac = ac;
		this.expandableList = list;
		this.data = data;
		this.mediaPlayService = mediaPlayService;
	}

	@Override
	public int getGroupCount() {
		// The group count follows data alone, so expandableList may be shorter; getChildrenCount
		// copes with that.
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// Any failure here, such as a null expandableList or a group index past its end, leaves
		// size at 0, so that group shows no children.
		try {
			size = expandableList.get(groupPosition).size();
		} catch (Exception ex) {

		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return expandableList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		// A fresh row is inflated on every call; the passed-in view is not reused for group rows.
		View v = LayoutInflater.from(ac).inflate(R.layout.settinghistory_row, parent, false);
		final MusicInfo info = data.get(groupPosition);
		v.setBackgroundResource(R.drawable.more_row_bg);
		// Only positions 0, 1 and 2 get a label prefix and an icon; any later group keeps the
		// layout's defaults.
		switch (groupPosition) {
		case 0:
			((TextView) v.findViewById(R.id.ringname)).setText("来电   " + info.getBellName());
			v.findViewById(R.id.logo).setBackgroundResource(R.drawable.ring_icon);
			break;
		case 1:
			((TextView) v.findViewById(R.id.ringname)).setText("短信   " + info.getBellName());
			v.findViewById(R.id.logo).setBackgroundResource(R.drawable.sms_icon);
			break;
		case 2:
			((TextView) v.findViewById(R.id.ringname)).setText("闹钟   " + info.getBellName());
			v.findViewById(R.id.logo).setBackgroundResource(R.drawable.alarms_icon);
			break;
		}
		System.out.println("-------------------------------------------");
		// getStart chooses the play button image: 0 and 2 map to two play images and 1 to the
		// pause image; any other value leaves the layout's background.
		switch (data.get(groupPosition).getStart()) {
		case 0:
			v.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.row_play_n);
			break;
		case 1:
			v.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.pause);
			break;
		case 2:
			v.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.row_play_f);
			break;
		}
		v.findViewById(R.id.bellplay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("mediaPlayService--------------" + mediaPlayService);
				if (mediaPlayService != null) {
					// For an entry already marked playing, the button toggles the service between
					// pause and start; otherwise the service is given this adapter and the entry,
					// then told to play it.
					if (info.isPlaying()) {
						if (mediaPlayService.isPlaying()) {
							mediaPlayService.pause();
						} else {
							mediaPlayService.start();
						}
					} else {
						mediaPlayService.initParams(SettingHistoryExpandableAdapter.this, true, info);
						mediaPlayService.startMusic();
					}
				}
				// Runs on every click, even when no service is set.
				Utils.setPV(ac, "sum");
			}
		});
		// The hosting Activity must be a SettingHistory, or the cast in this handler throws
		// ClassCastException when the button is clicked.
		v.findViewById(R.id.settingrong).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SettingHistory) ac).setInfoToRing(info);
				Utils.setPV(ac, "sum");
			}
		});
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		final MusicInfo info = expandableList.get(groupPosition).get(childPosition);
		// Child rows do reuse the recycled view; the listeners set again below replace the old
		// ones, so a reused row never acts on its earlier entry.
		if (view == null) {
			view = LayoutInflater.from(ac).inflate(R.layout.settinghistory_row, parent, false);
		}
		// INVISIBLE hides the logo but keeps its space in the layout. The caption counts from 1,
		// so childPosition 0 is shown as 1, and the text colour is an opaque ARGB value.
		view.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.ringname)).setText("记录" + (childPosition + 1) + ":" + info.getBellName());
		((TextView) view.findViewById(R.id.ringname)).setTextColor(0xff3d0d83);
		switch (info.getStart()) {
		case 0:
			view.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.row_play_n);
			break;
		case 1:
			view.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.pause);
			break;
		case 2:
			view.findViewById(R.id.bellplay).setBackgroundResource(R.drawable.row_play_f);
			break;
		}
		// Same play and pause logic as the group row, applied to this child's entry.
		view.findViewById(R.id.bellplay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("mediaPlayService--------------" + mediaPlayService);
				if (mediaPlayService != null) {
					if (info.isPlaying()) {
						if (mediaPlayService.isPlaying()) {
							mediaPlayService.pause();
						} else {
							mediaPlayService.start();
						}
					} else {
						mediaPlayService.initParams(SettingHistoryExpandableAdapter.this, true, info);
						mediaPlayService.startMusic();
					}
				}
				Utils.setPV(ac, "sum");
			}
		});
		// Hands the child's entry to the activity, with the same SettingHistory cast requirement
		// as the group row.
		view.findViewById(R.id.settingrong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SettingHistory) ac).setInfoToRing(info);
				Utils.setPV(ac, "sum");
			}
		});
		return view;
	}

	/**
	 * Every child is selectable, so child click events from the list are delivered for any child
	 * row.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
