/*
 * Shows fourteen tappable text labels filled with random names from a list that is loaded off the
 * UI thread, and slides the labels into place with animations. onCreate binds the views through
 * TextHandler and starts InfoThread. InfoThread loads a MusicInfo array and posts back to the main
 * thread, which fills the labels, records their screen positions, builds the animations and plays
 * one. A swipe of more than 15 pixels replays an animation and reshuffles the names. Tapping a
 * label looks up its MusicInfo index in listID and passes that name to the parent Main activity.
 * listInfos and listID are the state shared between loading, touch and click handling.
 */
package com.norvemex.controller;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvemex.app.RandomListApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Runs inside a parent activity that onResume, onKeyDown and startActivityToWhere cast to Main, so
 * it must be hosted by Main.
 */
public class Search extends ActivityBase implements View.OnClickListener{

	/**
	 * Holds the fourteen labels, their screen positions and both animation sets. It is created and
	 * bound in onCreate before anything else uses it.
	 */
	private TextHandler textHandler;
	/**
	 * Shared source for each label's color row, text size and list index.
	 */
	private Random random=new Random();
	/**
	 * Created in onCreate on the main thread, so runnables that InfoThread posts through it run on
	 * the main thread, where views may be changed.
	 */
	private Handler handler;
	/**
	 * Index into listInfos for each label, in label order: entry 0 belongs to search_tv1 and entry
	 * 13 to search_book_2. It stays null until setContent first runs, and onClick relies on that
	 * to ignore early taps.
	 */
	private List<Integer> listID;
	/**
	 * Written by InfoThread on its own thread, then read on the main thread by touch, click and
	 * setContent. It stays null until loading returns a result.
	 */
	private MusicInfo[] listInfos;
	/**
	 * Pointer position at ACTION_DOWN, compared with ACTION_UP to tell a swipe from a tap.
	 */
	private float[] downXY=new float[2];
	/**
	 * Candidate text sizes in sp; one is picked at random for each label.
	 */
	private int[] sizes={16,17,18,19,20,21,22};
	
	/**
	 * Each time the screen comes back to the front, it calls the parent's setMainBgAndlogo with 5.
	 */
	protected void onResume() {
		super.onResume();
		
		((Main) this.getParent()).setMainBgAndlogo(5);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Keeps the display on while this window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		handler=new Handler();
		textHandler=new TextHandler();
		// Must run after setContentView, because it looks up views in the inflated layout;
		// setOnClicks below depends on these fields being filled.
		textHandler.setTextHandler(this);
		// Loading runs off the main thread, so the labels show the layout's own text until the
		// thread posts its result.
		new InfoThread(Urls.getCallsRandom()).start();
		
		setOnClicks();

	}

	/**
	 * Registers this activity as the click listener for all fourteen labels; onClick tells them
	 * apart by view id.
	 */
	private void setOnClicks() {
		textHandler.search_tv1.setOnClickListener(this);
		textHandler.search_tv2.setOnClickListener(this);
		textHandler.search_tv3.setOnClickListener(this);
		textHandler.search_tv4.setOnClickListener(this);
		textHandler.search_tv5.setOnClickListener(this);
		textHandler.search_tv6.setOnClickListener(this);
		textHandler.search_tv7.setOnClickListener(this);
		textHandler.search_tv8.setOnClickListener(this);
		textHandler.search_tv9.setOnClickListener(this);
		textHandler.search_tv10.setOnClickListener(this);
		textHandler.search_tv11.setOnClickListener(this);
		textHandler.search_tv12.setOnClickListener(this);
		textHandler.search_book_1.setOnClickListener(this);
		textHandler.search_book_2.setOnClickListener(this);
	}

	/**
	 * 获取指定int数组的随机项
	 */
	private int randomInt(int[] src){
		// src must have at least one element, since nextInt(0) throws IllegalArgumentException.
		int id=random.nextInt(src.length);
		return src[id];
	}
	
	/**
	 * Gives each of the fourteen labels a random color, size and name from infos, and rebuilds
	 * listID so that listID.get(i) is the infos index shown on label i. When infos is null it
	 * changes nothing and leaves listID as it was.
	 */
	private void setContent(MusicInfo[] infos){
		if(infos!=null){
			// The order here fixes the mapping onClick uses: position i in this array is position
			// i in listID.
			TextView[] tvs={
					textHandler.search_tv1,textHandler.search_tv2,
					textHandler.search_tv3,textHandler.search_tv4,
					textHandler.search_tv5,textHandler.search_tv6,
					textHandler.search_tv7,textHandler.search_tv8,
					textHandler.search_tv9,textHandler.search_tv10,
					textHandler.search_tv11,textHandler.search_tv12,
					textHandler.search_book_1,textHandler.search_book_2
			};
			// Pairs of packed ARGB color ints. One row is picked per label, and setTextColor takes
			// the second value of that row.
			int[][] colors={
					{-3085653,-9323520},
					{-5445124,-16604201},
					{-78428,-7979817},
					{-5506399,-15755008},
			};
			// A new list on every call, so a reshuffle replaces all fourteen indexes.
			listID=new ArrayList<Integer>();
			listID.clear();
			// Each label takes a distinct index while unused ones remain, and the inner while loop
			// keeps drawing until it finds one; with fewer than 14 entries, names repeat.
			for(int i=0;i<14;i++){
				int randomInt=random.nextInt(colors.length);
				tvs[i].setTextColor(colors[randomInt][1]);
				// Sizes are given in sp, so they scale with the user's font-size setting.
				tvs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, randomInt(sizes));
				boolean isBrekList=true;
				while(isBrekList){
					int rid=random.nextInt(infos.length);
					// Example with infos.length 20: all 14 labels get distinct indexes. With
					// infos.length 5: after five distinct indexes, size()>=5 holds, so any draw is
					// accepted and labels 6 to 14 reuse names.
					if(!listID.contains(rid)||listID.size()>=infos.length){
						listID.add(rid);
						tvs[i].setText(infos[rid].getBellName());
						isBrekList=false;
					}
				}
			}
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN and UP are examined; moves in between are ignored.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			downXY[0]=event.getX();
			downXY[1]=event.getY();
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			// A move of more than 15 pixels on either axis counts as a swipe. For example, down at
			// (100,200) and up at (110,220) gives dy 20, so the labels animate and reshuffle; up
			// at (110,210) does nothing.
			if(Math.abs(downXY[0]-event.getX())>15||
					Math.abs(downXY[1]-event.getY())>15){
				textHandler.runAnim();
				
				// Before loading finishes, listInfos is null, so a swipe plays the animation
				// without new names.
				if(listInfos!=null){
					setContent(listInfos);
				}
			}
		}
		// Returning true on DOWN is what makes the matching UP arrive here.
		return true;
	}
	
	/**
	 * Fetches the list for url on a background thread and posts the UI setup back through handler.
	 */
	public class InfoThread extends Thread{

		String url;
		
		public InfoThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// When the result is null, nothing is posted and the screen keeps its layout text.
			listInfos=(MusicInfo[]) new RandomListApp().getInfos(url);
			if(listInfos!=null){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						setContent(listInfos);
						// Order matters: positions are read first, setAnim computes its offsets
						// from them, and runAnim plays what setAnim built.
						textHandler.setXYs();
						textHandler.setAnim();
						textHandler.runAnim();
					}
				});
			}
		}
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// 列表尚未加载完成时忽略点击
		if(listID==null){
			return;
		}
		// Each case maps a label id to its slot in listID, matching the tvs order in setContent.
		// For example, search_tv3 reads listID.get(2) and the two book labels read slots 12 and
		// 13.
		switch (v.getId()) {
		case R.id.search_tv1:
			startActivityToWhere(listID.get(0));
			break;
		case R.id.search_tv2:
			startActivityToWhere(listID.get(1));
			break;
		case R.id.search_tv3:
			startActivityToWhere(listID.get(2));
			break;
		case R.id.search_tv4:
			startActivityToWhere(listID.get(3));
			break;
		case R.id.search_tv5:
			startActivityToWhere(listID.get(4));
			break;
		case R.id.search_tv6:
			startActivityToWhere(listID.get(5));
			break;
		case R.id.search_tv7:
			startActivityToWhere(listID.get(6));
			break;
		case R.id.search_tv8:
			startActivityToWhere(listID.get(7));
			break;
		case R.id.search_tv9:
			startActivityToWhere(listID.get(8));
			break;
		case R.id.search_tv10:
			startActivityToWhere(listID.get(9));
			break;
		case R.id.search_tv11:
			startActivityToWhere(listID.get(10));
			break;
		case R.id.search_tv12:
			startActivityToWhere(listID.get(11));
			break;
		case R.id.search_book_1:
			startActivityToWhere(listID.get(12));
			break;
		case R.id.search_book_2:
			startActivityToWhere(listID.get(13));
			break;
		default:
			break;
		}
	}




	/**
	 * position is an index into listInfos taken from listID, not a label number. The method stores
	 * "search" and the chosen name in the first two slots of Config.params, sets both Main flags,
	 * then asks the parent to switch with 4.
	 */
	private void startActivityToWhere(int position) {
		Config.params[0]="search";
		Config.params[1]=listInfos[position].getBellName();
		Main.isBellList=true;
		Main.isShowSearch=true;
		
		((Main)this.getParent()).switchActivity(4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When there is a parent, returning false leaves the back key unconsumed here. Without
			// a parent, the activity finishes and falls through to the default handling below.
			if(this.getParent()!=null){
				return false;
			}else{
				finish();
				break;
			}
		// Opens the parent's popup menu and consumes the key.
		case KeyEvent.KEYCODE_MENU:
			((Main)this.getParent()).initPopMenu();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	


	/**
	 * 包含所有文本的内部类
	 */
	private static class TextHandler {
		/**
		 * Labels bound by setTextHandler, in the same order that setContent and onClick use.
		 */
		public TextView search_tv1;
		public TextView search_tv2;
		public TextView search_tv3;
		public TextView search_tv4;
		public TextView search_tv5;
		public TextView search_tv6;
		public TextView search_tv7;
		public TextView search_tv8;
		public TextView search_tv9;
		public TextView search_tv10;
		public TextView search_tv11;
		public TextView search_tv12;
		public TextView search_book_1;
		public TextView search_book_2;
		
		/**
		 * Container whose screen corners are the start points of the converging animations.
		 */
		public RelativeLayout relative;
		
		/**
		 * Screen position [x, y] of each label's top-left corner, filled by setXYs and read by
		 * setAnim.
		 */
		public int[] search_tv1_XY=new int[2];
		public int[] search_tv2_XY=new int[2];
		public int[] search_tv3_XY=new int[2];
		public int[] search_tv4_XY=new int[2];
		public int[] search_tv5_XY=new int[2];
		public int[] search_tv6_XY=new int[2];
		public int[] search_tv7_XY=new int[2];
		public int[] search_tv8_XY=new int[2];
		public int[] search_tv9_XY=new int[2];
		public int[] search_tv10_XY=new int[2];
		public int[] search_tv11_XY=new int[2];
		public int[] search_tv12_XY=new int[2];
		public int[] search_book1_XY=new int[2];
		public int[] search_book2_XY=new int[2];
		
		/**
		 * Last value chosen by runAnim, in 0..5.
		 */
		public int animType=1;
		/**
		 * Animations that start every label at search_book_2's position and slide it back to its
		 * own place.
		 */
		public Animation[] myTranslateSpread=new Animation[14];
		/**
		 * Animations that start each label beyond a corner or side of relative and slide it back.
		 */
		public Animation[] myTranslateConc = new Animation[14];
		
		/**
		 * 设置动画，请在{@link TextHandler#setXYs() }之后再调用
		 */
		private void setAnim(){
			// The spread start point is search_book_2's screen position. Each offset is that point
			// minus the label's position, so the label is drawn there at time zero and reaches
			// offset 0 after 2000 ms. Example: book2 at (300,800) and tv1 at (40,100) give a start
			// offset of (260,700).
			int fromXDelta=search_book2_XY[0];
			int fromYDelta=search_book2_XY[1];
			myTranslateSpread[0] = new TranslateAnimation(fromXDelta-search_tv1_XY[0], 
                    0.0f, fromYDelta-search_tv1_XY[1], 
                   	0.0f); 
			myTranslateSpread[0].setDuration(2000);
			
			// Labels tv2, tv4 up to tv12 start further right by width/1.2; a label 120 px wide
			// starts 100 px past the point.
			myTranslateSpread[1] = new TranslateAnimation(fromXDelta-search_tv2_XY[0]+search_tv2.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv2_XY[1], 
                   	0.0f); 
			myTranslateSpread[1].setDuration(2000);
			
			myTranslateSpread[2] = new TranslateAnimation(fromXDelta-search_tv3_XY[0], 
                    0.0f, fromYDelta-search_tv3_XY[1], 
                   	0.0f); 
			myTranslateSpread[2].setDuration(2000);
			
			myTranslateSpread[3] = new TranslateAnimation(fromXDelta-search_tv4_XY[0]+search_tv4.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv4_XY[1], 
                   	0.0f); 
			myTranslateSpread[3].setDuration(2000);
			
			myTranslateSpread[4] = new TranslateAnimation(fromXDelta-search_tv5_XY[0], 
                    0.0f, fromYDelta-search_tv5_XY[1], 
                   	0.0f); 
			myTranslateSpread[4].setDuration(2000);
			
			myTranslateSpread[5] = new TranslateAnimation(fromXDelta-search_tv6_XY[0]+search_tv6.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv6_XY[1], 
                   	0.0f); 
			myTranslateSpread[5].setDuration(2000);
			
			myTranslateSpread[6] = new TranslateAnimation(fromXDelta-search_tv7_XY[0], 
                    0.0f, fromYDelta-search_tv7_XY[1], 
                   	0.0f); 
			myTranslateSpread[6].setDuration(2000);
			
			myTranslateSpread[7] = new TranslateAnimation(fromXDelta-search_tv8_XY[0]+search_tv8.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv8_XY[1], 
                   	0.0f); 
			myTranslateSpread[7].setDuration(2000);
			
			myTranslateSpread[8] = new TranslateAnimation(fromXDelta-search_tv9_XY[0], 
                    0.0f, fromYDelta-search_tv9_XY[1], 
                   	0.0f); 
			myTranslateSpread[8].setDuration(2000);
			
			myTranslateSpread[9] = new TranslateAnimation(fromXDelta-search_tv10_XY[0]+search_tv10.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv10_XY[1], 
                   	0.0f); 
			myTranslateSpread[9].setDuration(2000);
			
			myTranslateSpread[10] = new TranslateAnimation(fromXDelta-search_tv11_XY[0], 
                    0.0f, fromYDelta-search_tv11_XY[1], 
                   	0.0f); 
			myTranslateSpread[10].setDuration(2000);
			
			myTranslateSpread[11] = new TranslateAnimation(fromXDelta-search_tv12_XY[0]+search_tv12.getWidth()/1.2f, 
                    0.0f, fromYDelta-search_tv12_XY[1], 
                   	0.0f); 
			myTranslateSpread[11].setDuration(2000);
			
			myTranslateSpread[12] = new TranslateAnimation(fromXDelta-search_book1_XY[0], 
                    0.0f, fromYDelta-search_book1_XY[1], 
                   	0.0f); 
			myTranslateSpread[12].setDuration(2000);
			
			// For search_book_2 itself the offset is (0,0), so this animation leaves it in place.
			myTranslateSpread[13] = new TranslateAnimation(fromXDelta-search_book2_XY[0], 
                    0.0f, fromYDelta-search_book2_XY[1], 
                   	0.0f); 
			myTranslateSpread[13].setDuration(2000);
			
		
			// Four copies of relative's top-left screen position. Adding the width and height
			// below turns three of them into the top-right, bottom-left and bottom-right corners.
			int[] LT=new int[2];int[] RT=new int[2];int[] LB=new int[2];int[] RB=new int[2];
			relative.getLocationOnScreen(LT);
			relative.getLocationOnScreen(RT);
			relative.getLocationOnScreen(LB);
			relative.getLocationOnScreen(RB);
			RT[0]=RT[0]+relative.getWidth();
			LB[1]=LB[1]+relative.getHeight();
			RB[0]=RB[0]+relative.getWidth();
			RB[1]=RB[1]+relative.getHeight();
			
			// tv1 and tv3 start at the top-left corner, raised by their own height; tv2 and tv4
			// start at the top-right corner, shifted right by their width.
			myTranslateConc[0] = new TranslateAnimation(LT[0]-search_tv1_XY[0], 
					0.0f, LT[1]-search_tv1_XY[1]-search_tv1.getHeight(), 
               	0.0f); 
			myTranslateConc[0].setDuration(2000);
			
			myTranslateConc[1] = new TranslateAnimation(RT[0]-search_tv2_XY[0]+search_tv2.getWidth(), 
					0.0f, RT[1]-search_tv2_XY[1], 
               	0.0f); 
			myTranslateConc[1].setDuration(2000);
			
			myTranslateConc[2] = new TranslateAnimation(LT[0]-search_tv3_XY[0], 
					0.0f, LT[1]-search_tv3_XY[1]-search_tv3.getHeight(), 
               	0.0f); 
			myTranslateConc[2].setDuration(2000);
			
			myTranslateConc[3] = new TranslateAnimation(RT[0]-search_tv4_XY[0]+search_tv4.getWidth(), 
					0.0f, RT[1]-search_tv4_XY[1], 
               	0.0f); 
			myTranslateConc[3].setDuration(2000);
			
			// tv5 to tv8 move only horizontally, starting just past the left or right edge with no
			// vertical offset.
			myTranslateConc[4] = new TranslateAnimation(LT[0]-search_tv5.getWidth()-search_tv5_XY[0], 
					0.0f, 0, 
               	0.0f); 
			myTranslateConc[4].setDuration(2000);
			
			myTranslateConc[5] = new TranslateAnimation(RT[0]-search_tv6_XY[0]+search_tv6.getWidth(), 
					0.0f, 0, 
               	0.0f); 
			myTranslateConc[5].setDuration(2000);
			
			myTranslateConc[6] = new TranslateAnimation(LT[0]-search_tv7_XY[0]-search_tv7.getWidth(), 
					0.0f, 0, 
               	0.0f); 
			myTranslateConc[6].setDuration(2000);
			
			myTranslateConc[7] = new TranslateAnimation(RT[0]-search_tv8_XY[0]+search_tv8.getWidth(), 
					0.0f, 0, 
               	0.0f); 
			myTranslateConc[7].setDuration(2000);
			
			// tv9 to tv12 start from the bottom corners; tv11 is also shifted left by its width,
			// and tv10 and tv12 right by theirs.
			myTranslateConc[8] = new TranslateAnimation(LB[0]-search_tv9_XY[0], 
					0.0f, LB[1]-search_tv9_XY[1], 
               	0.0f); 
			myTranslateConc[8].setDuration(2000);
			
			myTranslateConc[9] = new TranslateAnimation(RB[0]-search_tv10_XY[0]+search_tv10.getWidth(), 
					0.0f, RB[1]-search_tv10_XY[1], 
               	0.0f); 
			myTranslateConc[9].setDuration(2000);
			
			myTranslateConc[10] = new TranslateAnimation(LB[0]-search_tv11_XY[0]-search_tv11.getWidth(), 
					0.0f, LB[1]-search_tv11_XY[1], 
               	0.0f); 
			myTranslateConc[10].setDuration(2000);
			
			myTranslateConc[11] = new TranslateAnimation(RB[0]-search_tv12_XY[0]+search_tv12.getWidth(), 
					0.0f, RB[1]-search_tv12_XY[1], 
               	0.0f); 
			myTranslateConc[11].setDuration(2000);
			
			// The two book labels move only vertically: book 1 comes from above the top edge, book
			// 2 from the bottom edge.
			myTranslateConc[12] = new TranslateAnimation(0.0f, 
					0.0f, LT[1]-search_book1_XY[1]-search_book_1.getHeight(), 
               	0.0f); 
			myTranslateConc[12].setDuration(2000);
			
			myTranslateConc[13] = new TranslateAnimation(0.0f, 
					0.0f, LB[1]-search_book2_XY[1], 
               	0.0f);
			myTranslateConc[13].setDuration(2000);
		}
		
		/**
		 * 随机播放一下动画效果
		 */
		public void runAnim(){
			// Locks on this TextHandler, so one call finishes choosing and starting its animations
			// before another begins.
			synchronized (this) {
				try {
					// Seeded from the clock on each call, separately from the activity's Random.
					Random random=new Random(System.currentTimeMillis());
					// Values 0 or 1 play the whole spread set, 2 or 3 the whole converging set, 4
					// gives each label a random converging animation and 5 a random spread one. So
					// each whole set is chosen a third of the time and each mixed case a sixth.
					// Both arrays must have been filled by setAnim beforehand.
					animType=random.nextInt(6);
					if(animType<2){
						search_tv1.startAnimation(myTranslateSpread[0]);
						search_tv2.startAnimation(myTranslateSpread[1]);
						search_tv3.startAnimation(myTranslateSpread[2]);
						search_tv4.startAnimation(myTranslateSpread[3]);
						search_tv5.startAnimation(myTranslateSpread[4]);
						search_tv6.startAnimation(myTranslateSpread[5]);
						search_tv7.startAnimation(myTranslateSpread[6]);
						search_tv8.startAnimation(myTranslateSpread[7]);
						search_tv9.startAnimation(myTranslateSpread[8]);
						search_tv10.startAnimation(myTranslateSpread[9]);
						search_tv11.startAnimation(myTranslateSpread[10]);
						search_tv12.startAnimation(myTranslateSpread[11]);
						search_book_1.startAnimation(myTranslateSpread[12]);
						search_book_2.startAnimation(myTranslateSpread[13]);
					}else if(animType<4){
						search_tv1.startAnimation(myTranslateConc[0]);
						search_tv2.startAnimation(myTranslateConc[1]);
						search_tv3.startAnimation(myTranslateConc[2]);
						search_tv4.startAnimation(myTranslateConc[3]);
						search_tv5.startAnimation(myTranslateConc[4]);
						search_tv6.startAnimation(myTranslateConc[5]);
						search_tv7.startAnimation(myTranslateConc[6]);
						search_tv8.startAnimation(myTranslateConc[7]);
						search_tv9.startAnimation(myTranslateConc[8]);
						search_tv10.startAnimation(myTranslateConc[9]);
						search_tv11.startAnimation(myTranslateConc[10]);
						search_tv12.startAnimation(myTranslateConc[11]);
						search_book_1.startAnimation(myTranslateConc[12]);
						search_book_2.startAnimation(myTranslateConc[13]);
					}else if(animType==4){
						// Several labels can receive the same Animation object in this branch.
						search_tv1.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv2.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv3.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv4.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv5.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv6.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv7.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv8.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv9.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv10.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv11.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_tv12.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_book_1.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
						search_book_2.startAnimation(myTranslateConc[random.nextInt(myTranslateConc.length)]);
					}else if(animType==5){
						search_tv1.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv2.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv3.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv4.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv5.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv6.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv7.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv8.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv9.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv10.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv11.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_tv12.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_book_1.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
						search_book_2.startAnimation(myTranslateSpread[random.nextInt(myTranslateSpread.length)]);
					}
				} catch (Exception e) {
					// Any exception while starting animations is printed, and the call returns
					// without retrying.
					e.printStackTrace();
				}
			
			}
		}
		
		/**
		 * Reads each label's current top-left screen position into its XY array. It is called from
		 * the posted runnable after setContent, and setAnim must follow it.
		 */
		public void setXYs(){
			search_tv1.getLocationOnScreen(search_tv1_XY);
			search_tv2.getLocationOnScreen(search_tv2_XY);
			search_tv3.getLocationOnScreen(search_tv3_XY);
			search_tv4.getLocationOnScreen(search_tv4_XY);
			search_tv5.getLocationOnScreen(search_tv5_XY);
			search_tv6.getLocationOnScreen(search_tv6_XY);
			search_tv7.getLocationOnScreen(search_tv7_XY);
			search_tv8.getLocationOnScreen(search_tv8_XY);
			search_tv9.getLocationOnScreen(search_tv9_XY);
			search_tv10.getLocationOnScreen(search_tv10_XY);
			search_tv11.getLocationOnScreen(search_tv11_XY);
			search_tv12.getLocationOnScreen(search_tv12_XY);
			search_book_1.getLocationOnScreen(search_book1_XY);
			search_book_2.getLocationOnScreen(search_book2_XY);
		}
		
		/**
		 * 在onCreate中调用此方法，获取所有组件的句柄
		 */
		private void setTextHandler(Search father){
			// father must already have its content view set, or findViewById returns null for
			// these ids.
			search_tv1=(TextView) father.findViewById(R.id.search_tv1);
			search_tv2=(TextView) father.findViewById(R.id.search_tv2);
			search_tv3=(TextView) father.findViewById(R.id.search_tv3);
			search_tv4=(TextView) father.findViewById(R.id.search_tv4);
			search_tv5=(TextView) father.findViewById(R.id.search_tv5);
			search_tv6=(TextView) father.findViewById(R.id.search_tv6);
			search_tv7=(TextView) father.findViewById(R.id.search_tv7);
			search_tv8=(TextView) father.findViewById(R.id.search_tv8);
			search_tv9=(TextView) father.findViewById(R.id.search_tv9);
			search_tv10=(TextView) father.findViewById(R.id.search_tv10);
			search_tv11=(TextView) father.findViewById(R.id.search_tv11);
			search_tv12=(TextView) father.findViewById(R.id.search_tv12);
			search_book_1=(TextView) father.findViewById(R.id.search_book_1);
			search_book_2=(TextView) father.findViewById(R.id.search_book_2);
			relative=(RelativeLayout) father.findViewById(R.id.relative);
		}
	}
	
}
