/*
 * A ViewPager whose swipe paging can be turned off. While scrollble is false, it neither
 * intercepts nor handles touch events, so gestures pass through to child views.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RGB_CW_ViewPager extends ViewPager  
{  
    /**
     * True by default in both constructors, so paging by touch works until setScrollble(false) is
     * called.
     */
    private boolean scrollble = true;  
      
    public RGB_CW_ViewPager(Context context)  
    {  
        super(context);  
    }  
    public RGB_CW_ViewPager(Context context, AttributeSet attrs)  
    {  
        super(context, attrs);  
        scrollble = true;  
    }  
      
    @Override  
    public boolean onTouchEvent(MotionEvent ev)  
    {  
        // Returning false here means the pager does not consume the gesture, so swiping cannot
        // drag the pages.
        if(scrollble)  
            return super.onTouchEvent(ev);     
        else   
            return false;  
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event)  
    {  
        // Never intercepting leaves touches with the children, so a horizontal drag over a child
        // no longer starts a page change.
        if(scrollble)  
            return super.onInterceptTouchEvent(event);  
        else   
            return  false;  
    }  
      
    public boolean isScrollble()  
    {  
        return scrollble;  
    }  
    public void setScrollble(boolean scrollble)  
    {  
        this.scrollble = scrollble;  
    }  
}
