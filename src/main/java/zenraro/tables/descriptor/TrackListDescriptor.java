package zenraro.tables.descriptor;

import java.util.Vector;

/**
 * Descriptor with tag 81 holding a lead flag, a profile,
 * a level and a list of track entries.
 */
public final class TrackListDescriptor extends TextDescriptor3 {
  /** The lead flag. */
  private byte leadFlag;
  /** The profile. */
  private byte profile;
  /** The level. */
  private byte level;
  /** The entries. */
  private Vector entries = new Vector(0);
  
  /**
   * Instantiates a new track list descriptor.
   */
  public TrackListDescriptor() {
    super((byte) 81);
    length = 1;
  }
  
  /**
   * Instantiates a new track list descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public TrackListDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = 2;
    int j;
    leadFlag = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 1);
    profile = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 1, 3);
    level = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 5, 3);
    f++;
    final int end = Math.min(getTotalSize(), buffer.length - off);
    while (f + 4 <= end) {
      final TrackEntry entry = new TrackEntry();
      entry.setKind((byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 6));
      f++;
      entry.setCount((byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 5, 3));
      f++;
      final int count = buffer[off + f] & 0xFF;
      f++;
      if (f + count + 1 > end) {
        break;
      }
      entry.setValue(count);
      final byte[] bytes = new byte[count];
      for (j = 0; j < count; j++) {
        bytes[j] = (byte) (buffer[off + f] & 63);
        f++;
      }
      entry.setBytes(bytes);
      final byte mode = buffer[off + f];
      f++;
      entry.setMode(mode);
      if (f + modeSize(mode) > end) {
        break;
      }
      if (mode == 0x01) {
        entry.setOffset((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
      } else if (mode == 0x02) {
        entry.setLength((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setRate((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setGain((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
      } else if (mode == 0x03) {
        entry.setLength((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setRate((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setGain((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
      } else if (mode == 0x04) {
        entry.setLength((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setRate((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setGain((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
        entry.setDelay((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
        f += 2;
      }
      entries.add(entry);
    }
  }

  /**
   * Gets the number of bytes following the mode byte of an entry.
   * 
   * @param mode the entry mode
   * @return the number of bytes for the mode
   */
  private static int modeSize(final byte mode) {
    switch (mode) {
      case 0x01:
        return 2;
      case 0x02:
      case 0x03:
        return 6;
      case 0x04:
        return 8;
      default:
        return 0;
    }
  }

  /**
   * Gets the lead flag.
   * 
   * @return the lead flag
   */
  public byte getLeadFlag() {
    return leadFlag;
  }

  /**
   * Sets the lead flag.
   * 
   * @param leadFlag the new lead flag
   */
  public void setLeadFlag(final byte leadFlag) {
    this.leadFlag = leadFlag;
  }

  /**
   * Gets the profile.
   * 
   * @return the profile
   */
  public byte getProfile() {
    return profile;
  }

  /**
   * Sets the profile.
   * 
   * @param profile the new profile
   */
  public void setProfile(final byte profile) {
    this.profile = profile;
  }

  /**
   * Gets the level.
   * 
   * @return the level
   */
  public byte getLevel() {
    return level;
  }

  /**
   * Sets the level.
   * 
   * @param level the new level
   */
  public void setLevel(final byte level) {
    this.level = level;
  }

  /**
   * Gets the entries.
   * 
   * @return the entries
   */
  public Vector getEntries() {
    return entries;
  }

  /**
   * Sets the entries.
   * 
   * @param entries the new entries
   */
  public void setEntries(final Vector entries) {
    this.entries = entries;
  }
  
  /**
   * Serializes the descriptor to a byte array.
   * 
   * @return the byte encoded form of this descriptor
   */
  @Override
  public byte[] serialize() {
    byte[] content = super.serialize();
    int f = 2;
    content[f] = (byte) ((leadFlag << 7) +
                         (profile << 4) + 0x08 + level);
    f++;
    for (TrackEntry entry : (Vector<TrackEntry>) entries) {
      content[f] = (byte) ((entry.getKind() << 2) + 0x03);
      f++;
      content[f] = (byte) (0xF8 +(entry.getCount() & 7));
      f++;
      content[f] = (byte) entry.getValue();
      f++;
      for (int j = 0; j < entry.getValue(); j++) {
        content[f] = (byte) (0xC0 +entry.getBytes()[j]);
        f++;
      }
      content[f] = entry.getMode();
      f++;
      if (entry.getMode() == 0x01) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getOffset()), 0, content, f, 2);
        f += 2;
      } else if (entry.getMode() == 0x02) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getLength()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getRate()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getGain()), 0, content, f, 2);
        f += 2;
      } else if (entry.getMode() == 0x03) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getLength()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getRate()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getGain()), 0, content, f, 2);
        f += 2;
      } else if (entry.getMode() == 0x04) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getLength()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getRate()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getGain()), 0, content, f, 2);
        f += 2;
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(entry.getDelay()), 0, content, f, 2);
        f += 2;
      }
    }
    return content;
  }
  
  /**
   * Module to return a copy of this descriptor
   * for further manipulation/encoding; the entries
   * themselves are shared with the copy.
   * 
   * @return a copy of this descriptor
   */
  private TrackListDescriptor copy() {
    TrackListDescriptor des = new TrackListDescriptor();
    des.setLeadFlag(getLeadFlag());
    des.setProfile(getProfile());
    des.setLevel(getLevel());
    Vector tmpEntries = new Vector(0);
    for (TrackEntry entry : (Vector<TrackEntry>) entries) {
      tmpEntries.add(entry);
    }
    des.setEntries(tmpEntries);
    des.setLength(length);
    des.setPayload(getPayload().clone());
    des.setExtra(getExtra());
    return des;
  }
  
  /**
   * Create a copy of this descriptor.
   * 
   * @return a copy of this descriptor
   */
  @Override
  public TextDescriptor3 clone() {
    return copy();
  }
}
