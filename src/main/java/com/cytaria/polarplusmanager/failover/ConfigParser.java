/*
 * Reads a validated XML configuration into three stores: groups of device nodes keyed by a byte,
 * encoders keyed by their byte id, and a list of failover clusters. load parses the file and then
 * walks it in a fixed order: groups, then encoders, then clusters. This order matters because
 * cluster elements refer to groups and encoders only by id and look those ids up in the tables
 * already filled. The parser is also its own error handler, so a validation error ends loading
 * with an exception. Each getter enumerates one store, and all three stores stay null until load
 * has run.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.AbstractConnection;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DefaultHandler is extended so that the instance can be passed to setErrorHandler in load.
 */
public final class ConfigParser extends DefaultHandler {

    /**
     * Feed objects keyed by the Byte returned by Feed.getType; PrimaryGroup and SecondaryGroup
     * elements look groups up by this key.
     */
    private Hashtable groups;
    /**
     * EncoderEntry objects keyed by the Byte of their encoder id, which every EncoderId element is
     * resolved against.
     */
    private Hashtable encoders;
    /**
     * FailoverFeed and EncoderCluster objects, in the order they were parsed.
     */
    private Vector clusters;
    
    public ConfigParser() {
    }
    
    private void parseGroups(final Document xml) throws Exception {
        final NodeList nodes = xml.getElementsByTagName("Group");
        // getElementsByTagName matches Group elements at any depth, in document order. A repeated
        // key keeps only the last Group that has it.
        this.groups = new Hashtable(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            final Feed group = parseGroup(current);
            groups.put(new Byte(group.getType()), group);
        }
    }
    
    private Feed parseGroup(final Node xml) throws Exception {
        // The id attribute must exist and fit a byte, -128 to 127; for example, id="200" makes
        // parseByte throw NumberFormatException and ends the load.
        Node property = xml.getAttributes().getNamedItem("id");
        final byte id = Byte.parseByte(property.getNodeValue());
        final Feed feed = new Feed(id);
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            // Only direct children named Node count, so whitespace text and other elements are
            // passed over. The device and the IoMapping are both read from the same Node element.
            if (current.getNodeName().equals("Node")) {
                final Source device = parseNodeDevice(current);
                final IoMapping mapping = parseIoMapping(current);
                feed.putSession(device, mapping);
            }
        }
        return feed;
    }
    
    private Source parseNodeDevice(final Node xml) throws Exception {
        // If a Node has several Device children the last one wins; with none, null is passed to
        // putSession.
        Source device = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            if (current.getNodeName().equals("Device")) {
                device = parseDevice(current);
            }
        }
        return device;
    }
    
    private Source parseDevice(final Node xml) throws Exception {
        // A missing IP leaves the address null and a missing Type leaves the type at -1, and the
        // Source is still built.
        InetAddress ip = null;
        byte type = -1;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            if (current.getNodeName().equals("IP")) {
                ip = parseIpAddress(current);
            }
            else if (current.getNodeName().equals("Type")) {
                type = parseDeviceType(current);
            }
        }
        final Source span = new Source(type, ip);
        return span;
    }
    
    private static InetAddress parseIpAddress(final Node xml) throws Exception {
        // The element needs text content. getByName takes a literal address without a lookup, but
        // a host name goes through the system resolver, which can block or throw
        // UnknownHostException.
        final String data = xml.getFirstChild().getNodeValue();
        final InetAddress ip = InetAddress.getByName(data);
        return ip;
    }
    
    private static byte parseDeviceType(final Node xml) throws Exception {
        final String data = xml.getFirstChild().getNodeValue();
        final byte type = Byte.parseByte(data);
        return type;
    }
    
    private IoMapping parseIoMapping(final Node xml) throws Exception {
        final Node property = xml.getAttributes().getNamedItem("id");
        // The Node id is parsed as a short, -32768 to 32767.
        final short id = Short.parseShort(property.getNodeValue());
        final IoMapping mapping = new IoMapping(id);
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            // Inputs and outputs are appended in document order, and repeated values are kept as
            // separate entries.
            if (current.getNodeName().equals("Input")) {
                final short input = parseInputId(current);
                mapping.addInput(input);
            }
            else if (current.getNodeName().equals("Output")) {
                final short output = parseOutputId(current);
                mapping.addOutput(output);
            }
        }
        return mapping;
    }
    
    private static short parseInputId(final Node xml) throws Exception {
        final String data = xml.getFirstChild().getNodeValue();
        final short id = Short.parseShort(data);
        return id;
    }
    
    private static short parseOutputId(final Node xml) throws Exception {
        final String data = xml.getFirstChild().getNodeValue();
        final short id = Short.parseShort(data);
        return id;
    }
    
    private void parseEncoders(final Document xml) throws Exception {
        // A later Encoder with the same id replaces the earlier one in the table.
        this.encoders = new Hashtable();
        final NodeList nodes = xml.getElementsByTagName("Encoder");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            final EncoderEntry encoder = parseEncoder(current);
            encoders.put(new  Byte(encoder.getEncoderId()), encoder);
        }
    }
    
    private EncoderEntry parseEncoder(final Node xml) throws Exception {
        Node property = xml.getAttributes().getNamedItem("id");
        final byte id = Byte.parseByte(property.getNodeValue());
        final EncoderEntry encoder = new EncoderEntry(id);
        // Without OutputIP and OutputPort the address stays null and the port stays 0.
        // InetSocketAddress turns a null address into the wildcard address and throws
        // IllegalArgumentException for a port outside 0 to 65535.
        InetAddress outputIp = null;
        int outputPort = 0;
        final NodeList nodes = xml.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            final Node item = nodes.item(j);
            if (item.getNodeName().equals("Name")) {
                final String name = parseText(item);
                encoder.setName(name);
            }
            else if (item.getNodeName().equals("IP")) {
                final InetAddress ip = parseIpAddress(item);
                encoder.setAddress(ip);
            }
            else if (item.getNodeName().equals("InputName")) {
                final String inputName = parseText(item);
                encoder.setInputName(inputName);
            }
            else if (item.getNodeName().equals("OutputIP")) {
                outputIp = parseIpAddress(item);
            }
            else if (item.getNodeName().equals("OutputPort")) {
                outputPort = parsePort(item);
            }
        }
        
        // The encoder output is a group holding a single receiver address.
        Vector AddressList = new Vector(1);
        AddressList.add(new InetSocketAddress(outputIp, outputPort));
        Group outputGroup = new Group(AddressList, (byte) 0);
        encoder.addStream(outputGroup);
        
        return encoder;
    }
    
    private static int parsePort(final Node xml) throws Exception {
        // Any int is accepted here; the port range is checked only when the value reaches
        // InetSocketAddress.
        final String data = xml.getFirstChild().getNodeValue();
        final int port = Integer.parseInt(data);
        return port;
    }
    
    private void parseClusters(final Document xml) throws Exception {
        // All Cluster1_1 elements are added before any EncoderCluster, whatever their order in the
        // file, so every FailoverFeed comes first in the list.
        this.clusters = new Vector(0);
        final NodeList legacyNodes = xml.getElementsByTagName("Cluster1_1");
        for (int i = 0; i < legacyNodes.getLength(); i++) {
            final Node current = legacyNodes.item(i);
            final FailoverFeed feed = parseCluster(current);
            clusters.add(feed);
        }
        final NodeList ledNodes = xml.getElementsByTagName("EncoderCluster");
        for (int i = 0; i < ledNodes.getLength(); i++) {
            final Node item = ledNodes.item(i);
            final EncoderCluster cluster = parseEncoderCluster(item);
            clusters.add(cluster);
        }
    }
    
    private FailoverFeed parseCluster(final Node xml) throws Exception {
        Node property = xml.getAttributes().getNamedItem("defaultHA");
        final String defaultHaValue = property.getNodeValue();
        // defaultHA is hexadecimal text read as a long and narrowed to int, which keeps the low 32
        // bits: "FFFFFFFF" becomes 4294967295 and then -1. Text beyond the long range throws
        // NumberFormatException.
        final int id = (int)Long.parseLong(defaultHaValue, 16);
        property = xml.getAttributes().getNamedItem("handler");
        final byte handler = Byte.parseByte(property.getNodeValue());
        final FailoverFeed feed = new FailoverFeed(id, handler);
        // Children are applied in document order, so when an element repeats, including any of the
        // four mode elements, the last one wins.
        final NodeList nodes = xml.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            final Node item = nodes.item(j);
            if (item.getNodeName().equals("Name")) {
                final String name = parseText(item);
                feed.setName(name);
            }
            else if (item.getNodeName().equals("ASW3000")) {
                final Asw3000Device asw = parseAsw(item);
                feed.setSink(asw);
            }
            else if (item.getNodeName().equals("Status")) {
                final byte status = parseStatus(item);
                feed.setState(status);
            }
            else if (item.getNodeName().equals("PrimaryGroup")) {
                final Feed primary = parsePrimaryGroup(item);
                feed.setPrimary(primary);
                // The primary group is also entered in the sink under 1, and the secondary group
                // below under 2.
                feed.getSink().put(primary, 1);
            }
            else if (item.getNodeName().equals("SecondaryGroup")) {
                final Feed secondary = parseSecondaryGroup(item);
                feed.setBackup(secondary);
                feed.getSink().put(secondary, 2);
            }
            else if (item.getNodeName().equals("AutomaticMode")) {
                final Interval interval = parseAutomaticMode(item);
                feed.setMode(interval);
            }
            else if (item.getNodeName().equals("SemiautomaticMode")) {
                final SemiautomaticMode semiAutomatic = new SemiautomaticMode();
                feed.setMode(semiAutomatic);
            }
            else if (item.getNodeName().equals("ManualMode")) {
                // A ManualMode element is represented by a DefaultStream.
                final DefaultStream manual = new DefaultStream();
                feed.setMode(manual);
            }
            else if (item.getNodeName().equals("DelegationMode")) {
                final DelegationMode delegate = new DelegationMode();
                feed.setMode(delegate);
            }
        }
        return feed;
    }
    
    /**
     * The element must not be empty, since getFirstChild would then be null; every text helper in
     * this class reads its value the same way.
     */
    private static String parseText(final Node item) throws Exception {
        final String text = item.getFirstChild().getNodeValue();
        return text;
    }
    
    private Asw3000Device parseAsw(final Node xml) throws Exception {
        Asw3000Device device = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item.getNodeName().equals("SerialNumber")) {
                // A device is created for each SerialNumber child, so the last one wins; with
                // none, null is stored as the sink.
                final String id = parseSerialNumber(item);
                device = new Asw3000Device(id);
            }
        }
        return device;
    }
    
    private static String parseSerialNumber(final Node xml) throws Exception {
        final String id = xml.getFirstChild().getNodeValue();
        return id;
    }
    
    private static byte parseStatus(final Node xml) throws Exception {
        final String status = xml.getFirstChild().getNodeValue();
        final byte state;
        // Matching is exact and case-sensitive: "UP" gives 1 and "DOWN" gives 0, while anything
        // else, such as "up", throws a plain Exception and ends the load.
        if (status.equals("UP")) {
            state = 1;
        }
        else if (status.equals("DOWN")) {
            state = 0;
        }
        else {
            throw new Exception();
        }
        return state;
    }
    
    private Feed parsePrimaryGroup(final Node xml) throws Exception {
        final String idValue = xml.getFirstChild().getNodeValue();
        // Autoboxing yields a Byte equal to the keys stored by parseGroups, because Byte compares
        // by value.
        final Byte id = Byte.parseByte(idValue);
        // groups must already be filled; an id with no matching Group throws a plain Exception.
        if (!(groups.containsKey(id))) {
            throw new Exception();
        }
        final Feed group = (Feed)groups.get(id);
        return group;
    }
    
    private Feed parseSecondaryGroup(final Node xml) throws Exception {
        final String idValue = xml.getFirstChild().getNodeValue();
        final Byte id = Byte.parseByte(idValue);
        if (!(groups.containsKey(id))) {
            throw new Exception();
        }
        final Feed group = (Feed)groups.get(id);
        return group;
    }
    
    private Interval parseAutomaticMode(final Node xml) throws Exception {
        // Stays null when there is no Delay child, and that null is then passed to setMode; with
        // several Delay children the last one wins.
        Interval interval = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item.getNodeName().equals("Delay")) {
                final short delay = parseDelay(item);
                interval = new Interval(delay);
            }
        }
        return interval;
    }
    
    private static short parseDelay(final Node xml) throws Exception {
        final String period = xml.getFirstChild().getNodeValue();
        final short delay = Short.parseShort(period);
        return delay;
    }
    
    private EncoderCluster parseEncoderCluster(final Node xml) throws Exception {
        Node property = xml.getAttributes().getNamedItem("defaultHA");
        final String defaultIdValue = property.getNodeValue();
        final int defaultId = (int)Long.parseLong(defaultIdValue, 16);
        property = xml.getAttributes().getNamedItem("handler");
        final byte handler = Byte.parseByte(property.getNodeValue());
        final EncoderCluster cluster = new EncoderCluster(defaultId, handler);
        // Remapped addresses keyed by main EncoderEntry; the whole table is installed in the
        // cluster after the loop.
        final Hashtable endpoints = new Hashtable();
        final NodeList nodes = xml.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            final Node entry = nodes.item(j);
            if (entry.getNodeName().equals("Name")) {
                final String name = parseText(entry);
                cluster.setName(name);
            }
            else if (entry.getNodeName().equals("Status")) {
                final byte state = parseStatus(entry);
                cluster.setState(state);
            }
            else if (entry.getNodeName().equals("MainEncoder")) {
                final EncoderEntry live = parseMainEncoder(entry);
                // The remapped address is parsed even when the encoder id is unknown, so a bad
                // RemappedIP or RemappedPort still ends the load. When live is null, both values
                // are dropped.
                final InetSocketAddress endpoint = parseRemappedAddress(entry);
                if (live != null) {
                    cluster.setMainEncoder(live);
                    endpoints.put(live, endpoint);
                }
            }
            else if (entry.getNodeName().equals("ReserveEncoder")) {
                final EncoderEntry spare = parseReserveEncoder(entry);
                // An unknown reserve encoder id is skipped without error.
                if (spare != null) {
                    cluster.setReserveEncoder(spare);
                }
            }
            else if (entry.getNodeName().equals("SdiSwitch")) {
                final AbstractConnection sdiSwitch = parseSdiSwitch(entry);
                cluster.setSdiSwitch(sdiSwitch);
            }
            else if (entry.getNodeName().equals("AutomaticMode")) {
                // Only these three mode elements are recognized for an EncoderCluster, so any
                // other child, DelegationMode included, is passed over.
                final Interval interval = parseAutomaticMode(entry);
                cluster.setMode(interval);
            }
            else if (entry.getNodeName().equals("SemiautomaticMode")) {
                final SemiautomaticMode semiAutomatic = new SemiautomaticMode();
                cluster.setMode(semiAutomatic);
            }
            else if (entry.getNodeName().equals("ManualMode")) {
                final DefaultStream manual = new DefaultStream();
                cluster.setMode(manual);
            }
        }
        cluster.setRemappedAddresses(endpoints);
        return cluster;
    }
    
    private EncoderEntry parseMainEncoder(final Node xml) throws Exception {
        // Returns the encoder for the last EncoderId child, or null when there is no such child or
        // its id is not in encoders.
        EncoderEntry encoder = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item.getNodeName().equals("EncoderId")) {
                final byte encoderId = parseEncoderId(item);
                encoder = (EncoderEntry)encoders.get(new Byte(encoderId));
            }
        }
        return encoder;
    }
    
    private static byte parseEncoderId(final Node xml) throws Exception {
        final String data = xml.getFirstChild().getNodeValue();
        final byte encoderId = Byte.parseByte(data);
        return encoderId;
    }
    
    private InetSocketAddress parseRemappedAddress(final Node xml) throws Exception {
        InetAddress remappedIp = null;
        // Missing RemappedIP and RemappedPort give the wildcard address with port 0.
        int remappedPort = 0;
        final NodeList nodes = xml.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            final Node item = nodes.item(j);
            if (item.getNodeName().equals("RemappedIP")) {
                remappedIp = parseIpAddress(item);
            }
            else if (item.getNodeName().equals("RemappedPort")) {
                remappedPort = parsePort(item);
            }
        }
        final InetSocketAddress endpoint = new InetSocketAddress(remappedIp, remappedPort);
        return endpoint;
    }
    
    private EncoderEntry parseReserveEncoder(final Node xml) throws Exception {
        EncoderEntry encoder = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item.getNodeName().equals("EncoderId")) {
                final byte encoderId = parseEncoderId(item);
                encoder = (EncoderEntry)encoders.get(new Byte(encoderId));
            }
        }
        return encoder;
    }
    
    private AbstractConnection parseSdiSwitch(final Node xml) throws Exception {
        // The type defaults to 0, so an SdiSwitch without a Type element still yields a switch. A
        // missing SerialNumber leaves id null.
        int type = 0;
        String id = null;
        final Hashtable sdiInputs = new Hashtable();
        final Hashtable sdiOutputs = new Hashtable();
        final NodeList entries = xml.getChildNodes();
        for (int j = 0; j < entries.getLength(); j++) {
            final Node item = entries.item(j);
            if (item.getNodeName().equals("Type")) {
                type = parseSwitchType(item);
            }
            else if (item.getNodeName().equals("SerialNumber")) {
                id = parseSerialNumber(item);
            }
            else if (item.getNodeName().equals("SdiInput")) {
                final EncoderEntry input = parseSdiEncoder(item);
                final int inputSdi = parseSdiNumber(item);
                // Hashtable rejects null keys, so an SdiInput or SdiOutput whose encoder id is
                // unknown makes put throw NullPointerException. A repeated encoder keeps only its
                // last SDI number.
                sdiInputs.put(input, new Integer(inputSdi));
            }
            else if (item.getNodeName().equals("SdiOutput")) {
                final EncoderEntry output = parseSdiEncoder(item);
                final int outputSdi = parseSdiNumber(item);
                sdiOutputs.put(output, new Integer(outputSdi));
            }
        }
        
        // Only switch type 0 is supported; other types yield no switch.
        AbstractConnection sdiSwitch = null;
        if (type == 0) {
            sdiSwitch = new DeviceConnection(id);
            // Inputs become the index table and outputs the slot table;
            // EncoderCluster.findUnmappedDevice later walks the switch's objects in slot order.
            sdiSwitch.setIndexTable(sdiInputs);
            sdiSwitch.setSlotTable(sdiOutputs);
        }
        return sdiSwitch;
    }
    
    private static int parseSwitchType(final Node xml) throws Exception {
        final String data = xml.getFirstChild().getNodeValue();
        final int type = Integer.parseInt(data);
        return type;
    }
    
    private EncoderEntry parseSdiEncoder(final Node xml) throws Exception {
        EncoderEntry encoder = null;
        final NodeList nodes = xml.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item.getNodeName().equals("EncoderId")) {
                final byte encoderId = parseEncoderId(item);
                encoder = (EncoderEntry)encoders.get(new Byte(encoderId));
            }
        }
        return encoder;
    }
    
    private static int parseSdiNumber(final Node xml) throws Exception {
        // Returns 0 when SdiNum is absent; with several SdiNum children, the last one wins.
        int sdiNumber = 0;
        final NodeList nodes = xml.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            final Node item = nodes.item(j);
            if (item.getNodeName().equals("SdiNum")) {
                final String data = item.getFirstChild().getNodeValue();
                sdiNumber = Integer.parseInt(data);
            }
        }
        return sdiNumber;
    }
    
    @Override
    public final void error(final SAXParseException spe) throws SAXParseException {
        // DefaultHandler ignores recoverable errors, so rethrowing here is what makes a validation
        // failure stop parse. Warnings keep the default handling and are ignored.
        throw spe;
    }
    
    public final void load(final String path) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Validation checks the document against the DTD it declares, and the errors found are
        // passed to error above.
        factory.setValidating(true);
        final DocumentBuilder parser = factory.newDocumentBuilder();
        parser.setErrorHandler(this);
        final Document xml = parser.parse(new File(path));
        // groups and encoders must be in their tables before parseClusters looks ids up in them.
        // If a later step throws, the stores filled by earlier steps keep their new contents.
        parseGroups(xml);
        parseEncoders(xml);
        parseClusters(xml);
    }
    
    /**
     * Each getter needs a completed load, since the store it enumerates is created only there.
     */
    public final Enumeration getGroups() {
        return groups.elements();
    }
    
    public final Enumeration getEncoders() {
        return encoders.elements();
    }
    
    public final Enumeration getClusters() {
        return clusters.elements();
    }
}
