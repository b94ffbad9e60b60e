/*
 * Builds the XML configuration document for an SCS from a SimulcryptConfig, then relies on the
 * inherited save() to serialise it as UTF-8 with the scs_config.dtd doctype. buildDocument creates
 * a fresh DOM document on each call. Under the root it appends an optional console element, the
 * timeouts, the CA systems with their ECMG endpoints, the SCG list and the log section, in that
 * order. Each SCG carries either a fixed key or the ECM entries looked up in the ecmsByScg table.
 * It always ends with a scrambler element, whose address becomes loopback for the local or absent
 * scrambler.
 */
package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.HostPort;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public final class ScsConfigWriter extends AbstractXmlWriter {

    /**
     * SCS configuration holder object
     */
    private SimulcryptConfig scsConfig = null;
    /**
     * Maps a CaDescriptor to a Vector of ChannelInfo. It is looked up by the descriptor object
     * itself, so the descriptor's equals and hashCode decide matches. It is consulted only for
     * SCGs without a fixed key.
     */
    private Hashtable ecmsByScg;
    /**
     * Device compared against each SCG's scrambler so that the local one is written as the
     * loopback address.
     */
    private SimulcryptDevice localScrambler;

    public ScsConfigWriter(final SimulcryptConfig scsConfig, Hashtable ecmsByScg, SimulcryptDevice localScrambler) {
        super("scs_config.dtd", 1.0);
        // The encoding set here is used both by the transformer in save() and when toXmlString()
        // decodes the bytes.
        this.encoding = "UTF-8";
        this.scsConfig = scsConfig;
        this.ecmsByScg = ecmsByScg;
        this.localScrambler = localScrambler;
    }

    /**
     * Build the complete XML document.
     */
    @Override
    protected final void buildDocument() throws Exception {

        // Create a DOMImplementation
        DOMImplementation impl = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
        DocumentType docType = impl.createDocumentType("cytaria_scs_config", "", "scs_config.dtd");

        // And then creates the DOM tree.
        document = impl.createDocument("", "cytaria_scs_config", docType);

        // Create a new root element
        Element root = document.getDocumentElement();
        // Written with Double.toString, so the version 1.0 given by the constructor appears as
        // "1.0".
        root.setAttribute("version", Double.toString(version));

        // add the console Element with configuration data
        if (scsConfig.getPrimaryConfig() != null) {
            root.appendChild(buildConsoleElement());
        }

        // add the timeouts Element
        root.appendChild(buildTimeouts());

        // add the Service connection configuration Element
        root.appendChild(buildCaSystems());

        // add the SCG list Element
        root.appendChild(buildScgList());

        // create a new XML log tree
        root.appendChild(buildLogElement());
    }

    /**
     * Create a "console" Element containing the configuration data
     * @return the console Element
     */
    private Element buildConsoleElement() {
        return super.createConsoleElement(scsConfig.getPrimaryConfig());
    }

    /**
     * Build the timeouts XML element
     * @return the timeouts XML element
     */
    private Element buildTimeouts() {
        Element timeouts = document.createElement("timeouts");

        timeouts.appendChild(buildConnectionTimeouts());
        timeouts.appendChild(buildChannelTimeouts());
        timeouts.appendChild(buildStreamTimeouts());
        return timeouts;
    }

    private Element buildConnectionTimeouts() {
        Element entry = document.createElement("connection");

        // Timeout values are written as plain decimal integers, with no unit conversion or range
        // check.
        entry.setAttribute("connect", Integer.toString(scsConfig.getInitialDelay()));
        entry.setAttribute("reconnect", Integer.toString(scsConfig.getRetryDelay()));

        return entry;
    }

    private Element buildChannelTimeouts() {
        Element entry = document.createElement("channel");

        entry.setAttribute("setup", Integer.toString(scsConfig.getMaxRetries()));
        entry.setAttribute("receive", Integer.toString(scsConfig.getKeepAliveInterval()));
        entry.setAttribute("test", Integer.toString(scsConfig.getAckTimeout()));

        return entry;
    }

    private Element buildStreamTimeouts() {
        Element entry = document.createElement("stream");

        entry.setAttribute("setup", Integer.toString(scsConfig.getResendCount()));
        entry.setAttribute("close", Integer.toString(scsConfig.getPauseTime()));

        return entry;
    }

    private Element buildCaSystems() {
        Element casSystems = document.createElement("caSystems");
        for (Iterator e = scsConfig.getServices().iterator(); e.hasNext();) {
            ServiceDescriptor cas = (ServiceDescriptor) e.next();
            casSystems.appendChild(buildCas(cas));
        }
        return casSystems;
    }

    private Element buildCas(ServiceDescriptor cas) {
        Element casEntry = document.createElement("cas");
        // The mask keeps the low 32 bits as an unsigned value, so an id of -1 is written as
        // 0xffffffff rather than with a minus sign.
        casEntry.setAttribute("id", "0x" + Long.toHexString(cas.getId() & 0xffffffffL));
        // Only the low byte is written, giving a value in 0..255; for example, -1 becomes 255.
        casEntry.setAttribute("version", Integer.toString(cas.getType() & 0x000000ff));
        casEntry.setAttribute("type", typeToString(cas.getMode()));
        casEntry.setAttribute("name", cas.getName());

        for (Iterator j = cas.getComponents().iterator(); j.hasNext();) {
            HostPort ecmgs = (HostPort) j.next();
            casEntry.appendChild(buildEcmg(ecmgs));
        }

        return casEntry;
    }

    /**
     * Maps mode 1 to TS and mode 2 to UDP. Any other mode yields an empty string, so the type
     * attribute is still present but blank.
     */
    private static String typeToString(byte mode) {
        String type = "";
        switch (mode) {
            case 1:
                type = "TS";
                break;
            case 2:
                type = "UDP";
                break;
        }
        return type;
    }

    private Element buildEcmg(HostPort channelDescriptor) {
        Element ecmgEntry = document.createElement("ecmg");

        ecmgEntry.setAttribute("ip", channelDescriptor.getAddress().getHostAddress());
        ecmgEntry.setAttribute("port", Integer.toString(channelDescriptor.getPort()));

        return ecmgEntry;
    }

    private Element buildScgList() {
        Element scgList = document.createElement("scg_list");

        // SCG elements follow the order of the configuration's component enumeration.
        for (Enumeration e = scsConfig.getComponentEnumeration(); e.hasMoreElements();) {
            CaDescriptor caDesc = (CaDescriptor) e.nextElement();
            scgList.appendChild(buildScg(caDesc));
        }
        return scgList;
    }

    private Element buildScg(CaDescriptor caDesc) {
        Element scgEntry = document.createElement("scg");

        // Masked to 16 bits so the id is written in 0..65535.
        scgEntry.setAttribute("id", Integer.toString(caDesc.getServiceId() & 0xffff));
        scgEntry.setAttribute("cp", Integer.toString(caDesc.getTimeout()));
        scgEntry.setAttribute("enabled", (caDesc.isEnabled() ? "1" : "0"));
        scgEntry.setAttribute("encryption", caDesc.getAlgorithm());

        // Fixed key, written as 16 hex digits
        if (caDesc.isActive()) {

            // Long.toHexString drops leading zeros and prints negative values as 16
            // two's-complement digits, so only shorter results need padding.
            String keyValue = Long.toHexString(caDesc.decodeKeyValue());

            // Left-pads to exactly 16 digits; for example, 0x1a becomes 000000000000001a.
            while (keyValue.length() < 16) {
                keyValue = "0" + keyValue;
            }
            scgEntry.setAttribute("fix_key", keyValue);
        } else {
            // A missing table entry leaves the SCG with no ecm children instead of raising an
            // error.
            Vector ecms = (Vector) ecmsByScg.get(caDesc);
            if (ecms != null) {
                for (Iterator i = ecms.iterator(); i.hasNext();) {
                    ChannelInfo ecmDesc = (ChannelInfo) i.next();
                    scgEntry.appendChild(buildEcm(ecmDesc));
                }
            }
        }

        // Written for every SCG, fixed-key or not, and always as its last child. The key index is
        // passed as the scrambler port.
        scgEntry.appendChild(buildScrambler(caDesc.getRecord(), caDesc.getKeyIndex()));
        return scgEntry;
    }

    private Element buildEcm(ChannelInfo ecm) {
        Element ecmEntry = document.createElement("ecm");

        // Integer.toHexString writes negative values as eight two's-complement digits; for
        // example, -1 becomes 0xffffffff.
        ecmEntry.setAttribute("cas", "0x" + Integer.toHexString(ecm.getId()));
        ecmEntry.setAttribute("id", "0x" + Integer.toHexString(ecm.getServiceId()));
        ecmEntry.setAttribute("criteria", ecm.getName());
        ecmEntry.setAttribute("ip", ecm.getAddress().getHostAddress());
        // Masked to 16 bits so the port stays in 0..65535.
        ecmEntry.setAttribute("port", Integer.toString(ecm.getPort() & 0xffff));
        ecmEntry.setAttribute("pid", "0x" + Integer.toHexString(ecm.getServiceId()));

        return ecmEntry;
    }

    /**
     * Create a "scrambler" Element; the local scrambler or none is written as 127.0.0.1
     * @param scrambler
     * @param port
     */
    private Element buildScrambler(final SimulcryptDevice scrambler, final int port) {
        Element sysCaDesc = document.createElement("scrambler");
        // A null device and the local scrambler both map to the loopback address, so only a remote
        // scrambler's own address is read.
        if (scrambler == null || scrambler.equals(localScrambler)) {
            sysCaDesc.setAttribute("ip", "127.0.0.1");
        } else {
            sysCaDesc.setAttribute("ip", scrambler.getAddress().getHostAddress());
        }
        // The port is masked to 16 bits; for example, -1 is written as 65535.
        sysCaDesc.setAttribute("port", Integer.toString(port & 0xffff));
        return sysCaDesc;
    }

    /**
     * Create an XML representation of the provided log configuration data
     * @return the log Element
     */
    private Element buildLogElement() {
        // The log section is appended last and is built by the shared helper from the SCS log
        // settings.
        return super.createLogElement(scsConfig.getScsLog());
    }
}
