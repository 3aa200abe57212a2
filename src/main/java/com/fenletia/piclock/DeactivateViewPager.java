/*
 * A ViewPager whose paging can be switched off: while deactivated it neither intercepts nor
 * consumes touches, so they pass to child views, and activate restores normal swiping.
 */
package com.fenletia.piclock;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeactivateViewPager extends ViewPager {
	private boolean activated = true;
	
    public DeactivateViewPager(Context context) {
        super(context);
    }

    public DeactivateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void activate(){
    	activated = true;
    }
    
    public void deactivate(){
    	activated = false;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When active, any exception from the base handler is swallowed and the event is reported
		// as handled.
		if(activated){
		    try {
				return super.onInterceptTouchEvent(event);
			} catch (Exception e) {}
		    return true;
		}
	    return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(activated){
		    try {
				return super.onTouchEvent(event);
			} catch (Exception e) {}
		    return true;
		}
	    return false;
	}

}
