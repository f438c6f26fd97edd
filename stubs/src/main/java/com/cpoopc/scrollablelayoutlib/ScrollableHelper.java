// Stand-in for ScrollableHelper (com.cpoopc:scrollablelayoutlib), which no registry serves here.
// Knows the scrollable view of the page now shown, and whether it is scrolled to its top.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentScrollableContainer = container;
    }

    /** True when the current page's scrollable view cannot scroll further up (or there is none). */
    boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null
                : mCurrentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
