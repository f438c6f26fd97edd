// Stand-in for xUtils' BitmapLoadFrom (com.lidroid.xutils), which no registry serves here.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
