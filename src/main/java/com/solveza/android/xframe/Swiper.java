/*
 * A horizontally paged carousel: each page is the window width divided by the "count" parameter,
 * and all pages sit in one horizontal LinearLayout. Touch events drive a small state machine. It
 * is TOUCH_SCROLL while dragging, FLING while a 50 ms poll after release still sees the position
 * moving, and IDLE once it stops. Each state goes to the listener installed in init, which snaps
 * to a page boundary on IDLE. A self-rescheduling timer advances one page per interval and wraps
 * to the start on the last screen. autoLocked pauses it during and after user scrolling, and
 * autoStopped lets onAttachedToWindow restart it.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class Swiper extends HorizontalScrollView {
    private static final String TAG = "ScrollView";
    /** 滑动方向 **/
    enum ScrollDirection{
        LEFT,RIGHT,STOP
    }
    /** 滑动状态类型 **/
    enum ScrollType{
        IDLE,TOUCH_SCROLL,FLING
    }
    /** 滑动状态变化监听器 **/
    public interface ScrollViewListener{
        void onScrollChanged(ScrollType scrollType);
    }

    /**
     * Width of one page in pixels, set in init; it stays 0 when init returns early with no
     * layouts.
     */
    private int oneWidth = 0;
    /**
     * Equals layouts.length, null entries included; the timer uses it to detect the last screen.
     */
    private int viewcount = 0;
    /**
     * Auto-advance interval, also used as the delay in milliseconds before autoUnlock runs; the
     * "speed" parameter overrides it.
     */
    private int autoSpeed = 5000;
    /**
     * True from the first drag until autoUnlock runs; while set, the timer keeps rescheduling but
     * does not scroll.
     */
    private boolean autoLocked = false;
    /**
     * Set when the timer chain ended because the view was detached, so that only then does
     * onAttachedToWindow start a new chain.
     */
    private boolean autoStopped = false;


    /**
     * Scroll position the direction and fling checks compare against; the large negative start
     * keeps the first poll from matching a real position.
     */
    private int currentX = -9999999;
    private Handler mHandler;
    private ScrollType scrollType = ScrollType.IDLE;
    private ScrollDirection scrollDirection = ScrollDirection.STOP;
    private ScrollViewListener mScrollViewListener;

    /**
     * @param context 环境参数
     * @param params 参数设置
     * @param views 滑动视图 可为 0
     */
    public Swiper(Context context, HashMap<String,String> params, View[] views) {
        super(context);

        // Each view fills its own RelativeLayout wrapper, so the wrapper's fixed page width set in
        // init decides the view's size.
        final RelativeLayout[] lls = new RelativeLayout[views.length];
        for (int i = 0; i < views.length; i++) {
            RelativeLayout ll = new RelativeLayout(context);
            views[i].setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            ll.addView(views[i]);
            lls[i] = ll;
        }
        init(context,params,lls);
    }

    /**
     * @param context 环境参数
     * @param params 参数设置
     * @param layouts 视图列表
     */
    public Swiper(Context context, HashMap<String,String> params,final RelativeLayout[] layouts) {
        super(context);
        init(context,params,layouts);
    }

    /** 创建滑动事件监听 并启动第一个监听器 **/
    private void init(Context context, final HashMap<String,String> params, final RelativeLayout[] layouts){
        // Created before the early returns, because onTouchEvent and the runnables post to it.
        mHandler = new Handler();
        setHorizontalScrollBarEnabled(false);

        // With no layouts, no listener is set and no timer starts, so touches are not tracked and
        // nothing snaps.
        if(layouts == null) return;
        if(layouts.length == 0) return;

        // params is read only after this point, so it must be non-null whenever layouts is
        // non-empty.
        float count = 1;
        if(params.get("count") != null){
            count = Float.parseFloat(params.get("count"));
        }

        // For example windowWidth 1080 with count "2" gives 540-pixel pages, two per screen;
        // without "count" each page fills the window.
        oneWidth = (int)(XSystem.windowWidth / count);
        final Swiper swiper = this;
        viewcount = layouts.length;

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        this.addView(linearLayout);

        for(int p=0;p< viewcount;p++){
            // Null slots are skipped when adding but still counted in viewcount.
            if(layouts[p] == null) continue;
            layouts[p].setLayoutParams(new RelativeLayout.LayoutParams(oneWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.addView(layouts[p]);
        }

        // This listener is the only one installed, so the snapping, locking and unlock timing all
        // come from here.
        ScrollViewListener svl = new ScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollType scrollType) {
                float x = swiper.getScrollX();
                //当前索引值
                int index = (int)(x / oneWidth);
                //当前滑动方向
                ScrollDirection direction = swiper.getDirection();

                //当前滑动类型
                switch (scrollType){
                    case IDLE:      //滑动停止
                        // Clearing the direction first makes the next scrollRunnable poll stop
                        // instead of reporting again.
                        swiper.setDirectionStop();
                        int toX = 0;
                        // LEFT means the scroll position grew. It snaps forward unless the page is
                        // at most 10% past a boundary: at 1200/1080 (0.11) it goes to 2160, at
                        // 1150 (0.06) back to 1080.
                        if(direction == ScrollDirection.LEFT){
                            if((x / oneWidth) - index <= 0.1){
                                toX = index * oneWidth;
                            }else{
                                toX = (index+1) * oneWidth;
                            }
                        }else if(direction == ScrollDirection.RIGHT){
                            // RIGHT means the position shrank. It snaps back unless at least 90%
                            // into the next page: 1200 goes to 1080, 2100 (0.94) goes to 2160.
                            // With STOP, toX stays 0 and the view scrolls to the start.
                            if((x / oneWidth) - index < 0.9){
                                toX = index * oneWidth;
                            }else{
                                toX = (index+1) * oneWidth;
                            }
                        }
                        // Converted to a relative distance because toX is absolute and x is the
                        // current offset.
                        swiper.smoothScrollBy(toX - (int)x,0);
                        break;

                    case TOUCH_SCROLL:          //触摸时滑动
                        autoLocked = true;
                        // Drops any pending unlock from an earlier fling so the timer stays paused
                        // for the whole drag.
                        mHandler.removeCallbacks(autoUnlock);
                        break;

                    case FLING:     //惯性滑动
                        // With a "scrollLock" key present, any value, the fling is cut short by
                        // snapping at once instead of waiting for the view to settle.
                        if(params.get("scrollLock") != null){
                            this.onScrollChanged(ScrollType.IDLE);
                        }

                        mHandler.removeCallbacks(autoUnlock);
                        // Each 50 ms fling report replaces the pending unlock, so auto-advance
                        // resumes one interval after the last report.
                        mHandler.postDelayed(autoUnlock, autoSpeed);

                        break;

                    default:
                        break;
                }
            }
        };
        setOnScrollStateChangedListener(svl);

        if(params.get("speed") != null){
            autoSpeed = Integer.parseInt(params.get("speed"));
            // A zero or negative "speed" disables auto-advance entirely; without the key the
            // default 5000 interval is used.
            if(autoSpeed > 0){
                autoRun(autoSpeed);
            }
        }else{
            autoRun(autoSpeed);
        }

    }

    /** 惯性滑动后一个轮播间隔再解锁自动轮播, 只留最后一次 **/
    private Runnable autoUnlock = new Runnable() {
        @Override
        public void run() {
            autoLocked = false;
        }
    };

    /** 手指抬起后轮询滚动位置，判断惯性滑动是否结束 **/
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            // STOP here means snapping already happened, for example through scrollLock, so it
            // ends without another IDLE report.
            if(scrollDirection == ScrollDirection.STOP || x == currentX){
                scrollType = ScrollType.IDLE;
                if(mScrollViewListener != null && scrollDirection != ScrollDirection.STOP) mScrollViewListener.onScrollChanged(scrollType);
                mHandler.removeCallbacks(this);
                scrollDirection = ScrollDirection.STOP;
                return;
            }
            scrollType = ScrollType.FLING;
            if(mScrollViewListener != null) mScrollViewListener.onScrollChanged(scrollType);
            // The saved position is what the next poll compares against to decide whether the
            // fling has ended.
            currentX = x;
            mHandler.postDelayed(this,50);
        }
    };

    /** 递归设置循环监听 **/
    private void autoRun(final int speed){
        final Swiper swiper = this;
        XSystem.delay(speed, new CallBack.Default() {
            @Override
            public void run() {
                // 离开窗口后停止轮播, 回到窗口时 onAttachedToWindow 重新开始
                if(!isAttachedToWindow()){
                    autoStopped = true;
                    return;
                }
                if(!autoLocked){
                    float x = getScrollX();
                    // 最后一屏: 内容宽度 = 可见宽度 + 滚动位置
                    if(viewcount * oneWidth == getWidth() + x){
                        // For example 3 pages of 1080 in a 1080-wide view: at x = 2160, 3240
                        // equals 1080 + 2160, so it wraps to 0. Only an exact match counts.
                        swiper.smoothScrollTo(0,getScrollY());
                    }else{
                        swiper.smoothScrollBy(oneWidth,0);
                    }
                }

                // Rescheduled even while locked, so the chain keeps running and resumes scrolling
                // once autoLocked clears.
                autoRun(speed);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a chain only if the old one ended on detach, which avoids running two timers at
        // once.
        if(autoStopped){
            autoStopped = false;
            autoRun(autoSpeed);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking depends on a listener, which init installs only when there are layouts.
        if (mScrollViewListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The fling poll starts on release; any later drag cancels it.
                    mHandler.post(scrollRunnable);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 一次拖动从它开始的位置算方向
                    if (scrollType != ScrollType.TOUCH_SCROLL) currentX = this.getScrollX();
                    // The comparison is against the drag's start, so a drag that moved back to the
                    // left of its start reports RIGHT.
                    scrollDirection = currentX > this.getScrollX() ? ScrollDirection.RIGHT : ScrollDirection.LEFT;
                    scrollType = ScrollType.TOUCH_SCROLL;
                    mScrollViewListener.onScrollChanged(scrollType);
                    // Dragging again cancels a fling poll still running from the previous release.
                    mHandler.removeCallbacks(scrollRunnable);

                    break;
                default:
                    break;
            }
        }
        // The event is always passed to HorizontalScrollView, so normal scrolling happens whatever
        // the listener does.
        return super.onTouchEvent(ev);
    }

    //设置滑动监听器
    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    public void setDirectionStop(){
        scrollDirection = ScrollDirection.STOP;
    }

    public ScrollDirection getDirection(){
        return scrollDirection;
    }
}
