package com.cytaria.polarcommons.sdp;

import java.net.InetAddress;

/**
 * Implementation of SDP connection information parser and generator.
 * (referred in RFC 3264 and RFC 4566)
 */
public final class SdpConnection {
    /** Network type. */
    private String netType = "IN";
    /** Addresstype (IP4 or IP6). */
    private String addrType = "IP4";
    private InetAddress address = null;
    private byte ttl = 0;
    private int numAddresses = 0;

    public SdpConnection() {
    }

    /**
     * Creates a SDP connection description from session layer.
     * @param line the <code>c=</code> line.
     * @throws Exception if the line cannot be parsed.
     */
    public SdpConnection(final String line) throws Exception {
        this();
        parse(line);
    }

    private void parse(final String line) throws Exception {
        final String attributes = line.substring(2);
        final String[] temp = attributes.split(" ");

        netType = temp[0];
        addrType = temp[1];

        final String[] addrTTL = temp[2].split("/");

        address = InetAddress.getByName(addrTTL[0]);

        if (addrTTL.length > 1) {
            ttl = (byte) Integer.parseInt(addrTTL[1]);
        }

        if (addrTTL.length > 2) {
            numAddresses = Integer.parseInt(addrTTL[2]);
        } else {
            numAddresses = 1;
        }
    }
    
    public final String getAddrType() {
    	return addrType;
    }
    
    public final InetAddress getAddress() {
    	return address;
    }
    
    public final int getNumAddresses() {
    	return numAddresses;
    }

    @Override
    public final String toString() {
        String result = "c=" + netType + " " + addrType + " " + address.getHostAddress();

        if (ttl != 0) {
            result += "/" + (ttl & 0xFF);

            if (numAddresses > 1) {
                result += "/" + numAddresses;
            }
        }

        result += "\r\n";

        return result;
    }
}
