// Stand-in for SwipeMenu's SwipeMenuLayout (com.tubb.smrv) written for this project. Children: the
// content (id smContentView, else the first child) fills the layout; the menu (id
// smMenuViewRight, else the next child) sits off its right edge and is revealed by dragging the
// content left. Releasing past half the menu's width (or flinging) opens it fully, otherwise it
// closes; a tap on the content while open closes it. Use it as the list row's root view so the
// row's click listener is this view's (a tap that is not a drag still clicks).
package com.tubb.smrv;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tubb.smrv.listener.SwipeSwitchListener;

public class SwipeMenuLayout extends FrameLayout {
    private static final int DURATION_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private View contentView;
    private View menuView;
    private SwipeSwitchListener listener;
    private boolean swipeEnable = true;
    private boolean dragging;
    private boolean tapToClose;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;
    /** Where the running animation goes: TRUE open, FALSE closed, null when none runs. */
    private Boolean target;
    /** The state the menu last settled in, and whether the running animation was announced. */
    private boolean menuOpen;
    private boolean announced;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) finishAnimation();
            else handler.postDelayed(this, 16);
        }
    };

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        scroller = new Scroller(context);
    }

    public void setSwipeListener(SwipeSwitchListener listener) {
        this.listener = listener;
    }

    /** Disabling swiping also closes an open menu. */
    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
        if (!enable && getScrollX() != 0) smoothCloseMenu();
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    public void smoothOpenMenu() {
        animateTo(true);
    }

    public void smoothCloseMenu() {
        animateTo(false);
    }

    private int menuWidth() {
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    private void animateTo(boolean open) {
        int destination = open ? menuWidth() : 0;
        if (target == null && menuOpen == open && getScrollX() == destination) return;
        handler.removeCallbacks(step);
        scroller.forceFinished(true);
        // The listener hears of a change of state, not of a drag that springs back.
        if (target == null ? open != menuOpen : target != open) {
            announced = true;
            if (listener != null) {
                if (open) listener.beginMenuOpened(this);
                else listener.beginMenuClosed(this);
            }
        } else if (target == null) {
            announced = false;
        }
        target = open;
        scroller.startScroll(getScrollX(), 0, destination - getScrollX(), 0, DURATION_MS);
        handler.post(step);
    }

    private void finishAnimation() {
        handler.removeCallbacks(step);
        Boolean open = target;
        if (open == null) return;
        target = null;
        menuOpen = open;
        scrollTo(open ? menuWidth() : 0, 0);
        if (announced && listener != null) {
            if (open) listener.endMenuOpened(this);
            else listener.endMenuClosed(this);
        }
        announced = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        scroller.forceFinished(true);
        finishAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Only a right-hand menu is placed, unlike the library, which also opens a menu with id
     * smMenuViewLeft from the left. In this stub such a child becomes the right menu when no
     * smMenuViewRight is found, because the fallback loop takes the first child that is not the
     * content.
     */
    private void findChildren() {
        contentView = null;
        menuView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String name = idName(child);
            if ("smContentView".equals(name)) contentView = child;
            else if ("smMenuViewRight".equals(name)) menuView = child;
        }
        if (contentView == null && getChildCount() > 0) contentView = getChildAt(0);
        for (int i = 0; menuView == null && i < getChildCount(); i++) {
            if (getChildAt(i) != contentView) menuView = getChildAt(i);
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findChildren();
        if (contentView == null) return;
        int contentHeight = contentView.getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (menuView != null) {
            int width = menuView.getLayoutParams().width;
            menuView.measure(width >= 0
                            ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        contentView.layout(x, y, x + contentView.getMeasuredWidth(), y + contentView.getMeasuredHeight());
        if (menuView != null) {
            int menuLeft = getWidth() - getPaddingRight();
            menuView.layout(menuLeft, y, menuLeft + menuView.getMeasuredWidth(), y + contentView.getMeasuredHeight());
        }
        if (target == null && getScrollX() > menuWidth()) scrollTo(menuWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menuView == null || (!swipeEnable && getScrollX() == 0)) return super.onInterceptTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                dragging = false;
                tapToClose = getScrollX() > 0 && x < getWidth() - getScrollX();
                if (target != null) {
                    // Catch the menu mid-animation and carry on dragging from there.
                    handler.removeCallbacks(step);
                    scroller.forceFinished(true);
                    dragging = true;
                }
                return dragging || tapToClose;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(x, y);
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    private boolean startsDrag(float x, float y) {
        if (!dragging && swipeEnable && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
            dragging = true;
            tapToClose = false;
            lastX = x;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuView == null || (!swipeEnable && getScrollX() == 0)) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = event.getY();
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean wasDragging = dragging;
                if (!startsDrag(x, event.getY())) return super.onTouchEvent(event) || true;
                if (!wasDragging) cancelPress(event);
                int scroll = getScrollX() + (int) (lastX - x);
                scrollTo(Math.max(0, Math.min(scroll, menuWidth())), 0);
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean open = velocity < -minFlingVelocity
                            || (velocity <= minFlingVelocity && getScrollX() > menuWidth() / 2);
                    animateTo(open);
                } else if (tapToClose) {
                    cancelPress(event);
                    smoothCloseMenu();
                } else {
                    super.onTouchEvent(event);
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) animateTo(getScrollX() > menuWidth() / 2);
                else super.onTouchEvent(event);
                endGesture();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void cancelPress(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void endGesture() {
        dragging = false;
        tapToClose = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
