/*
 * Holds one announcement slot: its current SDP, a dirty flag meaning the SDP changed since the
 * last packet, that last packet, and a counter used to make message id hashes.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SessionDescription;

final class SlotState
{
  private byte slotId;
  private byte sequence;

  private SessionDescription description;

  // Description has been modified
  private boolean dirty;

  // Most recent outgoing packet
  private SapPacket packet;

  public SlotState( SapAnnouncer sap, byte id )
  {
    this.slotId = id;
    this.dirty = false;
  }

  public final SessionDescription getDescription()
  {
    return this.description;
  }

  public final void setDescription( SessionDescription sdp )
  {
    this.description = sdp;
  }

  public final boolean isDirty()
  {
    return this.dirty;
  }

  public final void setDirty( boolean dirty )
  {
    this.dirty = dirty;
  }

  public final SapPacket getPacket()
  {
    return this.packet;
  }

  public final void setPacket( SapPacket packet )
  {
    this.packet = packet;
  }

  public final void reset()
  {
    this.description = null;
    this.dirty = false;
    this.packet = null;
  }

  /**
   * Increments the counter before each use, so the first key uses 1. The slot id and counter bytes
   * are packed into a 16-bit key by `ByteUtils.readBits`. The byte counter wraps from 127 to -128,
   * so a slot's keys repeat after 256 calls.
   */
  public final short nextKey()
  {
    sequence++;

    byte[] bytes = new byte[2];

    bytes[0] = this.slotId;
    bytes[1] = this.sequence;

    int key = ByteUtils.readBits(bytes, 0, 0, 16);

    return (short) key;
  }
}
