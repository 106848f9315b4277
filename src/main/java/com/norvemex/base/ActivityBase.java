/*
 * Base activity that gives subclasses a centered custom-layout toast through showMsg and a
 * progress dialog under dialog id 0. onUpdateDownload is an empty hook for subclasses.
 */
package com.norvemex.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvemex.controller.R;

public class ActivityBase extends Activity {
	/**
	 * Builds a new short toast on each call from R.layout.toastlayout, with msg placed in
	 * R.id.toasttext. As with any Toast, the calling thread needs a Looper.
	 */
	public  void showMsg(final String msg) {
		Toast toast = null;
		if(toast==null)
		{
			toast = new Toast(this);
		}
		final LayoutInflater inflater=LayoutInflater.from(this);
		// Passing a null root means the layout_* attributes on the layout's root are not applied.
		final View view=inflater.inflate(R.layout.toastlayout, null);
		final TextView tv=(TextView)view.findViewById(R.id.toasttext);
		tv.setText(msg);
		if(toast!=null){
			 //设置自定义的布局
			toast.setView(view);
	        //显示控制
	        toast.setDuration(Toast.LENGTH_SHORT);
	        if(toast!=null){
	        	toast.setGravity(Gravity.CENTER,0,0);
	        	toast.cancel();
	        	toast.show();
	        }
		}
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0, as passed to showDialog(0), yields a progress dialog with a fixed message. Other
		// ids get the default Activity handling.
		case 0:
			ProgressDialog uploadDialog = new ProgressDialog(this);
			dialog = uploadDialog;
			uploadDialog.setMessage("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	public void onUpdateDownload(boolean isFinished) {
	}
	
}
