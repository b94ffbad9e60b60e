/*
 * Holds a 16-bit group id and a table that maps 32-bit keys to Vectors of Short ids, and converts
 * it to and from the descriptor wire form. The byte-array constructor decodes the body. setGroupId
 * and addEntries change the object and recompute length through updateLength. write emits type,
 * length, group id and key count, then each key with its id count and ids. Ids travel in 16-bit
 * words: write sets the upper three bits and the parser drops them.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GroupDescriptor extends Descriptor2 {
    private short groupId;
    private Hashtable groups = new Hashtable(0);

    // --- Konstruktoren

    public GroupDescriptor() {
        super(Descriptor2.GROUP_DESC_T);
    }

    public GroupDescriptor(byte[] data, int pos) throws CommandException {
        super(data[pos++], data[pos++]);

        // A zero length means an empty body, so nothing past the two header bytes is read.
        if (length != 0) {
            try {
                groupId = ByteUtils.readShort(data, pos);
                pos += 2;
                byte numEntries = data[pos];
                pos++;
                for (int i = 0; i < numEntries; i++) {
                    int groupSpec = ByteUtils.readInt(data, pos);
                    pos += 4;
                    byte idCount = data[pos];
                    pos++;
                    Vector groups = new Vector(0);
                    for (int k = 0; k < idCount; k++) {
                        // lower 13 bits of each 16-bit entry
                        short id = (short) ByteUtils.readBits(data, pos, 3, 13);
                        pos += 2;
                        groups.add(new Short(id));
                    }
                    // The this. prefix is needed because the local Vector named groups shadows the
                    // field here.
                    this.groups.put(new Integer(groupSpec), groups);
                }
            } catch (Exception e) {
                // Any failure while decoding, such as reading past the end of the array, is
                // reported as CommandException(2).
                throw new CommandException(2);
            }
        }
    }

    // --- Methoden

    private void updateLength() {
        // Example: one key holding two ids gives 3 + 5 + 2 * 2 = 12. The sum is byte arithmetic,
        // so totals above 127 are held as negative bytes and read back with & 0xFF.
        byte len = 0;
        Vector groups;

        // Length stays zero while groupId is zero, whatever the table holds, and write then emits
        // only the two header bytes.
        if (groupId != 0) {
            len += 3;
            Enumeration e = this.groups.keys();
            while (e.hasMoreElements()) {
                Integer i = (Integer) e.nextElement();
                len += 5;

                if ((groups = (Vector) this.groups.get(i)) != null) {
                    len += (2 * groups.size());
                }
            }
        }

        length = len;
    }

    public final short getGroupId() {
        return groupId;
    }

    public final void setGroupId(short groupId) {
        this.groupId = groupId;
        updateLength();
    }

    public final Hashtable getGroups() {
        // Returns the table itself, so entries added through it do not recompute length.
        return groups;
    }

    /** Same as addEntries. */
    public final void addGroup(int ipgm, Vector entries) {
        addEntries(ipgm, entries);
    }

    public final void addEntries(int ipgm, Vector entries) {
        Vector v;

        if ((v = (Vector) groups.get(new Integer(ipgm))) == null) {
            // For a new key the caller's Vector object becomes the value; for an existing key its
            // ids are appended to the stored Vector.
            groups.put(new Integer(ipgm), entries);
        } else {
            v.addAll(entries);
        }

        updateLength();
    }

    @Override
    public final int write(byte[] data, int pos) throws CommandException {
        try {
            data[pos] = type;
            pos++;

            data[pos] = length;
            pos++;

            if (length != 0) {
                ByteUtils.putShort(data, pos, groupId);
                pos += 2;
                // Counts are written as single bytes, so only the low eight bits of each size are
                // kept.
                data[pos] = (byte) groups.size();
                pos++;
                Enumeration e1 = groups.keys();
                while (e1.hasMoreElements()) {
                    Integer i = (Integer) e1.nextElement();
                    ByteUtils.putInt(data, pos, i.intValue());
                    pos += 4;
                    Vector v = (Vector) groups.get(i);
                    data[pos] = (byte) v.size();
                    pos++;
                    Enumeration e2 = v.elements();
                    while (e2.hasMoreElements()) {
                        Short s = (Short) e2.nextElement();
                        // Adding 0xe000 sets the upper three bits: an id of 5 is written as
                        // 0xE005, and parsing takes back the lower 13 bits.
                        ByteUtils.putShort(data, pos, (short) (0xe000 + s.shortValue()));
                        pos += 2;
                    }
                }
            }

            return pos;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
