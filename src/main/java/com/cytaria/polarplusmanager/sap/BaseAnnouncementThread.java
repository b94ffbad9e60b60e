/*
 * Abstract Thread base that stores the SapDiscovery queue for subclasses and requires each
 * subclass to name its announcement source.
 */
package com.cytaria.polarplusmanager.sap;

import com.cytaria.polarplusmanager.log.TraceLog;

public abstract class BaseAnnouncementThread
  extends Thread
  implements TraceLog
{
  protected final SapDiscovery queue;
  
  protected BaseAnnouncementThread(SapDiscovery q) {
    this.queue = q;
  }
  
  public abstract String getSourceName();
}
