/*
 * A Swing tree that shows details of one selected item (a service, a transport stream or a
 * streaming service), laid out by the current device's type and by the serviceType fixed at
 * construction. The constructor registers the tree with the DeviceManager singleton and builds one
 * fixed set of child node objects. Later calls only attach, detach and refresh those same nodes.
 * An observer notification of type 23 rebuilds the root's children for the target device. Each
 * show method relabels the root, pushes data into the nodes and then calls nodeStructureChanged so
 * the view redraws.
 */
package zenraro.application.user;

import zenraro.application.user.treeclasses.ElementaryStreamsNode;
import zenraro.application.user.treeclasses.NetworkNode;
import zenraro.application.user.treeclasses.ProgramNode;
import zenraro.application.user.treeclasses.StreamingDeliveryNode;
import zenraro.application.user.treeclasses.StreamingNode;
import zenraro.application.user.treeclasses.SubzoneNode;
import zenraro.application.user.treeclasses.TransportStreamNode;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;


import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.TargetNotification;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

final public class ServiceTree extends JTree implements Observer
{
	/**
	 * The node passed to super in the constructor; it is reused as the root of treeModel, and
	 * every show method relabels it through setUserObject.
	 */
	private DefaultMutableTreeNode   rootNode;

    /**
     * Set only in buildTree; if buildTree throws before that, it stays null because the
     * constructor ignores the exception.
     */
    private DefaultTreeModel         treeModel = null;

	private NetworkNode              networkNode;

	private ProgramNode              serviceInfoNode;
    /**
     * Used in place of networkNode when the device type is 1; it is refreshed with either a
     * Network or a ServiceConfig.
     */
    private SubzoneNode         transportStreamNode;
	private TransportStreamNode      transportStreamsNode;

	/**
	 * Both streaming nodes are created only when serviceType is 2, and serviceInfoNode only when
	 * it is 1; the nodes not created stay null.
	 */
	private StreamingNode            streamGroupNode;
    private StreamingDeliveryNode    streamNode;

	private ElementaryStreamsNode    serviceDetailsNode;

	/**
	 * Selects which nodes buildTree creates and which ones onServiceChanged attaches; a value
	 * other than 1 or 2 creates none of the child nodes.
	 */
	private int                      serviceType = 0x00;

    public
    ServiceTree( int serviceType )
    {
        // The placeholder root is handed to JTree so that buildTree can fetch it back through row
        // 0.
        super(new DefaultMutableTreeNode( "No Service Selected" ));

        this.serviceType = serviceType;

        // Any exception from registration or tree building is ignored, and the tree then shows
        // only the placeholder root.
        try {

        	// Observable setzen
        	com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);

        	// Baue den Baum auf
        	buildTree();
        }
        catch( Exception e ) {

        }
    }

    private void
    buildTree() throws Exception
    {
        // Row 0 is the root of the model built by super, so the first element of its path is the
        // root node itself.
        Object[] nodePath   = ((this).getPathForRow(0)).getPath();

		rootNode = (DefaultMutableTreeNode)nodePath[0];

        // Each node created below receives this model in its constructor.
        treeModel = new DefaultTreeModel(rootNode);

		switch( serviceType )
		{
			case  1: {

                networkNode               = new NetworkNode(treeModel);
                transportStreamNode       = new SubzoneNode(treeModel);
                transportStreamsNode      = new TransportStreamNode(treeModel,true);

                serviceInfoNode           = new ProgramNode(treeModel);
                serviceDetailsNode        = new ElementaryStreamsNode(treeModel);

			} break;

			// streamNode is nested under streamGroupNode, so attaching streamGroupNode to the root
			// brings streamNode along with it.
			case  2: {

                networkNode               = new NetworkNode(treeModel);
                transportStreamNode       = new SubzoneNode(treeModel);
                transportStreamsNode      = new TransportStreamNode(treeModel,true);

				streamGroupNode           = new StreamingNode(treeModel);
                streamNode                = new StreamingDeliveryNode(treeModel);

                streamGroupNode.add(streamNode);
                serviceDetailsNode        = new ElementaryStreamsNode(treeModel);

			} break;

		}

        this.setCellRenderer( new SubzoneTreeRenderer() );

        // This replaces the model created by super; the root has no children until
        // onServiceChanged or showService adds some.
        this.setModel(treeModel);
        this.expandRow(0);

    }

    /**
     * Rebuilds the root's children for the notification's target device. All children are removed
     * first so that no node is added twice, and the device type then picks the set and its order.
     * For example, device type 1 with serviceType 1 gives SubzoneNode, TransportStreamNode,
     * ProgramNode and ElementaryStreamsNode.
     */
    private void
	onServiceChanged( TargetNotification type )
	{
        AbstractDevice  remote;

        // A null target leaves the tree, including its label, unchanged.
        if ( (remote=type.getTarget()) != null )
        {
            rootNode.removeAllChildren();

            int deviceType = remote.getDeviceType();

            switch( deviceType )
            {
                case 0:
                case 3:
                case 16:
                case 32:
                {
                    // For any serviceType other than 1, the streaming group takes the third place
                    // instead of the program node.
                    if( serviceType == 1 ) {
                        rootNode.add( networkNode );
                        rootNode.add( transportStreamsNode );
                        rootNode.add( serviceInfoNode );
                        rootNode.add( serviceDetailsNode );
                    }
                    else {
                        rootNode.add( networkNode );
                        rootNode.add( transportStreamsNode );
                        rootNode.add( streamGroupNode );
                        rootNode.add( serviceDetailsNode );
                    }                    

                } break;

                // Same layout as above, but the SubzoneNode replaces networkNode in first place.
                case 1:
                {
                    if( serviceType == 1 ) {
                        rootNode.add( transportStreamNode);
                        rootNode.add( transportStreamsNode );
                        rootNode.add( serviceInfoNode );
                        rootNode.add( serviceDetailsNode );
                    }
                    else {
                        rootNode.add( transportStreamNode );
                        rootNode.add( transportStreamsNode );
                        rootNode.add( streamGroupNode );
                        rootNode.add( serviceDetailsNode );
                    }

                } break;

                // These device types get only the service-level nodes, with no network or
                // transport stream nodes.
                case 2:
                case 12:
                case 18:
                {
                    if( serviceType == 1 ) {
                        rootNode.add( serviceInfoNode );
                        rootNode.add( serviceDetailsNode );
                    }
                    else {
                        rootNode.add( streamGroupNode );
                        rootNode.add( serviceDetailsNode );
                    }

                } break;

                // An unknown device type leaves the root with no children and resets its label.
                default:
                {
                    rootNode.setUserObject( "No Service Selected" );
                }
            }

            // Tells the view that the children were replaced, so it drops the rows it has cached.
            treeModel.nodeStructureChanged(rootNode);
        }
    }

    public final void
    showService( Network     network,
                 Service     service )
	{
        try {

            TStream transportStream = null;
            Hashtable platforms = null;

            // With either argument null, transportStream and platforms stay null and are passed on
            // to the nodes as null.
            if( network == null || service == null )
            {
                rootNode.setUserObject( "No Service Selected" );
            }
            else
            {
                // The transport stream is looked up by the service's stream id, and the result is
                // passed on to the nodes as it is.
                transportStream = network.findTransportStreamById(service.getStreamId());
                platforms       = network.getPlatforms();

                rootNode.setUserObject( new StringBuilder("Service ").append(service.getName()).toString() );
            }

            AbstractDevice  device;
            DeviceManager manager = DeviceManager.getInstance();

            // With no current device, the new label is set but the nodes are not refreshed and
            // nodeStructureChanged is not called.
            if ((device = manager.getCurrentDevice()) == null)
                return;

            // Device types other than 2, 18, 12 and 1 refresh networkNode and
            // transportStreamsNode. Type 1 refreshes the SubzoneNode with the network instead.
            // Types 2, 12 and 18 refresh neither node.
            if( device.getDeviceType() != 2  &&
                device.getDeviceType() != 18 &&
                device.getDeviceType() != 12 &&
                device.getDeviceType() != 1 ) {

                networkNode.update(network,device);
                transportStreamsNode.update(transportStream,device);
            }
            else
            if( device.getDeviceType() == 1 ) {

                transportStreamNode.update(network);
                transportStreamsNode.update(transportStream,device);
            }

            // Adding a node that is already a child would move it to the end; the check keeps its
            // current position and re-attaches it only after showTransportStream has detached it.
            if( ! rootNode.isNodeChild( serviceInfoNode ) ) {
                rootNode.add( serviceInfoNode );
            }

            if( ! rootNode.isNodeChild( serviceDetailsNode ) ) {
                rootNode.add( serviceDetailsNode );
            }

            serviceInfoNode.update(service);
            serviceDetailsNode.update(service,platforms);

            serviceInfoNode.update(service);
            serviceDetailsNode.update(service,platforms);

            treeModel.nodeStructureChanged(rootNode);

        } catch( Exception e ) {
        }
	}

    public final void
    showTransportStream( Network   network,
                         TStream   transportStream )
	{
        try {

            if( network == null || transportStream == null )
            {
                rootNode.setUserObject( "No Transport Stream Selected" );
            }
            else
            {
                // Masking with 0xFFFF shows the id unsigned, so a stream id of -1 is shown as
                // 65535.
                rootNode.setUserObject( new StringBuilder("Transport Stream ").append(Integer.toString(transportStream.getStreamId() & 0xFFFF)).toString() );
            }

            AbstractDevice  device;
            DeviceManager manager = DeviceManager.getInstance();

            if ((device = manager.getCurrentDevice()) == null)
                return;

            if( device.getDeviceType() != 2  &&
                device.getDeviceType() != 18 &&
                device.getDeviceType() != 12 &&
                device.getDeviceType() != 1 ) {

                networkNode.update(network,device);
                transportStreamsNode.update(transportStream,device);
            }
            else
            if( device.getDeviceType() == 1 ) {

                transportStreamNode.update(network);
                transportStreamsNode.update(transportStream,device);
            }

            // The service-level nodes are detached so a transport stream view shows only the
            // network and stream nodes; showService attaches them again.
            if( rootNode.isNodeChild( serviceDetailsNode ) ) {
                serviceDetailsNode.removeFromParent();
            }

            if( rootNode.isNodeChild( serviceInfoNode ) ) {
                serviceInfoNode.removeFromParent();
            }

            treeModel.nodeStructureChanged(rootNode);

        } catch( Exception e ) {
        }
	}

    /**
     * Builds a Network, a TStream and a Service from a ServiceConfig, reusing the system-data
     * network and its stream when they are found, then refreshes the nodes.
     */
    public final void
    showStreamingService( BaseStream  baseStream )
    {
        // Any other BaseStream type is ignored.
        if( baseStream != null && baseStream instanceof ServiceConfig )
        {
            ServiceConfig serviceConfig = (ServiceConfig)baseStream;
            Network        network        = null;
            TStream   transportStream    = null;
            Service         service        = null;

            AbstractDevice device       = DeviceManager.getInstance().getCurrentDevice();

            try {

				short    transportId    = serviceConfig.getTransportId();
				String   networkName    = serviceConfig.getName();
				String   networkEncoding = serviceConfig.getNameEncoding();

				// With no device, or with device type 2, 18 or 12, network and transportStream
				// stay null.
				if( device != null &&
                    device.getDeviceType() != 2  &&
                    device.getDeviceType() != 18 &&
                    device.getDeviceType() != 12 )
                {				
	                // The lookup uses the device type, the transport id and the config name; on a
	                // miss, a new Network is built from the config and its source is set as the
	                // linkage.
	                network = DeviceManager.getInstance().getSystemData().findNetwork(device.getDeviceType(),transportId,networkName);

	                if( network == null ) {

	                    network = new Network( transportId, networkName, networkEncoding, device.getDeviceType() );
	                    network.setLinkage( serviceConfig.getSource() );
	                }

	                short    streamId       = serviceConfig.getServiceId();

	                // The stream is looked up by the config's service id, and on a miss a TStream
	                // is created with the config's source as its range.
	                transportStream = network.findTransportStreamById( streamId );

					if( transportStream == null ) {

						transportStream = new TStream( streamId );
						transportStream.setRange( serviceConfig.getSource() );
					}
                }

                // The Service is keyed by the PMT PID, and each PID entry is added as a
                // sub-service; if an exception occurs part way through, the service keeps the
                // entries added so far.
                service = new Service( serviceConfig.getPmtPid() );

                ElementaryStream[] pids = serviceConfig.getPidEntries();

                for( int i = 0; i < pids.length; i++ ) {
                    service.addSubService( pids[i] );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A second try block, so the display is still updated with whatever objects the first
            // block managed to build.
            try {

                if( device == null )
                    return;

                if( device.getDeviceType() != 2  &&
                    device.getDeviceType() != 18 &&
                    device.getDeviceType() != 12 &&
                    device.getDeviceType() != 1 ) {

                    networkNode.update(network,device);
                    transportStreamsNode.update(transportStream,device);
                }
                else
                if( device.getDeviceType() == 1 ) {

                    transportStreamNode.update(serviceConfig);
                    transportStreamsNode.update(transportStream,device);
                }

                // The streaming nodes are refreshed for every device type, unlike the network and
                // transport stream nodes above.
                streamGroupNode.updateStreamInfo( serviceConfig );
                streamNode.update( serviceConfig );

                serviceDetailsNode.update( service );

                if( serviceConfig != null ) {
                    rootNode.setUserObject( new StringBuilder("Streaming Service ").append(serviceConfig.getDisplayName()).toString() );
                }
                else
                {
                    rootNode.setUserObject( "No Service Selected" );
                }

                treeModel.nodeStructureChanged(rootNode);

            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Observer callback. Only notification type 23 is handled and every other type is ignored. An
     * argument that is not a Notification throws a ClassCastException, which is swallowed.
     */
    public final void
    update( Observable o, Object arg )
    {
        Notification type;

        try {

            type = (Notification) arg;

            switch (type.getType())
            {
                // current service changed
                case 23:{

                    onServiceChanged( (TargetNotification)arg );

                } break;
            }
        }
        catch( Exception e )
        {
        	
        }
    }
}
