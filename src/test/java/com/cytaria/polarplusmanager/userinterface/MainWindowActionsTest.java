/*
 * Checks the program's start and the wiring of its main window without a display. writeSettings
 * saves default settings to a temporary folder by redirecting a static field of SystemSettings,
 * and other tests call it before they use DeviceManager. collect walks menus and containers for
 * buttons, and assertAllRunActions checks that each button runs a BaseManagerAction.
 */
package com.cytaria.polarplusmanager.userinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.userinterface.actions.BaseManagerAction;

import zenraro.application.user.MainMenuBar;
import zenraro.application.user.SystemSettings;

/**
 * Start of the program: the licence check refuses it here, and behind the check the main
 * window's menu bar and tool bar run actions from ActionFactory. Runs headless.
 */
public class MainWindowActionsTest {

    /** The settings file layout the program validates against (it ships beside the file). */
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


    /**
     * The program's settings must load, or DeviceManager reports the failure in a dialog; they
     * are saved, with their DTD, into a temporary folder first.
     */
    @BeforeClass
    public static void writeSettings() throws Exception {
        // Each call makes a new temporary folder, and the files are removed only when the JVM
        // exits.
        File dir = Files.createTempDirectory("settings").toFile();
        File dtd = new File(dir, "SystemSettings.dtd");
        File xml = new File(dir, "SystemSettings.xml");
        dir.deleteOnExit();
        dtd.deleteOnExit();
        xml.deleteOnExit();
        Files.write(dtd.toPath(), DTD.getBytes("ISO-8859-1"));
        // The static settingsFileName is replaced by reflection before save, so the defaults are
        // written to the temporary path; in the other order they would go to whatever path the
        // field held.
        Field name = SystemSettings.class.getDeclaredField("settingsFileName");
        name.setAccessible(true);
        name.set(null, xml.getAbsolutePath());
        SystemSettings.createDefault().save();
    }

    /**
     * Depth-first walk that appends every AbstractButton it finds, in component order.
     */
    private static void collect(Component component, List<AbstractButton> out) {
        // JMenu is tested before AbstractButton because a JMenu is itself a button. Its items sit
        // in its popup, not among its components, so they are reached only through getItem.
        if (component instanceof JMenu) {
            JMenu menu = (JMenu) component;
            for (int i = 0; i < menu.getItemCount(); i++) {
                // getItem gives null for entries that are not menu items, such as separators.
                if (menu.getItem(i) != null) {
                    collect(menu.getItem(i), out);
                }
            }
        } else if (component instanceof AbstractButton) {
            out.add((AbstractButton) component);
        } else if (component instanceof Container && !(component instanceof JComboBox)) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, out);
            }
        }
    }

    private static void assertAllRunActions(List<AbstractButton> items, int atLeast) {
        // The lower bound keeps the test from passing when collect finds few or no items.
        assertTrue("only " + items.size() + " items were built", items.size() >= atLeast);
        for (AbstractButton item : items) {
            assertNotNull("no action behind '" + item.getText() + "' (" + item.getClass().getName() + ")",
                    item.getAction());
            assertTrue("'" + item.getText() + "' runs " + item.getAction().getClass().getName(),
                    item.getAction() instanceof BaseManagerAction);
        }
    }

    /**
     * The licence system is absent, so the start ends in the check: it shows its error message
     * (headless, showing it throws) and neither marks the program as running nor builds a window.
     */
    @Test
    public void startIsRefusedByTheLicenceCheck() {
        // With a display the message would wait for the user, so this runs headless only.
        Assume.assumeTrue(GraphicsEnvironment.isHeadless());
        // Whether bin/setup exists is recorded before the start and must be the same after it,
        // which shows the refused start left the running mark alone.
        File bookmark = new File("bin" + File.separator + "setup");
        boolean running = bookmark.exists();
        try {
            new PolarPlusManagerApplication(0);
            // fail throws AssertionError, which is an Error, so the catch of Exception below does
            // not swallow it.
            fail("the start was not refused");
        } catch (HeadlessException expected) {
            boolean inCheck = false;
            // The HeadlessException must have passed through a checkLicence frame, so a failure
            // elsewhere in the start does not count.
            for (StackTraceElement e : expected.getStackTrace()) {
                inCheck |= e.getMethodName().equals("checkLicence");
            }
            assertTrue("the error message was not shown by the licence check", inCheck);
        } catch (Exception other) {
            // Any other exception fails with its text, so only the headless refusal passes.
            fail(other.toString());
        }
        assertEquals(running, bookmark.exists());
    }

    @Test
    public void everyMenuItemAndToolBarButtonHasItsAction() {
        ThemeManager.getInstance().setTheme(1);

        List<AbstractButton> menuItems = new ArrayList<AbstractButton>();
        collect(new MainMenuBar(), menuItems);
        // The floors of 100 menu items and 50 tool bar buttons guard against a bar that is built
        // nearly empty.
        assertAllRunActions(menuItems, 100);

        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        collect(new ActionToolBar(), buttons);
        assertAllRunActions(buttons, 50);
    }
}
