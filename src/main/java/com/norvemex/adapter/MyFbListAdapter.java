/*
 * Lists feedback entries, each row showing the feedback text and, when there is one, a reply in a
 * view with a rounded background.
 */
package com.norvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvemex.beans.MyFbListInfo;
import com.norvemex.controller.R;

import java.util.List;

public class MyFbListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyFbListInfo> data;

	public MyFbListAdapter(Context context, List<MyFbListInfo> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data gives zero rows, so getView, which reads data without a check, is never
		// reached.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Container con;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myfb_list, null);
			con = new Container();
			con.myfb_tv = (TextView) convertView.findViewById(R.id.myfb_tv);
			con.reply_tv = (TextView) convertView.findViewById(R.id.reply_tv);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}
		// Null feedback text shows a placeholder that says no feedback has been given yet.
		if (data.get(position).getFeedbackContent() == null) {
			con.myfb_tv.setText("您还没有意见反馈!");
		} else {
			con.myfb_tv.setText(data.get(position).getFeedbackContent());
		}
		// A null or empty reply hides the reply view. The other branch sets it visible again,
		// because a recycled row may have hidden it.
		if (data.get(position).getReplyContent() == null || data.get(position).getReplyContent().equals("")) {
			con.reply_tv.setVisibility(View.GONE);
		}else {
			con.reply_tv.setVisibility(View.VISIBLE);
			con.reply_tv.setBackgroundResource(R.drawable.corners_bg);
			con.reply_tv.setText(data.get(position).getReplyContent());
			}

		return convertView;
	}

	private static class Container {
		public TextView myfb_tv;
		public TextView reply_tv;
	}
}
