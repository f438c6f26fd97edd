// Stand-in for TabContainerView's OnTabSelectedListener (com.fe.library), which no registry serves here.
package com.fe.library.listener;

import com.fe.library.widget.AbsTab;

public interface OnTabSelectedListener {
    void onTabSelected(AbsTab tab);
}
