/*
 * Exercises OutputConfigPanel against a TranscodedServiceDialog created by
 * Unsafe.allocateInstance, so no constructor and no window run. Only the private
 * componentListModel is filled in, by reflection. Each test builds a MultiInputService with one
 * destination, calls loadConfig on the panel, changes the panel state, and checks what writeConfig
 * returns.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.swing.DefaultListModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import sun.misc.Unsafe;
import zenraro.satdata.ElementaryStream;

/**
 * The Raw-RTP output of a transcoded service. CI has no display, so the dialog is allocated
 * without its window constructor and given only its component list, which the output panel reads.
 */
public class TranscodedServiceDialogTest {

    /** DeviceManager loads the program's settings (the default host of a destination). */
    @BeforeClass
    public static void writeSettings() throws Exception {
        // Must run before any panel is created, because DeviceManager reads the program's settings
        // file for a destination's default host.
        MainWindowActionsTest.writeSettings();
    }

    /**
     * Uses the runtime class of the owner, so it finds private fields declared directly on that
     * class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Three components, the table sorted by port: Save keeps each PID with its row's port. */
    @Test
    public void sortedTableSavesEachPidWithThePortOfItsRow() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        // allocateInstance skips every constructor, so each field of the dialog keeps its default
        // until it is set by reflection.
        TranscodedServiceDialog dialog = (TranscodedServiceDialog) ((Unsafe) f.get(null)).allocateInstance(TranscodedServiceDialog.class);
        DefaultListModel components = new DefaultListModel();
        // Component order is 0x120, 0x200, 0x150, and the saved destinations are checked in this
        // order.
        components.addElement(new ElementaryStream((short) 0x120, (byte) -1));
        components.addElement(new ElementaryStream((short) 0x200, (byte) -1));
        components.addElement(new ElementaryStream((short) 0x150, (byte) -1));
        Field list = TranscodedServiceDialog.class.getDeclaredField("componentListModel");
        list.setAccessible(true);
        list.set(dialog, components);
        MultiInputService service = new MultiInputService();
        service.addDestination(new Address("239.1.1.1", 50000, 50000));
        service.setTransportMode((byte) 6);
        OutputConfigPanel panel = new OutputConfigPanel(dialog, 100);

        panel.loadConfig(service);
        ComponentTableModel rows = (ComponentTableModel) field(panel, "componentsModel");
        assertEquals(3, rows.getRowCount());
        // Column 2 holds the port as a string. Row 0 (PID 0x120) is given 50010, so after sorting,
        // 50002 moves to the top.
        rows.setValueAt("50010", 0, 2);
        rows.sortByColumn(2);
        assertEquals("50002", rows.getValueAt(0, 2));

        MultiInputService saved = panel.writeConfig(service);
        // Despite the sort, the saved ports follow component order: 0x120 keeps 50010, 0x200 gets
        // 50002 and 0x150 gets 50004.
        int[] ports = { 50010, 50002, 50004 };
        for (int i = 0; i < ports.length; i++)
            assertEquals(ports[i], ((Address) saved.getDestinations().get(i)).getPort());
    }

    /** SPTS output, PID 0x140 (320) remapped: removing the component with PID 0x20 (32) keeps that remap. */
    @Test
    public void removingAComponentKeepsTheRemapOfAnotherPid() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        TranscodedServiceDialog dialog = (TranscodedServiceDialog) ((Unsafe) f.get(null)).allocateInstance(TranscodedServiceDialog.class);
        DefaultListModel components = new DefaultListModel();
        components.addElement(new ElementaryStream((short) 0x140, (byte) -1));
        Field list = TranscodedServiceDialog.class.getDeclaredField("componentListModel");
        list.setAccessible(true);
        list.set(dialog, components);
        MultiInputService service = new MultiInputService();
        service.addDestination(new Address("239.1.1.1", 50000, 50000));
        service.setTransportMode((byte) 0);
        // 0x140 is mapped to 0x190 (400) before loading, so the panel starts with that remap.
        service.mapPid((short) 0x140, (short) 0x190);
        OutputConfigPanel panel = new OutputConfigPanel(dialog, 100);

        panel.loadConfig(service);
        // 0x20 is not in the component list; the remap of 0x140 must still be present in what
        // writeConfig returns.
        panel.onPidRemapUpdated((short) 0x20, 0);

        MultiInputService saved = panel.writeConfig(service);
        assertEquals(0x190, saved.lookupPid(new Short((short) 0x140)));
    }
}
