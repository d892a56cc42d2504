/*
 * A ListView that consumes every move event, so dragging never scrolls it, while down and up
 * events still reach ListView and taps keep working.
 */
package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CannotScrollListView extends ListView {

    public CannotScrollListView(Context context) {
        super(context);
    }

    public CannotScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CannotScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the move as handled without passing it to ListView's scrolling.
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            // 禁止滑动

            return true;
        }
        return super.onTouchEvent(event);
    }
}
