package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.Table;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import javax.swing.JPanel;

/**
 * Base for panels that edit one descriptor; kind holds the type code passed in by the
 * subclass.
 */
public abstract class AbstractDescriptorPanel extends JPanel {
   protected Table descriptor;
   protected ServiceTableCache cache;
   protected byte kind;
   
   public AbstractDescriptorPanel(byte dt) {
      super();
      this.kind = dt;
      // Not opaque, so the parent container's background shows behind each descriptor panel.
      this.setOpaque(false);
   }
   
   public abstract void bind(Table descr, ServiceTableCache cache);
   public abstract void reset();
   public abstract boolean isDataValid();
   public abstract void build();
}
