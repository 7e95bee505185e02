/*
 * A ScrollView that passes scroll changes to a listener and signals when the last child's bottom
 * is reached. When a zoom ImageView is set, dragging down while the image is at the top enlarges
 * it, up to twice its first laid-out size. Releasing starts an AsyncTask that shrinks it step by
 * step back to that size. onLayout records the base size once, and onTouchEvent and the task share
 * isAniming and isOnTheTop, so a drag is ignored while the shrink runs.
 */
package com.telnevia.exchange.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

public class OuterScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    private OnGetBottomListener onGetBottomListener;

    public ImageView getZoomImgView() {
        return zoomImgView;
    }

    /**
     * Must be called before the first layout that finds a non-null image; onLayout reads it only
     * until then.
     */
    public void setZoomImgView(ImageView zoomImgView) {
        this.zoomImgView = zoomImgView;
    }

    public void setBottomListener(OnGetBottomListener onGetBottomListener) {
        this.onGetBottomListener = onGetBottomListener;
    }

    private ImageView zoomImgView;



    public OuterScrollView(Context context) {
        this(context, null);
    }

    public OuterScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public OuterScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        if(getChildCount() >= 1) {
            // The bottom is reached when viewport height plus scrollY equals the last child's
            // bottom. For example, with height 800 and a child bottom of 2000 it fires at scrollY
            // 1200. It is an exact match.
            if (getHeight() + getScrollY() == getChildAt(getChildCount() - 1).getBottom()
                    && onGetBottomListener != null) {
                onGetBottomListener.onBottom();
            }
        }

        // With a zoom image, any negative (overscrolled) position is snapped back to 0.
        if(mHeadView != null && getScrollY() < 0) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If no image is set, once stays true, so each later layout tries again.
        if(once) {
            mHeadView = getZoomImgView();
            if(mHeadView == null)
                return;
            mHeadViewInitHeight = mHeadView.getHeight();
            mHeadViewInitWidth = mHeadView.getWidth();
            // The cap is double the base size; for example, 300x200 gives 600x400.
            mHeadViewMaxHeight = (int) (mHeadViewInitHeight * 2.0F);
            mHeadViewMaxWidth = (int) (mHeadViewInitWidth * 2.0F);
            once = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private boolean once = true;
    private int mLastY;
    private int mHeadViewInitHeight;
    private int mHeadViewInitWidth;
    private int mHeadViewMaxHeight;
    private int mHeadViewMaxWidth;
    private ImageView mHeadView;
    private boolean isOnTheTop;
    private volatile boolean isAniming;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mHeadView == null)
            return super.onTouchEvent(ev);
        int action = ev.getAction();
        int newY = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = newY;
                // Enlarging is allowed only for a gesture that starts with the image at top 0.
                isOnTheTop = mHeadView.getTop() == 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int disY = newY - mLastY;
                ViewGroup.LayoutParams lpP = mHeadView.getLayoutParams();
                if (isOnTheTop && disY > 0 && !isAniming) {
                    // 禁止滑动事件
                    setEnabled(false);
                    setLongClickable(false);
                    // A 40px drag gives a 20px height increase. Width grows in proportion: with a
                    // 300x200 base, disX = 20*300/200 = 30.
                    disY = (int) (disY * 0.5);// 滑动阻尼
                    int disX = disY * mHeadViewInitWidth / mHeadViewInitHeight;
                    lpP.height += disY;
                    lpP.width += disX;
                    if (lpP.height > mHeadViewMaxHeight) {
                        lpP.height = mHeadViewMaxHeight;
                    }
                    if (lpP.height < mHeadViewInitHeight) {
                        lpP.height = mHeadViewInitHeight;
                    }
                    if (lpP.width > mHeadViewMaxWidth) {
                        lpP.width = mHeadViewMaxWidth;
                    }
                    if (lpP.width < mHeadViewInitWidth) {
                        lpP.width = mHeadViewInitWidth;
                    }

                    // Scrolling the image by half the added width keeps it centred; width 360 over
                    // base 300 gives scrollX 30.
                    mHeadView.setScrollX((lpP.width - mHeadViewInitWidth) / 2);
                    mHeadView.setLayoutParams(lpP);
                    mLastY = newY;
                    // Consuming the move keeps the ScrollView itself from scrolling while the
                    // image stretches.
                    return true;
                }else {
                    // 可以滑动
                    setEnabled(true);
                }

                mLastY = newY;
                break;
            case MotionEvent.ACTION_UP:
                // The image shrinks back only if it was stretched and no shrink is already
                // running.
                if (!isAniming && mHeadView.getLayoutParams().height != mHeadViewInitHeight) {
                    // 启动回弹动画
                    new Height2NormalTask().execute();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    class Height2NormalTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // isAniming is volatile because it is set on the background thread and read by
            // onTouchEvent on the UI thread.
            isAniming = true;
            int height = mHeadView.getHeight();
            int width = mHeadView.getWidth();
            // Shrinks by 5px height and 10px width per 1ms step, clamped to the initial size,
            // until both are back to the start; layout changes go through publishProgress because
            // views may only be touched on the UI thread.
            while (height > mHeadViewInitHeight || width > mHeadViewInitWidth) {
                height -= 5;
                width -= 10;
                if (height < mHeadViewInitHeight) {
                    height = mHeadViewInitHeight;
                }
                if (width < mHeadViewInitWidth) {
                    width = mHeadViewInitWidth;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                this.publishProgress(height, width);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

            // Runs on the UI thread with the size published from doInBackground and applies the
            // same centring offset as a drag.
            ViewGroup.LayoutParams lpP = mHeadView.getLayoutParams();
            lpP.height = values[0];
            lpP.width = values[1];

            mHeadView.setScrollX((lpP.width - mHeadViewInitWidth) / 2);
            mHeadView.setLayoutParams(lpP);

        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the flags, so a new stretch needs a fresh ACTION_DOWN at the top, and turns
            // touch handling back on.
            isAniming = false;
            isOnTheTop = false;
            setEnabled(true);
            setLongClickable(true);

        }
    }

    /**
     * This class calls only onScrollChanged.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
        void onScrollChanged(OuterScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface ScrollViewListener {
        void onScrollChanged(OuterScrollView scrollView,  int x, int y, int oldx, int oldy);
    }

    public interface OnGetBottomListener {
        void onBottom();
    }
}
