/*
 * Builds a stream service from an SDP session description, taking the session fields and then
 * reading each media description in turn. The origin and every connection must be IP4, and an
 * unknown x-level value, too large an address count or a malformed value aborts the constructor
 * with an exception. IP addresses gathered from the media connections, or spread from the session
 * connection, become StreamAddress entries after any data PID entries. getAddressPortsText and
 * toString turn the collected fields into a key of address and ports or handler, and a fixed-width
 * listing line.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

public final class IpServiceEntry extends StreamInfo {
    /**
     * InetAddress values from the connections, separate from super.addresses, which ends up
     * holding the StreamAddress objects built from them.
     */
    private Vector addresses = new Vector(0);

    public IpServiceEntry(SessionDescription data) throws Exception {
        super.serviceType = 8;
        super.sessionVersion = data.getOriginSessionVersion();
        // A non-IP4 origin aborts construction with a plain Exception.
        if (!data.getOriginNetType().equals("IP4")) {
            throw new Exception();
        }
        super.originAddress = data.getOriginAddress();
        super.name = data.getSessionName();
        super.charset = data.getCharset();
        super.deviceType = DeviceFactory.createByTypeName(data.getOriginUsername()).getDeviceType();
        String sdpField = null;

        // x-level
        Vector parts = data.getAttribute("x-level");
        if (parts != null) {
            sdpField = (String) parts.get(0);
            // Only the first x-level value counts: DOWN is matched ignoring case, while the others
            // are case-sensitive prefixes, so "UP 3" gives state 1 and "up" throws.
            if (sdpField.equalsIgnoreCase("DOWN")) {
                super.state = 0;
            } else if (sdpField.startsWith("UP")) {
                super.state = 1;
            } else if (sdpField.startsWith("WAIT")) {
                super.state = 2;
            } else if (sdpField.startsWith("BAD")) {
                super.state = 5;
            } else {
                throw new Exception();
            }
        }

        // Session x-br
        parts = data.getAttribute("x-br");
        if (parts != null) {
            sdpField = (String) parts.get(0);
            // The value is hexadecimal and multiplied by 8, so "1F4" gives 500 * 8 = 4000; a
            // media-level x-br read later overwrites it, and the last media that has one wins.
            super.bitRate = Long.parseLong(sdpField, 16) * 8L;
        }
        final Vector mediaDescriptions = data.getMediaDescriptions();
        for (int i = 0; i < mediaDescriptions.size(); ++i) {
            parts = null;
            final SdpMedia mediaDescription = (SdpMedia) mediaDescriptions.get(i);
            final Vector connections = mediaDescription.getConnections();
            // Connections of the media itself are used when present, and each one must be IP4.
            if (connections.size() > 0) {
                final Enumeration elements = connections.elements();
                while (elements.hasMoreElements()) {
                    SdpConnection connection;
                    if (!(connection = (SdpConnection) elements.nextElement()).getAddrType().equals("IP4")) {
                        throw new Exception();
                    }
                    addresses.add(connection.getAddress());
                }
            } else {
                SdpConnection connection;
                if (!(connection = data.getConnection()).getAddrType().equals("IP4")) {
                    throw new Exception();
                }
                addresses.add(connection.getAddress());
                // Consecutive addresses carry past the last octet: .255 is followed by .0 with the
                // third octet one higher.
                if (connection.getNumAddresses() > 255) {
                    throw new Exception();
                }
                // One address is added per count after the base, each one above the last address
                // collected; a base of x.y.5.254 with count 3 adds x.y.5.255, x.y.6.0 and x.y.6.1,
                // and the cap of 255 allows at most one carry into the third octet.
                for (int numAddr = connection.getNumAddresses(), j = 0; j < numAddr; ++j) {
                    final byte[] rawAddr;
                    if (++(rawAddr = ((InetAddress)addresses.lastElement()).getAddress())[3] == 0)
                        rawAddr[2]++;
                    final InetAddress addr = InetAddress.getByAddress(rawAddr);
                    addresses.add(addr);
                }
            }

            // Media x-br
            parts = mediaDescription.getAttribute("x-br");
            if (parts != null) {
                sdpField = (String) parts.get(0);
                super.bitRate = Long.parseLong(sdpField, 16) * 8L;
            }

            // x-ethertv-CI-slot
            parts = mediaDescription.getAttribute("x-ethertv-CI-slot");
            if (parts != null) {
                String fieldVal;
                String[] fieldValues = (fieldVal = (String) parts.get(0)).split(" ");
                // The attribute holds a hexadecimal slot and a decimal scrambling value separated
                // by a space, so "1A 2" gives slot 26 and scrambling 2; a single value makes the
                // second index throw.
                super.slot = (byte) Integer.parseInt(fieldValues[0], 16);
                super.scrambling = Integer.parseInt(fieldValues[1]);
            }

            // x-ethertv-handler
            parts = mediaDescription.getAttribute("x-ethertv-handler");
            if (parts != null) {
            	sdpField = (String) parts.get(0);
                // The byte cast keeps the low 8 bits, so "FF" stores -1, the value
                // getAddressPortsText treats as having no handler.
                super.handler = (byte) Integer.parseInt(sdpField, 16);
            }
            
            // x-ethertv-datapid
            parts = mediaDescription.getAttribute("x-ethertv-datapid");
            if (parts != null) {
                for (int j = 0; j < parts.size(); ++j) {
                	sdpField = (String) parts.get(j);
                    // Each data PID is decimal and becomes a stream of type 4 carrying that PID.
                    StreamAddress newService = new StreamAddress(4, Integer.parseInt(sdpField));
                    super.addresses.add(newService);
                }
            }
	    }
        
        // Append Addresses to SessionAddress Vector
        final Enumeration eAddresses = addresses.elements();
        // Once all media are read, each collected IP becomes a type 4 stream with PID 0, placed
        // after any data PID entries.
        while (eAddresses.hasMoreElements()) {
        	StreamAddress newService;
            (newService = new StreamAddress()).setStreamType(4);
            newService.setAddress(((InetAddress) eAddresses.nextElement()).getHostAddress());
            newService.setPid(0);
            super.addresses.add(newService);
        }
    }
    
    
    @Override
    public final String getAddressPortsText() {
        String text = new String();
        
        // IPv6 addresses are bracketed so the colon before the ports stays unambiguous, as in
        // "[addr]:".
        if (super.remoteAddress instanceof Inet6Address) {
            text = text.concat("[");
            text = text.concat(this.getRemoteAddressString());
            text = text.concat("]:");
        } else {
            text = text.concat(this.getRemoteAddressString());
            text = text.concat(":");
        }

        // Check if handler, in that case we send the handler, not the port!!!
        if(this.handler == -1) {
	        // Ports are joined by commas and masked to 16 bits, so a stored -1 shows as 65535; two
	        // ports give text such as "<addr>:1234,5004".
	        for(int i = 0; i < super.ports.size(); i++) {
	            if(i != 0) {
	                text = text.concat(",");
	            }
	            text = text.concat(Integer.toString(((Integer) super.ports.get(i)).intValue() & 0xFFFF));
	        }
	    } else {
	    	// The handler is shown unsigned, from 0 to 255.
	    	text = text.concat(Integer.toString((int) this.handler & 0xFF));
	    }
        
        return text;
    }
    
    
    @Override
    public final String toString() {
        String value = "";

        // Any exception, such as a negative substring length, ends formatting and returns the
        // columns built so far.
        try {
            String space = new String("                              ");
            int spacesAppended = 0;

            // A 30-character name becomes its first 21 characters plus "...", 24 in all, and is
            // then padded to 25.
            if (super.name.length() > 21) {
                value = value.concat(super.name.substring(0, 21));
                value += "...";
            } else {
                value = value.concat(super.name);
            }
            value = value.concat(space.substring(0, 25 - value.length()));
            value = value.concat(space.substring(0, 11));
            value = value.concat("---");
            value = value.concat(space.substring(0, 11));
            value = value.concat(this.getTypeName());
            // A type name longer than 15 characters makes this length negative, so the line stops
            // after the type column.
            value = value.concat(space.substring(0, 15 - this.getTypeName().length()));
            value = value.concat("bps(IP): " + this.getBitRateText());
            // The bitrate column pads to 10 - length, with at least 2 spaces; "4000" is followed
            // by 6 spaces.
            spacesAppended = 19 - this.getBitRateText().length() - 9;
            if (spacesAppended < 2) {
                spacesAppended = 2;
            }
            value = value.concat(space.substring(0, spacesAppended));

            if (super.slot != 0) {
                value = value.concat(this.getSlotName());
            }
            // The padding is based on getSlotName even when slot is 0 and the name itself was left
            // out.
            if ((spacesAppended = 10 - this.getSlotName().length()) < 2) {
                spacesAppended = 2;
            }
            value = value.concat(space.substring(0, spacesAppended));
            
            // A scrambling value of -1 leaves the column empty.
            if (super.scrambling != -1) {
                value = value.concat(this.getScramblingName());
            }
            
        } catch (Exception e) {
        }
        
        return value;
    }
}
