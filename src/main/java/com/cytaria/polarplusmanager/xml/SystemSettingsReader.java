/*
 * Loads the application's saved settings from an XML file into one SystemSettings object, with
 * SystemSettings.dtd passed to the XmlDocumentReader base. parseDocument reads seven fixed parts
 * in turn: general options with languages and profiles, the multicast address, the last manual
 * tuning search and four last-used directories. Each reader writes its values straight into the
 * shared settings field. Each reader also takes the first element with its tag and reads its
 * attributes without null checks. So a missing element or attribute, or a value that is not a
 * number, throws and leaves settings only partly filled.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.application.user.DvbtTuningParams;
import zenraro.application.user.SystemSettings;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SystemSettingsReader extends XmlDocumentReader
{
    /**
     * Created together with the reader and filled in place by parseDocument. getSettings hands
     * back this same instance whether or not parsing finished.
     */
    private SystemSettings settings = new SystemSettings();
    
    public SystemSettingsReader (String fileName)
    {
        super (fileName, "SystemSettings.dtd"); 
    }
    
    public final SystemSettings getSettings ()
    {
        return settings;
    }

    @Override
    protected final void parseDocument()
        throws Exception
    {
        // These steps run in this fixed order, and the first exception stops the rest. Later
        // sections then keep the values SystemSettings had when it was constructed.
        readGeneralConfiguration ();
        readStreamingConfiguration ();
        readLastManualSearch ();
        readConfigurationLastPath ();
        readFirmwareLastPath ();
        readLicenceLastPath ();
        readDatabaseLastPath ();
    }

    private void readGeneralConfiguration ()
    {
        NodeList nl = document.getElementsByTagName ("GeneralConfiguration");
        // Only the first GeneralConfiguration element is used. If there is none, item returns null
        // and the next line throws NullPointerException.
        Node n = nl.item (0);
        NamedNodeMap attr = n.getAttributes ();
        Node np = attr.getNamedItem ("readTimeout");
        // readTimeout, daysLogConfig and deviceOffTimeout must all be present and hold decimal
        // integers. Otherwise this method throws before it reads languages and profiles.
        int timeout = Integer.parseInt (np.getNodeValue ());
        this.settings.setTimeout (timeout);
        np = attr.getNamedItem ("daysLogConfig");
        int daysLogConfig = Integer.parseInt (np.getNodeValue ());
        this.settings.setDaysLogConfig (daysLogConfig);
        np = attr.getNamedItem ("deviceOffTimeout");
        int deviceOffTimeout = Integer.parseInt (np.getNodeValue ());
        this.settings.setDeviceOffTimeout (deviceOffTimeout);
        NodeList children = n.getChildNodes ();
        int count = children.getLength ();

        // Languages and Profiles are handled wherever they appear among the children, and any
        // other child node, such as whitespace text, is ignored. If either element is missing, its
        // setter is never called.
        for (int index = 0; index < count; index++)
        {
            Node node = children.item (index);

            if (node.getNodeName ().equals ("Languages"))
            {
                readLanguages (node);
            }
            else if (node.getNodeName ().equals ("Profiles"))
            {
                readProfiles (node);
            }
        }
    }

    private void readLanguages (Node languages)
    {
        NamedNodeMap attr = languages.getAttributes ();
        Node np = attr.getNamedItem ("selected");
        // selected is a zero-based index into the Language children that follow, not a language
        // id. With ids a, b and c and selected 1, the current language is b. An index outside the
        // list makes Vector.get throw ArrayIndexOutOfBoundsException.
        int index = Integer.parseInt (np.getNodeValue ());
        NodeList children = languages.getChildNodes ();
        int count = children.getLength ();
        Vector languageList = new Vector (0);

        for (int i = 0; i < count; i++)
        {
            Node node = children.item (i);

            if (node.getNodeName ().equals ("Language"))
            {
                attr = node.getAttributes ();
                np = attr.getNamedItem ("id");
                // Ids are collected in document order, which is the order the selected index
                // counts against.
                languageList.add (np.getNodeValue ());
            }
        }
        // Passes the full list and also the id chosen by the selected index.
        settings.setLanguages (languageList, (String)languageList.get(index));
    }

    private void readProfiles (Node levels)
    {
        NamedNodeMap attr = levels.getAttributes ();
        Node np = attr.getNamedItem ("selected");
        // Same scheme as readLanguages: selected indexes the Profile children in document order
        // and must be within range.
        int index = Integer.parseInt (np.getNodeValue ());
        NodeList children = levels.getChildNodes ();
        int count = children.getLength ();
        Vector levelList = new Vector (0);

        for (int i = 0; i < count; i++)
        {
            Node node = children.item (i);

            if (node.getNodeName ().equals ("Profile"))
            {
                attr = node.getAttributes ();
                np = attr.getNamedItem ("id");
                levelList.add (np.getNodeValue ());
            }
        }
        // Profiles are stored through setLevels, as the list together with the id at the selected
        // index.
        this.settings.setLevels (levelList, (String)levelList.get(index));
    }
    
    private void readStreamingConfiguration ()
    {
        NodeList nl = document.getElementsByTagName ("StreamingConfiguration");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("classDMulticastAddress");
        // Stored as the raw attribute text, with no address parsing here.
        String address = np.getNodeValue ();
        settings.setMulticastAddress (address);
    }

    private void readLastManualSearch ()
    {
        // A new DvbtTuningParams is filled one attribute at a time and stored only after every
        // field is set. A failure partway through leaves the earlier last-search value in
        // settings.
        DvbtTuningParams params = new DvbtTuningParams (); 
        NodeList nl = document.getElementsByTagName ("LastManualSearch");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("Frequency");
        int frequency = Integer.parseInt (np.getNodeValue ());
        params.setFrequency (frequency);
        np = attr.getNamedItem ("Polarization");
        // Polarization, Modulation and fecInner go through Byte.parseByte, so a value outside -128
        // to 127 throws NumberFormatException instead of wrapping.
        byte polarization = Byte.parseByte (np.getNodeValue ());
        params.setPolarization (polarization);
        np = attr.getNamedItem ("Modulation");
        byte modulation = Byte.parseByte (np.getNodeValue ());
        params.setModulation (modulation);
        np = attr.getNamedItem ("SymbolRate");
        int symbolRate = Integer.parseInt (np.getNodeValue ());
        params.setSymbolRate (symbolRate);
        np = attr.getNamedItem ("fecInner");
        byte fecInner = Byte.parseByte (np.getNodeValue ());
        params.setFecInner (fecInner);
        np = attr.getNamedItem ("TransmissionMode");
        int transmissionMode = Integer.parseInt (np.getNodeValue ());
        params.setTransmissionMode (transmissionMode);
        np = attr.getNamedItem ("Zone");
        int zone = Integer.parseInt (np.getNodeValue ());
        params.setZone (zone);
        np = attr.getNamedItem ("Bandwidth");
        int bandwidth = Integer.parseInt (np.getNodeValue ());
        params.setBandwidth (bandwidth);
        np = attr.getNamedItem ("Subzone");
        int subzone = Integer.parseInt (np.getNodeValue ());
        params.setSubzone (subzone);
        np = attr.getNamedItem ("BroadcasterId");
        int broadcasterId = Integer.parseInt (np.getNodeValue ());
        params.setBroadcasterId (broadcasterId);
        np = attr.getNamedItem ("Hierarchy");
        // Hierarchy is the only optional attribute, and when it is absent the value is 0. Because
        // it goes through Integer.parseInt and then a cast, 200 is accepted and stored as the byte
        // -56.
        byte hierarchy = ((np != null) ? (byte)Integer.parseInt (np.getNodeValue ()) : (byte)0);
        params.setHierarchy (hierarchy);
        settings.setLastManualSearch (params);
    }

    /**
     * This and the next three readers share one pattern: they take the first element with their
     * tag and store its value attribute as a directory path.
     */
    private void readConfigurationLastPath ()
    {
        NodeList nl = document.getElementsByTagName ("ConfigurationLastPath");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("value");
        String value = np.getNodeValue ();
        settings.setConfigDirectory (value);
    }
    
    private void readFirmwareLastPath ()
    {
        NodeList nl = document.getElementsByTagName ("FirmwareLastPath");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("value");
        String value = np.getNodeValue ();
        settings.setFirmwareDirectory (value);
    }
    
    private void readLicenceLastPath ()
    {
        NodeList nl = document.getElementsByTagName ("LicenceLastPath");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("value");
        String value = np.getNodeValue ();
        settings.setLicenseDirectory (value);
    }

    private void readDatabaseLastPath()
    {
        NodeList nl = document.getElementsByTagName ("DatabaseLastPath");
        Node node = nl.item (0);
        NamedNodeMap attr = node.getAttributes ();
        Node np = attr.getNamedItem ("value");
        String value = np.getNodeValue ();
        // The DatabaseLastPath value ends up as the backup directory.
        settings.setBackupDirectory (value);
    }
}
