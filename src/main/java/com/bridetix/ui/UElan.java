/*
 * Auto-rotating five-page image banner: a ViewFlipper of placeholder images with a row of dot
 * indicators drawn over it. A delayed Handler message advances one page every 24000 ms, flings
 * step one page without wrapping, and a single tap opens the current entry's action and content
 * through MobileControl. The timer, flings and tap all share mCurrentIndex, which must stay equal
 * to the flipper's shown child and the highlighted dot. Entry images replace the placeholders once
 * loaded.
 */
package com.bridetix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridetix.helper.ElanHelper;
import com.bridetix.nahxa.R;
import com.bridetix.unit.ImageControl;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.commonType.elanList;
import com.bridetix.unit.consts.global;

import java.util.ArrayList;

public class UElan extends FrameLayout implements GestureDetector.OnGestureListener {
	
    /** 定义手指触屏的监听控件 */
    private GestureDetector detector;
    private Context mContext;
    
    private Animation mLeft2RightInAnimation;// 左进右出
    private Animation mLeft2RightOutAnimation;
    private Animation mRight2LeftInAnimation;// 右进左出
    private Animation mRight2LeftOutAnimation;

    /**
     * Screen width in pixels, used as the slide distance of all four animations.
     */
    private int mDisplayWidth;
    /**
     * Page shown now, 0 to 4; it also indexes the dot row and, on tap, elanlist.
     */
    private int mCurrentIndex = 0;
    /**
     * Five placeholders; this length fixes the page and dot count, and each page view gets id
     * index+100 for later lookup.
     */
    private int[] imgResIds = { R.drawable.def_thematic_picture, 
    							R.drawable.def_thematic_picture, 
    							R.drawable.def_thematic_picture, 
    							R.drawable.def_thematic_picture, 
    							R.drawable.def_thematic_picture};
    
    private Handler flipHandler;
    private ViewFlipper mViewFlipper;
    private LinearLayout mTipLinearLayout;
    private Bitmap mPointNorBitmap, mPointSelBitmap;
    private ArrayList<elanList> elanlist = null;
	private long duration = 500; 
	
    public UElan(Context context) {
        super(context);
        init();
    }
    
    public UElan(Context context ,AttributeSet attr){
        super(context,attr);
        init();
    }

    private void init() {
    	// Timer tick: the index wraps from 4 to 0, matching showNext's wrap. The selected dot
    	// moves, and the handler reschedules itself until the banner leaves its window.
    	flipHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			// The old dot is fetched before the index moves, so it can be reset after the new
    			// one is lit.
    			ImageView lastSelImageView =
    					(ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
    			if (mCurrentIndex == 4) {
    				mCurrentIndex = 0;
    			} else {
    				mCurrentIndex++;
    			}
    			mViewFlipper.setInAnimation(mRight2LeftInAnimation);
    			mViewFlipper.setOutAnimation(mRight2LeftOutAnimation);
    			mViewFlipper.showNext(); 
    			ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
    			imageview.setImageBitmap(mPointSelBitmap);
    			lastSelImageView.setImageBitmap(mPointNorBitmap);
    			flipHandler.sendEmptyMessageDelayed(0, 24000);
    		};
    	};
    	// setupViews must run before the first tick or updateElanImage, because both reach into
    	// the flipper and dot row it builds.
    	elanlist = ElanHelper.GetElanList();
    	setupViews();
    	flipHandler.sendEmptyMessageDelayed(0, 24000);
    	updateElanImage();
    	// The view itself is the gesture listener; onTouchEvent feeds it every event except
    	// cancel.
    	detector = new GestureDetector(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Drops queued what=0 messages; nothing here restarts the timer on a later attach.
    	flipHandler.removeMessages(0);
    	super.onDetachedFromWindow();
    }
    
    private void updateElanImage(){
    	
    	for(int i=0 ;i<5;i++){
    		// Images load only when the list holds exactly ten entries, and only the first five
    		// are used; a null list or, for example, nine entries leaves every placeholder in
    		// place.
    		if(elanlist==null||elanlist.size()!=10)
    			continue;
    		// An entry whose img is the string "null" keeps its placeholder.
    		if(!elanlist.get(i).img.equals("null")){
    			final ImageView mimg = (ImageView) mViewFlipper.findViewById(i+100);
    			// Each page gets its own handler that captures its ImageView, so a loaded bitmap
    			// arriving in msg.obj lands on the right page; a null obj is ignored.
    			Handler handler = new Handler(){
    				public void handleMessage(android.os.Message msg) {
    					if(msg.obj!=null){
    						mimg.setImageBitmap((Bitmap)msg.obj);
    					}
    				};
    			};
    			ImageControl.SetImage(getContext(), handler, elanlist.get(i).img);
    		}
    	}
    	
    }
    
    public void SetElan(ArrayList<elanList> list){
    	
    	// Replaces the list without resetting mCurrentIndex; later taps read the new entries.
    	elanlist = list;
    	updateElanImage();
    }
    
    private void setupViews() {
       
    	mContext = getContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDisplayWidth = dm.widthPixels;
        mViewFlipper = new ViewFlipper(mContext); 
        
        mTipLinearLayout = new LinearLayout(mContext);
        mPointNorBitmap =
        		BitmapFactory.decodeResource(getResources(), R.drawable.ic_point_online_music_normal);
        mPointSelBitmap =
        		BitmapFactory.decodeResource(getResources(), R.drawable.ic_point_online_music_selected);
       
        // Pages are added in index order, so showNext and showPrevious move in step with
        // mCurrentIndex, and dot 0 starts selected to match.
        for (int i = 0; i < imgResIds.length; i++) {
        	ImageView imageView = new ImageView(mContext);
        	imageView.setId(i+100);
        	imageView.setImageResource(imgResIds[i]);
        	imageView.setAdjustViewBounds(true);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	mViewFlipper.addView(imageView);
        }
        
        for (int j = 0; j < imgResIds.length; j++) {
        	ImageView imageview = new ImageView(mContext);
        	if (j == 0) {
        		imageview.setImageBitmap(mPointSelBitmap);
        	}else {
        		imageview.setImageBitmap(mPointNorBitmap);
        	}
        	imageview.setAlpha(255);
        	mTipLinearLayout.addView(imageview);
        }
        
        // The dot row is added after the flipper, so it draws above the images.
        this.addView(mViewFlipper);
        this.addView(mTipLinearLayout);
        mTipLinearLayout.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
        // In the left-to-right pair, the new page slides in from one screen width to the left
        // while the old one leaves to the right; at 1080 px the in-animation starts at x -1080.
        // Each animation runs for 500 ms.
        mLeft2RightInAnimation = 
        		new TranslateAnimation(-mDisplayWidth, 0, 0, 0);
        mLeft2RightInAnimation.setDuration(duration);
        mLeft2RightOutAnimation = 
        		new TranslateAnimation(0, mDisplayWidth, 0, 0);
        mLeft2RightOutAnimation.setDuration(duration);
        mRight2LeftInAnimation = 
        		new TranslateAnimation(mDisplayWidth, 0, 0, 0);
        mRight2LeftInAnimation.setDuration(duration);
        mRight2LeftOutAnimation = 
        		new TranslateAnimation(0, -mDisplayWidth, 0, 0);
        mRight2LeftOutAnimation.setDuration(duration);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		global.___isbesil = true;
		// Returning true keeps the gesture detector receiving the rest of this touch sequence,
		// which fling and tap detection need.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ImageView lastSelImageView = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);

		// A horizontal travel over 5 px picks the direction: start x 300 and end x 100 give 200,
		// so the next page; velocity is ignored.
		if (e1.getX() - e2.getX() > 5) {         
			mViewFlipper.setInAnimation(mRight2LeftInAnimation);
			mViewFlipper.setOutAnimation(mRight2LeftOutAnimation);
			// Unlike the timer, flings stop at the ends: at page 4 a leftward fling sets the
			// animations but changes nothing.
			if (mCurrentIndex < imgResIds.length - 1) {
				// The timer is restarted after a manual switch, giving a full 24000 ms before the
				// next automatic flip.
				flipHandler.removeMessages(0);
				mViewFlipper.showNext();
				mCurrentIndex++;
				ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
				imageview.setImageBitmap(mPointSelBitmap);
				lastSelImageView.setImageBitmap(mPointNorBitmap);
				flipHandler.sendEmptyMessageDelayed(0, 24000);
			}
		} else if (e1.getX() - e2.getX() < -5){
			mViewFlipper.setInAnimation(mLeft2RightInAnimation);
			mViewFlipper.setOutAnimation(mLeft2RightOutAnimation);
			if (mCurrentIndex > 0) {
				flipHandler.removeMessages(0);
				mViewFlipper.showPrevious();
				mCurrentIndex--;
				ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
				imageview.setImageBitmap(mPointSelBitmap);
				lastSelImageView.setImageBitmap(mPointNorBitmap);
				flipHandler.sendEmptyMessageDelayed(0, 24000);
			}
		}
		global.___isbesil = false;
		return true;

	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.e("UElan", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// A tap also restarts the 24000 ms wait.
		flipHandler.removeMessages(0);
		flipHandler.sendEmptyMessageDelayed(0, 24000);
		global.___isbesil = false;
		// no banner data loaded yet
		if (elanlist == null || mCurrentIndex >= elanlist.size()) {
			return false;
		}
		String action = elanlist.get(mCurrentIndex).action;
		String content = elanlist.get(mCurrentIndex).content;
		
		MobileControl.showElanContent(getContext(), action, content);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A cancel is consumed without reaching the gesture detector.
		if (MotionEvent.ACTION_CANCEL == event.getAction()) {
			return true;
		}
		
		// The flag is cleared on finger up before the detector sees the event, so it is reset even
		// when no fling or tap fires.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			global.___isbesil = false;
		}
		
		return detector.onTouchEvent(event);
	}
	
}
