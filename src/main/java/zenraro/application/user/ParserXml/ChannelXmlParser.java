/*
 * Reads a channel XML file with a validating SAX parser and builds a SystemData catalog of
 * broadcasters with their networks, platforms, transponders, services, elementary streams,
 * descriptors and CA entries. startElement builds an object from each element's attributes and
 * keeps it in a "current" field. endElement attaches that object to the innermost open parent and
 * clears the field, so the file's nesting decides where each object ends up. The filtering
 * constructor keeps one broadcaster with only its default frequencies and bands, and skips every
 * other element. Call parse() first and then getResult(); element text is ignored and all data
 * comes from attributes.
 */
package zenraro.application.user.ParserXml;

import zenraro.ByteCodec;
import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TablePair;
import zenraro.satdata.TuningParams;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;

import com.cytaria.polarcommons.Base64Codec;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class ChannelXmlParser extends DefaultHandler implements TraceLog {

    /**
     * Full-load constructor: with filterMode 0 every element is turned into catalog objects.
     */
    public ChannelXmlParser(String filePath) {
        this.filePath = filePath;
        this.factory = SAXParserFactory.newInstance();
        // With validation on, document-type violations reach error(), which rethrows, so an
        // invalid file stops the parse instead of being partly loaded.
        this.factory.setValidating(true);
        this.filterMode = 0;
    }

    /**
     * Filtering constructor: only the broadcaster selected by filterId and filterType is built,
     * with its default frequencies and bands.
     */
    public ChannelXmlParser(String filePath, int filterId, int filterType) {
        this.filePath = filePath;
        this.factory = SAXParserFactory.newInstance();
        this.factory.setValidating(true);
        this.filterId = filterId;
        this.filterType = filterType;
        this.filterMode = 1;
    }

    private String filePath = "";
    private SAXParserFactory factory;
    private int filterId;
    private int filterType;
    // 0: everything is loaded; 1: only the broadcaster matching filterId/filterType is kept
    private int filterMode;
    private Base64Codec base64Codec = new Base64Codec();
    /**
     * Created once per instance and never reset, so calling parse() twice on the same object adds
     * both files' broadcasters to the same catalog.
     */
    private SystemData catalog = new SystemData();
    /**
     * Cursors for the element open at each nesting level; a start handler sets one and endElement
     * clears it after handing the object to its parent.
     */
    private Broadcaster currentBroadcaster = null;
    private Network currentNetwork = null;
    private TStream currentTransponder = null;
    private Service currentProgram = null;
    private ElementaryStream currentPid = null;
    private CaDescriptor currentCaInfo = null;
    /**
     * Non-null only between the start and end of the matching list element, which parseCountry
     * relies on to pick the target list.
     */
    private Vector allowedCountries = null;
    private Vector disallowedCountries = null;
    private String target = null;
    private TablePair currentPlatform = null;
    private DescriptorList currentDescriptors = null;
    /**
     * Set only in filter mode while a Network element is open, so tuning data that belongs to a
     * network is not taken as a broadcaster default.
     */
    private boolean insideNetwork = false;

    /**
     * Attribute values are read in the order given by Broadcaster.getPropertyNames(): index 0 is
     * the id, 1 the name, 2 the type and 3 an optional position when more than three names exist.
     * A missing id or type makes parseInt throw, which ends the whole parse through parse()'s
     * generic catch.
     */
    private void parseBroadcaster(Attributes attributes) {
        String[] names = Broadcaster.getPropertyNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }

        int broadcasterId = Integer.parseInt(values[0]);
        String name = values[1];
        int type = Integer.parseInt(values[2]);
        String position = null;
        if (values.length > 3) {
            position = values[3];
        }
        // In filter mode a broadcaster is kept only when its id attribute equals filterType and
        // its type equals filterId. A null current broadcaster makes later Band and
        // DefaultFrequency elements skip in filter mode and keeps it out of the catalog at its end
        // tag.
        if (this.filterMode != 0 && (broadcasterId != this.filterType || type != this.filterId)) {
            this.currentBroadcaster = null;
        } else if (type != 2 && type != 12) {
            this.currentBroadcaster = new Broadcaster(type, name);
            this.currentBroadcaster.setBroadcasterId(broadcasterId);
            if (position != null) {
                this.currentBroadcaster.setPosition(position);
            }
        } else {
            // broadcasters of type 2 and 12 are not loaded
            this.currentBroadcaster = null;
        }
    }

    /**
     * In filter mode no Network object is built and currentNetwork stays null, so nothing under
     * the network is attached anywhere.
     */
    private void parseNetwork(Attributes attributes) {
        if (this.filterMode == 1) {
            this.insideNetwork = true;
            return;
        }
        String[] names = Network.getFieldNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        // Narrowed to 16 bits, so a value of 70000 is stored as 4464 (70000 - 65536).
        short networkId = (short) Integer.parseInt(values[0]);
        String networkName = values[1];
        String charset;
        // A missing charset attribute falls back to ISO-8859-1, as in the other name parsers.
        if ((charset = values[2]) == null) {
            charset = "ISO-8859-1";
        }
        int networkType = Integer.parseInt(values[3]);
        int broadcasterId = Integer.parseInt(values[4]);
        this.currentNetwork = new Network(networkId, networkName, charset, networkType);
        this.currentNetwork.setBroadcasterId(broadcasterId);
    }

    /**
     * A Transponder must sit inside a Network: its transport id and name are copied from
     * currentNetwork, which is null outside one and would abort the parse.
     */
    private void parseTransponder(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String[] names = TStream.getAttributeNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        short transponderId = (short) Integer.parseInt(values[0]);
        this.currentTransponder = new TStream(transponderId);
        this.currentTransponder.setTransportId(this.currentNetwork.getNetworkId());
        this.currentTransponder.setNameAndEncoding(this.currentNetwork.getNetworkName(), this.currentNetwork.getNetworkNameCharset());
    }

    /**
     * A Platform opens a TablePair; its Name children fill the first table and its Provider
     * children the second.
     */
    private void parsePlatform(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        int platformId = Integer.parseInt(attributes.getValue("PlatformId"));
        this.currentPlatform = new TablePair(platformId);
    }

    /**
     * A Name element must be inside a Platform, because currentPlatform is used without a null
     * check.
     */
    private void parsePlatformName(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String code = attributes.getValue("Code");
        String name = attributes.getValue("Name");
        String charset;
        if ((charset = attributes.getValue("NameCharset")) == null) {
            charset = "ISO-8859-1";
        }
        this.currentPlatform.getFirstTable().addName(code, name, charset);
    }

    private void parseProviderName(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String code = attributes.getValue("Code");
        String name = attributes.getValue("Name");
        String charset;
        if ((charset = attributes.getValue("NameCharset")) == null) {
            charset = "ISO-8859-1";
        }
        this.currentPlatform.getSecondTable().addName(code, name, charset);
    }

    /**
     * Serves both DeliverySystemInfo and DefaultFrequency elements.
     */
    private void parseDeliverySystemInfo(Attributes attributes) {
        // In filter mode only tuning data of the kept broadcaster that lies outside any network is
        // built.
        if (this.filterMode == 1 && (this.currentBroadcaster == null || this.insideNetwork)) {
            return;
        }
        String[] names = TuningParams.getFieldNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        // Indices follow TuningParams.getFieldNames(): frequency, polarization, modulation, symbol
        // rate, inner FEC, orbital position, zone and bandwidth.
        int frequency = Integer.parseInt(values[0]);
        byte polarization = Byte.parseByte(values[1]);
        byte modulation;
        byte modulationCode;
        // codes 0, 1 and 2 map to 0, 16 and 32; any other value is kept as is
        switch (modulationCode = Byte.parseByte(values[2])) {
            case 0:
                modulation = 0;
                break;
            case 1:
                modulation = 16;
                break;
            case 2:
                modulation = 32;
                break;
            default:
                modulation = modulationCode;
        }
        int symbolRate = Integer.parseInt(values[3]);
        byte fecInner = Byte.parseByte(values[4]);
        int orbitalPosition = Integer.parseInt(values[5]);
        int zone = Integer.parseInt(values[6]);
        int bandwidth = Integer.parseInt(values[7]);
        TuningParams params;
        (params = new TuningParams(frequency, polarization, modulation, symbolRate, fecInner, orbitalPosition)).setZone(zone);
        params.setBandwidth(bandwidth);
        // The params go to the innermost open owner: transponder range, then network linkage, then
        // broadcaster default frequency. In filter mode the first two are always null, so only the
        // broadcaster can receive them; with no owner open they are dropped.
        if (this.currentTransponder != null) {
            this.currentTransponder.setRange(params);
        } else if (this.currentNetwork != null) {
            this.currentNetwork.setLinkage(params);
        } else if (this.currentBroadcaster != null) {
            this.currentBroadcaster.addDefaultFrequency(params);
        }
    }

    /**
     * Builds one frequency band for the current broadcaster.
     */
    private void parseBand(Attributes attributes) {
        if (this.filterMode == 1 && this.currentBroadcaster == null) {
            return;
        }
        // Any failure here, such as a missing attribute or a Band with no broadcaster open in full
        // mode, is logged and drops only this band; the parse goes on.
        try {
            byte bandId = (byte) Integer.parseInt(attributes.getValue("BandId"));
            String bandName = attributes.getValue("BandName");
            // Parsed as long and then cast, so text above Integer.MAX_VALUE still parses and keeps
            // the low 32 bits, for example 3000000000 becomes -1294967296.
            int firstFrequency = (int) Long.parseLong(attributes.getValue("FirstFrequency"));
            int lastFrequency = (int) Long.parseLong(attributes.getValue("LastFrequency"));
            int firstChannel = Integer.parseInt(attributes.getValue("FirstChannel"));
            int lastChannel = Integer.parseInt(attributes.getValue("LastChannel"));
            int bandwidth = Integer.parseInt(attributes.getValue("Bandwidth"));
            byte mode = (byte) Integer.parseInt(attributes.getValue("Mode"));
            FrequencyRange band;
            (band = new FrequencyRange()).setSlot(bandId);
            band.setLabel(bandName);
            band.setRangeStart(firstFrequency);
            band.setRangeEnd(lastFrequency);
            band.setBaseIndex(firstChannel);
            band.setLastIndex(lastChannel);
            band.setStepMhz(bandwidth);
            band.setPolarization(mode);
            this.currentBroadcaster.addRange(band);
        } catch (Exception e) {
            LOGGER.warn(new StringBuilder("Band element discarded in ").append(this.filePath).append(": ").append(e).toString());
        }
    }

    /**
     * Starts a fresh list that endElement later hands to the open PID or service.
     */
    private void startDescriptors() {
        if (this.filterMode == 1) {
            return;
        }
        this.currentDescriptors = new DescriptorList();
    }

    /**
     * Decodes one descriptor and appends it to the open Descriptors list.
     */
    private void parseDescriptor(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        // Any failure, including a Descriptor outside a Descriptors element, silently drops just
        // this descriptor.
        try {
            String rawBytes = attributes.getValue("rawBytes");
            byte[] bytes = this.base64Codec.decode(rawBytes);
            BaseDescriptor descriptor;
            // Inside a PID the bytes go to Attribute.createDescriptor, otherwise to
            // PmtTable.parseDescriptor; both parse from offset 0.
            if (this.currentPid == null) {
                descriptor = PmtTable.parseDescriptor(bytes, 0);
                this.currentDescriptors.add(descriptor);
            } else {
                descriptor = Attribute.createDescriptor(bytes, 0);
                this.currentDescriptors.add(descriptor);
            }
        } catch (Exception e) {
        }
    }

    private void startAllowedCountries() {
        if (this.filterMode == 1) {
            return;
        }
        this.allowedCountries = new Vector(0);
    }

    private void startDisallowedCountries() {
        if (this.filterMode == 1) {
            return;
        }
        this.disallowedCountries = new Vector(0);
    }

    /**
     * The allowed list is checked first; a Country outside both list elements is ignored.
     */
    private void parseCountry(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String name = attributes.getValue("Name");
        if (this.allowedCountries != null) {
            this.allowedCountries.add(name);
        } else if (this.disallowedCountries != null) {
            this.disallowedCountries.add(name);
        }
    }

    /**
     * Needs an open Transponder and Network, whose stream id, network id and network name are
     * copied into the service.
     */
    private void parseProgramInfo(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String[] names = Service.getPropertyNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        String name = values[0];
        String nameCharset;
        if ((nameCharset = values[1]) == null) {
            nameCharset = "ISO-8859-1";
        }
        String provider = values[2];
        String providerCharset;
        if ((providerCharset = values[3]) == null) {
            providerCharset = "ISO-8859-1";
        }
        byte serviceType = (byte) Integer.parseInt(values[4]);
        // The service number is parsed as a double, so a fractional value such as 101.5 is
        // accepted.
        double serviceNumber = Double.parseDouble(values[5]);
        short pmtPid = Short.parseShort(values[6]);
        short pcrPid = Short.parseShort(values[7]);
        int caMode;
        // The comparison is case-sensitive and the attribute must exist: "True" gives 1, "False"
        // gives 0, anything else such as "true" gives 2.
        if (values[8].equals("True")) {
            caMode = 1;
        } else if (values[8].equals("False")) {
            caMode = 0;
        } else {
            caMode = 2;
        }
        // Hierarchy defaults to 0 when the attribute is absent.
        byte hierarchy = 0;
        if (values[9] != null) {
            hierarchy = Byte.parseByte(values[9]);
        }
        this.currentProgram = new Service(serviceNumber);
        this.currentProgram.setPmtPid(pmtPid);
        this.currentProgram.setPcrPid(pcrPid);
        this.currentProgram.setProvider(provider, providerCharset);
        this.currentProgram.setName(name, nameCharset);
        this.currentProgram.setServiceType(serviceType);
        this.currentProgram.setStreamId(this.currentTransponder.getStreamId());
        this.currentProgram.setTransportStreamId(this.currentNetwork.getNetworkId());
        this.currentProgram.setNetworkName(this.currentNetwork.getNetworkName(), this.currentNetwork.getNetworkNameCharset());
        this.currentProgram.setCaMode(caMode);
        this.currentProgram.setHierarchy(hierarchy);
    }

    /**
     * The new stream stays current until its PID element closes, which routes nested Descriptors,
     * CAInfo and Target elements to it.
     */
    private void parsePid(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String[] names = ElementaryStream.getFieldNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        short pid = Short.parseShort(values[0]);
        byte streamType = (byte) Integer.parseInt(values[1]);
        int platformId = Integer.parseInt(values[2]);
        this.currentPid = new ElementaryStream(pid, streamType);
        this.currentPid.setPlatformId(platformId);
    }

    /**
     * Its owner is chosen at the end tag: the nearest open PID, then service, then transponder.
     */
    private void parseCaInfo(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        String[] names = CaDescriptor.getFieldNames();
        String[] values = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            values[i] = attributes.getValue(names[i]);
        }
        short caSystemId = (short) Integer.parseInt(values[0]);
        short caPid = Short.parseShort(values[1]);
        byte[] privateData = ByteCodec.hexColonToBytes(values[2]);
        this.currentCaInfo = new CaDescriptor(caSystemId, caPid, privateData);
    }

    /**
     * The value is held until Target closes and is applied only when a PID is open.
     */
    private void parseTarget(Attributes attributes) {
        if (this.filterMode == 1) {
            return;
        }
        this.target = attributes.getValue("Target");
    }

    /**
     * Dispatches each opening tag to its handler; unknown element names are ignored.
     */
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String element;
        // A SAX parser that is not namespace-aware, the factory default, may report an empty local
        // name, so the qualified name is used instead.
        if ("".equals(element = localName)) {
            element = qName;
        }
        if (element.equals("Network")) {
            this.parseNetwork(attributes);
        } else if (element.equals("Platform")) {
            this.parsePlatform(attributes);
        } else if (element.equals("Name")) {
            this.parsePlatformName(attributes);
        } else if (element.equals("Provider")) {
            this.parseProviderName(attributes);
        } else if (element.equals("DeliverySystemInfo")) {
            this.parseDeliverySystemInfo(attributes);
        } else if (element.equals("Transponder")) {
            this.parseTransponder(attributes);
        } else if (element.equals("ProgramInfo")) {
            this.parseProgramInfo(attributes);
        } else if (element.equals("AllowedCountries")) {
            this.startAllowedCountries();
        } else if (element.equals("DisallowedCountries")) {
            this.startDisallowedCountries();
        } else if (element.equals("Country")) {
            this.parseCountry(attributes);
        } else if (element.equals("PID")) {
            this.parsePid(attributes);
        } else if (element.equals("CAInfo")) {
            this.parseCaInfo(attributes);
        } else if (element.equals("Target")) {
            this.parseTarget(attributes);
        } else if (element.equals("Broadcaster")) {
            this.parseBroadcaster(attributes);
        } else if (element.equals("DefaultFrequency")) {
            this.parseDeliverySystemInfo(attributes);
        } else if (element.equals("Descriptors")) {
            this.startDescriptors();
        } else if (element.equals("Descriptor")) {
            this.parseDescriptor(attributes);
        } else if (element.equals("Band")) {
            this.parseBand(attributes);
        }
    }

    /**
     * Attaches the object built for the closing element to its parent and clears its cursor, so a
     * later sibling cannot be attached to a stale parent.
     */
    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        String element;
        if ("".equals(element = localName)) {
            element = qName;
        }
        if (element.equals("Network")) {
            // Both must be open; in filter mode currentNetwork is always null, so no network is
            // attached.
            if (this.currentBroadcaster != null && this.currentNetwork != null) {
                this.currentBroadcaster.addTransport(this.currentNetwork);
            }
            this.currentNetwork = null;
            this.insideNetwork = false;
        } else if (element.equals("Platform")) {
            if (this.currentNetwork != null) {
                this.currentNetwork.addPlatform(this.currentPlatform);
            }
            this.currentPlatform = null;
        } else if (element.equals("Transponder")) {
            if (this.currentNetwork != null) {
                this.currentNetwork.addTransportStream(this.currentTransponder);
            }
            this.currentTransponder = null;
        } else if (element.equals("ProgramInfo")) {
            if (this.currentTransponder != null) {
                this.currentTransponder.addEntry(this.currentProgram);
            }
            this.currentProgram = null;
        } else if (element.equals("AllowedCountries")) {
            if (this.currentProgram != null) {
                this.currentProgram.setExtras(this.allowedCountries);
            }
            this.allowedCountries = null;
        } else if (element.equals("DisallowedCountries")) {
            if (this.currentProgram != null) {
                this.currentProgram.setAncillary(this.disallowedCountries);
            }
            this.disallowedCountries = null;
        } else if (element.equals("PID")) {
            // A PID belongs to the open service, otherwise it becomes a component of the
            // transponder; with neither open it is dropped.
            if (this.currentProgram != null) {
                this.currentProgram.addSubService(this.currentPid);
            } else if (this.currentTransponder != null) {
                this.currentTransponder.addGhostComponent(this.currentPid);
            }
            this.currentPid = null;
        } else if (element.equals("Descriptors")) {
            // The PID is checked before the service, so descriptors inside a PID never reach the
            // service that contains it.
            if (this.currentPid != null) {
                this.currentPid.setDescriptorTable(this.currentDescriptors);
            } else if (this.currentProgram != null) {
                this.currentProgram.setTableInfo(this.currentDescriptors);
            }
            this.currentDescriptors = null;
        } else if (element.equals("CAInfo")) {
            if (this.currentPid != null) {
                this.currentPid.addComponent(this.currentCaInfo);
            } else if (this.currentProgram != null) {
                this.currentProgram.addComponent(this.currentCaInfo);
            } else if (this.currentTransponder != null) {
                this.currentTransponder.addDescriptor(this.currentCaInfo);
            }
            this.currentCaInfo = null;
        } else if (element.equals("Target")) {
            if (this.currentPid != null) {
                this.currentPid.setTypeName(this.target);
            }
            this.target = null;
        } else if (element.equals("Broadcaster")) {
            // Only a broadcaster that survived the filter and type checks reaches the catalog.
            if (this.currentBroadcaster != null) {
                this.catalog.addGroup(this.currentBroadcaster);
            }
            this.currentBroadcaster = null;
        }
    }

    /**
     * Character data is ignored; every value comes from attributes.
     */
    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
    }

    /**
     * Rethrowing makes both fatal and validation errors end the parse, where parse() turns them
     * into a NetException.
     */
    @Override
    public final void fatalError(SAXParseException e) throws SAXParseException {
        throw e;
    }

    @Override
    public final void error(SAXParseException e) throws SAXParseException {
        throw e;
    }

    /**
     * Warnings are only logged and do not stop parsing.
     */
    @Override
    public final void warning(SAXParseException e) throws SAXParseException {
        LOGGER.warn(new StringBuilder("** Warning, line ").append(e.getLineNumber()).append(", uri ").append(e.getSystemId()).append("   ").append(e.getMessage()).toString());
    }

    /**
     * Runs the parse with this object as handler and fills the catalog; the return value is always
     * null, so the data must be fetched with getResult().
     */
    public final Object parse() throws NetException {
        try {
            SAXParser parser;
            (parser = this.factory.newSAXParser()).parse(new File(this.filePath), this);
        } catch (SAXParseException e) {
            throw new NetException(new StringBuilder("** Parsing Error, line ").append(e.getLineNumber()).append(", file ").append(this.filePath).append(".").append(e.getMessage()).toString());
        } catch (Exception e) {
            String message;
            LOGGER.debug(message = new StringBuilder("Error Genérico en el parseo de ").append(this.filePath).toString(), e);
            throw new NetException(message);
        }
        return null;
    }

    /**
     * In full mode returns the whole catalog; in filter mode asks the catalog for the group
     * matching filterId and filterType, so it is only meaningful after parse().
     */
    public final Object getResult() {
        return this.filterMode == 0 ? this.catalog : this.catalog.getGroup(this.filterId, this.filterType);
    }
}
