/*
 * A ViewPager whose swipe paging can be turned off at runtime: while disabled, it neither
 * intercepts nor handles touches, so gestures pass to child views.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCusomSwipe extends ViewPager {

    private boolean swipingPages=true;

    public ViewPagerCusomSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The short-circuit keeps the superclass from seeing the event at all while disabled, so
        // no drag starts.
        return swipingPages && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return swipingPages && super.onTouchEvent(ev);
    }

    public void setSwipingPages(boolean swiping) {
        swipingPages=swiping;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Superclass drawing is skipped in the layout editor preview.
        if(!isInEditMode()) {
            super.onDraw ( canvas );
        }
    }
}
