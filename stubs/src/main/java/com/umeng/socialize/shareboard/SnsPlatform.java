// Stand-in for Umeng share's SnsPlatform (com.umeng.socialize), which no registry serves here.
// The share-board entry handed to ShareBoardlistener; the app reads none of its fields.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
