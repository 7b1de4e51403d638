/*
 * Calls NativeConnection.ping every five seconds until stopThread clears the volatile running
 * flag. Because the flag is checked once per loop, stopping takes effect only after the current
 * sleep, and an interrupt just ends that sleep early.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Native.NativeConnection;

final class KeepAliveThread extends Thread {
  
  private volatile boolean running = true;
  
  final IslandScene owner;
  
  KeepAliveThread(IslandScene owner) {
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
