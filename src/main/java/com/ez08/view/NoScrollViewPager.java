/*
 * ViewPager whose swiping can be turned off. While noScroll is true, touch handling returns false
 * and pages change only through setCurrentItem. The other overrides pass straight through to
 * ViewPager.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
   private boolean noScroll = false;

   public NoScrollViewPager(Context context) {
       super(context);
   }

   public NoScrollViewPager(Context context, AttributeSet attrs) {
       super(context, attrs);
   }

   public void setNoScroll(boolean noScroll) {
       this.noScroll = noScroll;
   }

   @Override
   public void scrollTo(int x, int y) {
       super.scrollTo(x, y);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
       // Returning false leaves touches to the child views and other handlers instead of the
       // pager.
       return noScroll ? false : super.onInterceptTouchEvent(ev);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
       return noScroll ? false : super.onTouchEvent(ev);
   }

   @Override
   public void setCurrentItem(int item) {
       super.setCurrentItem(item);
   }

   @Override
   public void setCurrentItem(int item, boolean smoothScroll) {
       super.setCurrentItem(item, smoothScroll);
   }
}
