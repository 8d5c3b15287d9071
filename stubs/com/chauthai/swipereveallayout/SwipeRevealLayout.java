// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not served): holds two children, the
// secondary (back) view first and the main view second, and reveals the back one when the main view is
// swiped aside.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    /**
     * In this stub the listener is package-private with one open-or-closed callback; the library's
     * public SwipeListener has separate onOpened, onClosed and onSlide callbacks.
     */
    interface SwipeListener {
        void onOpenChanged(boolean open);
    }

    private final GestureDetector gestureDetector;
    private boolean open;
    private boolean dragging;
    private SwipeListener swipeListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // The stub reads none of the library's XML attributes, such as dragEdge or mode, and the
        // main view only slides left.
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragging || Math.abs(distanceX) > Math.abs(distanceY)) {
                    dragging = true;
                    View main = getMainView();
                    main.setTranslationX(Math.max(-getBackWidth(), Math.min(0, main.getTranslationX() - distanceX)));
                }
                return dragging;
            }
        });
    }

    private View getMainView() {
        return getChildAt(1);
    }

    private int getBackWidth() {
        return getChildAt(0).getWidth();
    }

    public void open(boolean animation) {
        setOpen(true, animation);
    }

    public void close(boolean animation) {
        setOpen(false, animation);
    }

    private void setOpen(boolean open, boolean animation) {
        float target = open ? -getBackWidth() : 0;
        if (animation) {
            getMainView().animate().translationX(target);
        } else {
            getMainView().setTranslationX(target);
        }
        if (this.open != open && swipeListener != null) {
            swipeListener.onOpenChanged(open);
        }
        this.open = open;
    }

    void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (dragging && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            setOpen(-getMainView().getTranslationX() > getBackWidth() / 2f, true);
        }
        return true;
    }
}
