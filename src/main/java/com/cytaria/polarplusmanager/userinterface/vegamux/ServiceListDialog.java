/*
 * Shows the services of a NetworkTable in a sortable, editable table and checks the edits. The
 * constructor builds the table around a private ServiceTableModel, then adds every entry from the
 * network table's service vector to it. Edits are written into those ServiceEntry objects through
 * setValueAt, and getServiceList returns the same NetworkTable. Clicking a header commits any open
 * edit and then resorts by that column. validateEntries commits the open edit, then looks for
 * repeated LCNs and for service ids repeated within one network id, showing one error dialog per
 * kind found.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import zenraro.application.user.SortHeaderRenderer;
import zenraro.application.user.SortableTableModel;

import com.cytaria.polarplusmanager.dao.NetworkTable;
import com.cytaria.polarplusmanager.dao.ServiceEntry;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class ServiceListDialog extends PaintedPanel {
    private ServiceTableModel serviceModel;
    private JTable table;
    private JTableHeader tableHeader;
    private JScrollPane scrollPane;
    
    /**
     * The model's rows are the ServiceEntry objects taken from this table's getServices vector, so
     * cell edits change those entries.
     */
    private NetworkTable serviceList = null;
    
    public ServiceListDialog(NetworkTable Services) {
    	serviceList = Services;
    	
        // Build tables
        buildTable();
        // Must follow buildTable, which creates serviceModel.
        loadServices();
    }

    private void buildTable() {
        // Create table model
        serviceModel = new ServiceTableModel();
        serviceModel.toggleSort(3); // Default sort is by LCN (3)
        
        
        // Create Services table and table's header
        table = new JTable(serviceModel);
        tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        tableHeader.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked (MouseEvent evt) {
                onHeaderClicked(evt);
            }
        });
        tableHeader.setDefaultRenderer(new SortHeaderRenderer(tableHeader.getDefaultRenderer()));

        // Scroll pane
        scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        // Preferred size is half the screen in each dimension, e.g. 960x540 on a 1920x1080 screen.
        scrollPane.setPreferredSize(new Dimension((int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 2.0) / 4), (int)((Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 2.0) / 4)));
        
        // Add components to panel
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }
    
    private void loadServices () {
        for (Enumeration serviceEnumeration = serviceList.getServices().elements(); serviceEnumeration.hasMoreElements();) {
            ServiceEntry service = (ServiceEntry) serviceEnumeration.nextElement();
            
            
            serviceModel.addService (service);
        }
    }
    
    private void onHeaderClicked (MouseEvent evt) {
        // The click only resorts when the open edit, if any, was committed without error;
        // otherwise it is ignored.
        if (finishEditing()) {
            TableColumnModel tableColumnModel = tableHeader.getColumnModel();
            int viewColumn = tableColumnModel.getColumnIndexAtX(evt.getX());
            // getColumnIndexAtX gives -1 for an x outside every column; otherwise the view index
            // is mapped to the model index that toggleSort takes.
            int column = (viewColumn == -1) ? -1 : tableColumnModel.getColumn(viewColumn).getModelIndex();
            
            if (column != -1) {
            	serviceModel.toggleSort(column);
                tableHeader.repaint();
            }
        }
    }
    
    private boolean finishEditing() {
        boolean isFailed = false;
        // Cleared first so an error left from an earlier edit does not fail this one; with no edit
        // open the result is true.
        serviceModel.clearError();
        if (table.isEditing()) {
            // stopCellEditing returns false when the editor cannot accept its value, which flips
            // isFailed to true. On success JTable passes the value to setValueAt, which may set
            // hasError, so that flag is checked only afterwards.
            isFailed = (table.getCellEditor().stopCellEditing()) ? isFailed : !isFailed;
            isFailed = isFailed || serviceModel.hasError();
        }
        
        return (!isFailed);
    }
    
    // Return true if no duplicates found
    private boolean checkDuplicates() {
        boolean result = true;
        
        // Rows are read by view index through getServiceAt. LCNs must be unique across all rows,
        // while service ids only need to be unique among rows sharing a network id; serviceIdsD
        // maps each network id to its vector of ids. Each repeated value is listed once, however
        // often it occurs.
        Vector LCNs = new Vector(0);
        Vector repeatedLCNs = new Vector(0);
        
        Vector repeatedServiceIds = new Vector(0);
        
        Hashtable serviceIdsD = new Hashtable(0);
        
        for (int i = 0; i < table.getRowCount(); i++) {
        	ServiceEntry s = serviceModel.getServiceAt(i);
        	short serviceId = s.getServiceId();
            // The LCN is held in the pcr pid field, the same value column 3 of the model shows and
            // edits.
            short lcn = s.getPcrPid();
            
            if (!LCNs.contains(lcn)) {
                LCNs.add(lcn);
            } else {
                result = false;
                if (!repeatedLCNs.contains(lcn)) {
                    repeatedLCNs.add(lcn);
                }
            }
            
            // The short network id is boxed to Short for the lookup, which matches the Short key
            // stored when its vector is first created.
            Vector db = (Vector)serviceIdsD.get(s.getNetworkId());            
             
            if(db == null) {
            	db = new Vector(0);
            	db.add(new Short(serviceId));
            	serviceIdsD.put(new Short(s.getNetworkId()), db);
            } else {
                if (!db.contains(serviceId)) {
                	db.add(new Short(serviceId));
                } else {
                    result = false;
                    if (!repeatedServiceIds.contains(serviceId)) {
                        repeatedServiceIds.add(serviceId);
                    }
                }
            }            
        }
        
        if (!repeatedLCNs.isEmpty()) {                
            String msg = "There are LCN repeated: ";
            
            for (int i = 0; i < repeatedLCNs.size(); i++) {
                msg += Short.toString(((Short)(repeatedLCNs.get(i))).shortValue()) + ", ";
            }
            
            // Both dialogs can appear in one call. Each message ends with a trailing comma and
            // space, e.g. "There are LCN repeated: 5, 7, ".
            JOptionPane.showOptionDialog(null, msg, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        
        if (!repeatedServiceIds.isEmpty()) {                
            String msg = "There are 'Service Id' repeated: ";
            
            for (int i = 0; i < repeatedServiceIds.size(); i++) {
                // Masking with 0xFFFF prints the id unsigned, e.g. a stored short -1 prints as
                // 65535.
                msg += Integer.toString(((Short)(repeatedServiceIds.get(i))).shortValue() & 0x0000FFFF) + ", ";
            }
            
            JOptionPane.showOptionDialog(null, msg, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        
        return result;
    }

    // If true everything is ok, otherwise there is at least an error(repeated values, text field with letters...)
    public final boolean validateEntries() {
        // Short-circuit: when committing the open edit fails, duplicates are not checked and no
        // duplicate dialog appears.
        if (finishEditing() && checkDuplicates()) {
        	return true;
        } else {
        	return false;
        }
    }

    public final NetworkTable getServiceList() {        
        return serviceList;
    }

    // Table model for the services, remembers whether the last edit was rejected
    private final class ServiceTableModel extends SortableTableModel {
        private String[] columnNames = { "TS Id", "Service Id", "Service Name", "LCN", "Visible" };
        /**
         * JTable picks editors from these classes, so setValueAt receives an Integer for column 1,
         * a String for column 2, a Short for column 3 and a Boolean for column 4.
         */
        private Class[] columnTypes = { String.class, Integer.class, String.class, Short.class, Boolean.class };
        /**
         * Set by setValueAt when a value is rejected, read by finishEditing after stopping an
         * edit, and cleared there before each stop.
         */
        private boolean hasError = false;
        {
            // The instance initializer runs after the field initializers above, so both arrays
            // exist when handed to the superclass fields.
            super.columnNames = columnNames;
            super.columnClasses = columnTypes;
        }
        
        @Override
        protected final Object getCellValue (int rowIndex, int columnIndex) {
            Object cellValue = null;
            ServiceEntry currentService = (ServiceEntry) this.rows.get(rowIndex);
            
            switch (columnIndex) {
                case 0:
                    // Network id is shown unsigned as text, e.g. a stored short -2 becomes
                    // "65534".
                    cellValue = Integer.toString(currentService.getNetworkId() & 0x0000FFFF);
                    break;
                case 1:
                    // Service id is also shown unsigned, but boxed as Integer to match its column
                    // class.
                    cellValue = new Integer (currentService.getServiceId() & 0x0000FFFF);
                    break;
                case 2:
                    cellValue = currentService.getName();
                    break;
                case 3:
                    cellValue = new Short(currentService.getPcrPid());
                    break;
                case 4:
                    // The Visible column reads and writes the entry's encrypted flag.
                    cellValue = new Boolean(currentService.isEncrypted());
                    break;                      
            }
            
            return cellValue;
        }
        
        public final ServiceEntry getServiceAt (int index) {
            return (ServiceEntry) super.getRow(index);
        }
        
        public final void addService (ServiceEntry service) {
            // Marks the sort stale and notifies the table so the added row appears.
            this.rows.add (service);
            invalidateSort();
            fireTableDataChanged();
        }
        
        @Override
        public final boolean isCellEditable (int row, int col) {
            // Only column 0, the TS Id, is read-only.
            return (col != 0);
        }
        
        @Override
        public final void setValueAt (Object value, int row, int col) {
            ServiceEntry currentService = (ServiceEntry) super.getRow(row);
            
            switch (col) {
                case 1: // Service Id
                    try {
                        // A null value fails on unboxing and takes the error path. Values from 0
                        // to 0xFFFF are accepted, and the cast stores the upper half as negative
                        // shorts, e.g. 65535 becomes -1.
                        int intValue = (Integer) value;
                        if (intValue < 0 || intValue > 0xFFFF) {
                            throw new Exception();
                        }
                        
                        currentService.setServiceId ((short) intValue);
                        
                    } catch (Exception e) {
                        // Bad value entered
                        JOptionPane.showOptionDialog(null, "The value entered for Service Id must be a number between 1 and 65535.", "Error",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        hasError = true;
                    }
                    break;
                    
                case 2: // Service Name
                    String strValue = ((String) value);
                    
                    // An empty name is rejected, and a name equal to the current one is not
                    // rewritten.
                    if(strValue.equals("")) {
                    	JOptionPane.showOptionDialog(null, "The value entered for Service Name must not be empty.", "Error",
                        				 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    	hasError = true;
                    } else {
                    	// If current service name doesn't match the one just get in value, set name with the
                    	// new one (encoded in UTF-8), otherwise leave it like this
                        if (currentService.getName() != null) {
                        	if (currentService.getName().compareTo(strValue) != 0) {
                        		currentService.setName((String) value, "UTF-8");
                        	}
                        } else {
                        	currentService.setName((String) value, "UTF-8");
                        }
                    }
                    break;
                    
                case 3: // Logical Channel Number (LCN)
                    try {
                        short shortValue = (Short) value;
                        
                        // Accepts 0 to 999; a null Short fails on unboxing and takes the same
                        // error path.
                        if (shortValue < 0 || shortValue > 999) {
                            throw new Exception();
                        }
                        currentService.setPcrPid(shortValue);
                    } catch (Exception e) {
                        // Bad value entered
                        JOptionPane.showOptionDialog(null, "The value entered for the Logical Channel Number must be a number between 0 and 999.", "Error",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        hasError = true;
                    }
                    break;
                case 4: // Visible
                    currentService.setEncrypted(((Boolean)value).booleanValue());
                    break;
            }
    	}

        public final boolean hasError() {
            return hasError;
        }
        
        public final void clearError() {
            hasError = false;
        }
    }
}
