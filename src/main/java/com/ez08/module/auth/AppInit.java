/*
 * Opens the socket connection from SocketAddrManager on a new background thread, and does so only
 * when EzAuthHelper reports a non-null user id.
 */
package com.ez08.module.auth;

import android.content.Context;

import com.ez08.net.socket.SocketAddrManager;

public class AppInit implements Runnable {
   SocketAddrManager sm;
   Context context ;
   public AppInit(Context context) {
      this.context = context;
      sm = SocketAddrManager.getInstance(context);
   }

   @Override
   public void run() {
      if (EzAuthHelper.getUid() != null) {
         sm.openSocket();
      }
   }

   public void start() {
      new Thread(this).start();
   }
}
