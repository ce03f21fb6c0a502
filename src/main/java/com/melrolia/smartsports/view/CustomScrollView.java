/*
 * A ScrollView that gives up a touch gesture once its summed sideways movement outweighs its
 * vertical movement, leaving horizontal drags to its children.
 */
package com.melrolia.smartsports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private float downX, downY;
    private float totalDeltaX, totalDeltaY;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture restarts both totals from the finger-down point.
                totalDeltaX = totalDeltaY = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float move_x = event.getX();
                float move_y = event.getY();
                // Each move adds its whole distance from the down point, not the step since the
                // last event. From down (0,0), moves to (5,2) and then (10,3) give totals of 15
                // and 5.
                totalDeltaX += Math.abs(move_x - downX);
                totalDeltaY += Math.abs(move_y - downY);
                // Mostly horizontal movement: let children handle the touch
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }

        // Down events and mostly vertical moves use the normal ScrollView decision.
        return super.onInterceptTouchEvent(event);
    }
}
