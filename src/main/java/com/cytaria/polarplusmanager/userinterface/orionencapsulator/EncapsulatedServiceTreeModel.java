/*
 * Backs a tree table whose root holds one row per encapsulated output, and each output holds a
 * child row for every service that has a table. setDevices rebuilds the whole tree. addDevice,
 * removeDevice and updateDevice patch it and fire the matching insert, remove or change events so
 * the view stays in step. getValueAt turns each row and column into display text, drawn from the
 * output's main entry and its cache or from a service's record and entries. isCellEditable locks
 * output settings by status, and setValueAt checks input, writes it back, marks the output
 * modified and fires a change for the edited row.
 */
package com.cytaria.polarplusmanager.userinterface.orionencapsulator;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.userinterface.AbstractDeviceTreeModel;
import com.cytaria.polarplusmanager.userinterface.BaseTreeTableModel;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.TreeTableModel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class EncapsulatedServiceTreeModel extends AbstractDeviceTreeModel {
   /**
    * Header text per column. The index here is the column number that getValueAt, isCellEditable
    * and setValueAt switch on, so adding or reordering a column means changing all three switches.
    */
   private static String[] serviceColumnNames = {" ", "Name", "Status", "Bit Rate", "IP Address", "Port", "Source", "PID"};
   /**
    * Column types, parallel to serviceColumnNames. The Name column is the only one not typed
    * String.
    */
   private static Class[] serviceColumnClasses = {String.class, TreeTableModel.class, String.class, String.class, String.class, String.class, String.class, String.class};

   public EncapsulatedServiceTreeModel() {
      super(serviceColumnNames, serviceColumnClasses);
   }

   @Override
   public final void setDevices(Vector devices) {
      BaseTreeTableModel.DeviceTreeNode root = (BaseTreeTableModel.DeviceTreeNode)this.getRoot();
      // Old children are dropped first, so calling this twice with the same vector gives one copy
      // of each output rather than two.
      root.clearChildren();
      Enumeration outputs = devices.elements();

      while(outputs.hasMoreElements()) {
         EncapsulatedOutput output;
         // Every element of devices is cast to EncapsulatedOutput, so any other element type
         // throws ClassCastException here.
         BaseTreeTableModel.DeviceTreeNode outputNode = new BaseTreeTableModel.DeviceTreeNode(output = (EncapsulatedOutput)outputs.nextElement());
         Enumeration services = output.listServices().elements();

         while(services.hasMoreElements()) {
            EntryList service = (EntryList)services.nextElement();
            Multiplex table;
            // Services for which the output returns no table are left out of the tree, so an
            // output can show fewer children than listServices returns.
            if((table = output.getTableFor(service)) != null) {
               ConfigNode configNode;
               (configNode = new ConfigNode(service, table)).setStatus(output.getStatus(), (byte)2);
               outputNode.addChild(new BaseTreeTableModel.DeviceTreeNode(configNode));
            }
         }

         root.addChild(outputNode);
      }

      // One structure-changed event on the root replaces per-node events, since any row may have
      // changed.
      fireTreeStructureChanged(this, root.getNodePath(), (int[])null, (Object[])null);
   }

   /**
    * Adds either a whole output with its service rows, or one service row under every output.
    * Items of any other type are ignored and fire nothing.
    */
   @Override
   public final void addDevice(RowItem item) {
      // Holds the output node whose insert event is sent at the end. It stays null on the
      // first-output path and on the service path.
      BaseTreeTableModel.DeviceTreeNode insertedNode = null;
      int insertedIndex = 0;
      BaseTreeTableModel.DeviceTreeNode root = (BaseTreeTableModel.DeviceTreeNode)this.getRoot();
      Enumeration nodes;
      if(item instanceof EncapsulatedOutput) {
         EncapsulatedOutput output;
         BaseTreeTableModel.DeviceTreeNode outputNode = new BaseTreeTableModel.DeviceTreeNode(output = (EncapsulatedOutput)item);

         nodes = output.listServices().elements();
         while(nodes.hasMoreElements()) {
            EntryList service = (EntryList)nodes.nextElement();
            ConfigNode configNode;
            Multiplex table;
            if((table = output.getTableFor(service)) != null) {
               (configNode = new ConfigNode(service, table)).setStatus(output.getStatus(), (byte)2);
               outputNode.addChild(new BaseTreeTableModel.DeviceTreeNode(configNode));
            }
         }

         root.addChild(outputNode);
         // When the root had no children before, a structure change for the root is sent instead
         // of an insert. insertedNode then stays null, so no second event follows.
         if(root.getChildCount() == 1) {
            fireTreeStructureChanged(this, root.getNodePath(), (int[])null, (Object[])null);
         } else {
            insertedNode = outputNode;
            // The index is read after addChild, so it is the position the node actually took.
            insertedIndex = root.getIndex(outputNode);
         }
      } else if(item instanceof ConfigNode) {
         ConfigNode configNode = (ConfigNode)item;
         nodes = root.children();

         // A new node for the same ConfigNode is added under every output. Each one added is
         // announced in its own insert event.
         while(nodes.hasMoreElements()) {
            BaseTreeTableModel.DeviceTreeNode outputNode = (BaseTreeTableModel.DeviceTreeNode)nodes.nextElement();
            // One tree node per output wraps the same ConfigNode object, so a later status change
            // on it shows under every output.
            BaseTreeTableModel.DeviceTreeNode serviceNode = new BaseTreeTableModel.DeviceTreeNode(configNode);
            configNode.setStatus(item.getStatus(), (byte)2);
            outputNode.addChild(serviceNode);
            fireTreeNodesInserted(this, outputNode.getNodePath(), new int[]{outputNode.getIndex(serviceNode)}, new Object[]{serviceNode});
         }
      }

      if(insertedNode != null) {
         // The insert is reported against the root's path, at the index captured above.
         fireTreeNodesInserted(this, insertedNode.getParent().getNodePath(), new int[]{insertedIndex}, new Object[]{insertedNode});
      }

   }

   /**
    * Removes the first matching output row, or the first matching service row under each output.
    * Matching uses equals on the row items.
    */
   @Override
   public final void removeDevice(RowItem item) {
      BaseTreeTableModel.DeviceTreeNode removedNode = null;
      int removedIndex = 0;
      BaseTreeTableModel.DeviceTreeNode root;
      Enumeration nodes;
      if(item instanceof EncapsulatedOutput) {
         EncapsulatedOutput output = (EncapsulatedOutput)item;
         root = (BaseTreeTableModel.DeviceTreeNode)this.getRoot();
         nodes = root.children();

         while(nodes.hasMoreElements()) {
            BaseTreeTableModel.DeviceTreeNode outputNode = (BaseTreeTableModel.DeviceTreeNode)nodes.nextElement();
            EncapsulatedOutput nodeOutput;
            // A node whose getRowItem is null is skipped.
            if((nodeOutput = (EncapsulatedOutput)getRowItem(outputNode)) != null && nodeOutput.equals(output)) {
               removedNode = outputNode;
               removedIndex = root.getIndex(outputNode);
               root.removeChildAt(removedIndex);
               // Breaking right after the child list changes stops the enumeration, and only the
               // first equal output is removed.
               break;
            }
         }
      } else if(item instanceof ConfigNode) {
         ConfigNode configNode = (ConfigNode)item;
         root = (BaseTreeTableModel.DeviceTreeNode)this.getRoot();
         nodes = root.children();

         while(nodes.hasMoreElements()) {
            BaseTreeTableModel.DeviceTreeNode outputNode;
            Enumeration serviceNodes;
            // Every service under each output is compared against the item, and each removal is
            // announced on its own.
            serviceNodes = (outputNode = (BaseTreeTableModel.DeviceTreeNode)nodes.nextElement()).children();
            while(serviceNodes.hasMoreElements()) {
               BaseTreeTableModel.DeviceTreeNode serviceNode = (BaseTreeTableModel.DeviceTreeNode)serviceNodes.nextElement();
               ConfigNode nodeConfig;
               if((nodeConfig = (ConfigNode)getRowItem(serviceNode)) != null && nodeConfig.equals(configNode)) {
                  // The index is taken before removal because the removed event must carry the
                  // child's old position.
                  int index = outputNode.getIndex(serviceNode);
                  outputNode.removeChildAt(index);
                  fireTreeNodesRemoved(this, outputNode.getNodePath(), new int[]{index}, new Object[]{serviceNode});
                  // This ends the scan of this output right after removal, so at most one equal
                  // service row goes per output.
                  break;
               }
            }
         }
      }

      if(removedNode != null) {
         fireTreeNodesRemoved(this, removedNode.getParent().getNodePath(), new int[]{removedIndex}, new Object[]{removedNode});
      }

   }

   /**
    * Refreshes rows for a changed item. Items that are neither an output nor a ConfigNode are
    * ignored.
    */
   @Override
   public final void updateDevice(RowItem item) {
      if(item instanceof EncapsulatedOutput) {
         // The old node of this output is removed and the output is added back. Other outputs
         // stay in the tree.
         this.removeDevice(item);
         // Through addDevice the rebuilt output fires an insert, or a structure change if it is
         // now the only output.
         this.addDevice(item);
      } else if(item instanceof ConfigNode) {
         ConfigNode configNode = (ConfigNode)item;
         BaseTreeTableModel.DeviceTreeNode root = (BaseTreeTableModel.DeviceTreeNode)this.getRoot();
         Enumeration nodes = root.children();

         while(nodes.hasMoreElements()) {
            BaseTreeTableModel.DeviceTreeNode outputNode;
            Enumeration serviceNodes;
            // As in removeDevice, every service node of each output is examined.
            serviceNodes = (outputNode = (BaseTreeTableModel.DeviceTreeNode)nodes.nextElement()).children();
            while(serviceNodes.hasMoreElements()) {
               BaseTreeTableModel.DeviceTreeNode serviceNode = (BaseTreeTableModel.DeviceTreeNode)serviceNodes.nextElement();
               ConfigNode nodeConfig;
               if((nodeConfig = (ConfigNode)getRowItem(serviceNode)) != null && nodeConfig.equals(configNode)) {
                  int index = outputNode.getIndex(serviceNode);
                  // The status is copied onto the row's own ConfigNode, and a change event lets
                  // the view redraw it. Unlike removeDevice there is no break, so every equal row
                  // in an output is refreshed.
                  nodeConfig.setStatus(item.getStatus(), (byte)2);
                  fireTreeNodesChanged(this, outputNode.getNodePath(), new int[]{index}, new Object[]{serviceNode});
               }
            }
         }
      }

   }

   /**
    * Returns display text for one cell. It gives null for a node with no row item, for unlisted
    * columns and for unknown output statuses.
    */
   public final Object getValueAt(Object node, int column) {
      RowItem item;
      if((item = getRowItem(node)) == null) {
         return null;
      } else {
         switch(column) {
         case 0:
            return "";
         case 1:
            // The cast means every row item reaching here must be a BaseStream. Both outputs and
            // service rows take this path.
            return ((BaseStream) item).getName();
         case 2:
            if(item instanceof EncapsulatedOutput) {
               // Status codes map as 0 No Config, 1 Stop, 2 and 3 Running, and 5 Incomplete. A
               // code of 4 or any other code gives null. Service rows show an empty string in this
               // column.
               switch(item.getStatus()) {
               case 0:
                  return "No Config";
               case 1:
                  return "Stop";
               case 2:
               case 3:
                  return "Running";
               case 5:
                  return "Incomplete";
               default:
                  return null;
               }
            } else {
               return "";
            }
         case 3:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output;
               EntryList mainEntry;
               // The bit rate comes from the cache that owns the output's main entry. The cast
               // requires that owner to be a ServiceTableCache.
               ServiceTableCache cache = (ServiceTableCache)(mainEntry = (output = (EncapsulatedOutput)item).getMainEntry()).getOwner();
               // The rate is shown as plain decimal digits, without the thousands commas that
               // setValueAt also accepts.
               return Long.toString(cache.getBitRate() & ~0);
            }

            return "";
         case 4:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output;
               EntryList mainEntry;
               Iterator entries = (mainEntry = (output = (EncapsulatedOutput)item).getMainEntry()).getEntries().iterator();
               DataItem entry;
               InetAddress address;

               // Scans the main entry for the first AddressRange with a non-null multicast
               // address. Ranges with a unicast or null address are skipped, and if none qualifies
               // the cell shows a dash.
               do {
                  if(!entries.hasNext()) {
                     return "-";
                  }
               } while(!((entry = (DataItem)entries.next()) instanceof AddressRange) || (address = ((AddressRange)entry).getAddress()) == null || !address.isMulticastAddress());

               return address.getHostAddress();
            }

            return "";
         case 5:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output;
               EntryList mainEntry;
               Iterator entries = (mainEntry = (output = (EncapsulatedOutput)item).getMainEntry()).getEntries().iterator();
               DataItem entry;
               AddressRange range;

               // Picks the first AddressRange whose address is null or multicast, which matches
               // how setValueAt column 5 leaves ranges. With no such range it falls back to a
               // dash.
               do {
                  if(!entries.hasNext()) {
                     return "-";
                  }
               } while(!((entry = (DataItem)entries.next()) instanceof AddressRange) || (range = (AddressRange)entry).getAddress() != null && !range.getAddress().isMulticastAddress());

               // The minimum port is masked to its low 16 bits, so a value stored as the signed
               // number -2 reads 65534.
               return Integer.toString(range.getMinPort() & 0xFFFF);
            }

            return "";
         case 6:
            String source = "";
            if(item instanceof ConfigNode) {
               ConfigNode configNode;
               EntryList dao;
               // Walks the service's entries in order. A UnitValue returns ASI - INPUT as soon as
               // it is reached. Otherwise the text built from the last AddressRange is returned,
               // or an empty string if there is none.
               for(DataItem entry : (Vector<DataItem>)(dao = (configNode = (ConfigNode)item).getDao()).getEntries()) {
                  if(entry instanceof AddressRange) {
                     AddressRange range = (AddressRange)entry;
                     int lowestPort = range.getLowestPort() & 0xFFFF;
                     int maxPort = range.getMaxPort() & 0xFFFF;
                     // each address range restarts the text as "host:" followed by its even ports
                     source = range.getAddress().getHostAddress() + ":";

                     // Ports step by two from the lowest, so a range of 5000 to 5004 gives
                     // host:5000,5002,5004. If the max is below the lowest, only host: remains.
                     for(int port = lowestPort; port <= maxPort; port += 2) {
                        if(source.endsWith(":")) {
                           source = source + Integer.toString(port);
                        } else {
                           source = source + "," + Integer.toString(port);
                        }
                     }
                  } else if(entry instanceof UnitValue) {
                     return "ASI - INPUT";
                  }
               }

               return source;
            }

            return source;
         case 7:
            if(item instanceof ConfigNode) {
               ConfigNode configNode;
               Multiplex record;
               record = (configNode = (ConfigNode)item).getRecord();
               // Only the record's first stream is used. An empty stream vector makes firstElement
               // throw NoSuchElementException.
               ChannelKey channel = (ChannelKey)record.getStreams().firstElement();
               // The PID is masked to 16 bits and shown in uppercase hex, so 511 becomes 0x1FF.
               // setValueAt's hex branch reads this form back.
               return "0x" + Integer.toHexString(channel.getPid() & 0xFFFF).toUpperCase();
            }

            return "";
         }

         return null;
      }
   }

   /**
    * Returns false for nodes with no row item. Name is always editable, Status and Source never
    * are, and the other columns depend on item type and status.
    */
   @Override
   public final boolean isCellEditable(Object node, int column) {
      boolean editable = false;
      RowItem item;
      if((item = getRowItem(node)) != null) {
         int status = item.getStatus();
         switch(column) {
         case 0:
            editable = false;
            break;
         case 1:
            editable = true;
            break;
         case 2:
            editable = false;
            break;
         case 3:
            if(item instanceof ConfigNode) {
               editable = false;
            } else if(item instanceof EncapsulatedOutput && status == 2 || status == 3 || status == 5) {
               editable = false;
            } else {
               editable = true;
            }
            break;
         case 4:
            if(item instanceof ConfigNode) {
               editable = false;
            } else if(item instanceof EncapsulatedOutput && status == 2 || status == 3 || status == 5) {
               editable = false;
            } else {
               editable = true;
            }
            break;
         case 5:
            if(item instanceof ConfigNode) {
               editable = false;
            } else if(item instanceof EncapsulatedOutput && status == 2 || status == 3 || status == 5) {
               editable = false;
            } else {
               editable = true;
            }
            break;
         case 6:
            editable = false;
            break;
         case 7:
            if(item instanceof EncapsulatedOutput) {
               editable = false;
            } else if(item instanceof ConfigNode && status == 2 || status == 3 || status == 5) {
               editable = false;
            } else {
               editable = true;
            }
         }
      }

      return editable;
   }

   /**
    * Parses and checks an edited cell, writes accepted values into the output or service data, and
    * fires a change for that row. Rejected input sets the inherited dirty flag instead, sometimes
    * after an error dialog.
    */
   @Override
   public final void setValueAt(Object value, Object node, int column) {
      RowItem item;
      if((item = getRowItem(node)) == null) {
         // A node with no row item only sets dirty.
         this.dirty = true;
      } else {
         boolean changed = false;
         switch(column) {
         case 1:
            String name;
            // An empty name gets a dialog. Here value is cast to String with no catch around it,
            // so the editor must supply text.
            if((name = (String)value).equals("")) {
               JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The encapsulated service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
               this.dirty = true;
            } else if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output;
               (output = (EncapsulatedOutput)item).setName((String)value, ((BaseStream) item).getEncoding());
               EntryList mainEntry;
               (mainEntry = output.getMainEntry()).setLabelAndEncoding((String)value, ((BaseStream) item).getEncoding());
               output.setModified(true);
               changed = true;
            } else if(item instanceof ConfigNode) {
               ConfigNode configNode = (ConfigNode)item;
               Multiplex record;
               // The record is renamed only when its name is null or differs, and always as UTF-8
               // text.
               if((record = configNode.getRecord()).getName() == null || record.getName().compareTo((String)value) != 0) {
                  record.setName((String)value, "UTF-8");
               }

               // The service change is written to the cache of the output at index 0 of the root,
               // keyed by the record's service id.
               BaseTreeTableModel.DeviceTreeNode firstNode = (BaseTreeTableModel.DeviceTreeNode)this.getChild(this.getRoot(), 0);
               EncapsulatedOutput output;
               if((output = (EncapsulatedOutput)getRowItem(firstNode)) != null) {
                  EntryList mainEntry;
                  ServiceTableCache cache = (ServiceTableCache)(mainEntry = output.getMainEntry()).getOwner();
                  cache.updateService(record.getServiceId(), record, null);
                  output.setModified(true);
                  changed = true;
               }
            }
            break;
         // Edits to Status, Source and unlisted columns change nothing and fire no event.
         case 2:
         case 6:
         default:
            break;
         case 3:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output = (EncapsulatedOutput)item;

               try {
                  int bitRate = 0;
                  String text;
                  // Text containing a comma goes through parseLongWithCommas and is narrowed to
                  // int, so 1,500,000 gives 1500000. Other text must parse as a plain int.
                  if((text = ((String)value).trim()).indexOf(",") != -1) {
                     bitRate = (int)ByteUtils.parseLongWithCommas(text);
                  } else {
                     bitRate = Integer.parseInt(text);
                  }

                  // Zero and negative rates get a dialog. Unparseable text lands in the catch and
                  // only sets dirty, with no dialog.
                  if(bitRate <= 0) {
                     JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The bit rate of encapsulated service has to be bigger than \'0\'.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                     this.dirty = true;
                  } else {
                     EntryList mainEntry;
                     ServiceTableCache cache = (ServiceTableCache)(mainEntry = output.getMainEntry()).getOwner();
                     cache.setBitRate(bitRate);
                     output.setModified(true);
                     changed = true;
                  }
               } catch (Exception e) {
                  this.dirty = true;
               }
            }
            break;
         case 4:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output = (EncapsulatedOutput)item;

               try {
                  if(((String)value).equals("")) {
                     this.dirty = true;
                  } else if(((String)value).equals("255.255.255.255")) {
                     this.dirty = true;
                  } else if(((String)value).startsWith("0.")) {
                     this.dirty = true;
                  } else if(!((String)value).endsWith(".0") && !((String)value).endsWith(".255")) {
                     String text;
                     InetAddress address;
                     if((address = InetAddress.getByName((text = (String)value).trim())).isMulticastAddress()) {
                        EntryList mainEntry = output.getMainEntry();
                        boolean found = false;
                        Vector entries = mainEntry.getEntries();

                        // The loop does not stop at the first match, so every AddressRange in the
                        // main entry gets the new address.
                        for(int index = 0; index < entries.size(); ++index) {
                           DataItem entry;
                           if((entry = (DataItem)entries.elementAt(index)) instanceof AddressRange) {
                              AddressRange range;
                              (range = (AddressRange)entry).setAddress(address);
                              found = true;
                           }
                        }

                        if(!found) {
                           // With no range present, a new one is added with this address and port
                           // 0.
                           mainEntry.addEntry(new AddressRange(address, 0));
                        }

                        output.setModified(true);
                        changed = true;
                     } else {
                        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The encapsulated service has to have a Multicast Ip Address for output.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        this.dirty = true;
                     }
                  } else {
                     this.dirty = true;
                  }
               } catch (Exception e) {
                  JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, introduce a valid value for Ip Address.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                  this.dirty = true;
               }
            }
            break;
         case 5:
            if(item instanceof EncapsulatedOutput) {
               EncapsulatedOutput output = (EncapsulatedOutput)item;

               try {
                  int port;
                  String text;
                  // Accepts 1025 to 65535 inclusive, so 1024 or 65536 get the range dialog.
                  // Non-numeric text throws into the catch, which shows its own dialog.
                  if((port = Integer.parseInt((text = (String)value).trim())) < 1025 || port > 0xFFFF) {
                     JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The port value has to be between 1025 and 65535.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                     this.dirty = true;
                  } else if(port % 2 != 0) {
                     JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Port must be even (multiple of 2).", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                     this.dirty = true;
                  } else {
                     EntryList mainEntry = output.getMainEntry();
                     boolean found = false;
                     Vector entries = mainEntry.getEntries();

                     for(int index = 0; index < entries.size(); ++index) {
                        DataItem entry;
                        if((entry = (DataItem)entries.elementAt(index)) instanceof AddressRange) {
                           AddressRange range;
                           // A range with a multicast address keeps it. Any other range has its
                           // address cleared to null before it gets the port, which keeps it
                           // visible to getValueAt column 5 but not to column 4.
                           if((range = (AddressRange)entry).getAddress() != null && range.getAddress().isMulticastAddress()) {
                              range.setSinglePort(port);
                           } else {
                              range.setAddress((InetAddress)null);
                              range.setSinglePort(port);
                           }

                           found = true;
                        }
                     }

                     if(!found) {
                        // With no range present, one is added with a null address and this port.
                        mainEntry.addEntry(new AddressRange((InetAddress)null, port));
                     }

                     output.setModified(true);
                     changed = true;
                  }
               } catch (Exception e) {
                  JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, introduce a valid value for Port.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                  this.dirty = true;
               }
            }
            break;
         case 7:
            if(item instanceof ConfigNode) {
               ConfigNode configNode = (ConfigNode)item;

               try {
                  String text;
                  boolean updated = false;
                  int pid;
                  // Any X or x marks hex, and the first two characters are dropped as the prefix,
                  // so 0x1FF and 0X1ff both give 511. Text like 1FFx fails parseInt and only sets
                  // dirty.
                  if((text = (String)value).indexOf("X") == -1 && text.indexOf("x") == -1) {
                     pid = Integer.parseInt(text);
                  } else {
                     pid = Integer.parseInt(text.substring(2), 16);
                  }

                  // The bounds are exclusive: 33 through 8190 are stored, while 32 or 8191 only
                  // set dirty.
                  if(pid > 32 && pid < 8191) {
                     // As with renaming, the change is registered with the output at index 0 of
                     // the root.
                     BaseTreeTableModel.DeviceTreeNode firstNode = (BaseTreeTableModel.DeviceTreeNode)this.getChild(this.getRoot(), 0);
                     EncapsulatedOutput output;
                     if((output = (EncapsulatedOutput)getRowItem(firstNode)) != null) {
                        Multiplex record = configNode.getRecord();
                        ChannelKey channel;
                        (channel = (ChannelKey)record.getStreams().firstElement()).setPid((short)pid);
                        output.addTable(record.getServiceId(), record);
                        output.setModified(true);
                        changed = true;
                     }
                  } else {
                     this.dirty = true;
                  }
               } catch (Exception e) {
                  this.dirty = true;
               }
            }
         }

         // Only accepted edits fire an event. The index is looked up under the node's parent, so
         // node must be a DeviceTreeNode that has a parent.
         if(changed) {
            BaseTreeTableModel.DeviceTreeNode parent = ((BaseTreeTableModel.DeviceTreeNode)node).getParent();
            fireTreeNodesChanged(this, parent.getNodePath(), new int[]{this.getIndexOfChild(parent, node)}, new Object[]{node});
         }
      }

   }
}
