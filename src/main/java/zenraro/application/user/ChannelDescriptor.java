/*
 * Fills the StreamInfo fields from a parsed SDP session description. Session-level origin data and
 * attributes give the version, origin address, name, charset, device type, level and bit rate. The
 * first media entry gives the remote connection address and may override the bit rate and set the
 * CI slot and handler. Every media entry adds its port and data PIDs. Any unsupported or missing
 * value aborts with a plain Exception. getAddressPortsText later renders the address with either
 * the port list or the handler.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import java.net.Inet6Address;
import java.util.Vector;

/**
 * Channel descriptor built from an SDP session description.
 */
public final class ChannelDescriptor extends StreamInfo {

    /**
     * Creates a channel descriptor instance.
     *
     * @param sessionDescription SDP session description.
     *
     * @throws Exception if an error occurs.
     */
    public ChannelDescriptor(final SessionDescription sessionDescription) throws Exception {

        // The fields are filled directly from the origin line: the type is fixed (2, MPE), then
        // the origin session version, the session name and the charset.
        serviceType = 2;
        sessionVersion = sessionDescription.getOriginSessionVersion();

        // Only an IP4 origin network type is accepted; anything else aborts construction.
        if (!sessionDescription.getOriginNetType().equals("IP4")) {
            throw new Exception();
        }

        originAddress = sessionDescription.getOriginAddress();
        name = sessionDescription.getSessionName();
        charset = sessionDescription.getCharset();

        deviceType = DeviceFactory.createByTypeName(sessionDescription.getOriginUsername()).getDeviceType();

        Vector attributes = null;

        // Only the first value of an attribute is read, and an absent attribute leaves the
        // inherited level untouched. "DOWN" matches in any case and gives 0; the others are
        // case-sensitive prefixes: "UP…" gives 1, "WAIT…" gives 2, "BAD…" gives 5. Any other text
        // throws.
        if ((attributes = sessionDescription.getAttribute("x-level")) != null) {
            String attribute = (String) attributes.get(0);
            if (attribute.equalsIgnoreCase("DOWN")) {
                level = 0;
            } else if (attribute.startsWith("UP")) {
                level = 1;
            } else if (attribute.startsWith("WAIT")) {
                level = 2;
            } else if (attribute.startsWith("BAD")) {
                level = 5;
            } else {
                throw new Exception();
            }
        }

        if ((attributes = sessionDescription.getAttribute("x-br")) != null) {
            String attribute = (String) attributes.get(0);
            // The value is hexadecimal and is multiplied by 8. For example, "1F4" is 500, which
            // gives 4000. Non-hex text throws NumberFormatException.
            bitRate = Long.parseLong(attribute, 16) * 8;
        }

        final Vector sdpMedia = sessionDescription.getMediaDescriptions();
        Vector connections;
        SdpConnection connection;

        for (int i = 0; i < sdpMedia.size(); i++) {
            SdpMedia media = (SdpMedia) sdpMedia.get(i);

            if (i == 0) {

                // The connection comes from the media's first connection, or else from the
                // session. If neither exists, or the address type is not IP4, construction aborts.
                if ((connections = media.getConnections()).size() > 0) {
                    connection = (SdpConnection) connections.firstElement();
                } else {
                    connection = sessionDescription.getConnection();
                }

                if (connection == null) {
                    throw new Exception();
                }

                if (!connection.getAddrType().equals("IP4")) {
                    throw new Exception();
                }

                remoteAddress = connection.getAddress();

                // A media-level x-br replaces any session-level bit rate set above.
                if ((attributes = media.getAttribute("x-br")) != null) {
                    String attribute = (String) attributes.get(0);
                    bitRate = Long.parseLong(attribute, 16) * 8;
                }

                if ((attributes = media.getAttribute("x-ethertv-CI-slot")) != null) {
                    String attribute = (String) attributes.get(0);
                    // Two space-separated fields are expected: a hex slot cast to byte and a
                    // decimal slot number. "1A 3" gives slot 26 and slotNumber 3. A value with a
                    // single field throws ArrayIndexOutOfBoundsException.
                    String[] ciValues = attribute.split(" ");
                    slot = (byte) Integer.parseInt(ciValues[0], 16);
                    slotNumber = Integer.parseInt(ciValues[1]);
                }

                if ((attributes = media.getAttribute("x-ethertv-handler")) != null) {
                    String attribute = (String) attributes.get(0);
                    // The hex value is narrowed to a signed byte. "80" is stored as -128, and
                    // getAddressPortsText masks it back to 128.
                    handler = (byte) Integer.parseInt(attribute, 16);
                }
            }

            // Every media contributes its port, in media order.
            ports.add(new Integer(media.getPort()));

            if ((attributes = media.getAttribute("x-ethertv-datapid")) != null) {
                // Every x-ethertv-datapid value, parsed as decimal, is added to the addresses.
                for (int j = 0; j < attributes.size(); j++) {

                    String attribute = (String) attributes.get(j);
                    StreamAddress streamAddress = new StreamAddress(4,
                            Integer.parseInt(attribute));
                    addresses.add(streamAddress);
                }
            }
        }
    }

    /**
     * Gets a string composed by the address and port list.
     *
     * @return a string value.
     */
    @Override
    public final String getAddressPortsText() {
        String addressText = new String();

        // An Inet6Address is wrapped in brackets so that its colons are not confused with the port
        // separator.
        if (remoteAddress instanceof Inet6Address) {
            addressText = addressText.concat("[");
            addressText = addressText.concat(getAddressString());
            addressText = addressText.concat("]:");
        } else {
            addressText = addressText.concat(getAddressString());
            addressText = addressText.concat(":");
        }

        // When handler is -1, the ports are listed comma-separated and masked to 16 bits, as in
        // "addr:5000,5002". Otherwise the handler alone is shown as an unsigned byte.
        if (handler == -1) {
            for (int i = 0; i < ports.size(); i++) {
                if (i != 0) {
                    addressText = addressText.concat(",");
                }

                addressText = addressText.concat(Integer.toString(((Integer) ports.get(i)).intValue() & 0x0000ffff));
            }
        } else {
            addressText = addressText.concat(Integer.toString((int) handler & 0x000000ff));
        }

        return addressText;
    }
}
