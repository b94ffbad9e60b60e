/*
 * Holds one network service entry built from a StreamInfo announcement or from a bare host and
 * port. The entry carries an address, an optional board description, a session number, a status,
 * and the elementary streams (a PID plus a stream-type byte) it lists. The StreamInfo constructors
 * copy the address twice: once into the editable host and port, and once into originalIp and
 * originalPort. They also turn each kept stream address into an ElementaryStream. The components
 * array then feeds formatComponentIds, getComponentPids and getLabel, and clone rebuilds the whole
 * entry through deepCopy with a clone of every component.
 */
package zenraro.application.user;

import zenraro.satdata.ElementaryStream;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.text.MessageFormat;
import java.util.Vector;

public final class ServiceEntry2 extends BaseStream {
    /**
     * Starts as an empty array rather than null, so the length checks in getLabel,
     * formatComponentIds and getComponentPids also work on entries from the first two
     * constructors.
     */
    private ElementaryStream[] components = new ElementaryStream[0];
    private byte pidType;

    private String host;
    private int port;
    private String ipBoard = null;
    /**
     * Served as the entry's number through getNumber and setNumber; it stays -1 until a StreamInfo
     * constructor or setNumber sets it.
     */
    private int sessionId = -1;

    /**
     * Set from the StreamInfo at construction or through its setter; host and port can be changed
     * later while these keep their own values.
     */
    private String originalIp = null;
    private int originalPort = 0;

    public ServiceEntry2() {
    }

    public ServiceEntry2(String host, int port) {
        // Only host and port are known here, so originalIp stays null, originalPort 0, components
        // empty and sessionId -1.
        super.label = new String("Unknown");
        this.charset = new String("ISO-8859-1");
        this.index = -1;
        this.host = host;
        this.port = port;
        this.status = 0;
    }

    public ServiceEntry2(StreamInfo serviceEntry) {
        super.label = serviceEntry.getName();
        this.charset = serviceEntry.getCharset();
        this.index = -1;
        this.host = serviceEntry.getAddressString();
        this.originalIp = serviceEntry.getAddressString();
        this.port = serviceEntry.getPort();
        this.originalPort = serviceEntry.getPort();
        this.status = 0;
        // Narrowed to a byte, so a type of 200 comes back from getType as -56.
        this.pidType = (byte) serviceEntry.getType();

        this.ipBoard = serviceEntry.getDescription();

        this.sessionId = (int) serviceEntry.getSessionVersion();

        // Stream addresses of type 3 are not stored as components
        int size = 0;
        // Counts first so the array is sized exactly; the fill loop below advances j only for kept
        // entries, which leaves no null slots.
        for (int k = 0; k < serviceEntry.getStreamAddresses().size(); k++) {
            if (((StreamAddress) serviceEntry.getStreamAddresses().get(k)).getStreamType() != 3) {
                size++;
            }
        }
        ElementaryStream[] streams = null;
        streams = new ElementaryStream[size];
        for (int i = 0, j = 0; i < serviceEntry.getStreamAddresses().size(); i++) {
            StreamAddress streamAddress = (StreamAddress) serviceEntry.getStreamAddresses().get(i);
            if (streamAddress.getStreamType() != 3) {
                // Type 1 maps to 0xF1, type 2 to 0xF0 and any other kept type to 0x80. For source
                // types [1, 3, 2] the result is two components, 0xF1 then 0xF0, in source order.
                byte streamType = (byte) 0x80;
                if (streamAddress.getStreamType() == 1) {
                    streamType = (byte) 0xF1;
                } else if (streamAddress.getStreamType() == 2) {
                    streamType = (byte) 0xF0;
                }
                // The PID is narrowed to a short; formatComponentIds masks it with 0xFFFF, so a
                // value above 32767 still prints unsigned.
                streams[j++] = new ElementaryStream((short) streamAddress.getPid(), streamType);
            }
        }
        this.components = streams;
    }

    public ServiceEntry2(StreamInfo serviceEntry, int index) {
        super.label = serviceEntry.getName();
        this.charset = serviceEntry.getCharset();
        // The byte cast wraps indexes outside -128..127; for example, 300 is stored as 44.
        this.index = (byte) index;
        this.host = serviceEntry.getAddressString();
        this.originalIp = serviceEntry.getAddressString();
        this.port = serviceEntry.getPort();
        this.originalPort = serviceEntry.getPort();

        this.pidType = (byte) serviceEntry.getType();

        this.ipBoard = serviceEntry.getDescription();

        this.sessionId = (int) serviceEntry.getSessionVersion();

        // Map the stream level (0 DOWN, 1 UP, 2 WAIT, 5 BAD) to the status
        switch (serviceEntry.getLevel()) {
            case 0: {
                this.status = 1;
                break;
            }
            case 1: {
                this.status = 2;
                break;
            }
            case 2: {
                this.status = 3;
                break;
            }
            case 5: {
                this.status = 5;
                break;
            }
            default: {
                this.status = 0;
            }
        }
        // A row keeps its status as its state (see StreamChannel.setStatus)
        this.state = this.status;

        // Stream addresses of type 3 are not stored as components
        int size = 0;
        for (int k = 0; k < serviceEntry.getStreamAddresses().size(); k++) {
            if (((StreamAddress) serviceEntry.getStreamAddresses().get(k)).getStreamType() != 3) {
                size++;
            }
        }
        ElementaryStream[] streams = null;
        streams = new ElementaryStream[size];
        for (int i = 0, j = 0; i < serviceEntry.getStreamAddresses().size(); i++) {
            StreamAddress streamAddress = (StreamAddress) serviceEntry.getStreamAddresses().get(i);
            if (streamAddress.getStreamType() != 3) {
                byte streamType = (byte) 0x80;
                if (streamAddress.getStreamType() == 1) {
                    streamType = (byte) 0xF1;
                } else if (streamAddress.getStreamType() == 2) {
                    streamType = (byte) 0xF0;
                }
                streams[j++] = new ElementaryStream((short) streamAddress.getPid(), streamType);
            }
        }
        this.components = streams;
    }

    public final ElementaryStream[] getComponents() {
        return this.components;
    }

    public final void setComponents(ElementaryStream[] components) {
        // Stores the array reference as given, and getComponents hands the same reference back, so
        // a caller's later changes to that array show in this entry.
        this.components = components;
    }

    /**
     * Each id gets a leading space and the ids are joined by commas, so ids 0x100 and 0x1ff give "
     * 0x100, 0x1FF". An entry with no components gives an empty string.
     */
    public final String formatComponentIds() {
        String componentIds = new String();
        boolean coma = false;
        for (int i = 0; i < components.length; i++) {
            if (coma) {
                componentIds = componentIds.concat(",");
            }
            coma = true;
            componentIds = componentIds.concat(new StringBuilder(" 0x").append(Integer.toHexString(components[i].getId() & 0xFFFF).toUpperCase()).toString());
        }

        return componentIds;
    }

    public final Vector getComponentPids() {
        // Boxes each id as a Short in component order; ids keep their signed short value here,
        // unlike the masked hex in formatComponentIds.
        Vector pids = new Vector(components.length);
        for (int i = 0; i < components.length; i++) {
            pids.add(new Short(components[i].getId()));
        }
        return pids;
    }

    /**
     * Returns a localized warning naming the service when it has no components, and null
     * otherwise. The IpBoard address is read through getIpBoard.
     */
    @Override
    public final String getLabel() {
        // Only an entry with no components yields a message; the service name fills the first
        // placeholder of the bundle pattern.
        if (components.length == 0) {
            Object[] arguments = {super.label};
            MessageFormat message = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ThereIsntAnyPIDCheckedInTheService"));
            return message.format(arguments);
        }
        return null;
    }

    public final byte getPidType() {
        return this.pidType;
    }

    public final void setPidType(byte pidType) {
        this.pidType = pidType;
    }

    private ServiceEntry2 deepCopy() {
        // Starts from the no-arg constructor, so each field below is filled through its setter,
        // and each component is cloned rather than shared with this entry.
        ServiceEntry2 service = new ServiceEntry2();
        service.setNameAndCharset(this.getName(), this.getCharset());

        ElementaryStream[] components = new ElementaryStream[this.components.length];
        for (int i = 0; i < this.components.length; i++) {
            // Throws if the array holds a null element, which setComponents allows.
            components[i] = this.components[i].clone();
        }
        service.setComponents(components);

        service.setStatus(this.status, (byte) 2);
        service.setPidType(this.pidType);

        service.setHost(this.host);
        service.setPort(this.port);

        service.setIpBoard(ipBoard);

        // setNumber writes sessionId, so the copy keeps the session number.
        service.setNumber(sessionId);

        service.setOriginalIp(originalIp);
        service.setOriginalPort(originalPort);

        return service;
    }

    public final String getHostPort() {
        String hostPort = new String();
        // A host containing a colon, such as an IPv6 literal H, is bracketed, so H and port 5000
        // give "[H]:5000", while host "srv" and port 1234 give "srv:1234". The host must be
        // non-null.
        if (host.indexOf(":") != -1) {
            hostPort = hostPort.concat("[").concat(host).concat("]:");
        } else {
            hostPort = hostPort.concat(host).concat(":");
        }
        hostPort = hostPort.concat(Integer.toString(port));
        return hostPort;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final boolean hasIpBoard() {
        // True for any non-null value, including an empty string.
        if (ipBoard != null) {
            return true;
        }
        return false;
    }

    public final String getIpBoard() {
        return this.ipBoard;
    }

    public final void setIpBoard(String ipBoard) {
        this.ipBoard = ipBoard;
    }

    @Override
    public final int getNumber() {
        return this.sessionId;
    }

    @Override
    public final void setNumber(int sessionId) {
        this.sessionId = sessionId;
    }

    public final String getOriginalIp() {
        return this.originalIp;
    }

    public final void setOriginalIp(String originalIp) {
        this.originalIp = originalIp;
    }

    public final int getOriginalPort() {
        return this.originalPort;
    }

    public final void setOriginalPort(int originalPort) {
        this.originalPort = originalPort;
    }

    @Override
    public final BaseStream clone() {
        // Returns a new entry built by deepCopy, never this instance.
        return deepCopy();
    }

    /** Type of the announced stream this entry was made from (0 = plain entry). */
    public final int getType() {
        // The byte is sign-extended when widened, so a stored value above 127 comes back negative.
        return pidType;
    }
}
