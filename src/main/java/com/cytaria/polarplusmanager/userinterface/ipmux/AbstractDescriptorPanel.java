package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.Table;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import javax.swing.JPanel;

/**
 * Base for panels that edit one descriptor; descrType holds the type code passed in by the
 * subclass.
 */
public abstract class AbstractDescriptorPanel extends JPanel {
   protected Table descr;
   protected ServiceTableCache cache;
   protected byte descrType;
   
   public AbstractDescriptorPanel(byte dt) {
      super();
      this.descrType = dt;
      // Not opaque, so the parent container's background shows behind each descriptor panel.
      this.setOpaque(false);
   }
   
   public abstract void bind(Table descr, ServiceTableCache cache);
   public abstract void reset();
   public abstract boolean validateInput();
   public abstract void build();
}
