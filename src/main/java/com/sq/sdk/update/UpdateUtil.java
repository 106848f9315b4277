/*
 * Checks whether a newer app version is available and reports the outcome through Android dialogs.
 * A check runs on a new background thread: it either takes an AppUpdateInfo from the caller or
 * downloads and parses one from url through XMLHelper and MyHandler. It then compares the version
 * with version_info. The SharedPreferences file "update" stores a "version" and an "ishint" flag,
 * which silent checks use to skip a version the user muted. Every dialog is built and shown on the
 * UI thread through runOnUiThread and is cached in a field for reuse, and isCheckingUpdate lets
 * only one check start at a time.
 */
package com.sq.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvemex.common.XMLHelper;

public class UpdateUtil {

	/**
	 * The running app's version; a server version counts as new whenever the two strings differ.
	 */
	private String version_info;
	/**
	 * Result of the latest check, shared between the background thread and the UI runnables that
	 * build the dialogs.
	 */
	private AppUpdateInfo info;
	/**
	 * Volatile so that the background thread's final reset is seen by later callers on other
	 * threads.
	 */
	private volatile boolean isCheckingUpdate;
	private String url;
	private Activity context;
	private Dialog doUpdateDialog1, doUpdateDialog2,showNoDialog,showCantDialog;
	private ProgressDialog waitingDialog;
	/**
	 * Version the cached update dialogs were built for; the checkboxes save it as the muted
	 * version.
	 */
	private String newVersion;

	public UpdateUtil(Activity context, String url, String version_info) {
		this.context = context;
		this.url = url;
		this.version_info = version_info;

	}

	/**
	 * Passes the last result, so a first call downloads (info is null) and later calls show the
	 * earlier result again without going to the network.
	 */
	public void checkUpdate() {
		checkUpdate(info);
	}
	
	public void checkUpdate(AppUpdateInfo info) {
		checkUpdate(true, info);
	}

	/**
	 * With false, no waiting, failure or up-to-date dialog appears; only the new-version prompt
	 * can show.
	 */
	public void checkUpdate(boolean isHintChecking) {
		checkUpdate(isHintChecking, null);
	}
	
	public void checkUpdate(final boolean isHintChecking, final AppUpdateInfo updateInfo) {
		Log.v("---shuqi---", "CheckingUpdate");
		// A check already running makes this call return with no feedback.
		if (isCheckingUpdate)
			return;
		// Set before the thread starts, so that a second call made at once sees it.
		isCheckingUpdate = true;
		new Thread() {
			@Override
			public void run() {
				try {
					if (isHintChecking)
						showDialog(1);
					if(updateInfo != null)
						info = updateInfo;
					else{
						info = null;
						MyHandler handler = new MyHandler();
						try {
							XMLHelper.doParse(handler, url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed download or parse usually leaves this null, which leads to the
						// "cannot load" dialog.
						info = handler.getParsedData();
					}
					if (info == null) {
						if (isHintChecking)
							showDialog(2);
					} else {
						// Any difference counts, not only a higher version: a server version "1.0"
						// against a running "1.1" also prompts.
						if (info.getUpdate_url() != null && !"".equals(info.getUpdate_url())
								&& info.getVersion() != null && !"".equals(info.getVersion())
								&& !info.getVersion().equals(version_info)) {
							SharedPreferences sp = context.getSharedPreferences("update", Activity.MODE_PRIVATE);
							// skip the prompt when the user chose not to be reminded about this version
							if (isHintChecking || !sp.getBoolean("ishint", false)|| 
									!info.getVersion().equals(sp.getString("version", null))) {
								// A silent check that finds a version other than the muted one
								// clears the mute. Example: the user muted "1.1" and the server
								// now offers "1.2", so ishint becomes false and the new dialog's
								// checkbox starts unchecked.
								if(!isHintChecking && sp.getBoolean("ishint", false) 
										&& !info.getVersion().equals(sp.getString("version", null))){
									SharedPreferences.Editor ed = sp.edit();
									ed.putBoolean("ishint", false);
									ed.commit();
								}
								// A dialog built for another version is built again, with this
								// version's intro and its own reminder choice.
								if (!info.getVersion().equals(newVersion)) {
									doUpdateDialog1 = null;
									doUpdateDialog2 = null;
								}
								// Set before the dialog is posted, so the checkbox listener stores
								// this version.
								newVersion = info.getVersion();
								showDialog(0);
							}
						} else {
							if (isHintChecking)
								showDialog(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the waiting dialog is closed and a new check can
					// start even after an exception.
					dismissDialog(1);
					isCheckingUpdate = false;
				}
			}
		}.start();
	}

	/**
	 * Posts the work for dialog id to the UI thread; ids are 1 waiting, 0 new version, 2 cannot
	 * load, 3 up to date. With a null context nothing is shown.
	 */
	private void showDialog(final int id) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					switch (id) {
					case 1: // waiting for the update check
						if (waitingDialog == null) {
							waitingDialog = new ProgressDialog(context);
							waitingDialog.setMessage("正在进行检查更新...");
							waitingDialog.setTitle("请稍等");
						}
						waitingDialog.show();
						break;
					case 0: // new version available
						// A non-empty intro selects the dialog that shows the intro text above the
						// checkbox; otherwise the checkbox-only dialog is used.
						if(info.getIntro() != null && !"".equals(info.getIntro())){
							if (doUpdateDialog2 == null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								ScrollView sv = new ScrollView(context);
								sv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								
								LinearLayout layout = new LinearLayout(context);
								layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								layout.setPadding(15, 15, 15, 15);
								layout.setOrientation(LinearLayout.VERTICAL);
								
								TextView tv = new TextView(context,null,android.R.attr.textAppearanceMedium);
								tv.setText(info.getIntro());
								layout.addView(tv);
								
								LinearLayout layout2 = new LinearLayout(context);
								layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								layout2.setGravity(Gravity.CENTER_HORIZONTAL);
								
								final CheckBox cb = new CheckBox(context);
								cb.setText("此版本不再提醒");
								// Read when the dialog is built, once for each version.
								cb.setChecked(context.getSharedPreferences("update", Activity.MODE_PRIVATE).getBoolean("ishint", false));
								
								cb.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										SharedPreferences sp = context.getSharedPreferences("update", Activity.MODE_PRIVATE);
										SharedPreferences.Editor ed = sp.edit();
										// The version is saved with the flag, so the mute applies
										// only to that exact version string.
										ed.putString("version", newVersion);
										ed.putBoolean("ishint", isChecked);
										ed.commit();
									}
	
								});
								layout2.addView(cb);
								layout.addView(layout2);
								
								sv.addView(layout);
								
								builder.setView(sv);
								builder.setTitle("系统检测到新版本，是否更新：");
								// The negative button is the one that opens update_url in an
								// ACTION_VIEW activity; the positive button just closes the
								// dialog.
								builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Uri uri = Uri.parse(info.getUpdate_url());
										Intent web = new Intent(Intent.ACTION_VIEW, uri);
										context.startActivity(web);
									}
								});
								builder.setPositiveButton("不更新", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
	
									}
								});
								// Cached until a check finds a different version and clears it.
								doUpdateDialog2 = builder.create();
							}
							doUpdateDialog2.show();
							break;
						}
						// Same dialog without the intro text.
						if (doUpdateDialog1 == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							ScrollView sv = new ScrollView(context);
							sv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
							LinearLayout layout = new LinearLayout(context);
							layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							layout.setPadding(15, 15, 15, 15);
							layout.setOrientation(LinearLayout.VERTICAL);
							
							LinearLayout layout2 = new LinearLayout(context);
							layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							layout2.setGravity(Gravity.CENTER_HORIZONTAL);
							
							final CheckBox cb = new CheckBox(context);
							cb.setText("此版本不再提醒");
							cb.setChecked(context.getSharedPreferences("update", Activity.MODE_PRIVATE).getBoolean("ishint", false));
							
							cb.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									SharedPreferences sp = context.getSharedPreferences("update", Activity.MODE_PRIVATE);
									SharedPreferences.Editor ed = sp.edit();
									ed.putString("version", newVersion);
									ed.putBoolean("ishint", isChecked);
									ed.commit();
								}

							});
							layout2.addView(cb);
							layout.addView(layout2);
							
							sv.addView(layout);
							
							builder.setView(sv);
							builder.setTitle("系统检测到新版本，是否更新：");
							builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Uri uri = Uri.parse(info.getUpdate_url());
									Intent web = new Intent(Intent.ACTION_VIEW, uri);
									context.startActivity(web);
								}
							});
							builder.setPositiveButton("不更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							});
							doUpdateDialog1 = builder.create();
						}
						doUpdateDialog1.show();
						break;
					case 2: // update info could not be loaded
						if (showCantDialog == null) {
							// Built once and reused by every later failed check.
							showCantDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("当前网络不可用，请检查设置！").setPositiveButton("确定", null).create();
						}
						showCantDialog.show();
						break;
					case 3: // already up to date
						if (showNoDialog == null) {
							showNoDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您当前的版本已经是最新的！").setPositiveButton("确定", null).create();
						}
						showNoDialog.show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (context != null)
			context.runOnUiThread(r);
	}
	
	/**
	 * Posts the dismissal to the UI thread after any show already queued. Within this class only
	 * id 1 is dismissed.
	 */
	private void dismissDialog(final int id) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					switch (id) {
					case 1:
						if (waitingDialog != null)
							waitingDialog.dismiss();
						break;
					case 0:
						// Chooses the cached dialog by the same intro test that showDialog uses,
						// so info must be set; if it is null, the exception is caught and printed.
						if(info.getIntro() != null && !"".equals(info.getIntro())){
							if(doUpdateDialog2 != null)
								doUpdateDialog2.dismiss();
							break;
						}
						if(doUpdateDialog1 != null)
							doUpdateDialog1.dismiss();
						break;
					case 2:
						if(showCantDialog != null)
							showCantDialog.dismiss();
						break;
					case 3:
						if(showNoDialog != null)
							showNoDialog.dismiss();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (context != null)
			context.runOnUiThread(r);
	}

}
