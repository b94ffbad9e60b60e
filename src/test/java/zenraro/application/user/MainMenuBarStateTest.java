/*
 * build allocates a MainFrame2 without running any constructor, gives it either a streaming panel
 * or a cluster tree panel, registers it as the main window and creates a MainMenuBar. Each test
 * then drives that bar and checks its menu items. Two DeviceManager singletons are in play: the
 * polarplusmanager one held in DEVICES, and the zenraro.application.user one reached by simple
 * name. Both outlive a test, so dropWindow takes the bar and panels off their observer lists and
 * clears the window and the active device.
 */
package zenraro.application.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Observer;

import javax.swing.JTree;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.LongByteKey;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ThreeType;
import com.cytaria.polarplusmanager.dao.TransDevice;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.MainWindow;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterTreePanel;

import sun.misc.Unsafe;

/**
 * The menu bar states that follow the main window's panels. CI has no display, so the window
 * object is allocated without its frame constructor and given only the panels the menu bar reads.
 */
public class MainMenuBarStateTest {

    /**
     * The field is static, so every test shares the same manager instance with its devices,
     * clusters and observers.
     */
    private static final com.cytaria.polarplusmanager.DeviceManager DEVICES =
        com.cytaria.polarplusmanager.DeviceManager.getInstance();

    private MainWindow window;
    private MainMenuBar bar;

    /** DeviceManager loads the program's settings, and the menus take the theme's look. */
    @BeforeClass
    public static void writeSettings() throws Exception {
        MainWindowActionsTest.writeSettings();
        ThemeManager.getInstance().setTheme(1);
    }

    private void build(boolean streaming) throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        // allocateInstance skips all constructors, so every field of the window stays null or zero
        // unless set here. Only the panel the test reads is filled, and the other stays null.
        window = (MainWindow) ((Unsafe) f.get(null)).allocateInstance(MainFrame2.class);
        if (streaming)
            window.streamingPanel = new ServiceBrowserPanel();
        else
            window.haPanel = new ClusterTreePanel();
        DeviceManager.getInstance().setMainWindow(window);
        bar = new MainMenuBar();
    }

    /**
     * This is a depth-first search through the component tree. It returns the first JTree found in
     * child order, or null when there is none.
     */
    private static JTree findTree(Component c) {
        if (c instanceof JTree)
            return (JTree) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (findTree(child) != null)
                    return findTree(child);
        return null;
    }

    @After
    public void dropWindow() {
        // In each test either haPanel or streamingPanel is null, and the array then holds null in
        // that panel's place.
        for (Observer o : new Observer[] { bar, window.haPanel, window.streamingPanel == null ? null : window.streamingPanel.serviceList }) {
            DEVICES.deleteObserver(o);
            DeviceManager.getInstance().getStreamingListView().deleteObserver(o);
        }
        DeviceManager.getInstance().setMainWindow(null);
        DEVICES.setActiveDevice(null);
    }

    /** Showing the streaming menu of a device with no service selected disables the items. */
    @Test
    public void streamingMenuWithNothingSelected() throws Exception {
        build(true);
        DEVICES.setActiveDevice(new TransDevice());

        bar.showMenuForMode(2);

        assertTrue(bar.transServicesMenu.isVisible());
        assertFalse(bar.modifyTranscodedServiceMenuItem.isEnabled());
    }

    /** A delegation cluster on a policy 2 switch, running on other than its primary, may fail over. */
    @Test
    public void failoverOfADelegationClusterOnPolicyTwo() throws Exception {
        build(false);
        // Key 0x7a with byte 3 is the one removed in the finally block, so the shared manager
        // holds no cluster after the test.
        ClusterDevice cluster = new ClusterDevice(0x7a, (byte) 3, "Cluster");
        cluster.setPrimary(new RoutingTable((byte) 2));
        cluster.setState((byte) 1);
        cluster.setGroup(new ThreeType());
        Asw3000Device asiSwitch = new Asw3000Device(new Tle3100Client(new byte[6]));
        asiSwitch.setType((byte) 2);
        cluster.setSettings(asiSwitch);
        DEVICES.addCluster(cluster);
        try {
            // The high-availability state is then computed with row 0 of the cluster tree
            // selected.
            findTree(window.haPanel).setSelectionRow(0);

            bar.updateHighAvailabilityState();

            assertTrue(bar.manualSwitchMenuItem.isEnabled());
        } finally {
            DEVICES.removeClusterByKey(new LongByteKey(0x7a, (byte) 3));
        }
    }
}
