/*
 * Turns an SCS configuration document, supplied as bytes, into a SimulcryptConfig plus a table of
 * ECM entries keyed by the SCG descriptor they belong to. parseRoot reads the console, timeouts,
 * CA systems, SCG list and log sections in that order. The timeouts, caSystems and scg_list
 * sections each use only the first element of that name anywhere in the document. Invalid cas,
 * ecmg, scg, ecm and scrambler nodes are dropped by catching their exceptions, while bad timeout
 * attributes propagate. Callers then read the results through getScsConfig and getEcms.
 */
package com.cytaria.polarplusmanager.simulcrypt.xml;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.HostPort;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SCS configuration file reader. Reads the XML configuration file and stores
 * the configuration data in a new set of object wrappings.
 *
 */
public final class ScsConfigReader extends XmlConfigParser {

    /**
     * SCS configuration holder object
     */
    private SimulcryptConfig scsConfig = null;
    /**
     * Maps each CaDescriptor to the Vector of ChannelInfo entries parsed from its ecm children; it
     * is filled only by parseEcm and read through getEcms.
     */
    private Hashtable ecmsByScg;
    /**
     * Device used for any scrambler whose address is 127.0.0.1.
     */
    private SimulcryptDevice localScrambler;

    /**
     * Extended constructor to read from an XML input
     * @param input is the complete XML document as a byte[]
     */
    public ScsConfigReader(byte[] input, SimulcryptDevice localScrambler) {
        super("scs_config.dtd", input);
        scsConfig = new SimulcryptConfig(false);
        ecmsByScg = new Hashtable(0);
        this.localScrambler = localScrambler;
    }

    /**
     * Return the SCS configuration data as object wrappings.
     * @return the SimulcryptConfig
     */
    public final SimulcryptConfig getScsConfig() {
        return scsConfig;
    }

    /**
     * Returns the stored Vector itself when the descriptor has entries, so changes to it reach
     * this reader's table; otherwise returns a new empty Vector. Hashtable lookup relies on the
     * descriptor's equals and hashCode.
     */
    public final Vector getEcms(final CaDescriptor scrambler) {
        Vector ecms = new Vector(0);
        if (ecmsByScg.containsKey(scrambler)) {
            ecms = (Vector) ecmsByScg.get(scrambler);
        }
        return ecms;
    }

    /**
     * XML parse implementation for SCS config file type
     * @throws Exception
     */
    @Override
    protected final void parseRoot() throws Exception {
        // Each step writes into scsConfig; the ecm table is filled as a side effect of readScgs.
        readConsole();
        readTimeouts();
        readCaSystems();
        readScgs();
        readLog();
    }

    /**
     * Read the console configuration data.
     */
    private void readConsole() {
        DhParams consoleConfig = super.readConsoleConfig();
        scsConfig.setPrimaryConfig(consoleConfig);
    }

    private void readTimeouts() {
        NodeList timeouts = document.getElementsByTagName("timeouts");
        // Without a timeouts element the config keeps whatever timeout values SimulcryptConfig
        // already had; children with other names, including whitespace text nodes, are skipped.
        if (timeouts.getLength() > 0) {
            Node timeout = timeouts.item(0);
            NodeList timeoutEntries = timeout.getChildNodes();
            for (int i = 0; i < timeoutEntries.getLength(); i++) {
                Node timeoutEntry = timeoutEntries.item(i);
                if (timeoutEntry.getNodeName().equals("connection")) {
                    readConnectionTimeouts(timeoutEntry);
                } else if (timeoutEntry.getNodeName().equals("channel")) {
                    readChannelTimeouts(timeoutEntry);
                } else if (timeoutEntry.getNodeName().equals("stream")) {
                    readStreamTimeouts(timeoutEntry);
                }
            }
        }
    }

    /**
     * Both attributes are required. A missing attribute or a non-numeric value throws out of
     * parseRoot, because nothing here catches it.
     */
    private void readConnectionTimeouts(Node connectionTimeouts) {
        NamedNodeMap attr = connectionTimeouts.getAttributes();
        Node entry = attr.getNamedItem("connect");
        // The value is parsed as a long and narrowed to int, so values past the int range wrap
        // instead of failing, e.g. 4294967297 becomes 1.
        int delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setInitialDelay(delay);

        entry = attr.getNamedItem("reconnect");
        delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setRetryDelay(delay);
    }

    /**
     * Same rules as the connection timeouts: setup, receive and test are all required, and a
     * missing or non-numeric one throws out of parseRoot.
     */
    private void readChannelTimeouts(Node channelTimeouts) {
        NamedNodeMap attr = channelTimeouts.getAttributes();
        Node entry = attr.getNamedItem("setup");
        int delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setMaxRetries(delay);

        entry = attr.getNamedItem("receive");
        delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setKeepAliveInterval(delay);

        entry = attr.getNamedItem("test");
        delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setAckTimeout(delay);
    }

    /**
     * setup and close are both required here too; failures are not caught.
     */
    private void readStreamTimeouts(Node streamTimeouts) {
        NamedNodeMap attr = streamTimeouts.getAttributes();
        Node entry = attr.getNamedItem("setup");
        int delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setResendCount(delay);

        entry = attr.getNamedItem("close");
        delay = (int) Long.parseLong(entry.getNodeValue());
        scsConfig.setPauseTime(delay);
    }

    private void readCaSystems() {
        NodeList casSystems = document.getElementsByTagName("caSystems");
        if (casSystems.getLength() > 0) {
            Node caSystem = casSystems.item(0);
            NodeList casEntries = caSystem.getChildNodes();
            for (int i = 0; i < casEntries.getLength(); i++) {
                Node casEntry = casEntries.item(i);
                // Only cas children are considered, and a cas that fails to parse yields null and
                // is left out rather than aborting the section.
                if (casEntry.getNodeName().equals("cas")) {
                    ServiceDescriptor service = parseCas(casEntry);
                    if (service != null) {
                        scsConfig.addService(service);
                    }
                }
            }
        }
    }

    /**
     * Parse a "cas" node; returns null if it is invalid.
     */
    private ServiceDescriptor parseCas(Node cas) {
        ServiceDescriptor service = null;
        try {
            NamedNodeMap attr = cas.getAttributes();
            Node entry = attr.getNamedItem("id");
            // The hex digits start after the first x, so "0x4AD" gives 1197; with no x, indexOf
            // returns -1 and the whole string is read as hex, so "12" gives 18.
            int id = (int) Long.parseLong(entry.getNodeValue().substring(
                    entry.getNodeValue().indexOf("x") + 1), 16);

            service = new ServiceDescriptor(id);

            // Find the version number
            byte version = (byte) Integer.parseInt(
                    attr.getNamedItem("version").getNodeValue());
            // Any version other than 2 discards the whole cas entry through the catch below; the
            // text is parsed as int and narrowed to byte, so 258 also passes as 2.
            if (version != 2) {
                throw new Exception();
            }

            entry = attr.getNamedItem("type");
            service.setMode(parseType(entry.getNodeValue()));

            entry = attr.getNamedItem("name");
            service.setName(entry.getNodeValue());

            LinkedList components = new LinkedList();
            NodeList ecms = cas.getChildNodes();
            for (int i = 0; i < ecms.getLength(); i++) {
                Node ecm = ecms.item(i);
                // ecmg children that fail to parse are skipped one by one, so a cas can end up
                // with an empty component list.
                if (ecm.getNodeName().equals("ecmg")) {
                    HostPort ecmgConfig = parseEcmg(ecm);
                    if (ecmgConfig != null) {
                        components.add(ecmgConfig);
                    }
                }
            }
            service.setComponents(components);
        } catch (Exception e) {
            service = null;
        }
        return service;
    }

    /**
     * UDP maps to 2, and every other string, including TS and unknown values, maps to 1.
     */
    private static byte parseType(String type) {
        byte result = 1;
        if (type.equals("UDP")) {
            result = 2;
        }
        return result;
    }

    private static HostPort parseEcmg(Node ecmg) {
        HostPort ecmgConfig = null;

        try {
            NamedNodeMap attr = ecmg.getAttributes();

            Node entry = attr.getNamedItem("ip");
            // InetAddress.getByName may perform a name lookup when the value is a host name rather
            // than a literal address.
            InetAddress address = InetAddress.getByName(entry.getNodeValue());

            entry = attr.getNamedItem("port");
            int port = Integer.parseInt(entry.getNodeValue());

            ecmgConfig = new HostPort(address, port);
        } catch (Exception e) {
            // Invalid ECMG - ignore
        }
        return ecmgConfig;
    }

    private void readScgs() {
        NodeList scgList = document.getElementsByTagName("scg_list");
        if (scgList.getLength() > 0) {
            Node scg = scgList.item(0);
            NodeList dvbs = scg.getChildNodes();
            for (int i = 0; i < dvbs.getLength(); i++) {
                Node dvb = dvbs.item(i);
                if (dvb.getNodeName().equals("scg")) {
                    CaDescriptor channelConfig = parseScg(dvb);
                    if (channelConfig != null) {
                        scsConfig.addComponent(channelConfig);
                    }
                }
            }
        }
    }

    /**
     * Parse a "scg" node; returns null if it is invalid.
     */
    private CaDescriptor parseScg(Node scg) {
        CaDescriptor channelConfig = null;
        try {
            NamedNodeMap attr = scg.getAttributes();
            Node entry = attr.getNamedItem("id");
            // The id is decimal and narrowed to short, so 40000 becomes -25536.
            short id = (short) Integer.parseInt(entry.getNodeValue());
            channelConfig = new CaDescriptor(id);

            entry = attr.getNamedItem("cp");
            channelConfig.setTimeout(Integer.parseInt(entry.getNodeValue()));

            entry = attr.getNamedItem("enabled");
            // Only the exact text 1 enables the scg; any other value disables it.
            channelConfig.setEnabled(entry.getNodeValue().equals("1"));

            entry = attr.getNamedItem("encryption");
            channelConfig.setAlgorithm(entry.getNodeValue());

            // A fix_key attribute marks the scg active and supplies its key in hex; the key must
            // fit a signed long, so keys above 7fffffffffffffff throw and drop the scg.
            entry = attr.getNamedItem("fix_key");
            if (entry == null) {
                channelConfig.setActive(false);
            } else {
                channelConfig.setActive(true);
                channelConfig.encodeKeyValue(Long.parseLong(entry.getNodeValue(), 16));
            }

            NodeList ecmgScs = scg.getChildNodes();
            for (int i = 0; i < ecmgScs.getLength(); i++) {
                Node ecmgScs2 = ecmgScs.item(i);
                // ecm and scrambler children are handled in document order, and ecm entries are
                // stored against this descriptor before the scg is known to be valid.
                if (ecmgScs2.getNodeName().equals("ecm")) {
                    parseEcm(ecmgScs2, channelConfig);
                } else if (ecmgScs2.getNodeName().equals("scrambler")) {
                    InetSocketAddress sysConfig = parseScrambler(ecmgScs2);
                    if (sysConfig != null) {
                        // The scrambler's port is kept as the descriptor's key index.
                        channelConfig.setKeyIndex(sysConfig.getPort());
                        
                        SimulcryptDevice scs = null;
                        // The loopback literal stands for the local scrambler passed to the
                        // constructor; any other address is looked up through the device manager.
                        if (sysConfig.getAddress().getHostAddress().equals("127.0.0.1")) {
                            scs = localScrambler;
                        } else {
                            scs = (SimulcryptDevice) DeviceManager.getInstance().findDevice(sysConfig.getAddress(), 64);
                        }

                        // A device is attached only when it is found and CSA-enabled; otherwise
                        // the record stays unset but the scg is still kept.
                        if (scs != null && scs.isCsaEnabled()) {
                            channelConfig.setRecord(scs);
                        }
                    }
                }
            }
            return channelConfig;
        } catch (Exception e) {
            channelConfig = null;
        }
        return channelConfig;
    }

    /**
     * Parse an "ecm" node and store it for the given scrambler; invalid nodes are ignored.
     * @param ecm
     * @param scrambler
     */
    private void parseEcm(Node ecm, CaDescriptor scrambler) {
        try {
            NamedNodeMap attr = ecm.getAttributes();

            Node entry = attr.getNamedItem("cas");
            // Uses the same after-x hex parsing as the cas id.
            int id = (int) Long.parseLong(entry.getNodeValue().substring(
                    entry.getNodeValue().indexOf("x") + 1), 16);

            entry = attr.getNamedItem("id");
            int spid = (int) Long.parseLong(entry.getNodeValue().substring(
                    entry.getNodeValue().indexOf("x") + 1), 16);

            entry = attr.getNamedItem("criteria");
            String criteria = entry.getNodeValue();

            entry = attr.getNamedItem("ip");
            InetAddress address = InetAddress.getByName(entry.getNodeValue());

            entry = attr.getNamedItem("port");
            int port = Integer.parseInt(entry.getNodeValue());

            entry = attr.getNamedItem("pid");
            // The pid is parsed the same way and narrowed to short.
            short scid = (short) Integer.parseInt(entry.getNodeValue().substring(entry.getNodeValue().indexOf("x") + 1), 16);

            // Only the low 16 bits are compared, so id 0x11F40 with pid 0x1F40 passes, while a pid
            // of 0x1F41 drops this ecm.
            if (scid != (short) spid) {
                // The pid must match the ECM id
                throw new Exception();
            }

            ChannelInfo message = new ChannelInfo();
            message.setId(id);
            message.setServiceId(scid);
            message.setName(criteria);
            message.setAddress(address);
            message.setPort(port);

            // A descriptor's list is created on its first valid ecm, so descriptors without ecm
            // entries have no key in the table.
            Vector ecms = (Vector) ecmsByScg.get(scrambler);

            if (ecms == null) {
                ecms = new Vector(0);
                ecmsByScg.put(scrambler, ecms);
            }

            ecms.add(message);
        } catch (Exception e) {
            // Ignore the node
        }
    }

    private static InetSocketAddress parseScrambler(Node scrambler) {
        InetSocketAddress scsConfig = null;
        try {
            NamedNodeMap attr = scrambler.getAttributes();

            Node entry = attr.getNamedItem("ip");
            InetAddress address = InetAddress.getByName(entry.getNodeValue());

            entry = attr.getNamedItem("port");
            int port = Integer.parseInt(entry.getNodeValue());

            // A port outside 0 to 65535 makes the InetSocketAddress constructor throw, which
            // returns null and leaves the scg without a scrambler device or key index.
            scsConfig = new InetSocketAddress(address, port);
        } catch (Exception e) {
            scsConfig = null;
        }
        return scsConfig;
    }

    private void readLog() {
        // The log section is read last, through the parent's log reader.
        LogConfig log = super.readLogConfig();
        scsConfig.setScsLog(log);
    }
}
