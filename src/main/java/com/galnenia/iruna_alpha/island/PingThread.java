/*
 * Pings the native connection on a background thread every five seconds for a scene until
 * stopThread is called. running is volatile, so the loop sees the change, but only after its
 * current sleep, which an interrupt merely shortens.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Scene.BaseScene2;

public final class PingThread extends Thread {
  
  private volatile boolean running = true;
  
  final BaseScene2 owner;
  
  public PingThread(BaseScene2 owner) {
    this.owner = owner;
  }
  
  public final void stopThread() {
    running = false;
  }
  
  @Override
  public final void run() {
    while(running) {
      NativeConnection.ping();
      
      try {
        Thread.sleep(5000L);
      } catch (InterruptedException e) {
      }
    }
  }
}
