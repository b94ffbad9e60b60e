/*
 * Models an IPMUX multiplexer unit on top of AbstractDevice. It picks a driver controller class
 * from the firmware version and routes service operations through that driver: set, start, stop,
 * delete, modify and program removal. When simulcrypt is enabled, it keeps the SimulcryptDevice
 * that DeviceManager returns for the same address in step: it connects, disconnects, initialises,
 * enables and disables it alongside this device. getAllStreaming parses the companion's SCS, EMMS
 * and, on older firmware, CSA XML into the simulcryptConfig field, and setSimulcryptConfiguration
 * writes that field back as XML. Many of the other methods read simulcryptConfig, so it must be
 * populated first. Several static helpers walk DeviceManager's streaming list, unwrapping an
 * EncapsulatedOutput to its multiplexer.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.BaseStream;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.simulcrypt.xml.CsaConfigParser;
import com.cytaria.polarplusmanager.simulcrypt.xml.CsaConfigWriter;
import com.cytaria.polarplusmanager.simulcrypt.xml.EmmServerConfigParser;
import com.cytaria.polarplusmanager.simulcrypt.xml.EmmServerConfigWriter;
import com.cytaria.polarplusmanager.simulcrypt.xml.ScsConfigReader;
import com.cytaria.polarplusmanager.simulcrypt.xml.ScsConfigWriter;
import com.cytaria.polarplusmanager.vegamux.MultiplexManager;
import com.cytaria.polarplusmanager.vegamux.MultiplexOutputBuilder;
import com.cytaria.polarplusmanager.vegamux.MuxConfigurator;
import com.cytaria.polarplusmanager.vegamux.VegaMuxBuilder;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.io.File;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Relies on the inherited driver, setup, secondaryUnit, name, bufferSize and LOGGER members. The
 * two fields below add the simulcrypt flag and the parsed simulcrypt configuration.
 */
public final class IpmuxDevice extends AbstractDevice {
    /**
     * The stored flag only; callers should go through isSimulcryptEnabled, which can answer
     * differently while the device is disconnected.
     */
    private boolean simulcryptEnabled = false;
    /**
     * Null until getAllStreaming, applyConfiguration or setSimulcryptConfig assigns it.
     * getAllStreaming sets it back to null whenever simulcrypt is off. isPidInUse,
     * setSimulcryptConfiguration and deleteAllServices read it without a null check.
     */
    private SimulcryptConfig simulcryptConfig;

    /**
     * The superclass constructor runs first, so the name and buffer size set here override
     * whatever defaults it applied.
     */
    public IpmuxDevice() {
        super();

        // Same default that setName substitutes for a null name, so both paths produce one label.
        name = "IPMUX Device";
        bufferSize = 16385;
    }

    @Override
    protected final DeviceController createDriver(final int setupCode) throws NoPermissionException, LicenceException2 {
        DeviceController driverController;

        final String ver = this.getNameFormat().getVersion();

        // compareVersions returns a value of zero or more when ver is at or above the second
        // argument; the same test against v2.5 backs isVersion25OrLater.
        if (ByteUtils.compareVersions(ver, "v2.5.1") >= 0) {
            if (ver.equals("v2.5.1_b1"))
                driverController = new VegaMuxBuilder(this, setupCode);
            else
                driverController = new MuxConfigurator(this, setupCode);
        } else if (ByteUtils.compareVersions(ver, "v2.5") >= 0) {
            driverController = new MultiplexOutputBuilder(this,
                                                         setupCode);
        } else {
            driverController = new MultiplexManager(this, setupCode);
        }

        return driverController;
    }

    /**
     * @return the simulcryptEnabled
     */
    public final boolean isSimulcryptEnabled() {
        // If the flag is false the result is false. If the flag is true and the device is
        // connected, the result is true. If the flag is true but the device is disconnected, the
        // answer falls back to the firmware check. Example: flag true, disconnected, version v2.4,
        // result false; the same device once connected returns true.
        boolean configuredSim = this.simulcryptEnabled;
        if (configuredSim && !isConnected())
            configuredSim = isVersion25OrLater();

        return configuredSim;
    }

    /**
     * @param simulcryptEnabled
     *            the simulcryptEnabled to set
     */
    public final void setSimulcryptEnabled(final boolean simulcryptEnabled) {
        this.simulcryptEnabled = simulcryptEnabled;
    }

    @Override
    public final byte getDeviceType() {
        return 7;
    }

    @Override
    public final void setName(String name) {
        if (name == null)
            name = "IPMUX Device";

        super.setName(name);
    }

    /*
     * Check that the IPMUX is correctly configured for SIMULCRYPT.
     */
    @Override
    public final boolean isSupported() {
        final String ver = getNameFormat().getVersion();

        if (ver.equals(" - "))
            return false;

        if (!isSimulcryptEnabled())
            return true;

        // The value 64 passed with the address selects which registered device DeviceManager
        // returns; the same lookup recurs throughout this class.
        final SimulcryptDevice device = (SimulcryptDevice) DeviceManager.getInstance()
                .findDevice(getAddress(), 64);

        boolean supported = true;
        if (device != null) {
            if (isVersion25OrLater()) {
                supported = device.isScsEnabled() && device.isEmmsEnabled();
            } else {
                supported = device.isCsaEnabled() && device.isScsEnabled() &&
                            device.isEmmsEnabled();
            }
        } else
            supported = false;

        return supported;
    }

    @Override
    public final void addService(StreamInfo streamInfo) {
        if (isSupported())
            super.addService(streamInfo);
    }

    @Override
    public final void connect() throws Exception {
        super.connect();

        if (isSimulcryptEnabled()) {
            SimulcryptDevice device = (SimulcryptDevice) DeviceManager.getInstance()
                    .findDevice(getAddress(), 64);
            device.connect();
        }
    }

    @Override
    public final void disconnect() {
        super.disconnect();

        if (isSimulcryptEnabled()) {
            SimulcryptDevice device = (SimulcryptDevice) DeviceManager.getInstance()
                    .findDevice(getAddress(), 64);
            if (device != null)
                device.disconnect();
        }
    }

    @Override
    public final void killConnection() {
        super.killConnection();

        if (isSimulcryptEnabled()) {
            SimulcryptDevice device = (SimulcryptDevice) DeviceManager.getInstance()
                    .findDevice(getAddress(), 64);
            if (device != null)
                device.killConnection();
        }
    }

    @Override
    public final void initApplication() throws NoPermissionException, LicenceException {
        try {
            if (isSimulcryptEnabled()) {
                SimulcryptDevice device = (SimulcryptDevice) DeviceManager.getInstance()
                        .findDevice(getAddress(), 64);
                if (device != null)
                    device.initApplication();
            }

            // A missing driver is created lazily with the setup's level as mode, or 0 when there
            // is no setup. The finally clause kills the connection even if creation or the flush
            // throws.
            if (driver == null) {
                try {
                    int mode = 0;
                    if (getSetup() != null)
                        mode = getSetup().getLevel();
                    driver = createDriver(mode);
                    driver.flushBuffer();
                } finally {
                    killConnection();
                }
            } else {
                // With an existing driver the buffer is flushed and the connection killed in
                // sequence, without the finally protection used in the other branch.
                driver.flushBuffer();
                killConnection();
            }
        } catch (NetException ne) {
            throw new LicenceException(ne.getMessage());
        }
    }

    @Override
    public final Vector getSupportedFormats(final boolean firmware) {
        Vector formats = new Vector(0);

        if ((secondaryUnit != null) &&
            secondaryUnit.isDeluxe())
            formats.add("ofx");
        else
            formats.add("exe");

        return formats;
    }

    @Override
    public final void configure(String filePath, boolean isMaster) throws LicenceException {
        // Without any dot, lastIndexOf gives -1 and substring(0) returns the whole path, which
        // then fails the extension checks.
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1);

        // A null secondary unit is treated as standard, matching getSupportedFormats.
        if ((secondaryUnit == null) ||
            !secondaryUnit.isDeluxe()) {
            if (ext.equals("ofx"))
                throw new LicenceException("You can not upload standard device with " +
                                           "deluxe firmware.");
            else if (!ext.equals("exe"))
                throw new LicenceException("The selected file (" + filePath + ") " +
                                           "is an invalid firmware file.");
        } else {
            if (!ext.equals("ofx"))
                throw new LicenceException("The selected file (" + filePath + ") is an " +
                                           "invalid deluxe firmware file.");
        }

        // Without any separator the whole path is kept, so the VegaMux substring check runs on the
        // full string. The check is case-sensitive.
        String fileName =
            filePath.substring(filePath.lastIndexOf(File.separator) + 1);

        if (fileName.indexOf("VegaMux") == -1)
            throw new LicenceException("The selected file (" + filePath + ") is an invalid " +
                                       "firmware file for the selected device.");

        File firmFile = new File(filePath);

        // java.io.File.length returns 0 for a file that does not exist, so this size check alone
        // does not prove the file is there.
        if (firmFile.length() > Integer.MAX_VALUE)
            throw new LicenceException("The selected file (" + filePath + ") is too big " +
                                       "for firmware uploading.");
    }

    @Override
    public final void loadApplication(String fileName, ProgressDialog progress) throws NoPermissionException,
                                                                                       LicenceException2, LicenceException {
        if (driver == null) {
            try {
                int mode = 0;
                if (setup != null)
                    mode = setup.getLevel();
                driver = createDriver(mode);
                driver.initTuner(getDeviceType());
                driver.uploadFile(fileName, this, progress);
            } catch (NetException ne) {
                throw new LicenceException(ne.getMessage());
            } finally {
                killConnection();
            }
        } else
            driver.uploadFile(fileName, this, progress);
    }

    /**
     * Returns true if pid clashes with any port already claimed. The candidates are the EMM base
     * or alternate port, a simulcrypt component key index, or a port on the streaming list.
     * simulcryptConfig must be set before this is called. Each loop also tests portInUse, so the
     * scan stops at the first match.
     */
    public final boolean isPidInUse(final int pid) {
        boolean portInUse = false;

        if (pid == simulcryptConfig.getEmmBasePort())
            portInUse = true;
        else if (pid == simulcryptConfig.getEmmAltPort())
            portInUse = true;
        else {
            // Components and streams are scanned only when neither EMM port matched.
            Enumeration components = simulcryptConfig.getComponentEnumeration();
            while (components.hasMoreElements() && !portInUse) {
                CaDescriptor record = (CaDescriptor) components.nextElement();
                if (pid == record.getKeyIndex())
                    portInUse = true;
            }

            Vector streams = DeviceManager.getInstance().getStreamingListView().getItems();
            Enumeration streamsEnum = streams.elements();
            while (streamsEnum.hasMoreElements() && !portInUse) {
                BaseStream nextStream = (BaseStream) streamsEnum.nextElement();
                VegaMuxService multiplexService = null;

                // Anything on the streaming list that is not a VegaMuxService is cast to
                // EncapsulatedOutput and its multiplexer is used instead.
                if (nextStream instanceof VegaMuxService)
                    multiplexService = (VegaMuxService) nextStream;
                else
                    multiplexService =
                            ((EncapsulatedOutput) nextStream).getMultiplexer();

                Vector lists = multiplexService.getEntryLists();

                Enumeration serviceEnum = lists.elements();
                while (serviceEnum.hasMoreElements() && !portInUse) {
                    EntryList nextList = (EntryList) serviceEnum.nextElement();

                    Vector entries = nextList.getEntries();
                    Enumeration outEnum = entries.elements();

                    while (outEnum.hasMoreElements() && !portInUse) {
                        AddressRange nextItem = (AddressRange) outEnum.nextElement();

                        // Only unicast ranges count. Bounds are inclusive, so a range of 5000 to
                        // 5010 reports 5000, 5005 and 5010 as in use and 5011 as free.
                        if (!nextItem.getAddress().isMulticastAddress()) {
                            int min = nextItem.getLowestPort();
                            int max = nextItem.getMaxPort();
                            if ((pid >= min) && (pid <= max))
                                portInUse = true;
                        }

                    }
                }

                Vector routes = multiplexService.getAllEcmRoutes();
                // Only the first ECM route of each service is compared.
                if (routes.size() > 0 && !portInUse) {
                    ConnectionConfig route = (ConnectionConfig) routes.firstElement();
                    int routePort = route.getPort();
                    if (pid == routePort)
                        portInUse = true;
                }

                Vector caServices = multiplexService.getSimulcryptComponents();
                // Likewise only the first simulcrypt component's port is checked per service.
                if (caServices.size() > 0 && !portInUse) {
                    ChannelInfo caService = (ChannelInfo) caServices.firstElement();
                    int caPort = caService.getPort();
                    if (pid == caPort)
                        portInUse = true;
                }
            }
        }

        return portInUse;
    }

    public static EntryList findServiceByAddress(final InetAddress address,
                                                 final int port) {
        EntryList foundList = null;

        Vector streams = DeviceManager.getInstance().getStreamingListView().getItems();
        Enumeration streamsEnum = streams.elements();
        while (streamsEnum.hasMoreElements() && foundList == null) {
            BaseStream nextStream = (BaseStream) streamsEnum.nextElement();
            VegaMuxService multiplexService = null;

            if (nextStream instanceof VegaMuxService)
                multiplexService = (VegaMuxService) nextStream;
            else
                multiplexService =
                        ((EncapsulatedOutput) nextStream).getMultiplexer();

            Vector lists = multiplexService.getEntryLists();

            Enumeration serviceEnum = lists.elements();
            while (serviceEnum.hasMoreElements() && foundList == null) {
                EntryList nextList = (EntryList) serviceEnum.nextElement();
                DataItem item = nextList.getFirstEntry();

                if (item instanceof AddressRange) {
                    AddressRange rangeItem = (AddressRange) item;
                    if (rangeItem.getAddress().equals(address) &&
                        (rangeItem.getMinPort() == port))
                        foundList = nextList;
                }
            }
        }

        return foundList;
    }

    public static Vector getServices2() {
        Vector foundServices = new Vector(0);

        Vector streams = DeviceManager.getInstance().getStreamingListView().getItems();
        Enumeration streamsEnum = streams.elements();
        streamsEnum.hasMoreElements();

        return foundServices;
    }

    /**
     * Collects the distinct CaDescriptor objects across all multiplexers in first-seen order.
     * Duplicates are detected through Vector.contains, so they depend on CaDescriptor.equals. An
     * empty streaming list yields an empty vector.
     */
    public static Vector getAllStreams() {
        Vector streams =
            DeviceManager.getInstance().getStreamingListView().getItems();
        Vector foundCaServices = new Vector(0);

        Enumeration streamsEnum = streams.elements();
        while (streamsEnum.hasMoreElements()) {
            BaseStream nextStream = (BaseStream) streamsEnum.nextElement();
            VegaMuxService multiplexService = null;

            if (nextStream instanceof VegaMuxService)
                multiplexService = (VegaMuxService) nextStream;
            else
                multiplexService =
                        ((EncapsulatedOutput) nextStream).getMultiplexer();

            Vector caServices = multiplexService.getSimulcryptServiceIds();
            Enumeration serviceEnum = caServices.elements();
            while (serviceEnum.hasMoreElements()) {
                CaDescriptor caService = (CaDescriptor) serviceEnum.nextElement();

                if (!foundCaServices.contains(caService))
                    foundCaServices.add(caService);
            }
        }

        return foundCaServices;
    }

    @Override
    public final Vector getAllStreaming() throws LicenceCodeException {
        try {
            Vector ecms = new Vector(0);
            Vector streams = new Vector(0);
            Vector emmgs = new Vector(0);
            Vector multiplexServices = new Vector(0);
            Hashtable ecmStreams = new Hashtable(0);

            if (isSimulcryptEnabled()) {
                SimulcryptDevice simulcryptDevice = (SimulcryptDevice) DeviceManager.getInstance()
                        .findDevice(getAddress(),
                                    64);

                // The configuration is loaded before the XML getters are read, so the parsers see
                // what the companion currently holds.
                simulcryptDevice.loadConfiguration();
                String xml = simulcryptDevice.getScsXml();
                ScsConfigReader scsReader = new ScsConfigReader(xml.getBytes(),
                                                                simulcryptDevice);
                scsReader.parse();
                simulcryptConfig = scsReader.getScsConfig();

                Vector owners = simulcryptConfig.getDistinctOwners();

                // The consistency rules apply only when the SCS lists at least one component.
                // There may be at most one distinct owner, and if one exists it must equal the
                // companion found at this address.
                if (simulcryptConfig.getComponentEnumeration().hasMoreElements()) {
                    if (owners.size() > 1) {
                        LOGGER.error("The SCS configuration is inconsistent: wrong number " +
                                                           "of scramblers");
                        throw new Exception("The SCS configuration is inconsistent");
                    }

                    if ((owners.size() > 0) && !simulcryptDevice.equals((SimulcryptDevice) owners.firstElement())) {
                        LOGGER.error("The SCS configuration is inconsistent: the scrambler and " +
                                                           "the KeyCrypt are differents");
                        throw new Exception("The SCS configuration is inconsistent");
                    }
                }

                // Maps each SCS component to its ECMs; this table is passed to the driver further
                // down.
                Enumeration enumeration = simulcryptConfig.getComponentEnumeration();
                while (enumeration.hasMoreElements()) {
                    CaDescriptor descriptor = (CaDescriptor) enumeration.nextElement();
                    ecmStreams.put(descriptor, scsReader.getEcms(descriptor));
                }

                xml = simulcryptDevice.getEmmsXml();
                EmmServerConfigParser emmsReader =
                    new EmmServerConfigParser(xml.getBytes());
                emmsReader.parse();
                // The EMMS XML supplies the TCP and UDP ports, console and log settings, and the
                // alternate EMM port, plus the EMMG list used for both driver branches.
                simulcryptConfig.setMainPort(emmsReader.getTcpPort());
                simulcryptConfig.setSecondaryPort(emmsReader.getUdpPort());
                simulcryptConfig.setSecondaryConfig(emmsReader.getConsoleConfig());
                simulcryptConfig.setEmmsLog(emmsReader.getLogConfig());
                simulcryptConfig.setEmmAltPort(emmsReader.getBasePort());

                emmgs = emmsReader.getEmmgs();

                // From v2.5 there is no CSA file. The config gets no parent, and component
                // versions and the EMM base port come from the driver's service records instead.
                if (isVersion25OrLater()) {
                    simulcryptConfig.setParent(null);

                    // Starts at 65535 and keeps the smallest key index of a matched component. The
                    // base port is that minimum minus one. Example: key indexes 4100 and 4200 give
                    // 4099; no records at all gives 30000 and so 29999.
                    int portValue = 65535;
                    MultiplexOutputBuilder muxManager =
                        (MultiplexOutputBuilder) driver;
                    Vector records = muxManager.getServiceRecords();
                    if (records.size() == 0)
                        portValue = 30000;
                    else {
                        enumeration = records.elements();
                        while (enumeration.hasMoreElements()) {
                            CaDescriptor record = (CaDescriptor) enumeration.nextElement();

                            CaDescriptor configured =
                                simulcryptConfig.findComponent(record.getServiceId());
                            // Every record's service id must already exist in the SCS config; a
                            // single unknown id aborts the whole load.
                            if (configured != null) {
                                configured.setVersion(record.getVersion());
                                if (configured.getKeyIndex() < portValue)
                                    portValue = configured.getKeyIndex();
                            } else {
                                LOGGER.error("The SCS configuration and the CSA configuration is " +
                                                                   "inconsistent: scgId not found");
                                throw new Exception("The SCS configuration and the CSA configuration is " +
                                                    "inconsistent");
                            }
                        }
                    }

                    simulcryptConfig.setCsaLog(null);
                    simulcryptConfig.setEmmBasePort(portValue - 1);
                } else {
                    // Below v2.5 the companion is recorded as the parent, which
                    // setSimulcryptConfiguration later uses to pick whose CSA XML to rewrite.
                    simulcryptConfig.setParent(simulcryptDevice);

                    xml = simulcryptDevice.getCsaXml();
                    CsaConfigParser csaReader = new CsaConfigParser(xml.getBytes());
                    csaReader.parse();

                    // Copies each CSA key's version onto the matching SCS component and fails on
                    // any key whose service id the SCS config does not contain.
                    Enumeration keys = csaReader.getKeys();
                    while (keys.hasMoreElements()) {
                        CaDescriptor key = (CaDescriptor) keys.nextElement();
                        CaDescriptor configured =
                            simulcryptConfig.findComponent(key.getServiceId());
                        if (configured != null)
                            configured.setVersion(key.getVersion());
                        else {
                            LOGGER.error("The SCS configuration and the CSA configuration is " +
                                                               "inconsistent: scgId not found");
                            throw new Exception("The SCS configuration and the CSA configuration is " +
                                                "inconsistent");
                        }
                    }

                    simulcryptConfig.setCsaLog(csaReader.getLogConfig());
                    // Here the base port and CSA log come from the CSA file, and its streams feed
                    // buildServiceList.
                    simulcryptConfig.setEmmBasePort(csaReader.getBasePort());
                    streams = csaReader.getStreams();
                }
            } else
                simulcryptConfig = null;

            if (isVersion25OrLater()) {
                MultiplexOutputBuilder muxManager =
                    (MultiplexOutputBuilder) driver;
                multiplexServices =
                        muxManager.loadServiceTables(simulcryptConfig, emmgs,
                                                     ecmStreams);
            } else {
                MultiplexManager muxManager = (MultiplexManager) driver;
                multiplexServices =
                        muxManager.buildServiceList(simulcryptConfig, streams,
                                                    emmgs, ecmStreams);
            }

            return multiplexServices;
        } catch (LicenceException e1) {
            LOGGER.error("Error getting all streaming", e1);
            throw new LicenceCodeException(e1.getErrorCode(), e1.getMessage());
        } catch (Exception e2) {
            LOGGER.error("Error getting all streaming", e2);
            throw new LicenceCodeException("Error getting all streaming");
        }
    }

    @Override
    public final void deleteService(final BaseStream item) throws LicenceException {
        String message = "";
        int errorCode = 0;

        try {
            VegaMuxService service = (VegaMuxService) item;
            MultiplexManager muxManager = (MultiplexManager) driver;
            muxManager.disableService(service);

            Vector services = new Vector(0);
            Vector current =
                DeviceManager.getInstance().getStreamingListView().getItems();
            Enumeration enumeration = current.elements();
            // Every streaming-list item is cast to VegaMuxService here, unlike the helpers that
            // also accept EncapsulatedOutput. Items equal to the one being deleted are left out,
            // so their tags are not kept.
            while (enumeration.hasMoreElements()) {
                VegaMuxService next = (VegaMuxService) enumeration.nextElement();
                if (!next.equals(item)) {
                    Vector nextServices = next.getSectionTags();
                    services.addAll(nextServices);
                }
            }

            muxManager.removeUnlistedServices(services);

            LOGGER.info("Deleted service " + item.getDescription());
        } catch (NetException ne) {
            errorCode = 16908291;
            message = "Error removing service " + item.getDescription();
            LOGGER.error(message, ne);
            message = ne.getMessage() + "\n" + message;
        } catch (Exception e) {
            errorCode = 16908291;
            message = "Unknown error removing service " + item.getDescription();
            LOGGER.error(message, e);
            message = e.getMessage() + "\n" + message;
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    public final void removeProgram(final VegaMuxService multiplexService,
                              final Multiplex stream) throws LicenceException {
        String message = "";
        int errorCode = 0;

        try {
            MultiplexManager muxManager = (MultiplexManager) driver;
            EntryList entryList =
                multiplexService.findProgramEntry(stream);

            Vector services = new Vector(0);
            boolean removed = false;
            Vector entries =
                multiplexService.countEntriesFor(entryList);
            // Builds the tag set to keep. For the owning service this is all tags except the one
            // whose section is the program's list; for other services, all their tags. Example:
            // tags 1, 2 and 3 with the program in section 2 keep 1 and 3 plus everything
            // elsewhere.
            if (entries.size() == 1) {
                removed = true;
                Vector current =
                    DeviceManager.getInstance().getStreamingListView().getItems();
                Enumeration enumeration = current.elements();
                while (enumeration.hasMoreElements()) {
                    VegaMuxService next = (VegaMuxService) enumeration.nextElement();

                    if (next.equals(multiplexService)) {
                        Vector tags = next.getSectionTags();
                        Enumeration more = tags.elements();
                        while (more.hasMoreElements()) {
                            Byte tagValue = (Byte) more.nextElement();
                            EntryList sectionEntry = next.getSection(tagValue);

                            if (!sectionEntry.equals(entryList))
                                services.add(tagValue);
                        }
                    } else {
                        Vector nextServices = next.getSectionTags();
                        services.addAll(nextServices);
                    }
                }
            }

            // The stream is removed before pruning, and pruning uses the tag set computed
            // beforehand.
            muxManager.removeStream(multiplexService, stream);

            if (!removed)
                return;

            muxManager.removeUnlistedServices(services);
        } catch (NetException ne) {
            errorCode = 16908310;
            message =
                    "Error removing program " + stream.getServiceId() + " of " +
                    "service" + " " + multiplexService.getDescription();
            LOGGER.error(message, ne);
            message = ne.getMessage() + "\n" + message;
        } catch (Exception e) {
            errorCode = 16908310;
            message =
                    "Unknown error removing program " + stream.getServiceId() + " " +
                    "of service" + " " + multiplexService.getDescription();
            LOGGER.error(message, e);
            message = e.getMessage() + "\n" + message;
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    @Override
    public final void deleteAllServices() throws LicenceException {
        String message = "";
        int errorCode = 0;

        try {
            driver.reset();

            if (isSimulcryptEnabled()) {
                stopSimulcrypt();
                // An empty vector means the SCS and EMMS writers get no ECM streams or EMMG
                // routes. This relies on simulcryptConfig already holding the ports and logs they
                // copy.
                setSimulcryptConfiguration(new Vector(0));
            }

            LOGGER.info("Deleted all services");
        } catch (NetException ne) {
            errorCode = 16908295;
            message = "Error removing all services";
            LOGGER.error(message, ne);
            message = ne.getMessage() + "\n" + message;
        } catch (Exception e) {
            errorCode = 16908295;
            message = "Unknown error removing all services";
            LOGGER.error(message, e);
            message = e.getMessage() + "\n" + message;
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    /**
     * The device's streams are its outputs, which its services list (the streams it announces)
     * does not hold: stopping them all removes them, as the load and the firmware upload do
     * (deleteAllServices) for a device that is not the one shown.
     */
    @Override
    public final void stopAllStreaming() throws LicenceException {
        deleteAllServices();
    }

    @Override
    public final void setIpSettings(AddressConfig ipConfig,
                                    boolean isMaster) throws LicenceException {
        try {

            driver.writeGeneralConfig(ipConfig, isMaster);

            if (!isSimulcryptEnabled())
                return;

            applyIpSettings(ipConfig, isMaster);
        } catch (Exception e) {
            LOGGER.error("Error setting IP settings", e);
            throw new LicenceException("Error setting IP settings");
        }
    }

    @Override
    public final void setService(
                                 final BaseStream streamInfo, final ProgressDialog progress) throws LicenceException,
                                                                                                   UserActionAbortException {
        String message = "";
        int errorCode = 0;

        try {
            MultiplexManager muxManager = (MultiplexManager) driver;
            muxManager.createOutput(streamInfo, progress);
        } catch (UserActionAbortException e1) {
            throw e1;
        } catch (NetException ne) {
            errorCode = 16908290;
            message = "Error setting service " + streamInfo.getDescription();
            LOGGER.error(message, ne);
            message = ne.getMessage() + "\n" + message;
        } catch (Exception e) {
            errorCode = 16908290;
            message = "Unknown error setting service " + streamInfo.getDescription();
            LOGGER.error(message, e);
            message = e.getMessage() + "\n" + message;
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    @Override
    public final void startService(final BaseStream item) throws LicenceException {
        try {
            driver.deleteService(item);

            if (isSimulcryptEnabled()) {
                VegaMuxService service = (VegaMuxService) item;
                Vector services = service.getSimulcryptServiceIds();
                if (services.size() > 0)
                    startSimulcrypt();
            }

            LOGGER.info("Started service " + item.getDescription());
        } catch (Exception e) {
            String message = "";
            int errorCode = 0;

            // A LicenceException keeps its own error code and formatted code text; anything else
            // is reported with a fixed code and the cause's message.
            if (e instanceof LicenceException) {
                message =
                        "Error starting service " + item.getDescription() + " : " +
                        ((LicenceException) e).formatCode();
                errorCode = ((LicenceException) e).getErrorCode();
            } else {
                message =
                        "Unknown error starting service " + item.getDescription() +
                        " : " + e.getMessage();
                errorCode = 16908292;
            }

            LOGGER.error(message, e);
            throw new LicenceException(errorCode, message);
        }
    }

    @Override
    public final void stopService(BaseStream item) throws LicenceException {
        try {
            driver.enableService(item);

            if (isSimulcryptEnabled()) {
                boolean stopSimulcrypt = true;
                Vector streams = getServicesWithPrograms();
                Enumeration enumeration = streams.elements();
                while (enumeration.hasMoreElements()) {
                    VegaMuxService next =
                        (VegaMuxService) enumeration.nextElement();

                    // The loop keeps going after a match; one such service is enough to leave the
                    // scrambler running.
                    if ((next.getStatus() == 2) ||
                        (next.getStatus() == 3))
                        stopSimulcrypt = false;
                }

                if (stopSimulcrypt)
                    stopSimulcrypt();

                LOGGER.info("Stopped service " + item.getDescription());
            }
        } catch (Exception e) {
            String message = "";
            int errorCode = 0;

            if (e instanceof LicenceException) {
                message =
                        "Error stopping service " + item.getDescription() + " : " +
                        ((LicenceException) e).formatCode();
                errorCode = ((LicenceException) e).getErrorCode();
            } else {
                message =
                        "Unknown error stopping service " + item.getDescription() +
                        " : " + e.getMessage();
                errorCode = 16908294;
            }

            LOGGER.error(message, e);
            throw new LicenceException(errorCode, message);
        }
    }

    public final void setSimulcryptConfiguration(
                                                 final Vector multiplexServices) throws LicenceException, Exception {
        DeviceManager deviceManager = DeviceManager.getInstance();
        SimulcryptDevice scrambler = (SimulcryptDevice) deviceManager
                .findDevice(getAddress(),
                            64);

        String message = "";
        int errorCode = 0;
        boolean scsChanged = false;

        try {
            if (scrambler == null) {
                errorCode = 16908297;
                message = "Error Simulcrypt engine is missing";
                LOGGER.error(message);
                throw new LicenceException(errorCode, message);
            }

            Vector emmgServices = new Vector(0);
            Hashtable ecmStreams = new Hashtable(0);
            try {
                // For each service, inactive simulcrypt ids are mapped to their ECM entry routes
                // for the SCS file. All of the service's ECM routes are also gathered as EMMG
                // entries for the EMMS file.
                Enumeration enumeration = multiplexServices.elements();
                while (enumeration.hasMoreElements()) {
                    VegaMuxService next =
                        (VegaMuxService) enumeration.nextElement();

                    Vector simulcryptServices =
                        next.getSimulcryptServiceIds();
                    Enumeration servicesEnum = simulcryptServices.elements();
                    while (servicesEnum.hasMoreElements()) {
                        CaDescriptor service =
                            (CaDescriptor) servicesEnum.nextElement();
                        if (!service.isActive()) {
                            Vector entryRoutes =
                                next.getEcmEntry(service);
                            ecmStreams.put(service, entryRoutes);
                        }
                    }

                    Vector routes = next.getAllEcmRoutes();
                    emmgServices.addAll(routes);
                }

                ScsConfigWriter scsWriter =
                    new ScsConfigWriter(simulcryptConfig, ecmStreams,
                                        scrambler);
                scsWriter.save();

                String scsXml = scsWriter.toXmlString();
                // Comparing against the current XML avoids marking a change, and so a save, when
                // the generated text is identical.
                if (!scsXml.equals(scrambler.getScsXml())) {
                    scrambler.setScsXml(scsXml);
                    scsChanged = true;
                }
            } catch (Exception e) {
                errorCode = 16908298;
                if (e instanceof LicenceException)
                    message =
                            "Error setting SCS configuration\n" +
                            ((LicenceException) e).formatCode();
                else
                    message =
                            "Unknown error setting SCS configuration\n" + e.getMessage();

                LOGGER.error(message, e);
                throw new LicenceException(errorCode, message);
            }

            try {
                EmmServerConfigWriter emmsWriter =
                    new EmmServerConfigWriter(simulcryptConfig.getMainPort(),
                                              simulcryptConfig.getSecondaryPort(),
                                              simulcryptConfig.getEmmAltPort(),
                                              simulcryptConfig.getSecondaryConfig(),
                                              emmgServices,
                                              simulcryptConfig.getEmmsLog());
                emmsWriter.save();

                String emmsXml = emmsWriter.toXmlString();
                if (!emmsXml.equals(scrambler.getEmmsXml())) {
                    scrambler.setEmmsXml(emmsXml);
                    scsChanged = true;
                }
            } catch (Exception e) {
                errorCode = 16908299;
                if (e instanceof LicenceException)
                    message =
                            "Error setting EMMS configuration\n" +
                            ((LicenceException) e).formatCode();
                else
                    message =
                            "Unknown error setting EMMS configuration\n" + e.getMessage();
                LOGGER.error(message, e);
                throw new LicenceException(errorCode, message);
            }

            try {
                // Below v2.5 the CSA file belongs to the config's parent scrambler, which may
                // differ from the companion at this address; in that case it is saved directly.
                // From v2.5 the component list is pushed to the driver's service records instead.
                if (!isVersion25OrLater()) {
                    SimulcryptDevice parent = null;
                    int timeout = 0;

                    parent = simulcryptConfig.getParent();
                    Vector serviceRecords = new Vector(0);
                    Enumeration enumeration = multiplexServices.elements();
                    while (enumeration.hasMoreElements()) {
                        VegaMuxService next =
                            (VegaMuxService) enumeration.nextElement();
                        Vector records =
                            next.getServiceComponents(parent);
                        serviceRecords.addAll(records);

                        // The timeout comes from the first service whose bit rate gives a non-zero
                        // quotient; integer division makes 38000 give 76, while a bit rate below
                        // 500 gives 0 and the next service is tried.
                        if (timeout == 0) {
                            EntryList listHolder =
                                next.getTableHolder();
                            ServiceTableCache tableCache =
                                (ServiceTableCache) listHolder.getOwner();
                            timeout = tableCache.getBitRate() / 500;
                        }
                    }

                    CsaConfigWriter csaWriter =
                        new CsaConfigWriter(simulcryptConfig.getEmmBasePort(),
                                            timeout,
                                            simulcryptConfig.getComponentsFor(parent),
                                            serviceRecords.elements(),
                                            simulcryptConfig.getCsaLog());
                    csaWriter.save();

                    String csaXml = csaWriter.toXmlString();
                    if (!csaXml.equals(parent.getCsaXml())) {
                        parent.setCsaXml(csaXml);

                        if (parent.equals(scrambler))
                            scsChanged = true;
                        else {
                            // Save the configuration for the other
                            // scrambler
                            // configuration.
                            parent.saveConfiguration();
                        }
                    }
                } else {
                    MultiplexOutputBuilder muxManager =
                        (MultiplexOutputBuilder) driver;
                    muxManager.updateServiceRecords(simulcryptConfig.getComponentEnumeration());
                }
            } catch (Exception e) {
                errorCode = 16908300;
                if (e instanceof LicenceException)
                    message =
                            "Error setting CSA configuration\n" +
                            ((LicenceException) e).formatCode();
                else
                    message =
                            "Unknown error setting CSA configuration\n" + e.getMessage();
                LOGGER.error(message, e);
                throw new LicenceException(errorCode, message);
            }

            try {
                // A single save covers SCS, EMMS and a CSA owned by the companion, so it runs at
                // most once.
                if (scsChanged) {
                    scrambler.saveConfiguration();
                }
            } catch (Exception e) {
                errorCode = 16908296;
                if (e instanceof LicenceException)
                    message =
                            "Error setting Simulcrypt configuration\n" +
                            ((LicenceException) e).formatCode();
                else
                    message =
                            "Unknown error setting Simulcrypt configuration\n" + e.getMessage();
                LOGGER.error(message, e);
                throw new LicenceException(errorCode, message);
            }
        } catch (LicenceException e1) {
            message =
                    message + "Error setting Simulcrypt configuration\n" + e1.getMessage();
            LOGGER.error(message, e1);
            throw new LicenceException(e1.getErrorCode(), message);
        } catch (Exception e2) {
            errorCode = 16908296;
            message =
                    message + "Unknown error setting Simulcrypt configuration\n" +
                    e2.getMessage();
            LOGGER.error(message, e2);
            throw new LicenceException(errorCode, message);
        }
    }

    /**
     * Forwards the IP settings to the companion at this address; only called when simulcrypt is
     * on.
     */
    private void applyIpSettings(AddressConfig ipConfig,
                                 boolean isMaster) throws LicenceException {
        DeviceManager deviceManager = DeviceManager.getInstance();
        SimulcryptDevice scrambler = (SimulcryptDevice) deviceManager
                .findDevice(getAddress(),
                            64);

        scrambler.setIpSettings(ipConfig, isMaster);
    }

    /**
     * Enabling only when not running makes repeated calls harmless.
     */
    private void startSimulcrypt() throws LicenceException {
        DeviceManager deviceManager = DeviceManager.getInstance();
        SimulcryptDevice scrambler = (SimulcryptDevice) deviceManager
                .findDevice(getAddress(),
                            64);

        if (!scrambler.isRunning())
            scrambler.enable();
    }

    /**
     * Disabling only when running means repeated calls do nothing extra.
     */
    public final void stopSimulcrypt() throws LicenceException {
        DeviceManager deviceManager = DeviceManager.getInstance();
        SimulcryptDevice scrambler = (SimulcryptDevice) deviceManager
                .findDevice(getAddress(),
                            64);

        if (scrambler.isRunning())
            scrambler.disable();
    }

    public final void applyConfiguration(
                                         final SimulcryptConfig scsConfiguration,
                                         final Vector multiplexServices,
                                         final ProgressDialog progress) throws UserActionAbortException,
                                                                                LicenceException {
        // Each service is given an equal share of 95 percent of the bar. Example: 4 services give
        // 23.75, so a scale of 0.2375; an empty list uses 90, so 0.9.
        if (progress != null) {
            float factor = 90.0f;
            if (multiplexServices.size() > 0)
                factor = 95.0f / multiplexServices.size();
            progress.setScale(factor / 100);
        }

        int errorCode = 0;
        String works = "";
        boolean smcConfigError = false;

        // The new config is stored in the field before setSimulcryptConfiguration runs, since that
        // method reads the field. A failure is recorded here rather than thrown, and then triggers
        // removal of each service's simulcrypt components.
        try {
            if (isSimulcryptEnabled() && (scsConfiguration != null)) {
                simulcryptConfig = scsConfiguration;
                setSimulcryptConfiguration(multiplexServices);
            }
        } catch (Exception e1) {
            works = "Unknown error setting Simulcrypt configuration";
            errorCode = 16908296;
            smcConfigError = true;
        }

        Iterator iterator = multiplexServices.iterator();

        while (iterator.hasNext()) {
            VegaMuxService next = (VegaMuxService) iterator.next();

            // The status is read before any changes, so the start decision reflects the service as
            // it was passed in.
            int status = next.getStatus();
            int serviceErrorCode = 0;
            boolean startService = false;
            if ((status == 2) ||
                (status == 3))
                startService = true;

            try {
                if (smcConfigError) {
                    try {
                        next.removeAllSimulcryptServices();
                    } catch (Exception e) {
                        if (!works.equals(""))
                            works += "\n";
                        if (e instanceof LicenceException)
                            works +=
                                    "Error setting Simulcrypt configuration " +
                                    next.getDescription();
                        else
                            works +=
                                    "Unknown error setting Simulcrypt configuration " +
                                    next.getDescription() + ":" + e.toString();
                        serviceErrorCode = 16908293;

                        throw new LicenceException(serviceErrorCode, works);
                    }
                }

                // Services with status 0 are neither set up nor added to the streaming list; they
                // only advance the progress bar.
                if (next.getStatus() == 0) {
                    if (progress != null)
                        progress.reportProgress("Setting service  " +
                                                     next.getDescription(),
                                                10f);

                    continue;
                }

                try {
                    setService(next, progress);
                } catch (UserActionAbortException e2) {
                    throw e2;
                } catch (Exception e) {
                    if (!works.equals(""))
                        works += "\n";
                    if (e instanceof LicenceException)
                        works += "Error setting service " + next.getDescription();
                    else
                        works +=
                                "Unknown error setting service " + next.getDescription() +
                                ":" + e.toString();
                    serviceErrorCode = 16908290;

                    throw new LicenceException(serviceErrorCode, works);
                }

                if (startService) {
                    try {
                        if (progress != null)
                            progress.reportProgress("Starting service", 30f);
                        startService(next);
                    } catch (UserActionAbortException e2) {
                        throw e2;
                    } catch (Exception e) {
                        if (!works.equals(""))
                            works += "\n";
                        if (e instanceof LicenceException)
                            works +=
                                    "Error starting service " + next.getDescription();
                        else
                            works +=
                                    "Unknown error starting service " + next.getDescription() +
                                    ": " + e.getMessage() + "\n";
                        serviceErrorCode = 16908292;

                        throw new LicenceException(serviceErrorCode, works);
                    }
                }

                // Only services that were set up and, if needed, started without error reach the
                // streaming list.
                DeviceManager.getInstance().getStreamingListView().add(next);
            } catch (UserActionAbortException e3) {
                throw e3;
            } catch (Exception e4) {
                if (progress != null)
                    progress.reportProgress("Setting service  " + next.getDescription(),
                                            10f);

                if (!(e4 instanceof LicenceException)) {
                    if (!works.equals(""))
                        works += "\n";
                    works +=
                            "Unknown error setting service " + next.getDescription() +
                            ": " + e4.getMessage() + "\n";
                }

                LOGGER.error(works, e4);

                try {
                    deleteService(next);
                    iterator.remove();
                } catch (Exception e) {
                    if (e instanceof LicenceException)
                        works += "\n" + "Error removing service " + next.getDescription();
                    else
                        works +=
                                "\n" + "Unknown error removing service " + next.getDescription() +
                                ": " + e4.getMessage() + "\n";

                    LOGGER.error(works, e);
                }
            }

            // errorCode keeps the first non-zero code: the simulcrypt failure's if there was one,
            // otherwise the first failing service's.
            if (errorCode == 0)
                errorCode = serviceErrorCode;
        }

        if (!works.equals(""))
            throw new LicenceException(errorCode, works);
    }

    public final SimulcryptConfig getSimulcryptConfig() {
        return simulcryptConfig;
    }

    /**
     * Only replaces the field. Nothing reaches the companion until setSimulcryptConfiguration or
     * deleteAllServices writes it.
     */
    public final void setSimulcryptConfig(final SimulcryptConfig config) {
        this.simulcryptConfig = config;
    }

    /**
     * Uses the same threshold as createDriver's middle branch, so v2.5 and every version comparing
     * above it count as later.
     */
    private boolean isVersion25OrLater() {
        final String ver = this.getNameFormat().getVersion();

        if (ByteUtils.compareVersions(ver, "v2.5") >= 0)
            return true;

        return false;
    }

    /**
     * Returns an empty vector when simulcrypt is off. Otherwise returns the multiplexer of every
     * streaming-list entry that has at least one simulcrypt service id, in list order.
     */
    private Vector getServicesWithPrograms() {
        Vector withPrograms = new Vector(0);

        if (!isSimulcryptEnabled())
            return withPrograms;

        Vector streams =
            DeviceManager.getInstance().getStreamingListView().getItems();
        Enumeration streamsEnum = streams.elements();
        while (streamsEnum.hasMoreElements()) {
            BaseStream nextStream = (BaseStream) streamsEnum.nextElement();
            VegaMuxService multiplexService = null;

            if (nextStream instanceof VegaMuxService)
                multiplexService = (VegaMuxService) nextStream;
            else
                multiplexService =
                        ((EncapsulatedOutput) nextStream).getMultiplexer();

            Vector services = multiplexService.getSimulcryptServiceIds();
            if (services.size() > 0)
                withPrograms.add(multiplexService);
        }

        return withPrograms;
    }

    @Override
    public final void modifyService(final BaseStream item,
                              final ProgressDialog progress) throws UserActionAbortException,
                                                                     LicenceException {
        String message = "";
        int errorCode = -1;

        try {
            if (driver instanceof MuxConfigurator) {
                MuxConfigurator muxBuilder = (MuxConfigurator) driver;
                muxBuilder.modify(item, progress);
            } else
                super.modifyService(item, progress);
        } catch (UserActionAbortException e1) {
            throw e1;
        } catch (NetException ne) {
            errorCode = 16908289;
            message = "Error modifying service " + item.getDescription();
            LOGGER.error(message, ne);
            message =
                    ne.getMessage() + "\n" + "Error " + "modifying service" + " " +
                    item.getDescription();
        } catch (Exception e) {
            message = "Unknown error modifying service " + item.getDescription();
            LOGGER.error(message, e);
            message =
                    e.getMessage() + "\n" + "Unknown error " + "modifying service" +
                    " " + item.getDescription() + ": " + e.getMessage() + "\n";
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    public static Vector collectServices() throws LicenceException {
        // Each multiplexer on the streaming list appends into one shared vector, so the result
        // follows list order. The first exception stops the walk and is reported as a
        // LicenceException.
        String message = "";
        int errorCode = -1;
        Vector services = new Vector(0);

        try {
            Vector current =
                DeviceManager.getInstance().getStreamingListView().getItems();
            Enumeration enumeration = current.elements();
            while (enumeration.hasMoreElements()) {
                BaseStream next = (BaseStream) enumeration.nextElement();
                VegaMuxService multiplexService = null;

                if (next instanceof VegaMuxService)
                    multiplexService = (VegaMuxService) next;
                else
                    multiplexService =
                            ((EncapsulatedOutput) next).getMultiplexer();

                multiplexService.collectServices(services);
            }
        } catch (Exception e) {
            errorCode = 16842755;
            message = "Unknown error 16842755";
            LOGGER.error(message, e);
            message += ": " + e.getMessage() + "\n";
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);

        return services;
    }

    public static void updateLcn(final Vector channels) throws LicenceException {
        // Hands the same channel vector to each multiplexer in list order. An exception stops the
        // walk, so later multiplexers keep their old LCN data.
        String message = "";
        int errorCode = -1;

        try {
            Vector current =
                DeviceManager.getInstance().getStreamingListView().getItems();
            Enumeration enumeration = current.elements();
            while (enumeration.hasMoreElements()) {
                BaseStream next = (BaseStream) enumeration.nextElement();
                VegaMuxService multiplexService = null;

                if (next instanceof VegaMuxService)
                    multiplexService = (VegaMuxService) next;
                else
                    multiplexService =
                            ((EncapsulatedOutput) next).getMultiplexer();

                multiplexService.updateLcn(channels);
            }
        } catch (Exception e) {
            errorCode = 16842754;
            message = "Unknown error updating LCN information";
            LOGGER.error(message, e);
            message += ": " + e.getMessage() + "\n";
        }

        if (!message.equals(""))
            throw new LicenceException(errorCode, message);
    }

    @Override
    public final void copyFrom(final AbstractDevice device) {
        super.copyFrom(device);

        setSimulcryptEnabled(((IpmuxDevice) device).isSimulcryptEnabled());
    }
}
