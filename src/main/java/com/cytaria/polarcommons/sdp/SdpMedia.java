package com.cytaria.polarcommons.sdp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of SDP media parser and generator.
 * (referred in RFC 3264 and RFC 4566)
 */
public final class SdpMedia {
    /** The type of media (e.g. audio, video). */
    private String mediaType = null;
    /** The port number of the media stream. */
    private int port = -1;
    /** Optional number of ports. */
    private int portCount = -1;
    /** Contains the protocol (e.g. RTP/AVP). */
    private String protocol = null;
    /** Formats (payload types fot RTP). (e.g. "0", "8", "4") ect. */
    private String[] formats = null;
    /** Session info. */
    private String info = null;
    private Vector connections;
    /** Bandwidth (e.g. CT or AS). */
    private String bandwidthType = null;
    /** Maximum bandwidth. */
    private int bandwidth = -1;
    private String keyMethod;
    private String keyValue;
    private HashMap attributes;

    /**
     * Create a empty SDP media description.
     */
    public SdpMedia() {
        connections = new Vector(0);
        attributes = new HashMap(0);
    }
    
    /**
     * Loads a SDP media description from a attributes string.
     * @param line input line contains media infos.
     * @throws Exception if the description cannot be parsed.
     */
    public SdpMedia(final String line) throws Exception {
        this();
        parse(line);
    }

    /**
     * Processes all lines and parses them accordingly
     * into the fields of this media description.
     * 
     * @throws Exception if a line cannot be parsed.
     */
    @SuppressWarnings("unchecked")
	private void parse(final String line) throws Exception {
        final String[] infos = line.split("\n");

        for (int i = 0; i < infos.length; i++) {
            infos[i] = infos[i].trim();

            // find type.
            final int sep = infos[i].indexOf("=");

            if (sep > -1) {
                final String key = infos[i].substring(0, sep);
                final String value = infos[i].substring(sep + 1);

                switch (key.charAt(0)) {
                case 'm':
                    final String[] mArgs = value.split(" ");

                    mediaType = mArgs[0];

                    final String[] ports = mArgs[1].split("/");

                    port = Integer.parseInt(ports[0]);

                    if (ports.length > 1) {
                        portCount = Integer.parseInt(ports[1]);
                    }

                    protocol = mArgs[2];

                    // add formats.
                    formats = new String[mArgs.length - 3];

                    for (int s = 3; s < mArgs.length; s++) {
                        formats[s - 3] = mArgs[s];
                    }

                    break;
                case 'i':
                    info = value;
                    break;
                case 'c':
                    final SdpConnection connection = new SdpConnection(infos[i]);
                    connections.add(connection);
                    break;
                case 'b':
                    final String[] bwField = value.split(":");

                    bandwidthType = bwField[0];
                    bandwidth = Integer.parseInt(bwField[1]);

                    break;
                case 'k':
                    final String[] kField = value.split(":", 2);

                    keyMethod = kField[0];

                    if (kField.length > 1) {
                        keyValue = kField[1];
                    }

                    break;
                case 'a':
                    final int separator = value.indexOf(":");

                    if (separator == -1) {
                        addAttribute(value, null);
                    } else {
                        final String attrKey = value.substring(0, separator);
                        final String attrValue = value.substring(separator + 1);

                        addAttribute(attrKey, attrValue);
                    }

                    break;
                default:
                    break;
                }
            }
        }
    }

    /** @return port number of this media. */
    public final int getPort() {
        return port;
    }

    /** @return transport protocol. */
    public final String getProtocol() {
        return protocol;
    }

    /** @return the formats. */
    public final String[] getFormats() {
        return formats;
    }

    /**
     * Returns announced connections.
     * @return vector of SdpConnection
     */
    public final Vector getConnections() {
        return connections;
    }

    /**
     * @param attribute attribute name.
     * @return the values of the attribute, or null.
     */
    public final Vector getAttribute(final String attribute) {
        Vector result = null;

        if (attributes.containsKey(attribute)) {
            result = (Vector) attributes.get(attribute);
        }

        return result;
    }

    /**
     * @param attribute attribute name.
     * @param value attribute value, may be null.
     */
    @SuppressWarnings("unchecked")
	private void addAttribute(final String attribute, final String value) {
        if (attributes.containsKey(attribute)) {
            // more than one.
            if (value != null) {
                Vector tmpAttributes = (Vector) attributes.get(attribute);

                if (tmpAttributes == null) {
                    tmpAttributes = new Vector(0);
                    attributes.put(attribute, tmpAttributes);
                }

                tmpAttributes.add(value);
            }
        } else {
            if (value == null) {
                attributes.put(attribute, null);
            } else {
                // the first one.
                final Vector attr = new Vector(0);

                attr.add(value);

                attributes.put(attribute, attr);
            }
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public final String toString() {
        if (mediaType == null || port == -1 || protocol == null || formats == null) {
            return null;
        }

        String result = "m=" + mediaType + " " + Integer.toString(port);

        if (portCount != -1) {
            result += "/" + Integer.toString(portCount);
        }

        result += " " + protocol;

        for (int i = 0; i < formats.length; i++) {
            result += " " + formats[i];
        }

        result += "\r\n";

        if (info != null) {
            result += "i=" + info + "\r\n";
        }

        final Iterator cIterator = connections.iterator();
        SdpConnection connection;

        while (cIterator.hasNext()) {
            connection = (SdpConnection) cIterator.next();

            result += connection.toString();
        }

        if (bandwidthType != null && bandwidth != -1) {
            result += "b=" + bandwidthType + ":" + Integer.toString(bandwidth) + "\r\n";
        }

        if (keyMethod != null && !"prompt".equals(keyMethod)) {
            if (keyValue != null) {
                result += "k=" + keyMethod + ":" + keyValue + "\r\n";
            }
        }

        if ("prompt".equals(keyMethod)) {
            result += "k=" + keyMethod + "\r\n";
        }

        final Iterator attributesValues = attributes.keySet().iterator();
        String attributeKey;
        Vector otherValues;
        String value;

        while (attributesValues.hasNext()) {
            attributeKey = (String) attributesValues.next();

            otherValues = (Vector) attributes.get(attributeKey);

            if (otherValues == null) {
                result += "a=" + attributeKey + "\r\n";
            } else {
                for (int i = 0; i < otherValues.size(); i++) {
                    value = (String) otherValues.get(i);

                    result += "a=" + attributeKey + ":" + value + "\r\n";
                }
            }
        }

        return result;
    }
}
