/*
 * A blocking queue of SAP packets in which put goes through enqueue, so null packets are silently
 * dropped instead of being rejected.
 */
package com.cytaria.polarplusmanager.sap;

import com.cytaria.polarcommons.sap.SapPacket;

import java.util.concurrent.LinkedBlockingQueue;

public final class SapDiscovery
  extends LinkedBlockingQueue
{
  public final void enqueue(SapPacket p) throws InterruptedException
  {
    if (p == null) return; 
    super.put(p);
  }
  
  @Override
  public final void put(Object obj) throws InterruptedException {
    enqueue((SapPacket)obj);
  }
}
