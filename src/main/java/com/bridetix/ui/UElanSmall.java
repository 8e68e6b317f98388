/*
 * Runs a five-slide image banner: a ViewFlipper of slides with a row of dot indicators laid over
 * it, which advances by itself every 6000 ms. A left or right fling also moves it, and a tap opens
 * the content of the current slide. mCurrentIndex is shared by the timer Handler, onFling and
 * onSingleTapUp, and each path moves the flipper, the index and the selected dot together. Slide i
 * takes its image and tap target from entry i + 5 of a ten-entry list. init must build the views
 * before updateElanImage, which looks slides up by the ids that setupViews assigns. Touch down
 * sets the shared global.___isbesil flag, and an up, a tap or a fling clears it.
 */
package com.bridetix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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

public class UElanSmall extends FrameLayout implements GestureDetector.OnGestureListener{
    private Context mContext;
    private int mDisplayWidth;

    /**
     * Index of the shown slide and of the selected dot, from 0 to imgResIds.length - 1; it must
     * match the flipper's displayed child, so only code that also calls showNext or showPrevious
     * changes it.
     */
    private int mCurrentIndex = 0;

    private Animation mLeft2RightInAnimation;
    private Animation mLeft2RightOutAnimation;
    private Animation mRight2LeftInAnimation;
    private Animation mRight2LeftOutAnimation;

    /**
     * Both dot bitmaps are decoded once in setupViews and shared by every dot ImageView.
     */
    private Bitmap mPointNorBitmap;
    private Bitmap mPointSelBitmap;
    private GestureDetector detector;

    private ViewFlipper mViewFlipper;
    private LinearLayout mTipLinearLayout;

    /**
     * Length in milliseconds of all four slide animations; field initializers run before the
     * constructor body calls init, so it is set when setupViews reads it.
     */
    private long duration = 500;
    private float startX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A cancel is swallowed without reaching the detector, and an up clears the flag before the
        // detector sees it.
        if (MotionEvent.ACTION_CANCEL != event.getAction()) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                global.___isbesil = false;
            }
            // onDown returns true, so the detector reports ACTION_DOWN as handled and this view
            // keeps receiving the rest of the gesture.
            return this.detector.onTouchEvent(event);
        }else{
            return true;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Held true for the length of a touch.
        global.___isbesil = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("UElan", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Restarts the 6000 ms countdown so the banner does not auto-advance right after a tap.
        flipHandler.removeMessages(0);
        flipHandler.sendEmptyMessageDelayed(0, 6000);
        global.___isbesil = false;
        // Taps open nothing unless the list holds exactly ten entries, because slides read entries
        // 5 to 9.
        if (elanlist == null || elanlist.size() != 10) {
            return false;
        }
        // Slide index maps to entry index + 5; for example, with slide 2 shown the tap opens entry
        // 7.
        String action = elanlist.get(mCurrentIndex + 5).action;
        String content = elanlist.get(mCurrentIndex + 5).content;
        MobileControl.showElanContent(getContext(), action, content);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Captured before the index changes, so the previously selected dot can be reset
        // afterwards.
        ImageView lastSelImageView = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
        // A horizontal travel of more than 5 pixels chooses the direction, and velocity is
        // ignored; for example, from x 300 to x 100 gives 200, a left fling that shows the next
        // slide.
        if (e1.getX() - e2.getX() > 5) { // Fling left
            mViewFlipper.setInAnimation(mRight2LeftInAnimation);
            mViewFlipper.setOutAnimation(mRight2LeftOutAnimation);
            // Flings do not wrap: at the last slide a left fling only sets the animations, leaving
            // the index, the dots and the timer as they were.
            if (mCurrentIndex < imgResIds.length - 1) {
                // The pending advance is removed and re-posted after the move, so the next
                // auto-advance comes 6000 ms after the fling.
                flipHandler.removeMessages(0);
                mViewFlipper.showNext();
                mCurrentIndex++;
                ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
                imageview.setImageBitmap(mPointSelBitmap);
                lastSelImageView.setImageBitmap(mPointNorBitmap);
                flipHandler.sendEmptyMessageDelayed(0, 6000);
            }
        } else if (e1.getX() - e2.getX() < -5) { // Fling right
            mViewFlipper.setInAnimation(mLeft2RightInAnimation);
            mViewFlipper.setOutAnimation(mLeft2RightOutAnimation);
            // At slide 0 a right fling changes nothing but the animations.
            if (mCurrentIndex > 0) {
                flipHandler.removeMessages(0);
                mViewFlipper.showPrevious();
                mCurrentIndex--;
                ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
                imageview.setImageBitmap(mPointSelBitmap);
                lastSelImageView.setImageBitmap(mPointNorBitmap);
                flipHandler.sendEmptyMessageDelayed(0, 6000);
            }
        }
        global.___isbesil = false;
        return true;
    }

    /**
     * Five placeholder images; the length fixes the number of slides and dots and the point where
     * the timer wraps.
     */
    private int[] imgResIds = {
            R.drawable.def_thematic_picture_small,
            R.drawable.def_thematic_picture_small,
            R.drawable.def_thematic_picture_small,
            R.drawable.def_thematic_picture_small,
            R.drawable.def_thematic_picture_small};


    /**
     * Bound to the thread that builds the view. Each message advances one slide and schedules the
     * next, so the cycle runs until message 0 is removed, as when the banner leaves its window. The
     * index wraps from 4 to 0, in step with showNext, which also wraps from the last child to the
     * first.
     */
    private Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // handleMessage keeps the index in step with showNext, which also wraps from the last
            // child to the first: index 4 goes to 0.
            ImageView lastSelImageView = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);

            if (mCurrentIndex == imgResIds.length - 1) {
                mCurrentIndex = 0;
            } else {
                mCurrentIndex++;
            }

            // The right-to-left pair is set on every tick, since an earlier right fling may have
            // left the left-to-right pair on the flipper.
            mViewFlipper.setInAnimation(mRight2LeftInAnimation);
            mViewFlipper.setOutAnimation(mRight2LeftOutAnimation);
            mViewFlipper.showNext();

            ImageView imageview = (ImageView) mTipLinearLayout.getChildAt(mCurrentIndex);
            imageview.setImageBitmap(mPointSelBitmap);
            lastSelImageView.setImageBitmap(mPointNorBitmap);
            flipHandler.sendEmptyMessageDelayed(0, 6000);
        }
    };
    /**
     * Stays null until ElanHelper returns a list or SetElan supplies one; with null, taps and
     * image loading do nothing.
     */
    private ArrayList<elanList> elanlist=null;

    /**
     * Order matters: the list comes first, then the views, the first timer tick, the image
     * requests that need the slide ids, and last the gesture detector with this view as its
     * listener.
     */
    private void init(){
        elanlist = ElanHelper.GetElanList();
        setupViews();
        flipHandler.sendEmptyMessageDelayed(0, 6000);
        updateElanImage();
        detector = new GestureDetector(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the handler keeps re-posting itself and driving views that are no longer
        // attached.
        flipHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Requests one remote image for each slide whose entry's img is not the string "null", so
     * those slides keep the placeholder.
     */
    private void updateElanImage(){
        for (int i = 0; i < imgResIds.length; i++) {
            if(elanlist!=null&&elanlist.size()==10){
                if(!elanlist.get(i+5).img.equals("null")){
                    // Each slide gets its own Handler holding its ImageView, so a bitmap that
                    // arrives later lands on the right slide; a message whose obj is null is
                    // ignored.
                    final ImageView mimg = (ImageView) mViewFlipper.findViewById(i + 100);
                    Handler imagehandler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.obj != null) {
                                mimg.setImageBitmap((Bitmap) msg.obj);
                            }
                        }
                    };
                    ImageControl.SetImage(getContext(), imagehandler, elanlist.get(i+5).img);
                }
            }
        }
    }

    /**
     * Replaces the list and requests images again, but leaves the shown slide and the timer where
     * they are.
     */
    public void SetElan(ArrayList<elanList> list){
        this.elanlist = list;
        updateElanImage();
    }

    public UElanSmall(Context context) {
        super(context);
        init();
    }

    public UElanSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void setupViews() {
        mContext = getContext();
        // Screen width in pixels, the distance every slide animation travels.
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        mViewFlipper = new ViewFlipper(mContext);
        mTipLinearLayout = new LinearLayout(mContext);

        mPointNorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_point_online_music_normal);
        mPointSelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_point_online_music_selected);

        //往ViewFlipper里面添加图片
        for (int i = 0; i < imgResIds.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setId(i + 100); // 设置ID，以便之后通过findViewById更新图片
            imageView.setImageResource(imgResIds[i]);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mViewFlipper.addView(imageView);
        }

        //往LinearLayout的底部区域添加小圆点
        for (int i = 0; i < imgResIds.length; i++) {
            ImageView imageview = new ImageView(mContext);
            if (i == 0) {
                imageview.setImageBitmap(mPointSelBitmap); //默认选中第一个ImageView
            } else {
                imageview.setImageBitmap(mPointNorBitmap); //其余ImageView都默认为未选中
            }
            imageview.setAlpha(255);
            mTipLinearLayout.addView(imageview);
        }

        //将ViewFlipper和LinearLayout添加至父容器中
        addView(mViewFlipper);
        // Added after the flipper, so FrameLayout draws the dots over the slides.
        addView(mTipLinearLayout);

        // FrameLayout's default layout params make the row fill the banner, so this gravity puts
        // the dots at its bottom-right corner.
        mTipLinearLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        /********* 指定图片切换时所需动画效果 *********/
        //动画效果：由左滑入
        mLeft2RightInAnimation = new TranslateAnimation(-mDisplayWidth, 0, 0, 0);
        mLeft2RightInAnimation.setDuration(duration);
        //动画效果：由左滑出
        mLeft2RightOutAnimation = new TranslateAnimation(0, mDisplayWidth, 0, 0);
        mLeft2RightOutAnimation.setDuration(duration);
        //动画效果：由右滑入
        mRight2LeftInAnimation = new TranslateAnimation(mDisplayWidth, 0, 0, 0);
        // Used by left flings and by the timer: on a 1080-pixel-wide screen the new slide starts
        // 1080 px to the right, while the old one leaves toward -1080.
        mRight2LeftInAnimation.setDuration(duration);
        //动画效果：由右滑出
        mRight2LeftOutAnimation = new TranslateAnimation(0, -mDisplayWidth, 0, 0);
        mRight2LeftOutAnimation.setDuration(duration);
    }
}
