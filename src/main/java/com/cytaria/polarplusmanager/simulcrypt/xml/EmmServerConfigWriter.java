package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Writes the EMM server configuration from the values captured at construction. The document is
 * rebuilt on each save.
 */
public final class EmmServerConfigWriter extends AbstractXmlWriter {

    private int tcpPort;
    private int udpPort;
    private int basePort;
    private DhParams console;
    private Vector emmgs;
    private LogConfig log;

    /**
     * The constructor.
     */
    public EmmServerConfigWriter(final int tcpPort, final int udpPort, final int basePort, final DhParams console, final Vector emmgs, final LogConfig emmLog) {
        super("emm_server_config.dtd", 1.0);
        // save uses this encoding as the transformer output encoding, so it must be set before
        // save is called.
        this.encoding = "UTF-8";
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.basePort = basePort;
        this.console = console;
	    this.emmgs = emmgs;
        this.log = emmLog;
    }

    /**
     * Create the root Element for the XML tree and add the different sections as children.
     */
    @Override
    protected final void buildDocument() throws Exception {

        // Create a DOMImplementation
        DOMImplementation impl = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
        DocumentType docType = impl.createDocumentType("cytaria_emm_server_config", "", "emm_server_config.dtd");

        // And then creates the DOM tree.
        document = impl.createDocument("", "cytaria_emm_server_config", docType);

        // Create a new root element
        Element root = document.getDocumentElement();
        // The version is truncated to an integer, so 1.0 is written as "1". ScsConfigWriter writes
        // "1.0" instead.
        root.setAttribute("version", Integer.toString((int) version));
        root.setAttribute("tcpPort", Integer.toString(tcpPort));
        root.setAttribute("udpPort", Integer.toString(udpPort));
        root.setAttribute("basePort", Integer.toString(basePort));

        // add the console Element with configuration data
        if (console != null) {
            root.appendChild(buildConsoleElement());
        }

        // add the EMMG list Element
        root.appendChild(buildEmmgList());

        // create a new XML log tree
        root.appendChild(buildLogElement());
    }

    /**
     * Create a "console" Element containing the configuration data
     * @return the console Element
     */
    private Element buildConsoleElement() {
        return super.createConsoleElement(console);
    }

    /**
     * Create an XML representation of the EMMGs
     * @return the EMMG List Element
     */
    private Element buildEmmgList() {
        Element emmgList = document.createElement("emmg_list");
        // emmgs must contain only ConnectionConfig objects.
        for (Enumeration d = emmgs.elements(); d.hasMoreElements();) {
            emmgList.appendChild(buildEmmg((ConnectionConfig) d.nextElement()));
        }
        return emmgList;
    }

    /**
     * Create an EMMG Element containing the configuration data
     * @param emmg
     * @return the EMMG Element
     */
    private Element buildEmmg(ConnectionConfig emmg) {
        Element emmgEntry = document.createElement("emmg");

        Element params = document.createElement("params");
        // Written as unpadded hex: 26 becomes "0x1a" and -1 becomes "0xffffffff".
        params.setAttribute("clientId", ("0x" + Integer.toHexString(emmg.getId())));
        params.setAttribute("dataId", Integer.toString(emmg.getServiceId() & 0xffff));
        params.setAttribute("udp", "true");
        emmgEntry.appendChild(params);

        Element output = document.createElement("output");
        // Only the low 16 bits of getVideoPid are written, as the rate.
        output.setAttribute("rate", Integer.toString(emmg.getVideoPid() & 0xffff));
        output.setAttribute("ip", emmg.getAddress().getHostAddress());
        output.setAttribute("port", Integer.toString(emmg.getPort()));
        output.setAttribute("pid", "0x" + Integer.toHexString(emmg.getAudioPid()));
        emmgEntry.appendChild(output);

        return emmgEntry;
    }

    /**
     * Create a "log" Element containing the configuration data
     * @return the log Element
     */
    private Element buildLogElement() {
        return super.createLogElement(log);
    }
}
