// Stand-in for xUtils' BitmapDisplayConfig (com.lidroid.xutils), which no registry serves here.
// The display settings handed to the load callback; the stand-in keeps the defaults only.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
