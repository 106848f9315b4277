/*
 * Shows the category names given to the constructor as a list, one TextView row per name. The row
 * at the position last passed to setSelectPosition is highlighted by swapping one colour between
 * its background and its text. Rows are recycled through a Container holder stored as each view's
 * tag, so a row's TextView is looked up only once, when the row is inflated.
 */
package com.norvemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvemex.controller.R;

import java.util.List;

/**
 * 铃声列表中的分类面板
 */
public class BellclassesAdapter extends BaseAdapter {

	private List<String> data;
	private LayoutInflater inflater;
	/**
	 * -1 means no category is highlighted.
	 */
	private int selectPosition = -1;

	public BellclassesAdapter(Context context, List<String> data) {
		inflater = LayoutInflater.from(context);
		// The list is kept by reference. Changes the caller makes to it later appear only after
		// notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which reads data without a null check, is only
		// asked for rows that exist.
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
		// Any int is accepted. A value matching no row, such as -1, leaves every row plain.
		// notifyDataSetChanged redraws the visible rows, so the old highlight is cleared in the
		// same pass.
		selectPosition = positon;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Container con;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bellclasses_item, null);
			con = new Container();
			// The holder is filled only for a freshly inflated row; a recycled row gets its holder
			// back from the tag.
			con.name = (TextView) convertView.findViewById(R.id.bellclasses_item_tv);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}
		con.name.setText(data.get(position));
		// Both branches set the colours, so a recycled row does not keep the highlight.
		if (position == selectPosition) {
			con.name.setBackgroundColor(0xff6936b7);
			con.name.setTextColor(Color.WHITE);
		} else {
			con.name.setBackgroundColor(Color.TRANSPARENT);
			con.name.setTextColor(0xff6936b7);
		}
		return convertView;
	}

	private class Container {
		private TextView name;
	}

}
