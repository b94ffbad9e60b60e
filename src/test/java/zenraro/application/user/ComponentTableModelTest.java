/*
 * Checks ComponentTableModel, which pairs component names with Address destinations by index. A
 * port cell rejects text that is not a number, sorting by the port column orders numerically and
 * moves each component with its destination, and mode 102 makes the port column read-only.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Raw-RTP destination table of the transcoded service dialog.
 */
public class ComponentTableModelTest {

	/**
	 * Components and destinations pair by index: video with 50004, audio with 50000, data with
	 * 50002. The mode decides which cells can be edited.
	 */
	private static ComponentTableModel model(int mode) {
		Vector components = new Vector();
		components.add("video");
		components.add("audio");
		components.add("data");
		Vector destinations = new Vector();
		destinations.add(new Address("239.1.1.1", 50004, 50000));
		destinations.add(new Address("239.1.1.1", 50000, 50000));
		destinations.add(new Address("239.1.1.1", 50002, 50000));
		ComponentTableModel m = new ComponentTableModel(mode);
		m.setData(components, destinations);
		return m;
	}

	@Test
	public void refusesAPortThatIsNotANumber() {
		ComponentTableModel m = model(0);
		// "50a" is not stored and the cell still shows 50004. " 6000 " is accepted despite its
		// spaces and stored as the int 6000.
		m.setValueAt("50a", 0, 2);
		assertEquals("50004", m.getValueAt(0, 2));
		m.setValueAt(" 6000 ", 0, 2);
		assertEquals(6000, ((Address) m.getRowItem(0)).getPort());
	}

	@Test
	public void sortsPortsAsNumbersAndKeepsComponentsWithTheirDestination() {
		ComponentTableModel m = model(0);
		assertFalse(m.isSorted());
		// Numeric order puts 50000 (audio) first and 50004 (video) last.
		m.sortByColumn(2);
		assertTrue(m.isSorted());
		assertEquals("50000", m.getValueAt(0, 2));
		assertEquals("audio", m.getValueAt(0, 0));
		assertEquals("video", m.getValueAt(2, 0));
	}

	@Test
	public void readOnlyModeEditsNothing() {
		// Column 2 is the port and column 0 the component name, which stays read-only even in mode
		// 0.
		assertFalse(model(102).isCellEditable(0, 2));
		assertTrue(model(0).isCellEditable(0, 1));
		assertFalse(model(0).isCellEditable(0, 0));
	}
}
