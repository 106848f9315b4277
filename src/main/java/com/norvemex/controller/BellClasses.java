/*
 * Shows up to eight ringtone category buttons. onCreate shows dialog 0, collects the buttons and
 * starts InfoThread, which fetches the categories off the UI thread and posts back through
 * handler. The posted code labels and reveals one button per category, dismisses the dialog and
 * replays the entry animation. setAnim works out the container's screen corners and slides each
 * button in from a point derived from them, with a bounce. A click records the chosen category's
 * tag value in Config.params, clears Main.isBellList and asks the parent Main to switch to
 * activity 5.
 */
package com.norvemex.controller;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvemex.app.BellClassesApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.BellClassesInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声分类页面
 */
public class BellClasses extends ActivityBase implements View.OnClickListener {
	/**
	 * Category entries in button order: entry i labels btnList.get(i) and supplies the tag value
	 * used when that button is clicked.
	 */
	private BellClassesInfo[] infos;
	/**
	 * Holds btn1 to btn8 in that order, so a list index matches the index of the entry in infos.
	 */
	private List<Button> btnList;
	/**
	 * Created on the UI thread in onCreate, so Runnables posted from InfoThread run there and may
	 * change views.
	 */
	private Handler handler;
	/**
	 * Screen corners of layout_container as {x, y}, filled by setAnim(): left-top, right-top,
	 * left-bottom and right-bottom.
	 */
	int[] LT = new int[2];// 定义控件的位置的数组
	int[] RT = new int[2];
	int[] LB = new int[2];
	int[] RB = new int[2];
	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bellclasses);
		showDialog(0);
		addBtnTolist();
		// Must exist before InfoThread starts, since its run() posts through it.
		handler = new Handler();
		bindListener();
		new InfoThread(Urls.getBellClassesUrl()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((Main) getParent()).setMainBgAndlogo(1);
		// The slide-in replays on every resume, not only the first.
		setAnim();
	}

	private void setAnim() {
		layout = (RelativeLayout) findViewById(R.id.layout_container);
		int width = layout.getWidth();
		int height = layout.getHeight();
		// Each array starts as the container's top-left screen point, and the next lines shift the
		// right and bottom ones. Example: a container at (0,100) sized 480x700 gives RT (480,100),
		// LB (0,800) and RB (480,800).
		layout.getLocationOnScreen(LT);
		layout.getLocationOnScreen(RT);
		layout.getLocationOnScreen(LB);
		layout.getLocationOnScreen(RB);
		RT[0] = RT[0] + width;
		LB[1] = LB[1] + height;
		RB[0] = RB[0] + width;
		RB[1] = RB[1] + height;
		setAnim(findViewById(R.id.btn2), RT[0], RT[1]);
		// Start points can lie between corners. In the example, btn3 starts at (480, 533) because
		// 800*2/3 is 533 in integer division, and btn4 starts at (0, 400).
		setAnim(findViewById(R.id.btn3), RB[0], RB[1] * 2 / 3);
		setAnim(findViewById(R.id.btn4), LB[0] / 2, LB[1] / 2);
		setAnim(findViewById(R.id.btn5), RB[0], RB[1] / 2);
		setAnim(findViewById(R.id.btn6), LB[0], LB[1]);
		setAnim(findViewById(R.id.btn7), RB[0] / 2, RB[1]);
		setAnim(findViewById(R.id.btn8), RB[0], RB[1]);
		setAnim(findViewById(R.id.btn1), LT[0], LT[1]);

	}

	private void addBtnTolist() {
		btnList = new ArrayList<Button>();
		btnList.add((Button) findViewById(R.id.btn1));
		btnList.add((Button) findViewById(R.id.btn2));
		btnList.add((Button) findViewById(R.id.btn3));
		btnList.add((Button) findViewById(R.id.btn4));
		btnList.add((Button) findViewById(R.id.btn5));
		btnList.add((Button) findViewById(R.id.btn6));
		btnList.add((Button) findViewById(R.id.btn7));
		btnList.add((Button) findViewById(R.id.btn8));
	}

	private void bindListener() {
		if (findViewById(R.id.btn1) != null)
			findViewById(R.id.btn1).setOnClickListener(this);
		if (findViewById(R.id.btn2) != null)
			findViewById(R.id.btn2).setOnClickListener(this);
		if (findViewById(R.id.btn3) != null)
			findViewById(R.id.btn3).setOnClickListener(this);
		if (findViewById(R.id.btn4) != null)
			findViewById(R.id.btn4).setOnClickListener(this);
		if (findViewById(R.id.btn5) != null)
			findViewById(R.id.btn5).setOnClickListener(this);
		if (findViewById(R.id.btn6) != null)
			findViewById(R.id.btn6).setOnClickListener(this);
		if (findViewById(R.id.btn7) != null)
			findViewById(R.id.btn7).setOnClickListener(this);
		if (findViewById(R.id.btn8) != null)
			findViewById(R.id.btn8).setOnClickListener(this);

	}

	/**
	 * Starts the view offset so that its bottom-right corner sits on (x, y), then moves it back to
	 * its laid-out place over 2000 ms with a bounce; fillAfter keeps it there. Example: an 80x40
	 * button at (100,300) with target (480,100) starts shifted by (300, -240).
	 */
	public void setAnim(View view, int x, int y) {
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		TranslateAnimation translateAnim = new TranslateAnimation(x
				- locations[0] - view.getWidth(), 0, y - locations[1]
				- view.getHeight(), 0);// 移动View至其本身的位置
		translateAnim.setDuration(2000);
		translateAnim.setFillAfter(true);
		translateAnim.setInterpolator(AnimationUtils.loadInterpolator(
				BellClasses.this, android.R.anim.bounce_interpolator));
		view.startAnimation(translateAnim);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 铃声点击事件
	public void onClick(View v) {
		// Every button selects by tag value, and params[1] takes the tag value of the entry at the
		// button's zero-based index.
		Config.params[0] = "tagvalue";
		Main.isBellList = false;
		switch (v.getId()) {
		case R.id.btn1:
			Config.params[1] = infos[0].getTagvalue();
			Config.isBellClass = 0;
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes0");
			break;
		case R.id.btn2:
			Config.params[1] = infos[1].getTagvalue();
			Config.isBellClass = 1;
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes1");
			break;
		case R.id.btn3:
			Config.params[1] = infos[2].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes2");
			break;
		case R.id.btn4:
			Config.params[1] = infos[3].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes3");
			break;
		case R.id.btn5:
			Config.params[1] = infos[4].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes4");
			break;
		case R.id.btn6:
			Config.params[1] = infos[5].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes5");
			break;
		case R.id.btn7:
			Config.params[1] = infos[6].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes6");
			break;
		case R.id.btn8:
			Config.params[1] = infos[7].getTagvalue();
			((Main) getParent()).switchActivity(5);
			Utils.setPV(this, "classes7");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// MENU opens the parent's pop-up menu and consumes the key. BACK returns false, so this
		// activity does not consume it. All other keys go to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			System.out.println("----------------2");
			((Main) getParent()).initPopMenu();
			flag = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	public class InfoThread extends Thread {
		String url;

		public InfoThread(String url) {
			this.url = url;
		}

		public void run() {
			// Runs on this background thread; only the view updates are posted to handler.
			infos = (BellClassesInfo[]) new BellClassesApp().getInfos(url);
			if (infos != null) {
				handler.post(new Runnable() {
					public void run() {
						// Shows and labels one button per returned entry; buttons past
						// infos.length keep their layout visibility.
						for (int i = 0; i < infos.length; i++) {
							btnList.get(i).setVisibility(View.VISIBLE);
							btnList.get(i).setText(
									infos[i].getTagname());
						}
						// Any exception from dismissing dialog 0 is swallowed, so the animation
						// still replays.
						try {
							dismissDialog(0);
						} catch (Exception e) {
						}
						// Replayed here because the buttons have only now become visible.
						setAnim();
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						// With nothing loaded the buttons stay hidden; the wait ends all the same.
						try {
							dismissDialog(0);
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

}
