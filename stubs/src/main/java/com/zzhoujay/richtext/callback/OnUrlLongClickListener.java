// Stand-in for RichText's OnUrlLongClickListener (com.zzhoujay.richtext), which no registry serves here.
package com.zzhoujay.richtext.callback;

public interface OnUrlLongClickListener {
    /** Returns true when the long press was handled. */
    boolean urlLongClick(String url);
}
