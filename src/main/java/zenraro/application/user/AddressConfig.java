/*
 * Holds one address entry and converts it to and from a 57-byte record. The entry has a name,
 * parallel lists of local and remote addresses, a server address, an active flag and a type byte.
 * The byte-array constructor parses the record through the private raw setters, and toBytes writes
 * the same layout back but carries only the first local/remote pair. Element i of localAddresses
 * and element i of remoteAddresses form pair i, and every adder, setAddressPair and clearAddresses
 * change both lists together. The public methods taking an InetAddress or address text accept only
 * IPv4 addresses and throw a plain Exception otherwise.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.ByteUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Vector;

public final class AddressConfig
{
    /**
     * Filled from the 40-byte name area of a record; when serializing, getNameLength cuts a longer
     * name to that size.
     */
    private String            name             = null;
    private Vector            localAddresses   = null;
    private Vector            remoteAddresses  = null;
    private InetAddress       serverAddress    = null;
    private boolean           active           = false;
    /**
     * Stays -1 until set; it is serialized as the record's final byte.
     */
    private byte              type             = -1;
    /**
     * Record size: 16 bytes of addresses and active code, 40 name bytes, then 1 type byte.
     */
    private static final int  DATA_LENGTH      = 57;
    private static final int  NETWORK_ADDRESS_LENGTH = 4;

    public AddressConfig()
    {
        name = "";
        localAddresses = new Vector(2);
        remoteAddresses = new Vector(2);
    }

    /**
     * Parses a record. Bytes 0-3 are the local address, 4-7 the server, 8-11 the remote address
     * and 12-15 the little-endian active code. The name runs up to the last byte, which is the
     * type. The name area follows the array length, so a 57-byte record gives 40 name bytes, and
     * an array shorter than 17 bytes throws.
     */
    public AddressConfig(byte[] theData) throws Exception
    {
        name = "";
        localAddresses = new Vector(2);
        remoteAddresses = new Vector(2);

        byte localAddress[] = new byte[NETWORK_ADDRESS_LENGTH];
        byte remoteAddress[] = new byte[NETWORK_ADDRESS_LENGTH];
        byte server[] = new byte[NETWORK_ADDRESS_LENGTH];
        System.arraycopy(theData, 0, localAddress, 0, NETWORK_ADDRESS_LENGTH);
        System.arraycopy(theData, 4, server, 0, NETWORK_ADDRESS_LENGTH);
        setServerAddress(server);
        System.arraycopy(theData, 8, remoteAddress, 0, NETWORK_ADDRESS_LENGTH);
        addAddressPair(localAddress, remoteAddress);
        setActiveFromCode(ByteUtils.readIntLittleEndian(theData, 12));
        byte temp[] = new byte[theData.length - 17];
        System.arraycopy(theData, 16, temp, 0, temp.length);
        // trim strips the zero padding that toBytes leaves after a short name, along with leading
        // and trailing spaces.
        setName(new String(temp).trim());
        // 16 + temp.length equals theData.length - 1, so the type is always the last byte whatever
        // the length.
        setType(theData[16 + temp.length]);
    }

    /**
     * getByAddress on a 4-byte array yields IPv4 addresses, so this byte path keeps the IPv4-only
     * rule of the public adders; any other length throws before either list changes.
     */
    private void addAddressPair(byte[] theLocalAddress, byte[] theRemoteAddress)
        throws Exception
    {
        if (theLocalAddress.length == NETWORK_ADDRESS_LENGTH && theRemoteAddress.length == NETWORK_ADDRESS_LENGTH)
        {
            InetAddress localAddress = InetAddress.getByAddress(theLocalAddress);
            InetAddress remoteAddress = InetAddress.getByAddress(theRemoteAddress);
            localAddresses.add(localAddress);
            remoteAddresses.add(remoteAddress);
        }
        else
        {
            throw new Exception();
        }
    }

    /**
     * Appends one pair at the end of both lists. If either address is not IPv4, nothing is added
     * and the call throws.
     */
    public final void addAddressPair(InetAddress theLocalAddress, InetAddress theRemoteAddress)
        throws Exception
    {
        // only IPv4 addresses are accepted
        if ((theLocalAddress instanceof Inet4Address) && (theRemoteAddress instanceof Inet4Address))
        {
            localAddresses.add(theLocalAddress);
            remoteAddresses.add(theRemoteAddress);
        }
        else
        {
            throw new Exception();
        }
    }

    /**
     * Text form of addAddressPair, as the address pair descriptors give them; each text is
     * resolved like addHostPair does and both must be IPv4 addresses.
     */
    public final void addAddressPair(String theLocalAddress, String theRemoteAddress)
        throws Exception
    {
        addAddressPair(InetAddress.getByName(theLocalAddress), InetAddress.getByName(theRemoteAddress));
    }

    /**
     * Resolves both names, which may perform a DNS lookup and throw, and appends the results
     * without the IPv4 check that addAddressPair applies.
     */
    public final void addHostPair(String theLocalHost, String theRemoteHost)
        throws Exception
    {
        InetAddress localAddress = InetAddress.getByName(theLocalHost);
        InetAddress remoteAddress = InetAddress.getByName(theRemoteHost);
        localAddresses.add(localAddress);
        remoteAddresses.add(remoteAddress);
    }

    public final void clearAddresses()
    {
        localAddresses.clear();
        remoteAddresses.clear();
    }

    public final String getName()
    {
        return name;
    }

    private int getNameLength()
    {
        // Caps the copied byte count at 40 so toBytes never writes over the type byte. It uses the
        // same default-charset getBytes as toBytes, so a 45-character ASCII name copies 40 bytes.
        return Math.min(name.getBytes().length, DATA_LENGTH - 17);
    }

    public final int getAddressCount()
    {
        return localAddresses.size();
    }

    public final Vector getLocalAddresses()
    {
        return localAddresses;
    }

    public final InetAddress getLocalAddress(int i)
    {
        // i must be below getAddressCount; otherwise Vector.get throws
        // ArrayIndexOutOfBoundsException. The same holds for the other indexed getters.
        return (InetAddress) localAddresses.get(i);
    }

    public final String getLocalHostAddress(int i)
    {
        return ((InetAddress) localAddresses.get(i)).getHostAddress();
    }

    private byte[] getLocalRawAddress(int i)
    {
        return ((InetAddress) localAddresses.get(i)).getAddress();
    }

    public final Vector getRemoteAddresses()
    {
        return remoteAddresses;
    }

    public final String getRemoteHostAddress(int i)
    {
        return ((InetAddress) remoteAddresses.get(i)).getHostAddress();
    }

    public final InetAddress getRemoteAddress(int i)
    {
        return (InetAddress) remoteAddresses.get(i);
    }

    private byte[] getRemoteRawAddress(int i)
    {
        return ((InetAddress) remoteAddresses.get(i)).getAddress();
    }

    public final String getServerHostAddress()
    {
        // Returns an empty string while no server address is set, as after the no-argument
        // constructor.
        return serverAddress == null ? "" : serverAddress.getHostAddress();
    }

    public final InetAddress getServerAddress()
    {
        return serverAddress;
    }

    private byte[] getServerRawAddress()
    {
        return serverAddress == null ? null : serverAddress.getAddress();
    }

    public final boolean isActive()
    {
        return active;
    }

    // marker value stored for an active entry
    private int getActiveCode()
    {
        return active ? -1095054594 : -1;
    }

    public final byte getType()
    {
        return type;
    }

    public final void setName(String theName)
    {
        name = theName;
    }

    public final void setAddressPair(InetAddress theLocalAddress, InetAddress theRemoteAddress, int i)
        throws Exception
    {
        // only IPv4 addresses are accepted
        if ((theLocalAddress instanceof Inet4Address) && (theRemoteAddress instanceof Inet4Address))
        {
            localAddresses.set(i, theLocalAddress);
            remoteAddresses.set(i, theRemoteAddress);
        }
        else
        {
            throw new Exception();
        }
    }

    public final void setServerAddress(InetAddress theAddress)
        throws Exception
    {
        if ((theAddress instanceof Inet4Address))
        {
            serverAddress = theAddress;
        }
        else
        {
            throw new Exception();
        }
    }

    private void setServerAddress(byte[] theRawAddress)
        throws Exception
    {
        if (theRawAddress.length == NETWORK_ADDRESS_LENGTH)
        {
            serverAddress = InetAddress.getByAddress(theRawAddress);
        }
        else
        {
            throw new Exception();
        }
    }

    public final void setActive(boolean theState)
    {
        active = theState;
    }

    private void setActiveFromCode(int theCode)
    {
        // Only the exact marker written by getActiveCode means active; -1 and every other value
        // read as inactive.
        active = theCode == -1095054594;
    }

    public final void setType(byte theType)
    {
        type = theType;
    }

    /**
     * Writes only the first address pair. It needs at least one pair and a server address, and a
     * name longer than the 40 bytes before the type byte is cut. Name bytes that are not used stay zero.
     */
    public final byte[] toBytes()
    {
        byte[] dest = new byte[DATA_LENGTH];
        System.arraycopy(getLocalRawAddress(0), 0, dest, 0, NETWORK_ADDRESS_LENGTH);
        System.arraycopy(getServerRawAddress(), 0, dest, 4, NETWORK_ADDRESS_LENGTH);
        System.arraycopy(getRemoteRawAddress(0), 0, dest, 8, NETWORK_ADDRESS_LENGTH);
        ByteUtils.putIntLittleEndian(dest, 12, getActiveCode());
        // Copies getNameLength bytes from a fresh getBytes array, so for example the name Office
        // fills bytes 16-21.
        System.arraycopy(getName().getBytes(), 0, dest, 16, getNameLength());
        dest[DATA_LENGTH - 1] = getType();
        return dest;
    }

    /**
     * Copies the name, every pair, the server, the active flag and the type into a new instance,
     * sharing the InetAddress objects. The copy goes through the IPv4-checking setters. A config
     * with no server address, or with a non-IPv4 pair added by addHostPair, makes them throw, and
     * clone then returns null.
     */
    @Override
    public final AddressConfig clone()
    {
        AddressConfig cloneAddrConf = new AddressConfig();

        try
        {
            cloneAddrConf.setName(getName());
            int addressCount = getAddressCount();
            for (int i = 0; i < addressCount; i++)
            {
                cloneAddrConf.addAddressPair(getLocalAddress(i), getRemoteAddress(i));
            }
            cloneAddrConf.setServerAddress(getServerAddress());
            cloneAddrConf.setActive(isActive());
            cloneAddrConf.setType(getType());
        }
        catch (Exception ex)
        {
            cloneAddrConf = null;
        }
        return cloneAddrConf;
    }

    /**
     * True when theAddresses starts with the same address as the local list and each list contains
     * every element of the other. Order past the first element and repeat counts are ignored, so
     * [a, b] matches [a, b, b] but not [b, a]. Both lists must be non-empty, or get(0) throws.
     */
    public final boolean matchesLocalAddresses(Vector theAddresses)
    {
        return (((InetAddress) localAddresses.get(0)).equals(theAddresses.get(0)) &&
                localAddresses.containsAll(theAddresses))
               && theAddresses.containsAll(localAddresses);
    }

    /**
     * Applies the same test as matchesLocalAddresses to the remote list.
     */
    public final boolean matchesRemoteAddresses(Vector theAddresses)
    {
        return (((InetAddress) remoteAddresses.get(0)).equals(theAddresses.get(0)) &&
                remoteAddresses.containsAll(theAddresses))
               && theAddresses.containsAll(remoteAddresses);
    }

}
