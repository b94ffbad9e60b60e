package zenraro.application.user.orionrcv;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceConfig;

import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Vector;

/**
 * Orion receiver service holding its own settings, an optional peer endpoint
 * and an optional bridge configuration.
 */
public final class OrionReceiverService extends BaseStream
{
    private ServiceConfig        settings = null;
    private PeerEndpoint         peer     = null;
    private BridgeConfig         bridge   = null;
    private byte                 linkType = 0;
    private Vector               targetPorts = new Vector(0);
    private boolean              ipOutputEnabled = false;
    /** Seconds the receiver waits for its input before it is taken as lost. */
    private int                  timeout  = 0;

    public OrionReceiverService()
    {
        super();
        initDefaults();
    }

    private void initDefaults()
    {
        this.label   = "Orion Receiver Service";
        this.charset = "ISO-8859-1";
    }

    public final ServiceConfig getSettings()
    {
        return settings;
    }

    public final void setSettings(ServiceConfig settings)
    {
        this.settings = settings;
    }

    /** The receiver's service is its settings. */
    public final ServiceConfig getService()
    {
        return settings;
    }

    public final void setService(ServiceConfig settings)
    {
        this.settings = settings;
    }

    /** Address, port and stream type of the received stream (from the settings). */
    public final InetAddress getAddress()
    {
        return this.settings.getInetAddress();
    }

    public final int getPort()
    {
        return this.settings.getPort();
    }

    public final byte getStreamType()
    {
        return this.settings.getStreamType();
    }

    public final void setStreamType(byte streamType, byte action)
    {
        this.settings.setStreamType(streamType);
    }

    public final void setPcrPid(short pcrPid)
    {
        this.settings.setPcrPid(pcrPid);
    }

    public final int getTimeout()
    {
        return timeout;
    }

    public final void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /** Sets the peer of a bridge link, as read from the device (the bridge is left as it is). */
    public final void addPeer(PeerEndpoint peer)
    {
        this.peer = peer;
    }

    /** The endpoint the receiver currently takes its stream from, or null (see findActiveEndpoint). */
    public final Object getSource()
    {
        return findActiveEndpoint();
    }

    /** IP output (targets built from the settings), as for a multicast reception. */
    public final boolean isIpOutputEnabled()
    {
        return ipOutputEnabled;
    }

    public final void setMulticast(boolean multicast)
    {
        setIpOutputEnabled(multicast);
    }

    public final void setActive(boolean active)
    {
        setIpOutputEnabled(active);
    }

    public final PeerEndpoint getPeer()
    {
        return peer;
    }

    public final void setPeer(PeerEndpoint peer)
    {
        this.peer = peer;
    }

    /**
     * Requires settings to be set, since its address and port become the bridge source. A missing
     * bridge is created in mode 2, while an existing one keeps its mode. Slot 1 is what lets
     * findActiveEndpoint return a match.
     */
    public final void connect(PeerEndpoint peer)
    {
        this.peer = peer;
        if(this.bridge == null)
        {
            this.bridge = new BridgeConfig();
            this.bridge.setMode((byte) 2);
        }
        this.bridge.setAddress(peer.getAddress());
        this.bridge.setPort(peer.getPort());
        this.bridge.setSlot((byte) 1);
        this.bridge.setDelay(10);
        this.bridge.setBuffer(1000);
        this.bridge.setSourceAddress(this.settings.getInetAddress());
        this.bridge.setSourcePort(this.settings.getPort());
        setEnabled(true);
    }

    /**
     * Keeps the bridge but points it back at the settings endpoint. Slot 0 makes
     * findActiveEndpoint return null until the next connect.
     */
    public final void disconnect()
    {
        this.peer = null;
        if(this.bridge != null)
        {
            this.bridge.setAddress(this.settings.getInetAddress());
            this.bridge.setPort(this.settings.getPort());
            this.bridge.setSlot((byte) 0);
        }
        setEnabled(true);
    }

    /**
     * Points the service settings at the given address and port, and the
     * bridge destination too when a bridge is present.
     */
    public final void useAddress(InetAddress address, int port)
    {
        // Setting ipOutputEnabled lets buildTargets produce targets from these settings.
        setIpOutputEnabled(true);
        this.settings.setIpAddress(address.getHostAddress());
        this.settings.setPort(port);
        this.settings.setEnabled2(true);
        if(this.bridge != null)
        {
            this.bridge.setAddress(address);
            this.bridge.setPort(port);
        }
        setEnabled(true);
    }

    /**
     * Points the service at the encoder of the current receiver device,
     * using the fixed port 50000.
     */
    public final void useDiscoveredReceiver()
    {
        // Clearing ipOutputEnabled makes buildTargets return an empty list.
        setIpOutputEnabled(false);
        DeviceManager dm = DeviceManager.getInstance();
        // The current device must be an OrionReceiver, or the cast throws.
        OrionReceiver receiver = (OrionReceiver)dm.getCurrentDevice();
        AbstractDevice encoder = receiver.getEncoder(1);
        this.settings.setIpAddress(encoder.getAddress().getHostAddress());
        this.settings.setPort(50000);
        this.settings.setEnabled2(true);
        if(this.bridge != null)
        {
            this.bridge.setAddress(encoder.getAddress());
            this.bridge.setPort(50000);
       }
        setEnabled(true);
    }

    /**
     * Returns the settings or the peer whose address and port match the
     * bridge endpoint selected by the bridge flags, or null if none match.
     */
    public final Object findActiveEndpoint()
    {
        // Slot -1 or 0 means no linked endpoint.
        if((this.bridge == null)||(this.bridge.getSlot() == -1) ||
          (this.bridge.getSlot() == 0))
            return null;

        // Flags 0 compares against the bridge destination, flags 1 against its source, and any
        // other value yields null. Settings are tried before the peer, so when both match,
        // settings win.
        byte flags = this.bridge.getFlags();
        if(flags == 0)
        {
            if((this.settings.getIpAddress().equals(this.bridge.getAddress().getHostAddress()))&&
              (this.settings.getPort() == this.bridge.getPort()))
                return this.settings;

            if((this.peer != null)&&
               (this.peer.getAddress().getHostAddress().equals(this.bridge.getAddress().getHostAddress()))&&
               (this.peer.getPort() == this.bridge.getPort()))
                return this.peer;

            return null;
        }

        if(flags == 1)
        {
            if((this.settings.getIpAddress().equals(this.bridge.getSourceAddress().getHostAddress()))&&
              (this.settings.getPort() == this.bridge.getSourcePort()))
                return this.settings;

            if((this.peer != null)&&
               (this.peer.getAddress().getHostAddress().equals(this.bridge.getSourceAddress().getHostAddress()))&&
               (this.peer.getPort() == this.bridge.getSourcePort()))
                return this.peer;
        }

        return null;
    }

    public final BridgeConfig getBridge()
    {
        return bridge;
    }

    public final void setBridge(BridgeConfig bridge)
    {
        this.bridge = bridge;
    }

    public final boolean hasBridge()
    {
        return (this.bridge != null);
    }

    public final boolean isEnabled3()
    {
        return ipOutputEnabled;
    }

    public final void setIpOutputEnabled(boolean ipOutputEnabled)
    {
        this.ipOutputEnabled = ipOutputEnabled;
    }

    public final void setTargetPorts(Vector targetPorts)
    {
        // Copies the elements, so later changes to the caller's vector do not reach this one, and
        // null leaves the list empty.
        this.targetPorts.clear();
        if(targetPorts != null)
            this.targetPorts.addAll(targetPorts);
    }

    /**
     * With port 0 and a non-empty port list, one target per listed port;
     * otherwise a single target on the configured port.
     */
    public final Vector buildTargets()
    {
        Vector t = new Vector(0);
        if(ipOutputEnabled)
        {
            InetAddress      address = settings.getInetAddress();
            // For example, port 0 with targetPorts holding 5000 and 5002 gives two targets on the same
            // address, at 5000 and 5002. Each entry must be an Integer.
            if((settings.getPort() == 0)&&(targetPorts.size() != 0))
            {
               for(int k = 0;k < targetPorts.size();k++)
               {
                   int p = ((Integer)targetPorts.get(k)).intValue();
                   t.add(new InetSocketAddress(address, p));
               }
               return t;
            }

            SocketAddress    target = new InetSocketAddress(address, settings.getPort());
            t.add(target);
        }
        return t;
    }

    public final byte getLinkType()
    {
        return linkType;
    }

    public final void setLinkType(byte linkType)
    {
        this.linkType = linkType;
        setEnabled(true);
    }

    @Override
    public final String getLabel()
    {
        // Reads the settings label, not the one set in initDefaults, so settings must be set.
        return this.settings.getLabel();
    }

    @Override
    public final OrionReceiverService clone()
    {
        OrionReceiverService copy = new OrionReceiverService();

        // Settings, peer and bridge are each cloned, so the copy shares none of them; a service
        // without an IP input has no peer, and one without a bridge (an MPE or address type 2
        // Orion program, a multi-stream row) none. The settings come first, as useAddress and
        // setStreamType write into them.
        copy.setSettings(this.getSettings().clone());
        copy.useAddress(this.getAddress(), this.getPort());
        copy.setStreamType(this.getStreamType(),(byte) 2);
        copy.setTimeout(this.getTimeout());

        if(this.getPeer() != null)
            copy.setPeer(this.getPeer().clone());
        if(this.getBridge() != null)
            copy.setBridge(this.getBridge().clone());
        copy.setLinkType(this.getLinkType());
        copy.setIpOutputEnabled(this.isIpOutputEnabled());
        return copy;
    }

    public final void copyFrom(OrionReceiverService other)
    {
        // Unlike clone, these share the other service's objects, so later changes made through
        // either service show in both.
        this.setSettings(other.getSettings());
        this.setPeer(other.getPeer());
        this.setBridge(null);
        this.useAddress(other.getAddress(), other.getPort());
        this.setStreamType(other.getStreamType(), (byte) 2);
        this.setTimeout(other.getTimeout());
        this.setBridge(other.getBridge());
        this.setLinkType(other.getLinkType());
        this.setIpOutputEnabled(other.isIpOutputEnabled());
    }

	/**
	 * Named form of setDelivery: a multicast or multi-stream row read back takes the status of its
	 * received stream, handed on by its name (ServiceConfig.getComment, StreamChannel.getStatusName).
	 */
	public final void setDelivery(String statusName, byte action) {
		setStatusByName(statusName, action);
	}
}
