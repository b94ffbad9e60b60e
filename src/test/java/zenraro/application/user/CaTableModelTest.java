/*
 * CaTableModel holds StreamInfo rows. addRow appends and insertRow places a row at an index.
 * toggleSort on a column sorts it ascending, a second call sorts it descending, and toggleSort(-1)
 * drops the sort. getStreamInfo follows the displayed order.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The available services table of the service list: rows stay in insertion order until a column
 * is sorted, and sorting the same column again reverses the order.
 */
public class CaTableModelTest {

	private static StreamInfo stream(String name) {
		StreamInfo s = new StreamInfo();
		s.setNameAndEncoding(name, "ISO-8859-1");
		return s;
	}

	@Test
	public void sortsByNameAndReversesOnSecondToggle() {
		CaTableModel model = new CaTableModel();
		model.addRow(stream("Sport"));
		model.addRow(stream("Arte"));
		// The row is inserted at 0, so the unsorted order is News, Sport, Arte.
		model.insertRow(0, stream("News"));

		assertEquals("News", model.getValueAt(0, 0));
		assertEquals("Sport", model.getValueAt(1, 0));

		model.toggleSort(0);
		assertEquals("Arte", model.getValueAt(0, 0));
		assertEquals("News", model.getValueAt(1, 0));
		assertEquals("Sport", model.getValueAt(2, 0));
		assertEquals("Arte", model.getStreamInfo(0).getName());

		model.toggleSort(0);
		assertEquals("Sport", model.getValueAt(0, 0));
		assertEquals("Arte", model.getValueAt(2, 0));
	}

	@Test
	public void sortTurnedOffGivesInsertionOrderAgain() {
		CaTableModel model = new CaTableModel();
		model.addRow(stream("Sport"));
		model.addRow(stream("Arte"));
		model.toggleSort(0);
		// -1 selects no column, which gives back the order the rows were added in, with Sport
		// before Arte.
		model.toggleSort(-1);
		assertEquals("Sport", model.getValueAt(0, 0));
	}

	@Test
	public void clearRemovesEveryRow() {
		CaTableModel model = new CaTableModel();
		model.addRow(stream("A"));
		model.addRow(stream("B"));
		model.clear();
		assertEquals(0, model.getRowCount());
	}
}
