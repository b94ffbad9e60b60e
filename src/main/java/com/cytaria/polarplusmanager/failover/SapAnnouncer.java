/*
 * Announces high-availability headend state over SAP by keeping 255 slots of SDP session
 * descriptions and resending their packets from a background thread. Slot 0 holds the global
 * switch description, which carries one x-ha-cluster attribute per cluster. Feed types index group
 * slots, and 128 plus an encoder id indexes encoder slots. Observer callbacks arrive through
 * update on whichever thread notifies; they build or edit descriptions and mark slots dirty, or
 * queue deletion packets in the pending list under this object's lock. run walks the slots in
 * order and asks takePackets for each one, which turns dirty or new descriptions into packets and
 * otherwise repeats the last packet. startAnnouncing must be called to register with HaManager and
 * fill slot 0; until then slot 0 sends nothing and cluster handlers have no description to edit.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ipChannels.ChannelEvent;
import com.cytaria.polarcommons.ipChannels.IpChannelManager;
import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SdpTiming;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.ha.notification.DualSourceNotification;
import com.cytaria.polarplusmanager.ha.notification.Notification;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1280;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1281;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1282;
import com.cytaria.polarplusmanager.ha.notification.SourceNotification1;
import com.cytaria.polarplusmanager.ha.notification.SourceNotification2;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification4;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification5;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification6;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Sends SAP-announcements with headend information periodically.
 * 
 */
public final class SapAnnouncer extends Thread implements Observer, TraceLog
{
  /**
   * Created whole in the constructor, so handlers can index any slot without a null check; a slot
   * is only announced once setDescription has given it an SDP.
   */
  private SlotState[] slots;

  // Packets updated, and due to be sent in the next cycle
  private LinkedList pending = new LinkedList();

  /**
   * Each slot gets a back-reference to this announcer and its own index; the byte cast turns
   * indexes 128 to 254 into negative byte values.
   */
  public SapAnnouncer()
  {
    this.slots = new SlotState[255];
    for ( int i=0; i<this.slots.length; i++ )
      {
        this.slots[i] = new SlotState(this, (byte) i);
      }
  }

  /**
   * Builds the global description; the session id is the switch id's low 32 bits read as unsigned,
   * while the name is the full id in hex, e.g. switch id 0x10000002A gives session id 42 and name
   * "10000002a".
   */
  private static SessionDescription buildHaSdp()
  throws Exception
  {
    SessionDescription sdp = new SessionDescription();

    // Origin <username> <session id> <session version> <network type ("IN")> <address type ("IP4","IP6")> <address>
    sdp.setOriginUsername("POLARplus_HA");
    sdp.setOriginSessionId(new Long(HaManager.getInstance().getSwitchId()&0xFFFFFFFFL).longValue());
    // Versions start at the eight-digit 10000000 because takePackets wraps 99999999 back to this
    // value, keeping the version eight digits long.
    sdp.setOriginSessionVersion(10000000L);
    sdp.setOriginNetType("IN");
    sdp.setOriginAddrType("IP4");
    sdp.setOriginAddress(InetAddress.getLocalHost());
    sdp.setSessionNameAndCharset(Long.toHexString(HaManager.getInstance().getSwitchId()), "ISO-8859-1");
    // Start and stop times of 0 mark the session as unbounded in SDP, so receivers keep it until a
    // deletion arrives.
    sdp.addTime(new SdpTiming(0L, 0L));
    sdp.addAttribute("tool", "POLARplus Manager");

    sdp.addAttribute("type", "application");

    return sdp;
  }

  /**
   * Session id is the masked switch id times 1000 plus the feed type, e.g. switch id 42 and type 5
   * give 42005, which keeps group sessions apart from the global one.
   */
  private SessionDescription buildGroupSdp(Feed feed)
  throws Exception
  {
    SessionDescription sdp = new SessionDescription();

    // Origin <username> <session id> <session version> <network type ("IN")> <address type ("IP4","IP6")> <address>
    sdp.setOriginUsername("POLARplus_HA");
    sdp.setOriginSessionId(new Long( ((HaManager.getInstance().getSwitchId()&0xFFFFFFFFL) *1000L)+feed.getType()).longValue());
    sdp.setOriginSessionVersion(10000000L);
    sdp.setOriginNetType("IN");
    sdp.setOriginAddrType("IP4");
    sdp.setOriginAddress(InetAddress.getLocalHost());
    sdp.setSessionNameAndCharset("Group "+Integer.toHexString(feed.getType()), "ISO-8859-1");
    sdp.addTime(new SdpTiming(0L, 0L));
    sdp.addAttribute("tool", "POLARplus Manager");

    sdp.addAttribute("type", "application");

    // Adds one x-ethertv-nodeInfo attribute per session of the feed, keyed by its source;
    // onGroupChanged rebuilds exactly this set.
    for ( Enumeration keys = feed.sessionKeys(); keys.hasMoreElements(); )
    {
      Source source = (Source) keys.nextElement();
      IoMapping node = feed.getSession(source);

      sdp.addAttribute("x-ethertv-nodeInfo", describeNode(feed.getType(), node, source));
    }

    return sdp;
  }

  /**
   * Session id is the masked switch id times 1000 plus 127 plus the encoder id, e.g. switch id 42
   * and encoder 3 give 42130.
   */
  private static SessionDescription buildEncoderSdp(EncoderEntry encoder)
  throws Exception
  {
    SessionDescription sdp = new SessionDescription();

    // Origin <username> <session id> <session version> <network type ("IN")> <address type ("IP4","IP6")> <address>
    sdp.setOriginUsername("POLARplus_HA");
    sdp.setOriginSessionId(new Long( ((HaManager.getInstance().getSwitchId()&0xFFFFFFFFL) *1000L)+127L+encoder.getEncoderId()).longValue());
    sdp.setOriginSessionVersion(10000000L);
    sdp.setOriginNetType("IN");
    sdp.setOriginAddrType("IP4");
    sdp.setOriginAddress(InetAddress.getLocalHost());
    sdp.setSessionNameAndCharset("Encoder "+Integer.toHexString(encoder.getEncoderId()), "ISO-8859-1");
    sdp.addTime(new SdpTiming(0L, 0L));
    sdp.addAttribute("tool", "POLARplus Manager");

    sdp.addAttribute("type", "application");

    sdp.addAttribute("x-ethertv-haId", Long.toString(HaManager.getInstance().getSwitchId()));
    sdp.addAttribute("x-ethertv-encoderName", encoder.getName());
    sdp.addAttribute("x-ethertv-encoderIP", encoder.getAddress().getHostAddress());
    sdp.addAttribute("x-ethertv-encoderInput", encoder.getInputName());

    // Output address of the first group
    Group group = (Group) encoder.getStreams().nextElement();
    // Only the first address of the first stream is announced as the encoder output; any exception
    // thrown here reaches the handler's catch, which logs it and leaves the slot's description
    // unchanged.
    InetSocketAddress address = (InetSocketAddress) group.getAddresses().firstElement();

    sdp.addAttribute("x-ethertv-encoderOutput", address.getAddress().getHostAddress()+":"+Integer.toString(address.getPort()));

    // States 0, 3 and 1 map to UNKNOWN, UP and DOWN; any other state adds no x-level attribute at
    // all.
    switch ( encoder.getState() )
    {
      case 0:
        {
          sdp.addAttribute("x-level", "UNKNOWN");
          break;
        }
      case 3:
        {
          sdp.addAttribute("x-level", "UP");
          break;
        }
      case 1:
        {
          sdp.addAttribute("x-level", "DOWN");
          break;
        }
    }

    return sdp;
  }

  /**
   * Produces a space-separated line such as "GID=5 N=1a I=1,2 T=2" with an IP field before T;
   * every number is in lower-case hex without padding.
   */
  private static String describeNode(byte type, IoMapping node, Source source)
  {
    String data = "";
    data += ("GID="+Integer.toHexString(type) );
    data += (" N="+Integer.toHexString(node.getId()));

    Vector inputs = node.getInputs();
    // An empty input list drops the whole " I=" field rather than writing an empty one; outputs
    // below follow the same rule.
    if ( inputs.size() > 0 )
    {
      data += " I=";
      for ( int i=0; i<inputs.size(); i++ )
      {
        Short in = (Short) inputs.get(i);
        if ( i == 0 )
          data += Integer.toHexString(in.intValue());
        else
          data += ","+Integer.toHexString(in.intValue());
      }
    }

    Vector outputs = node.getOutputs();
    if ( outputs.size() > 0 )
    {
      data += " O=";
      for ( int i=0; i<outputs.size(); i++ )
      {
        Short out = (Short) outputs.get(i);
        if ( i == 0 )
          data += Integer.toHexString(out.intValue());
        else
          data += ","+Integer.toHexString(out.intValue());
      }
    }

    data += (" IP="+source.getAddress().getHostAddress());
    data += (" T="+Integer.toHexString(source.getType()));

    return data;
  }

  /**
   * Builds one x-ha-cluster value for a failover feed; " ID=" follows a space and is followed by "
   * N=", which is what the " ID=<hex> " search in updateClusterAttribute and onClusterRemoved
   * relies on.
   */
  private static String describeCluster(FailoverFeed cluster)
  {
    String data = "";

    data += ("HA="+Long.toHexString(cluster.getId()));
    data += (" ID="+Integer.toHexString(cluster.getType()));
    data += (" N="+cluster.getName());

    // Mode
    switch ( cluster.getMode().getKind() )
    {
      // AUTO appends the interval seconds after a space, e.g. " WM=AUTO 30"; kinds not listed add
      // no WM field.
      case 1:
      data += " WM=AUTO "+((Interval)cluster.getMode()).getSeconds();
      break;

      case 2:
      data += " WM=MANUAL";
      break;

      case 3:
      data += " WM=DELEG";
      break;

      case 0:
      data += " WM=SEMI";
      break;
    }

    // Local matrix
    Asw3000Device device = (Asw3000Device) cluster.getSink();
    // The sink is cast to Asw3000Device, so another sink type throws here and the exception
    // reaches the caller's catch.
    data += (" M="+device.getController().getModule().getName());

    // Cluster state
    switch ( cluster.getState() )
    {
      // Cluster state 0 is DOWN, which also forces AO=0 below; unlisted states add no S field.
      case 0:
      data += " S=DOWN";
      break;

      case 1:
      data += " S=UP";
      break;

      case 2:
      data += " S=WAIT";
      break;
    }

    // Primary source group ID
    data += (" PG="+Integer.toHexString(cluster.getPrimary().getType()));

    // Primary source group state
    switch ( cluster.getPrimary().getState() )
    {
      case 0:
      data += " SPG=ERROR";
      break;

      case 1:
      data += " SPG=OK";
      break;

      case 2:
      data += " SPG=INCOMP";
      break;
    }

    // Secondary source group ID
    data += (" SG="+Integer.toHexString(cluster.getBackup().getType()));

    // Secondary source group state
    switch ( cluster.getBackup().getState() )
    {
      case 0:
      data += " SSG=ERROR";
      break;

      case 1:
      data += " SSG=OK";
      break;

      case 2:
      data += " SSG=INCOMP";
      break;
    }

    // Active feed
    int defaultOptionId = cluster.getSink().getDefaultOption();
    // The active option is found by a reverse lookup of the sink's default option id; AO is its
    // type in hex, or 0 when no feed matches or the cluster state is 0.
    Feed defaultOption = (Feed) cluster.getSink().findKeyByValue(defaultOptionId);

    if ( defaultOption != null && cluster.getState() != 0 )
      data += (" AO="+Integer.toHexString(defaultOption.getType()));
    else
      data += " AO=0";

    return data;
  }

  /**
   * Builds the x-ha-cluster value for an encoder cluster; " T=EC" right after the ID marks the
   * kind, and the space before it keeps the " ID=<hex> " search working.
   */
  private static String describeEncoderCluster(EncoderCluster cluster)
  {
    String data = "";

    data += ("HA="+Long.toHexString(cluster.getId()));
    data += (" ID="+Integer.toHexString(cluster.getType()));

    // Identify cluster type
    data += (" T=EC N="+cluster.getName());

    // Mode
    switch ( cluster.getMode().getKind() )
    {
      // Same mode encoding as describeCluster except that no DELEG kind is listed.
      case 1:
      data += " WM=AUTO "+((Interval)cluster.getMode()).getSeconds();
      break;

      case 2:
      data += " WM=MANUAL";
      break;

      case 0:
      data += " WM=SEMI";
      break;
    }

    // Cluster state
    switch ( cluster.getState() )
    {
      case 0:
      data += " S=DOWN";
      break;

      case 1:
      data += " S=UP";
      break;

      case 2:
      data += " S=WAIT";
      break;
    }

    // Master encoders

    for ( Enumeration e = cluster.getEncoders(); e.hasMoreElements(); )
    {
      // Each master adds " M=<id hex> <host> <port>" from its remapped address, then " I" or "
      // NI".
      EncoderEntry encoder = (EncoderEntry) e.nextElement();

      data += " M="+Integer.toHexString(encoder.getEncoderId());

      InetSocketAddress address = cluster.getRemappedAddress(encoder);

      data += " "+address.getAddress().getHostAddress();
      data += " "+Integer.toString(address.getPort());

      try
      {
        IpChannelManager channels = cluster.getIpChannels();

        // Channel source must match the encoder's output address
        InetSocketAddress source = channels.getSourceAddress(address);
        Group group = (Group) encoder.getStreams().nextElement();
        // The channel counts as alive only when the source seen by the channel manager equals the
        // encoder's first stream address and the channel is running; any exception during the
        // check also gives NI.
        boolean symmetricNat = source.equals( (InetSocketAddress) group.getAddresses().firstElement());

        // Alive?
        if ( symmetricNat && channels.isRunning(address) )
          data += " I";
        else
          data += " NI";
      }
      catch ( Exception exc )
      {
        data += " NI";
      }
    }

    // Standby encoders

    for ( Enumeration e = cluster.getStandbyEncoders(); e.hasMoreElements(); )
    {
      // Each standby adds " R=<id hex>", then either " - NI" when it has no replacement or the
      // replacement's id and liveness.
      EncoderEntry encoder = (EncoderEntry) e.nextElement();

      data += " R="+Integer.toHexString(encoder.getEncoderId());

      // Replaced?
      EncoderEntry replacement = (EncoderEntry) cluster.getReplacement(encoder);

      if ( replacement == null )
      {
        data += " -";
        data += " NI";
      }
      else
      {
        data += " "+Integer.toHexString(replacement.getEncoderId());

        try
        {
          IpChannelManager channels = cluster.getIpChannels();
          // Liveness uses the replacement's remapped address but compares its source with the
          // standby encoder's own first stream address.
          InetSocketAddress address = cluster.getRemappedAddress(replacement);

          // Channel source of the replacement must match the encoder's output address
          InetSocketAddress source = channels.getSourceAddress( address );
          Group group = (Group) encoder.getStreams().nextElement();
          boolean symmetricNat = source.equals( (InetSocketAddress) group.getAddresses().firstElement());

          // Alive?
          if ( symmetricNat && channels.isRunning( address ) )
            data += " I";
          else
            data += " NI";
        }
        catch ( Exception exc )
        {
          data += " NI";
        }
      }
    }

    // Underlying SDI switch
    DeviceConnection switchInfo = (DeviceConnection) cluster.getSdiSwitch();

    // Appends the SDI switch id in decimal and its module name.
    data += " SS="+Integer.toString(switchInfo.getId());
    data += " "+switchInfo.getConnection().getModule().getName();

    // Input/Output Encoders

    for ( Enumeration e = switchInfo.getIndexTable().keys(); e.hasMoreElements(); )
    {
      // Input entries come from the index table keys and output entries from the slot table keys,
      // e.g. " input2-3 output1-4"; their order follows each table's enumeration.
      EncoderEntry encoder = (EncoderEntry) e.nextElement();
      int inputSlotId = switchInfo.getIndex(encoder);

      data += " input"+Integer.toString(inputSlotId)+"-"+Integer.toHexString(encoder.getEncoderId());
    }

    for ( Enumeration e = switchInfo.getSlotTable().keys(); e.hasMoreElements(); )
    {
      EncoderEntry encoder = (EncoderEntry) e.nextElement();
      int outputSlotId = switchInfo.getSlot(encoder);

      data += " output"+Integer.toString(outputSlotId)+"-"+Integer.toHexString(encoder.getEncoderId());
    }

    return data;
  }

  /**
   * Replaces the first x-ha-cluster value in slot 0 that contains " ID=<hex type> ". A handler that
   * is neither cluster kind only loses its old value, and the slot is still marked dirty.
   */
  private void updateClusterAttribute( AbstractHandler cluster )
  {
    try
    {
      // Cluster values always live in the global slot, so this needs slot 0's description from
      // startAnnouncing; a null description throws and is only logged.
      SlotState state = this.slots[0];

      SessionDescription sdp = state.getDescription();

      // Find old attribute value
      String oldValue = null;

      Vector values = sdp.getAttribute("x-ha-cluster");
      for ( Enumeration e = values.elements(); e.hasMoreElements(); )
      {
        String value = (String) e.nextElement();

        // Leading and trailing spaces stop type 5 from matching " ID=15 " or " ID=5a ".
        if ( value.indexOf(" ID="+Integer.toHexString(cluster.getType())+" ") != -1 )
        {
          oldValue = value;
          break;
        }
      }

      // Remove old attribute value
      if ( oldValue != null )
        sdp.removeAttributeValue("x-ha-cluster", oldValue);

      // Add new attribute value
      if ( cluster instanceof FailoverFeed )
        sdp.addAttribute("x-ha-cluster", describeCluster((FailoverFeed) cluster));
      else if ( cluster instanceof EncoderCluster )
        sdp.addAttribute("x-ha-cluster", describeEncoderCluster((EncoderCluster) cluster));

      // Advertise the changes
      state.setDirty(true);
    }
    catch ( Exception exc )
    {
      LOGGER.error("ERROR: "+exc.toString());
    }
  }

  /**
   * Synchronized with the removal handlers that add to pending, so each deletion packet is handed
   * out exactly once. It returns queued deletions first and then this slot's packet. A slot
   * without a description adds nothing, so a pass over all slots drains pending at slot 0.
   */
  private synchronized LinkedList takePackets(int index)
  {
    //*** Flush pending messages from pending list

    LinkedList packets = new LinkedList();

    packets.addAll(this.pending);

    this.pending.clear();

    SlotState state = this.slots[index];

    if ( state.getDescription() != null )
    {
      // No packet allocated yet
      if ( state.getPacket() == null )
        {
          // Build new packet
          SapPacket packet = new SapPacket();

          // A new message id hash per packet lets receivers tell a changed announcement from a
          // repeat.
          packet.setMessageIdHash(state.nextKey());
          packet.setOriginSource(state.getDescription().getOriginAddress());
          // The payload is the SDP text encoded in the platform default charset.
          packet.setPayload(state.getDescription().toString().getBytes());

          // Save packet in slot state
          state.setPacket(packet);

          // Slot data has been committed
          state.setDirty(false);
          // A first packet keeps the description's version as is and clears the dirty flag, so
          // changes made before it was ever sent do not bump the version.
          packets.add(packet);
        }
      // Data has changed since last outgoing packet
      else if ( state.isDirty() )
        {
          // Increment session version
          long version = state.getDescription().getOriginSessionVersion();

          // Wraps at eight digits, e.g. 99999999 becomes 10000000 and 10000000 becomes 10000001.
          if ( version == 99999999L )
            state.getDescription().setOriginSessionVersion(10000000L);
          else
            state.getDescription().setOriginSessionVersion(version+1);

          SapPacket packet = new SapPacket();

          packet.setMessageIdHash(state.nextKey());
          packet.setOriginSource(state.getDescription().getOriginAddress());
          packet.setPayload(state.getDescription().toString().getBytes());

          // Save packet in slot state
          state.setPacket(packet);

          // Slot data has been committed
          state.setDirty(false);
          packets.add(packet);
        }
      else
      {
        // Otherwise, simply repeat last packet
        packets.add(state.getPacket());
      }
    }

    return packets;
  }

  /**
   * Observes the feed before building its SDP, so if the build throws the feed stays observed but
   * its slot keeps no description.
   */
  private void onGroupCreated(SourceNotification1 n)
  {
    try
    {
      Feed feed = n.getSource();

      // Remember feed
      feed.addObserver(this);

      // Create SAP packet
      SlotState sap = this.slots[feed.getType()];

      sap.setDescription(buildGroupSdp(feed));
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  /**
   * The last sent packet is reused as a deletion (message type 1) and sent ahead of the next
   * slot's packet; a group never announced queues nothing.
   */
  private void onGroupRemoved(SourceNotification2 n)
  {
    try
    {
      Feed feed = n.getSource();

      // Forget feed
      feed.deleteObserver(this);

      // Send delete packet in next sending cycle
      SlotState sap = this.slots[feed.getType()];
      SapPacket packet = sap.getPacket();

      if ( packet != null )
      {
        packet.setMessageType((byte) 1);
        // pending is also drained by takePackets on the sending thread, hence the lock.
        synchronized (this) { this.pending.add(packet); }
      }

      // Remove SAP packet
      sap.reset();
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  /**
   * The new feed's slot must already hold a description, otherwise the null access is caught and
   * logged.
   */
  private void onGroupChanged(DualSourceNotification n)
  {
    try
    {
      Feed old = n.getFirst();

      // No more notifications
      old.deleteObserver(this);

      Feed newFeed = n.getSecond();

      newFeed.addObserver(this);

      SlotState sap = this.slots[newFeed.getType()];

      // Only the nodeInfo attributes are rebuilt; the origin, name and other attributes stay as
      // they were, and the dirty flag makes the next packet bump the version.
      SessionDescription sdp = sap.getDescription();

      // Remove old node descriptions
      sdp.removeAttribute("x-ethertv-nodeInfo");

      // Add node descriptions
      for ( Enumeration e = newFeed.sessionKeys(); e.hasMoreElements(); )
      {
        Source source = (Source) e.nextElement();
        IoMapping node = newFeed.getSession(source);

        sdp.addAttribute("x-ethertv-nodeInfo", describeNode(newFeed.getType(), node, source));
      }

      // Send changes on next cycle
      sap.setDirty(true);
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  private void onEncoderAdded( PayloadNotification1280 n )
  {
    try
    {
      EncoderEntry source = n.getPayload();

      // Remember encoder
      source.addObserver(this);

      // Create sdp
      SlotState sap = this.slots[128+source.getEncoderId()];

      // If buildEncoderSdp throws, the encoder stays observed but its slot has no description and
      // nothing is announced.
      sap.setDescription(buildEncoderSdp(source));
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  private void onEncoderUpdated( PayloadNotification1282 n )
  {
    try
    {
      EncoderEntry source = n.getPayload();

      // Update sdp
      SlotState sap = this.slots[128+source.getEncoderId()];

      // The version is carried over so the dirty path continues counting from the last announced
      // version instead of restarting at 10000000.
      SessionDescription sdp = buildEncoderSdp(source);
      if ( sap.getDescription() != null )
        sdp.setOriginSessionVersion(sap.getDescription().getOriginSessionVersion());
      sap.setDescription(sdp);
      sap.setDirty(true);
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  /**
   * Mirrors onGroupRemoved for the encoder slot at 128 plus the encoder id.
   */
  private void onEncoderRemoved( PayloadNotification1281 n )
  {
    try
    {
      EncoderEntry source = n.getPayload();

      // Forget encoder
      source.deleteObserver(this);

      // Send delete packet in next sending cycle
      SlotState sap = this.slots[128+source.getEncoderId()];
      SapPacket packet = sap.getPacket();

      if ( packet != null )
      {
        packet.setMessageType((byte) 1);
        synchronized (this) { this.pending.add(packet); }
      }

      // Remove SAP packet
      sap.reset();
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  /**
   * Every cluster is observed, but only FailoverFeed and EncoderCluster get an attribute; any
   * other handler kind adds nothing and leaves slot 0 clean.
   */
  private void onClusterAdded( TargetNotification4 n )
  {
    try {
      // Cluster attributes are kept in the first slot
      SlotState sap = this.slots[0];

      AbstractHandler target = n.getTarget();

      // Register cluster
      target.addObserver(this);

      if ( target instanceof FailoverFeed )
        {
          FailoverFeed cluster = (FailoverFeed) target;

          // Register for sink changes
          cluster.getSink().addObserver(this);

          SessionDescription sdp = sap.getDescription();

          sdp.addAttribute("x-ha-cluster", describeCluster((FailoverFeed) target));

          // Advertise next time
          sap.setDirty(true);
        }
      else if ( target instanceof EncoderCluster )
        {
          EncoderCluster cluster = (EncoderCluster) target;

          // Observe associated channels
          cluster.getIpChannels().addObserver(this);

          SessionDescription sdp = sap.getDescription();

          sdp.addAttribute("x-ha-cluster", describeEncoderCluster(cluster));

          // Advertise next time
          sap.setDirty(true);
        }
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  /**
   * Observers are removed before the attribute search, so a failing search still stops further
   * updates for this cluster.
   */
  private void onClusterRemoved( TargetNotification5 n )
  {
    try {
      // Cluster attributes are kept in the first slot
      SlotState sap = this.slots[0];

      AbstractHandler target = n.getTarget();

      // Unregister cluster
      target.deleteObserver(this);

      if ( target instanceof FailoverFeed )
      {
        FailoverFeed cluster = (FailoverFeed) target;

        cluster.getSink().deleteObserver(this);
      }
      else if ( target instanceof EncoderCluster )
      {
        EncoderCluster cluster = (EncoderCluster) target;

        // Unregister from associated channels
        cluster.getIpChannels().deleteObserver(this);
      }

      SessionDescription sdp = sap.getDescription();

      // Find old attribute value
      String oldValue = null;

      Vector values = sdp.getAttribute("x-ha-cluster");
      for ( Enumeration e = values.elements(); e.hasMoreElements(); )
      {
        String value = (String) e.nextElement();

        if ( value.indexOf(" ID="+Integer.toHexString(target.getType())+" ") != -1 )
          {
            oldValue = value;
            break;
          }
      }

      // Remove old attribute value
      if ( oldValue != null )
      {
        // The slot is marked dirty only when a value was actually removed, so removing an unknown
        // cluster sends nothing new.
        sdp.removeAttributeValue("x-ha-cluster", oldValue);

        // Advertise next time
        sap.setDirty(true);
      }
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  private void onClusterEvent( TargetNotification6 n )
  {
    try {
      AbstractHandler target = n.getTarget();

      updateClusterAttribute(target);
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  private void onGroupStateChanged( Feed feed )
  {
    // Feeds that belong to no failover cluster are ignored.
    FailoverFeed cluster = HaManager.getInstance().findClusterForGroup(feed);

    if ( cluster != null )
    {
      updateClusterAttribute(cluster);
    }
  }

  private void onClusterUpdated( AbstractHandler handler )
  {
    updateClusterAttribute(handler);
  }

  private void onClusterStatus( AbstractHandler handler )
  {
    updateClusterAttribute(handler);
  }

  private void onNodeChanged( Source source )
  {
    try
    {
      // Node notifications are assumed to come from encoders; any other source fails this cast,
      // and the exception is caught and logged.
      EncoderEntry encoder = (EncoderEntry) source;

      SlotState sap = this.slots[128+encoder.getEncoderId()];

      // Replace SDP with an updated one
      SessionDescription sdp = buildEncoderSdp(encoder);
      // Keeps the announced version, as in onEncoderUpdated.
      if ( sap.getDescription() != null )
        sdp.setOriginSessionVersion(sap.getDescription().getOriginSessionVersion());
      sap.setDescription(sdp);

      // Modified !
      sap.setDirty(true);
    }
    catch ( Exception e )
    {
      LOGGER.error("ERROR: "+e.toString());
    }
  }

  private void onClusterModified( AbstractHandler cluster )
  {
    updateClusterAttribute(cluster);
  }

  private void onChannelAdded( IpChannelManager channels )
  {
    // Search encoder cluster that corresponds to the channels
    EncoderCluster cluster = HaManager.getInstance().findClusterByChannel(channels);

    if ( cluster != null )
    {
      updateClusterAttribute(cluster);
    }
  }

  private void onChannelRemoved( IpChannelManager channels )
  {
    // Search encoder cluster that corresponds to the channels
    EncoderCluster cluster = HaManager.getInstance().findClusterByChannel(channels);

    if ( cluster != null )
    {
      updateClusterAttribute(cluster);
    }
  }

  private void onHeadendChanged( MappingTable headend )
  {
    // The headend table is mapped back to its failover cluster; tables with no cluster are
    // ignored.
    FailoverFeed cluster = HaManager.getInstance().findClusterByKey(headend);

    if ( cluster != null )
    {
      updateClusterAttribute(cluster);
    }
  }

  /**
   * Registers with HaManager before building slot 0; if buildHaSdp throws, for example from
   * getLocalHost, the registration stays in place and the exception reaches the caller.
   */
  public final void startAnnouncing()
  throws Exception
  {
    // Register ...
    HaManager.getInstance().addObserver(this);

    // Insert (static) global slot
    this.slots[0].setDescription(buildHaSdp());
  }

  /**
   * Each outer iteration is one pass over all slots, sleeping 700 ms after every datagram, so a
   * pass holding ten packets takes about seven seconds and empty slots cost nothing.
   */
  public final void run()
  {
    DatagramSocket   socket = null;
    DatagramPacket outgoing = null;

    InetAddress sapAddress = null;
    byte[]             data = null; // outgoing
    SapPacket    sapPacket = null;

    try
      {
        // Use unicast socket
        socket = new DatagramSocket();

        // Socket address
        sapAddress = InetAddress.getByName("224.2.127.254");

        // Runs until the thread is interrupted; an interrupt during sleep clears the flag, which
        // is why the handler below sets it again.
        while ( ! this.isInterrupted() )
        {
          try
          {
            // The bound 254 is inclusive, matching the 255 slots.
            for ( int i=0; i<=254; i++ )
            {
              // (Re)send updated packets for this slot
              LinkedList packets = takePackets(i);

              for ( int j=0; j<packets.size(); j++ )
              {
                sapPacket = (SapPacket) packets.get(j);

                data = sapPacket.toBytes();
                // Port 9875 is the standard SAP port; the destination is a multicast group address
                // sent from a plain DatagramSocket.
                outgoing = new DatagramPacket( data, data.length, sapAddress, 9875 );

                socket.send(outgoing);

                sleep(700);
              }
            }
          }
          catch ( InterruptedException e )
          {
            LOGGER.error("ERROR: "+e.getMessage());
            // Restoring the interrupt flag lets the while condition see it and leave the loop.
            Thread.currentThread().interrupt();
          }
          catch ( Exception e )
          {
            // Other failures end the current pass and log the error; the next pass starts again at
            // slot 0.
            LOGGER.error("ERROR: "+e.getMessage());
          }
        }

        // Announce deletion of the global slot

        try {
            // On shutdown only the global slot is withdrawn with a deletion packet, and only if it
            // was ever sent.
            SlotState slot = this.slots[0];

            sapPacket = slot.getPacket();

            if ( sapPacket != null )
            {
                sapPacket.setMessageType((byte) 1);

                data = sapPacket.toBytes();
                outgoing = new DatagramPacket( data, data.length, sapAddress, 9875 );

                socket.send(outgoing);
            }
        }
        catch ( Exception e )
          {
            LOGGER.error("ERROR: "+e.getMessage());
          }

        // Reached only when socket setup succeeded, because every later failure is caught inside
        // the loop or the deletion block.
        socket.close();
      }
      catch ( Exception e )
        {
          LOGGER.error("ERROR: "+e.getMessage());
        }
      finally {
        // Don't want anymore notifications
        HaManager.getInstance().deleteObserver(this);
      }
  }

  /**
   * Called on the notifying thread by java.util.Observable, so handlers run there rather than on
   * the announcer thread. Most notification types carry their subject in the notification. Types
   * 512, 768, 1024, 1025, 1026 and 1537 use the observed object instead. Unknown types are
   * ignored.
   */
  public final void update( Observable observed, Object args )
  {
    if ( args instanceof Notification )
    {
      Notification n = (Notification) args;

      switch ( n.getType() )
      {
      case 1:
        {
          onGroupCreated( (SourceNotification1) args );
          break;
        }
      case 2:
        {
          onGroupRemoved( (SourceNotification2) args );
          break;
        }
      case 3:
        {
          onGroupChanged( (DualSourceNotification) args );
          break;
        }
      case 512:
        {
          onNodeChanged( (Source) observed );
          break;
        }
      case 768:
        {
          onGroupStateChanged( (Feed) observed );
          break;
        }
      case 1280:
        {
          onEncoderAdded( (PayloadNotification1280) args );
          break;
        }
      case 1281:
        {
          onEncoderRemoved( (PayloadNotification1281) args );
          break;
        }
      case 1282:
        {
          onEncoderUpdated( (PayloadNotification1282) args );
          break;
        }
      case 4:
        {
          onClusterAdded( (TargetNotification4) args );
          break;
        }
      case 5:
        {
          onClusterRemoved( (TargetNotification5) args );
          break;
        }
      case 6:
        {
          onClusterEvent( (TargetNotification6) args );
          break;
        }
      case 1024:
        {
          onClusterUpdated( (AbstractHandler) observed );
          break;
        }
      case 1025:
        {
          onClusterStatus( (AbstractHandler) observed );
          break;
        }
      case 1026:
        {
          onClusterModified( (AbstractHandler) observed );
          break;
        }
      case 1537:
        {
          onHeadendChanged( (MappingTable) observed );
          break;
        }
      }
    }
    else if ( args instanceof ChannelEvent )
    {
      ChannelEvent event = (ChannelEvent) args;

      // Only channel added (1) and removed (2) events are handled; both rebuild the owning encoder
      // cluster's value.
      switch ( event.getType() )
      {
        case 1:
        {
          onChannelAdded((IpChannelManager) observed);
          break;
        }
        case 2:
        {
          onChannelRemoved((IpChannelManager) observed);
          break;
        }
      }
    }
  }
}
