/*
 * Fills a grid with bell list entries, each cell showing an image from AsyncImageLoader and the
 * bell name. Each image view is tagged with its path, so the load callback finds the cell through
 * findViewWithTag on the grid. If that cell has since been recycled for another path, the lookup
 * finds nothing and the drawable is dropped. isModel decides how many cells getCount reports.
 */
package com.norvemex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvemex.beans.BellListInfo;
import com.norvemex.common.AsyncImageLoader;
import com.norvemex.controller.R;

import java.util.List;

public class ListGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BellListInfo> data;
	private AsyncImageLoader asyncImageLoader;
	private GridView gridView;
	/**
	 * False caps the grid at 3 cells, and an empty list still shows 3 blank ones, which a tap
	 * answers with a hint to refresh. True shows every item.
	 */
	private Boolean isModel;

	public ListGridAdapter(Context context, List<BellListInfo> data, GridView gridView,Boolean isModel) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		asyncImageLoader = new AsyncImageLoader();
		this.gridView = gridView;
		this.isModel = isModel;
	}

	@Override
	public int getCount() {
		int i=0;
		if(!isModel){
			if(data!=null)
				i = data.isEmpty() ? 3 : Math.min(3, data.size());
			else
				i = 0;
		}else{
			if(data!=null)
				i = data.size();
			else
				i = 0;
		}
		return i;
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
		// Any exception during binding is only printed, and the view is returned however far it
		// was bound.
		try {
			Container con;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listgrid_row, null);
			con = new Container();
			con.tv = (TextView) convertView.findViewById(R.id.list_tv);
			con.img = (ImageView) convertView.findViewById(R.id.list_img);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}
		if (con != null && con.img != null && con.tv != null && data != null) {

			// ====================image=======================
			String path = data.get(position).getImage();
			// The tag is set before loading so the callback can tell whether this cell still shows
			// the same path.
			con.img.setTag(path);
			Drawable drawable = null;
			if (path != null) {
				drawable = asyncImageLoader.loadDrawable(false, null,
						0, path, true, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(
									Drawable imageDrawable,
									String imageUrl, String zipurl) {
								ImageView imageViewByTag = (ImageView) gridView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
			}

			// A non-null return is shown at once. On null, resource 0 clears the image a recycled
			// cell may still hold until the callback sets the new one.
			if (drawable == null) {
				con.img.setImageResource(0);
			} else {
				con.img.setImageDrawable(drawable);
			}
			// ====================image=======================

			// 第二行
			con.tv.setText(data.get(position).getBellName());

		}
		} catch (Exception e) {
			e.printStackTrace();
			}
		return convertView;
	}

	private static class Container {
		public TextView tv;
		public ImageView img;
	}
}
