/*
 * Checks that settings written by save() come back from load(), using a temporary directory that
 * holds the required DTD. The private static settingsFileName is pointed at that directory before
 * each test, and the previous value is put back after it. The other tests go further: a fresh
 * DeviceManager singleton reads the saved file; tuning parameters stored in the settings drive a
 * DeviceStandIn through RpcManager and DeviceController; and SystemData saved with saveTo reads
 * back through loadFrom and ChannelXmlParser.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.device.DeviceStandIn;
import zenraro.application.user.ParserXml.ChannelXmlParser;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * The program's settings (what DeviceManager.saveConfiguration saves first) are written with
 * save() and read back with load(). The settings file name is pointed at a temporary file.
 */
public class SystemSettingsSaveLoadTest {

    /**
     * Static file name in use before the test; restore() writes it back so later tests do not save
     * into a directory that has been deleted.
     */
    private String oldName;
    private File file;

    /**
     * The field is private and static, so setAccessible(true) is needed, and get(null) or
     * set(null, ...) reach it without an instance.
     */
    private static Field nameField() throws Exception {
        Field f = SystemSettings.class.getDeclaredField("settingsFileName");
        f.setAccessible(true);
        return f;
    }

    /**
     * The reader validates against SystemSettings.dtd beside the file (the installation ships
     * it; the repository has none), so the test writes one describing the written layout.
     */
    private static final String DTD =
        "<!ELEMENT SystemSettings (GeneralConfiguration, StreamingConfiguration, LastManualSearch,"
        + " ConfigurationLastPath, FirmwareLastPath, LicenceLastPath, DatabaseLastPath)>\n"
        + "<!ELEMENT GeneralConfiguration (Languages, Profiles)>\n"
        + "<!ATTLIST GeneralConfiguration daysLogConfig CDATA #REQUIRED"
        + " deviceOffTimeout CDATA #REQUIRED readTimeout CDATA #REQUIRED>\n"
        + "<!ELEMENT Languages (Language*)>\n<!ATTLIST Languages selected CDATA #REQUIRED>\n"
        + "<!ELEMENT Language EMPTY>\n<!ATTLIST Language id CDATA #REQUIRED>\n"
        + "<!ELEMENT Profiles (Profile*)>\n<!ATTLIST Profiles selected CDATA #REQUIRED>\n"
        + "<!ELEMENT Profile EMPTY>\n<!ATTLIST Profile id CDATA #REQUIRED>\n"
        + "<!ELEMENT StreamingConfiguration EMPTY>\n"
        + "<!ATTLIST StreamingConfiguration classDMulticastAddress CDATA #REQUIRED>\n"
        + "<!ELEMENT LastManualSearch EMPTY>\n"
        + "<!ATTLIST LastManualSearch Bandwidth CDATA #IMPLIED BroadcasterId CDATA #IMPLIED"
        + " Frequency CDATA #IMPLIED Hierarchy CDATA #IMPLIED Modulation CDATA #IMPLIED"
        + " Polarization CDATA #IMPLIED Subzone CDATA #IMPLIED SymbolRate CDATA #IMPLIED"
        + " TransmissionMode CDATA #IMPLIED Zone CDATA #IMPLIED fecInner CDATA #IMPLIED>\n"
        + "<!ELEMENT ConfigurationLastPath EMPTY>\n<!ATTLIST ConfigurationLastPath value CDATA #REQUIRED>\n"
        + "<!ELEMENT FirmwareLastPath EMPTY>\n<!ATTLIST FirmwareLastPath value CDATA #REQUIRED>\n"
        + "<!ELEMENT LicenceLastPath EMPTY>\n<!ATTLIST LicenceLastPath value CDATA #REQUIRED>\n"
        + "<!ELEMENT DatabaseLastPath EMPTY>\n<!ATTLIST DatabaseLastPath value CDATA #REQUIRED>\n";

    private File dir;

    @Before
    public void pointAtTempFile() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("settings").toFile();
        // Written before any save or load, because the reader validates against the DTD that sits
        // beside the settings file.
        java.nio.file.Files.write(new File(dir, "SystemSettings.dtd").toPath(), DTD.getBytes("ISO-8859-1"));
        file = new File(dir, "SystemSettings.xml");
        // Captured before the set on the next line overwrites it.
        oldName = (String) nameField().get(null);
        nameField().set(null, file.getAbsolutePath());
    }

    @After
    public void restore() throws Exception {
        nameField().set(null, oldName);
        file.delete();
        // The directory is removed last, since a directory can only be deleted once it is empty.
        new File(dir, "SystemSettings.dtd").delete();
        dir.delete();
    }

    @Test
    public void savedSettingsLoadBack() throws Exception {
        // Read timeout is left at its default, so the check compares against the original object
        // rather than a literal.
        SystemSettings settings = SystemSettings.createDefault();
        settings.setDaysLogConfig(12);
        settings.setDeviceOffTimeout(45);
        settings.setMulticastAddress("239.1.2.3");
        settings.setFirmwareDirectory("/tmp/firmware");
        Vector languages = new Vector();
        languages.add("English");
        languages.add("Spanish");
        // The list and the selected entry are passed together; the checks expect a size of 2 and
        // "Spanish" as the selection.
        settings.setLanguages(languages, "Spanish");

        // save() writes to the redirected path, and the static load() reads that same path into a
        // new object.
        settings.save();
        SystemSettings loaded = SystemSettings.load();

        assertEquals(settings.getReadTimeout(), loaded.getReadTimeout());
        assertEquals(12, loaded.getDaysLogConfig());
        assertEquals(45, loaded.getDeviceOffTimeout());
        assertEquals(settings.getMulticastAddress(), loaded.getMulticastAddress());
        assertEquals("/tmp/firmware", loaded.getFirmwareDirectory());
        assertEquals(2, loaded.getLanguages().size());
        assertEquals("Spanish", loaded.getSelectedLanguage());
    }

    /** DeviceManager loads the saved settings when it starts, and saves them back. */
    @Test
    public void deviceManagerLoadsSavedSettings() throws Exception {
        // Saved before the singleton is rebuilt, so DeviceManager.getInstance reads 9 and 33 from
        // the temporary file.
        SystemSettings settings = SystemSettings.createDefault();
        settings.setDaysLogConfig(9);
        settings.setDeviceOffTimeout(33);
        settings.save();

        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        // Clearing the static instance makes getInstance build a new manager. The finally block
        // puts the previous singleton back even when an assertion fails.
        instance.set(null, null);
        try {
            DeviceManager manager = DeviceManager.getInstance();
            assertEquals(9, manager.getSystemSettings().getDaysLogConfig());
            assertEquals(33, manager.getSystemSettings().getDeviceOffTimeout());

            // Changing the manager's own settings object and saving it must reach the file, which
            // a separate load() confirms by returning 71.
            manager.getSystemSettings().setDeviceOffTimeout(71);
            manager.getSystemSettings().save();
            assertEquals(71, SystemSettings.load().getDeviceOffTimeout());
        } finally {
            instance.set(null, old);
        }
    }

    /**
     * The satellite manual search reads the last search on a fresh settings file, tunes the
     * device stand-in with what it stores there, and finds it in the file on the next start.
     */
    @Test
    public void lastManualSearchComesBackOnTheNextStart() throws Exception {
        // A default file is written and read back first, so the test starts from a freshly saved
        // file that still yields non-null tuning parameters.
        SystemSettings.createDefault().save();
        SystemSettings settings = SystemSettings.load();
        assertNotNull(settings.getTuningParams());
        DvbtTuningParams search = new DvbtTuningParams();
        search.setFrequency(12226000);
        search.setBroadcasterId(1);
        search.setSystemByte((byte) 0x10);
        search.setPolarization((byte) 1);
        search.setFecInner((byte) 4);
        search.setSymbolRate(22000);
        settings.setTuningParams(search);

        File data = File.createTempFile("transponders", ".txt");
        data.deleteOnExit();
        // Two transponder lines of frequency, service id and name. Tuning at 12226000 should leave
        // only service 4 with the name "Cuatro" on the device.
        java.nio.file.Files.write(data.toPath(), "11778000 1 Uno\n12226000 4 Cuatro\n".getBytes("ISO-8859-1"));
        DeviceStandIn device = new DeviceStandIn(data, null);
        DeviceController controller = new DeviceController();
        // The controller's driver connects over loopback to the port returned by device.start(0),
        // with no key.
        controller.newDriver = new RpcManager(InetAddress.getLoopbackAddress(), device.start(0), null);
        try {
            controller.newDriver.open();
            controller.initTuner(0);
            // The parameters are read back through getTuningParams, so the device is tuned with
            // exactly what setTuningParams stored.
            controller.tune(settings.getTuningParams(), 0, (byte) 0, true);
            assertEquals("{4=Cuatro}", device.getServices().toString());
        } finally {
            // Closed in finally so the device thread and socket are released even when the service
            // check fails.
            controller.newDriver.closeDevice();
            device.stop();
        }
        settings.save();

        // A separate load() reads the file saved after tuning; each tuning field must match the
        // values set above.
        DvbtTuningParams next = SystemSettings.load().getTuningParams();
        assertEquals(12226000, next.getFrequency());
        assertEquals(1, next.getBroadcasterId());
        assertEquals(0x10, next.getSystemByte());
        assertEquals(1, next.getPolarization());
        assertEquals(4, next.getFecInner());
        assertEquals(22000, next.getSymbolRate());
    }

    /**
     * The data base (what saveConfiguration saves second, and Export Database) keeps a
     * satellite's orbital position with its degree sign when it is read back, at the next start
     * or by Import Database.
     */
    @Test
    public void satellitePositionsComeBackFromTheSavedDataBase() throws Exception {
        File dtd = new File(dir, "SystemData.dtd");
        File saved = new File(dir, "Base.xml");
        dtd.deleteOnExit();
        saved.deleteOnExit();
        // SystemData.dtd is copied from the examples tree into the same directory as Base.xml.
        java.nio.file.Files.copy(new File("examples/ppmcl/SystemData.dtd").toPath(), dtd.toPath());
        SystemData data = new SystemData();
        Broadcaster norte = new Broadcaster(0, 201, "Sat Norte");
        norte.setPosition("19.2\u00baE");
        Broadcaster sur = new Broadcaster(0, 202, "Sat Sur");
        sur.setPosition("30\u00baW");
        data.addBroadcaster(norte);
        data.addBroadcaster(sur);

        SystemData.saveTo(saved.getPath(), data);
        SystemData read = SystemData.loadFrom(saved.getPath());

        // findItemById takes the same two values, 0 and 201, that the Broadcaster constructor
        // received.
        assertEquals("19.2\u00baE", read.findItemById(0, 201).getPositionText());
        assertEquals("30\u00baW", read.findItemById(0, 202).getPositionText());
    }

    /**
     * A broadcaster's default frequencies (what a search without frequencies loads, by its type
     * and id) come back from the data base without the frequencies of its networks' transponders.
     */
    @Test
    public void defaultFrequenciesComeBackWithoutTheTransponders() throws Exception {
        File dtd = new File(dir, "SystemData.dtd");
        File saved = new File(dir, "Defaults.xml");
        dtd.deleteOnExit();
        saved.deleteOnExit();
        java.nio.file.Files.copy(new File("examples/ppmcl/SystemData.dtd").toPath(), dtd.toPath());
        Broadcaster norte = new Broadcaster(0, 201, "Sat Norte");
        // One default frequency, 11778000. The transponder range and the network linkage below
        // both use 12226000, so a count of 1 shows that neither of them is counted as a default.
        norte.addDefaultFrequency(new TuningParams(11778000, (byte) 0, (byte) 0, 27500, (byte) 3, 0));
        TStream transponder = new TStream((short) 7);
        transponder.setRange(new TuningParams(12226000, (byte) 1, (byte) 0, 27500, (byte) 3, 0));
        Network network = new Network((short) 5, "Red Norte", "ISO-8859-1", 0);
        network.setLinkage(new TuningParams(12226000, (byte) 1, (byte) 0, 27500, (byte) 3, 0));
        network.addTransportStream(transponder);
        norte.addTransport(network);
        SystemData data = new SystemData();
        data.addBroadcaster(norte);
        SystemData.saveTo(saved.getPath(), data);

        // The parser is given the file plus the broadcaster's type 0 and id 201, and its result is
        // cast to Broadcaster.
        ChannelXmlParser defaults = new ChannelXmlParser(saved.getPath(), 0, 201);
        defaults.parse();

        assertEquals(1, ((Broadcaster) defaults.getResult()).getDefaultFrequencyCount());
    }
}
