/*
 * Shows streaming services as rows of a tree table built on a ComponentTreeModel and keeps those
 * rows in step with notifications. The panel registers as an Observer on the com.cytaria
 * DeviceManager in its constructor, then on each device carried by a type 24 notification, on each
 * service reported by a type 7 notification and on each group carried by a type 40 event, so their
 * notifications all arrive in update. Services are added only when their device's type is in
 * visibleTypes, and changing that list through addVisibleType or removeVisibleType rebuilds the
 * rows from every known device. After each model change, the row index that was selected before
 * the change is selected again. A header click toggles sorting and then restores the expanded
 * paths and the selected node itself.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NotificationEvent;
import zenraro.application.user.RowItem;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.StreamInfo2;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.UserNotification;
import com.cytaria.polarplusmanager.userinterface.actions.BaseManagerAction;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

/**
 * Service panel displays available stream items <br>
 */
public final class ServiceTablePanel
    extends PaintedPanel
    implements Observer
{

    /** Title label */
    private ErrorLabel titleLabel = null;

    /** scroll pane */
    private JScrollPane scrollPane = null;

    /** Tree model */
    private ComponentTreeModel treeModel = null;

    /** Table model */
    private BroadcasterTableModel table = null;

    /** Table header */
    private JTableHeader tableHeader = null;

    /**
     * Device type codes whose services may be added as rows. It holds Integer objects, so contains
     * and remove match by value through Integer.equals. It stays empty until initVisibleTypes
     * fills it.
     */
    private Vector visibleTypes = new Vector(0);

    /**
     * Registers for device manager notifications, builds the components, fills the visible types
     * and asks for three quarters of the screen width and two thirds of its height; on a 1920 by
     * 1080 screen that is 1440 by 720. An exception from any step is caught here, so the steps
     * after the failing one are skipped.
     */
    public ServiceTablePanel()
    {
        try {
            com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);
            initComponents();
            initVisibleTypes();
            setPreferredSize(
                new Dimension(
                    Toolkit
                        .getDefaultToolkit()
                        .getScreenSize()
                        .getSize().width
                        * 3
                        / 4,
                    Toolkit
                        .getDefaultToolkit()
                        .getScreenSize()
                        .getSize().height
                        * 2
                        / 3));
        } catch (Exception e1) {}
    }

    private void initComponents() throws Exception
    {

        setLayout(new java.awt.BorderLayout());
        titleLabel =
            new ErrorLabel("Available Streaming Services", SwingConstants.CENTER);
        titleLabel.setFont(UiConstants.tahomaPlainFont);
        treeModel = new ComponentTreeModel();
        // The table is built over treeModel. Every later row change in this class goes through
        // treeModel, and the table is read only for selection and row lookup.
        table = new BroadcasterTableModel(treeModel);
        table.setSourceModel(treeModel);
        // Single selection matches the one-row save and restore done by the notification handlers
        // and by onHeaderClicked.
        table.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
        // Cells whose column class is AbstractDevice are drawn by HostCellRenderer.
        table.setDefaultRenderer(
            AbstractDevice.class,
            new HostCellRenderer());
        table.setIntercellSpacing(new Dimension(0, 0));
        // A double click on a stream row whose device is known runs action 89. Then, if a current
        // device exists, it switches to tab 2 and selects the service that matches the stream's
        // address and port.
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                // getSelectedItem yields null when no item can be read, and the instanceof test
                // rejects that, so a press on no row or on a non-stream row does nothing.
                Object o = getSelectedItem();
                if (o instanceof StreamInfo) {
                    StreamInfo item = (StreamInfo) o;
                    AbstractDevice device =
                        DeviceManager.getInstance().findDevice(
                            item.getAddress(),
                            item.getPort());
                    if (device != null) {
                        if (e.getClickCount() == 2) {
                            BaseManagerAction action;
                            action =
                                ActionFactory
                                    .getAction(89);
                            action.actionPerformed(null);

                            AbstractDevice cd =
                                DeviceManager.getInstance().getCurrentDevice();
                            if (cd != null) {
                                DeviceManager.getInstance().getMainWindow().selectTab(
                                    2);
                                RowItem service =
                                DeviceManager.getInstance().getStreamingListView().findForCurrentMode(
                                        item.getAddressString(),
                                        item.getPort());
                                DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectByItem(
                                    service);
                            }
                        }
                    }
                }
            }

        });
        TableColumn column = null;
        // Preferred widths come from ComponentTreeModel for model columns 0 up to countColumns
        // minus one. The column model must hold at least that many columns.
        for (int i = 0; i < treeModel.countColumns(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(ComponentTreeModel.columnWidth(i));
        }
        //set the header properties
        tableHeader = table.getTableHeader();
        // With reordering off, view and model column positions stay aligned, though
        // onHeaderClicked still maps through getModelIndex.
        tableHeader.setReorderingAllowed(false);
        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt)
            {
                onHeaderClicked(evt);
            }
        });
        tableHeader.setDefaultRenderer(
            new SortIconCellRenderer(tableHeader.getDefaultRenderer()));
        //build up the hierarchy
        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
        scrollPane.getViewport().setBackground(Color.white);
        // The title is shown above the table only for header positions 0 and 2. Any other position
        // leaves the panel with just the scroll pane in the centre.
        switch (ThemeManager.getInstance().getHeaderPosition()) {
            case 0 :
            case 2 :
                add(titleLabel, BorderLayout.NORTH);
                break;
            default :
                break;
        }

        add(scrollPane, BorderLayout.CENTER);
    }

    private void initVisibleTypes()
    {
        // Seeds the visible device types, which are compared with getDeviceType in
        // onAccountNotification and refreshRows.
        visibleTypes.add(new Integer(-1));
        visibleTypes.add(new Integer(0));
        visibleTypes.add(new Integer(16));
        visibleTypes.add(new Integer(1));
        visibleTypes.add(new Integer(2));
        visibleTypes.add(new Integer(18));
        visibleTypes.add(new Integer(3));
        visibleTypes.add(new Integer(5));
        visibleTypes.add(new Integer(6));
        visibleTypes.add(new Integer(7));
        visibleTypes.add(new Integer(8));
        visibleTypes.add(new Integer(9));
        visibleTypes.add(new Integer(12));
        visibleTypes.add(new Integer(19));
        visibleTypes.add(new Integer(20));
        visibleTypes.add(new Integer(21));
        visibleTypes.add(new Integer(32));
        visibleTypes.add(new Integer(33));
    }

    /**
     * Sorts by the clicked column while keeping the view as it was. Expanded tree paths and the
     * selected node are captured first and toggleSort is applied. The paths are then expanded
     * again, and the same node is reselected at the new row that indexOfItem finds for it.
     */
    private void onHeaderClicked(MouseEvent evt)
    {
        TableColumnModel colModel = tableHeader.getColumnModel();
        // The x position picks a view column, and getModelIndex turns it into the model column
        // that toggleSort receives.
        int columnModelIndex =
            colModel.getColumnIndexAtX(evt.getX());
        int modelIndex =
            colModel.getColumn(columnModelIndex).getModelIndex();

        Vector pathes = new Vector(0);
        JTree tree = table.getTree();
        // Table rows and tree rows share indices here, so table row i is tested as tree row i.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (tree.isExpanded(i)) {
                pathes.add(tree.getPathForRow(i));
            }
        }
        int r = table.getSelectedRow();
        Object node = null;
        if (r != -1) {
            node = table.getItemAt(r);
        }
        treeModel.toggleSort(modelIndex);
        tableHeader.repaint();
        for (int i = 0; i < pathes.size(); i++) {
            tree.expandPath((TreePath) pathes.get(i));
        }
        if (node != null) {
            int row = table.indexOfItem(node);
            if (row != -1) {
                // When indexOfItem gives -1 because the node is not found, the selection is left
                // as the sort left it.
                table.setRowSelectionInterval(row, row);
            }
        }

    }
    
	/**
	 * Returns the node at the selected row of the table.
	 * @return the selected node, or null if it cannot be obtained
	 */
	public final Object getSelectedItem()
	{
        try {
			// With no selection getSelectedRow returns -1; any exception raised by getItemAt
			// becomes a null result.
			return (table.getItemAt(table.getSelectedRow()));
		} catch (Exception exc) {
			return null;
		}
	}

    public final void update(Observable observed, Object arg)
    {
        // NotificationEvent values come from observed services and groups. Any other argument is
        // cast to Notification without a check, and Notification types other than 7, 8 and 24 are
        // ignored.
        if (arg instanceof NotificationEvent) {
            onItemUpdate(observed, arg);
        } else {
            Notification notification = (Notification) arg;
            switch (notification.getType()) {
                case 7 :
                    // For type 7 the observable itself is taken as the device, and its type
                    // decides whether the service is shown.
                    onAccountNotification(
                        (AbstractDevice) observed,
                        (UserNotification) arg);
                    break;
                case 8 :
                    onItemRemoved((ProfileNotification) arg);
                    break;
                case 24 :
                    observeNotification((RecordNotification) arg);
                    break;
                default :
                    break;
            }
        }
    }

    private void onAccountNotification(
        AbstractDevice device,
        UserNotification notification)
    {
        StreamInfo item = notification.getService();
        // The service is observed before the visibility test, so even a service of a hidden device
        // type reports its later events to onItemUpdate.
        item.addObserver(this);
        int r = -1;
        // The selected index is saved before the model changes and reselected only if it is still
        // a valid row. For example, row 4 is reselected only when at least 5 rows remain.
        r = table.getSelectedRow();

        if (visibleTypes.contains(new Integer(device.getDeviceType()))) {

            treeModel.addService(item);

        }
        if (r != -1 && r < table.getRowCount()) {
            table.setRowSelectionInterval(r, r);
        }
    }

    private void onItemRemoved(ProfileNotification notification)
    {
        StreamInfo item = notification.getService();
        int r = -1;
        r = table.getSelectedRow();
        treeModel.removeService(item);

        if (r != -1 && r < table.getRowCount()) {
            table.setRowSelectionInterval(r, r);
        }
    }

    private void observeNotification(RecordNotification notification)
    {
        // Subscribes to the device carried by the notification so that the device's own
        // notifications also reach update.
        notification.getDevice().addObserver(this);
    }

    private void onItemUpdate(Observable observed, Object arg)
    {
        NotificationEvent event = (NotificationEvent) arg;
        // Events from a StreamInfo: 36 refreshes its children, 30 through 35 report its removal to
        // the model, and 40 brings a new StreamInfo2 group in the event value, which is observed
        // and then added.
        if (observed instanceof StreamInfo) {
            StreamInfo info = (StreamInfo) observed;
            int selectedRow = -1;
            switch (event.getType()) {
                case 36 :
                    selectedRow = table.getSelectedRow();
                    treeModel.refreshChildren(info);
                    if (selectedRow != -1 && selectedRow < table.getRowCount()) {
                        table.setRowSelectionInterval(
                            selectedRow,
                            selectedRow);
                    }
                    break;
                case 30 :
                case 31 :
                case 32 :
                case 33 :
                case 34 :
                case 35 :

                    selectedRow = table.getSelectedRow();
                    treeModel.fireServiceRemoved(info);
                    if (selectedRow != -1 && selectedRow < table.getRowCount()) {
                        table.setRowSelectionInterval(
                            selectedRow,
                            selectedRow);
                    }
                    break;
                case 40 :
                    StreamInfo2 group=(StreamInfo2)event.getValue();
                    group.addObserver(this);
                    selectedRow = table.getSelectedRow();
                    treeModel.addGroup(
                    	group);
                    if (selectedRow != -1) {
                        table.setRowSelectionInterval(
                            selectedRow,
                            selectedRow);
                    }
                    break;
                default :

                    break;
            }
        } else if (observed instanceof StreamInfo2){
            StreamInfo2 group=(StreamInfo2)observed;
            int selectedRow = -1;
        	switch (event.getType()) {
        		case 41:
        		case 42:
        		    selectedRow = table.getSelectedRow();
                    treeModel.removeGroup(
                    	group);
                    if (selectedRow != -1 && selectedRow < table.getRowCount()) {
                        table.setRowSelectionInterval(
                            selectedRow,
                            selectedRow);
                    }
        			break;
        		case 43:
        			selectedRow = table.getSelectedRow();
                    treeModel.refreshChildren(group);
                    if (selectedRow != -1) {
                        table.setRowSelectionInterval(
                            selectedRow,
                            selectedRow);
                    }
        			break;
        		default :
        			break;
        	}
        }
    }

    public final void addVisibleType(int i)
    {
        // Adding a type that is already present does nothing, so the rows are rebuilt only when
        // the list actually grows.
        if (visibleTypes.contains(new Integer(i))) {

        } else {
            visibleTypes.add(new Integer(i));
            refreshRows();
        }
    }

    public final void removeVisibleType(int i)
    {
        // Removing an absent type does nothing; otherwise the rows are rebuilt without that type's
        // services.
        if (visibleTypes.contains(new Integer(i))) {
            visibleTypes.remove(new Integer(i));
            refreshRows();
        }
    }

    private final void refreshRows()
    {
        // Reloads treeModel, then walks every device from the device manager and adds each service
        // of each device whose type is visible, in device order and then service order.
        treeModel.reload();
        for (Enumeration e =
            DeviceManager.getInstance().getDevices().elements();
            e.hasMoreElements();
            ) {
            AbstractDevice device = (AbstractDevice) e.nextElement();
            if (visibleTypes.contains(new Integer(device.getDeviceType()))) {
                for (Enumeration e2 = device.getServices().elements();
                    e2.hasMoreElements();
                    ) {
                    StreamInfo item = (StreamInfo) e2.nextElement();
                    treeModel.addService(item);
                }
            }
        }

    }

}
