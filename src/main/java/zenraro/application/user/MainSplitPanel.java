package zenraro.application.user;

import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * This class is responsible for organizing the panels into two areas: the first
 * on the left, for navigating through the tree, and the second on the right, for
 * displaying the information extracted from the tree.
 * 
 * MainSplitPanel can receive events causing changes in the devices
 * information.
 */
public final class MainSplitPanel
extends com.cytaria.polarplusmanager.userinterface.PaintedPanel
implements com.cytaria.polarplusmanager.log.TraceLog, Observer {

    /**
     * Stays false until revalidate places the divider while the main window is visible; after that
     * the divider is left wherever the user drags it.
     */
    private boolean dividerPositioned = false;
    /**
     * Selects a 0.5 divider split instead of the 0.65 default.
     */
    private boolean halfSplit = false;

    public ServiceListPanel list; // left panel: navigation tree
    public ServiceListPanel zoneModel; // the same panel: it keeps the zones' combo
    private com.cytaria.polarplusmanager.userinterface.PaintedSplitPane splitPane;
    private ServiceTree table; // right panel: information messages
    private JScrollPane scrollPane;



    public
    MainSplitPanel() {
        super();

        this.splitPane = new com.cytaria.polarplusmanager.userinterface.PaintedSplitPane();
        this.list = new ServiceListPanel();
        this.zoneModel = this.list;
        this.table = new ServiceTree(1);
        this.scrollPane = new JScrollPane(this.table);

        // The observer is registered before the layout is built, and an exception from either step
        // is swallowed here.
        try {
            com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver( this );
            jbInit();
        } catch (Exception e) {
        }

    }


    /**
     * Builds the application GUI.
     */
    private void
    jbInit() throws Exception {

        this.setLayout(new BorderLayout());
        this.splitPane.add(this.list, JSplitPane.LEFT);
        this.splitPane.add(this.scrollPane, JSplitPane.RIGHT );
        this.splitPane.setDividerSize(4);
        this.splitPane.setContinuousLayout( true );
        this.table.setBackground(Color.white);

        this.splitPane.addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            // Re-running revalidate on resize lets the first-time divider placement happen once
            // the pane actually has a size.
            public void componentResized(ComponentEvent e) {
                revalidate();
            }
        });

        this.add(this.splitPane, BorderLayout.CENTER);
    }



    /**
     * Passing false makes the next revalidate apply the default divider location again.
     */
    public final void
    setDividerPositioned(boolean dp) {
        this.dividerPositioned = dp;
    }



    public final JSplitPane
    getSplitPane() {
        return this.splitPane;
    }



    public final void
    showData(Network board, Service prog ) {
        this.table.showService( board, prog );
        this.table.revalidate();
        this.table.repaint();
    }



    public final void
    showData( Network board, TStream mux ) {
        this.table.showTransportStream( board, mux );
        this.table.revalidate();
        this.table.repaint();
    }



    /**
     * setDividerLocation(double) is relative to the current size, so it is applied only once the
     * main window is visible. The flag keeps it from overriding the user's position later.
     */
    public final void
    revalidate() {
        // Set the divider location to a fixed value
        // only the first time.
        if (	this.splitPane != null &&
			DeviceManager.getInstance().getMainWindow().isVisible() &&
			this.dividerPositioned == false ) {

            // Here 0.65 is only a default.
            if( this.halfSplit )
                this.splitPane.setDividerLocation( 0.5 );
            else
                this.splitPane.setDividerLocation( 0.65 );

            this.dividerPositioned = true;
        }
        super.revalidate();
    }



    public final void
    setTableVisible(boolean isVisible) {
        this.scrollPane.setVisible(isVisible);
    }



    /**
     * Implements the Observer - Observable pattern.
     * Event handler.
     *
     * @param o		 An observable subject
     * @param arg	 A notification advising subject's change
     */
    public final void
    update( Observable o, Object arg ) {

        // Arguments that are not Notifications are ignored.
        if( !( arg instanceof Notification ))
            return;

        Notification n = (Notification)arg;

        // Each type code assumes a matching class: 24 carries a RecordNotification, 9 comes from a
        // device observable, and 23 carries a TargetNotification. Other types are ignored.
        switch( n.getType()) {

	    case 24:
		watchDao( (RecordNotification)arg );
		return;

	    case 9:
		onDaoChanged( (AbstractDevice)o );
		return;

	    case 23:
		onNotifyUpdate( (TargetNotification)arg );
		return;
	    }
    }



    /**
     * Subscribing to the device makes its own change events reach update() with the device as the
     * observable.
     */
    private void
    watchDao( RecordNotification rn ) {
        AbstractDevice device = rn.getDevice();
        device.addObserver(this);
    }



    private void
    onNotifyUpdate( TargetNotification notification ) {
        AbstractDevice receiver = notification.getTarget();

        // A null target and device types 8 and 9 leave the list untouched.
        if (	receiver != null &&
			receiver.getDeviceType() != 8 &&
			receiver.getDeviceType() != 9 ) {

            list.refresh(); // Refresh the service list.
            // After refreshing, a newly constructed zone (Broadcaster) is selected.
            list.selectZone(new zenraro.satdata.Broadcaster());
        }
    }



    private void
    onDaoChanged( AbstractDevice dao ) {
        // Only changes to the current device refresh the list.
        if( dao.equals(DeviceManager.getInstance().getCurrentDevice())) {
            this.list.refresh(); // Refresh the service list.
        }
    }


}
