/*
 * Lists year strings with "年" appended and highlights the single selected position. The selected
 * row gets a purple background and white text, and the others get a transparent background and
 * purple text. setSelectPosition stores the index and triggers a rebind, so the highlight moves at
 * once.
 */
package com.norvemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvemex.controller.R;

import java.util.List;

/**
 * 每日一铃  选择年
 *
 */
public class EverydayBellYearAdapter extends BaseAdapter {

	private List<String> data;
	private LayoutInflater inflater;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectPosition is called.
	 */
	private int selectPosition = -1;

	public EverydayBellYearAdapter(Context context,
			 List<String> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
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
	/**
	 * 列表选中
	 * @param positon
	 */
	public void setSelectPosition(int positon) {
		selectPosition = positon;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Container con;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_everydaybellyear, null);
			con = new Container();
			con.year = (TextView) convertView
					.findViewById(R.id.tv_everydaybellyear);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}

		// An empty year leaves the recycled view's old text in place.
		if (!TextUtils.isEmpty(data.get(position))) {
			con.year.setText(data.get(position)+"年");
		}
		// Both branches set both colours, so a recycled view never carries over the highlight of
		// another row.
		if (position == selectPosition) {
			con.year.setBackgroundColor(0xff6936b7);
			con.year.setTextColor(Color.WHITE);
		} else {
			con.year.setBackgroundColor(Color.TRANSPARENT);
			con.year.setTextColor(0xff6936b7);
		}
		return convertView;
	}

	private class Container {
		private TextView year;
	}

}
