// Stand-in for XRecyclerView's ProgressStyle (com.jcodecraeer:xrecyclerview), which no registry serves here.
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    /** The platform's own spinning ProgressBar. */
    public static final int SysProgress = -1;
}
