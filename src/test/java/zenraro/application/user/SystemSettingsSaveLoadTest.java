package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's settings (what DeviceManager.saveConfiguration saves first) are written with
 * save() and read back with load(). The settings file name is pointed at a temporary file.
 */
public class SystemSettingsSaveLoadTest {

    private String oldName;
    private File file;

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
        java.nio.file.Files.write(new File(dir, "SystemSettings.dtd").toPath(), DTD.getBytes("ISO-8859-1"));
        file = new File(dir, "SystemSettings.xml");
        oldName = (String) nameField().get(null);
        nameField().set(null, file.getAbsolutePath());
    }

    @After
    public void restore() throws Exception {
        nameField().set(null, oldName);
        file.delete();
        new File(dir, "SystemSettings.dtd").delete();
        dir.delete();
    }

    @Test
    public void savedSettingsLoadBack() throws Exception {
        SystemSettings settings = SystemSettings.createDefault();
        settings.setDaysLogConfig(12);
        settings.setDeviceOffTimeout(45);
        settings.setMulticastAddress("239.1.2.3");
        settings.setFirmwareDirectory("/tmp/firmware");
        Vector languages = new Vector();
        languages.add("English");
        languages.add("Spanish");
        settings.setLanguages(languages, "Spanish");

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
        SystemSettings settings = SystemSettings.createDefault();
        settings.setDaysLogConfig(9);
        settings.setDeviceOffTimeout(33);
        settings.save();

        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        instance.set(null, null);
        try {
            DeviceManager manager = DeviceManager.getInstance();
            assertEquals(9, manager.getSystemSettings().getDaysLogConfig());
            assertEquals(33, manager.getSystemSettings().getDeviceOffTimeout());

            manager.getSystemSettings().setDeviceOffTimeout(71);
            manager.getSystemSettings().save();
            assertEquals(71, SystemSettings.load().getDeviceOffTimeout());
        } finally {
            instance.set(null, old);
        }
    }
}
