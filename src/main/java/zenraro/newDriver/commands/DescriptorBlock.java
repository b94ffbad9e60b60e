/*
 * Holds one block of descriptors with a kind, an optional subkind and id, three flag bits and a
 * start and an end index, and converts it to and from bytes. The writers put the flags into the
 * top three bits of the 16-bit start field and the index into the low 13 bits. They write the end
 * field with its top three bits always set, then a 16-bit total of the descriptor sizes, then each
 * descriptor's own bytes. The readers mirror this and parse descriptors until the declared byte
 * total is used up; the with-id forms add a subkind byte and a 16-bit id after the kind.
 */
package zenraro.newDriver.commands;

import java.util.Enumeration;
import java.util.Vector;

import zenraro.newDriver.descriptors.Descriptor2;
import com.cytaria.polarcommons.ByteUtils;

public final class DescriptorBlock
{
    private byte kind;
    private byte subkind;

    private short id;

    private boolean flagHigh = false;
    private boolean flagMid = false;
    private boolean flagLow = false;

    private short startIndex;
    private short endIndex;

    /**
     * getDescriptors hands out this same Vector, so a caller that changes it changes what
     * computeDescriptorsSize sums and what the writers emit.
     */
    private Vector descriptors = new Vector(0);

    public DescriptorBlock()
    {
    }

    /**
     * The 4 bytes match the two 2-byte index fields that both writers emit.
     */
    public static int getHeaderSize()
    {
        return 4;
    }

    /**
     * Matches writeWithoutId: the kind byte, two index shorts, a length short and the descriptors,
     * so a block with 10 bytes of descriptors gives 1 + 4 + 2 + 10 = 17.
     */
    public final int getFullSize()
    {
        return  (1 +
                         DescriptorBlock.getHeaderSize() + 2 + computeDescriptorsSize());
    }

    /**
     * Adds the subkind byte and the 2-byte id of writeWithId, so the same block gives 21.
     */
    public final int getExtendedSize()
    {
        return  (1 + 1 + 2 +
                         DescriptorBlock.getHeaderSize() + 2 + computeDescriptorsSize());
    }

    public final byte getKind()
    {
         return kind;
    }

    public final void setKind(byte kindValue)
    {
         kind = kindValue;
    }

    public final void setSubkind(byte theSubkind)
    {
         subkind = theSubkind;
    }

    public final void setId(short id)
    {
        this.id = id;
    }

    public final boolean isFlagHigh()
    {
         return flagHigh;
    }

    public final void setFlagHigh(boolean theFlag)
    {
         flagHigh = theFlag;
    }

    public final boolean isFlagMid()
    {
         return flagMid;
    }

    public final void setFlagMid(boolean theFlag)
    {
         flagMid = theFlag;
    }

    public final boolean isFlagLow()
    {
         return flagLow;
    }

    public final void setFlagLow(boolean theFlag)
    {
         flagLow = theFlag;
    }

    public final short getStartIndex()
    {
         return startIndex;
    }

    public final void setStartIndex(short theStartIndex)
    {
         startIndex = theStartIndex;
    }

    public final short getEndIndex()
    {
        return endIndex;
    }

    public final void setEndIndex(short theEndIndex)
    {
        endIndex = theEndIndex;
    }

    /**
     * Sums size() over the elements; an empty list gives 0, and each element is cast to
     * Descriptor2.
     */
    private int computeDescriptorsSize()
    {
        int total = 0;

        for (Enumeration d = descriptors.elements();
            d.hasMoreElements();)
        {
            total +=  (( Descriptor2)
                d.nextElement()).size();
        }

        return  total;
    }

    public final Vector getDescriptors()
    {
         return descriptors;
    }

    public final void addDescriptor(Descriptor2 descriptor)
    {
        descriptors.add(descriptor);
    }

    /**
     * Writes only the two index shorts, each with the top three bits forced on, so startIndex 5
     * becomes 0xE005; no flags, kind or descriptors are written.
     */
    public final int writeRange(final byte [] buffer, int  offset)
        throws CommandException
    {
        try
        {
            // The 0x1fff mask keeps 13 index bits, so an index of 8192 writes as 0 in the low
            // bits.
            short s  = (short)0xe000;
            s       |= 0x1fff & startIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            s       = (short)0xe000;
            s       |= 0x1fff & endIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }

    public final int writeWithoutId(byte []  buffer, int  offset)
        throws CommandException
    {
        try
        {
            buffer[offset] = kind;
            offset ++;

            short s = 0;

            // Byte.MIN_VALUE makes s 0xFF80; after the 8-bit shift below only 0x80 of that
            // survives, in the top byte.
            if (flagHigh)
            {
                s = Byte.MIN_VALUE;
            }

            if (flagMid)
            {
                s |= 0x40;
            }

            if (flagLow)
            {
                s |= 0x20;
            }

            // Moving the flag byte into the upper byte puts 0x80, 0x40 and 0x20 on bits 15, 14 and
            // 13, above the 13-bit index. With flagHigh and flagLow set and start 5: 0xFFA0 shifts
            // to 0xA000, and OR 5 gives 0xA005.
            s = (short)(s << 8);

            s |= 0x1fff & startIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            // Unlike the start field, the end field's top three bits are set whatever the flags
            // are.
            s = (short)0xe000;
            s |= 0x1fff & endIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            // The length prefix counts only the descriptor bytes that follow, not the block's own
            // fields.
            s = (short)(computeDescriptorsSize());
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            // Each descriptor writes itself and returns its next offset, so the returned offset
            // ends just past the block.
            for (int i = 0; i < descriptors.size(); i++)
            {
                 Descriptor2 d = (Descriptor2)
                    descriptors.get(i);

                offset =  d.write(buffer, offset);
            }
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }

    /**
     * Same layout as writeWithoutId, with a subkind byte and a 16-bit id inserted after the kind;
     * getExtendedSize gives its length.
     */
    public final int writeWithId(byte []  buffer, int  offset)
        throws CommandException
    {
        try
        {
            buffer[offset] = kind;
            offset ++;

            buffer[offset] = subkind;
            offset ++;

            ByteUtils.putShort(buffer, offset, id);
            offset += 2;

            short s = 0;

            if (flagHigh)
            {
                s = Byte.MIN_VALUE;
            }

            if (flagMid)
            {
                s |= 0x40;
            }

            if (flagLow)
            {
                s |= 0x20;
            }

            // Same flag packing as writeWithoutId: bits 15, 14 and 13 carry flagHigh, flagMid and
            // flagLow.
            s = (short)(s << 8);

            s |= 0x1fff & startIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            s = (short)0xe000;
            s |= 0x1fff & endIndex;
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            s = (short)computeDescriptorsSize();
            ByteUtils.putShort(buffer, offset, s);
            offset += 2;

            for (int i = 0; i < descriptors.size(); i++)
            {
                 Descriptor2 d = (Descriptor2)
                    descriptors.get(i);

                offset =  d.write(buffer, offset);
            }
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }

    /**
     * Reads the layout writeRange produces; each readBits call passes 3 and 13, the same three-bit
     * prefix and 13-bit index split that the writers use.
     */
    public final void readRange(byte []  buffer, int  offset)
        throws CommandException
    {
        try
        {
            startIndex = (short)ByteUtils.readBits(buffer,
                                   offset,
                                   3,
                                   13);

            offset += 2;

            endIndex = (short)ByteUtils.readBits(buffer,
                                   offset,
                                   3,
                                   13);


            // This layout carries no kind byte, so kind is set to -1 instead of keeping a previous
            // value.
            this.kind = -1;
        }
        catch  (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final void readWithoutId(byte []  buffer, int  offset)
        throws CommandException
    {
        try
        {
            this.kind = buffer[offset];
            offset ++;

            // The flags come from the first byte of the start field, the same byte readBits then
            // reads, so offset moves only after both reads.
            flagHigh = (buffer[offset] & 0x80) == 0x80;
            flagMid  = (buffer[offset] & 0x40) == 0x40;
            flagLow  = (buffer[offset] & 0x20) == 0x20;

            this.startIndex = (short)ByteUtils.readBits(buffer,
                                    offset,
                                    3,
                                    13);
            offset += 2;

            this.endIndex = (short)ByteUtils.readBits(buffer,
                                  offset,
                                  3,
                                  13);
            offset += 2;

            // This short is the descriptor byte count that the writers emit from
            // computeDescriptorsSize.
            int remaining = ByteUtils.readShort(buffer, offset);
            offset += 2;

            // Each parsed descriptor's size() both lowers the remaining count and moves the
            // offset; a count of 0 or less parses nothing. New descriptors are appended to any the
            // list already holds.
            while (remaining > 0)
            {
                Descriptor2 d = Descriptor2.
                    parse(buffer, offset);

                descriptors.add(d);

                remaining -= d.size();
                offset += d.size();
            }
        }
        catch  (Exception e)
        {
            throw new CommandException(2);
        }
    }

    /**
     * Mirrors writeWithId: kind, subkind and a 16-bit id come before the flag/start field.
     */
    public final void readWithId(byte []  buffer, int  offset)
        throws CommandException
    {
        try
        {
            kind = buffer[offset];
            offset ++;

            subkind  = buffer[offset];
            offset ++;

            this.id = ByteUtils.readShort(buffer, offset);
            offset += 2;

            flagHigh = (buffer[offset] & 0x80) == 0x80;
            flagMid  = (buffer[offset] & 0x40) == 0x40;
            flagLow  = (buffer[offset] & 0x20) == 0x20;

            this.startIndex = (short)ByteUtils.readBits(buffer,
                                    offset,
                                    3,
                                    13);
            offset += 2;

            this.endIndex = (short)ByteUtils.readBits(buffer,
                                  offset,
                                  3,
                                  13);
            offset += 2;

            int remaining = ByteUtils.readShort(buffer, offset);
            offset += 2;

            while (remaining > 0)
            {
                Descriptor2 d = Descriptor2.parse(buffer, offset);

                descriptors.add(d);

                remaining -= d.size();
                offset += d.size();
            }
        }
        catch  (Exception e)
        {
            throw new CommandException(2);
        }
    }
}
