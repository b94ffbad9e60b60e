/*
 * BandTableModel is filled from a Hashtable of TStream values, each carrying TuningParams, and its
 * cells are read back as strings after the search mode is set. Mode 3 gives five columns and mode
 * 1 gives four. toggleSort changes the row order, while addItems and clear change the row count.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * The frequency (band) list of the search dialogs: columns by search mode and the sort.
 */
public class BandTableModelTest {

	private static TStream stream(int id, int frequency, byte modulation) {
		TStream s = new TStream((short) id);
		// The fourth argument, 6900, is what column 2 shows in mode 3.
		s.setRange(new TuningParams(frequency, (byte) 0, modulation, 6900, (byte) 0, 0));
		return s;
	}

	private static Hashtable streams() {
		Hashtable h = new Hashtable();
		// The frequencies are 506000 and 474000, so an ascending sort on column 0 must move 474000
		// (stream 5) to row 0.
		h.put(Integer.valueOf(1), stream(7, 506000, (byte) 0x23));
		h.put(Integer.valueOf(2), stream(5, 474000, (byte) 0x23));
		return h;
	}

	@Test
	public void cableModeShowsFrequencySymbolRateAndStream() {
		BandTableModel model = new BandTableModel();
		model.setSearchMode(3);
		model.setItems(streams());
		assertEquals(5, model.getColumnCount());
		assertEquals("Modulation", model.getColumnName(1));

		model.toggleSort(0);
		assertEquals("474000", model.getValueAt(0, 0));
		assertEquals("6900", model.getValueAt(0, 2));
		assertEquals("5", model.getValueAt(0, 3));
		assertEquals("506000", model.getValueAt(1, 0));
	}

	@Test
	public void secondColumnShowsWhatItsHeaderNames() {
		BandTableModel model = new BandTableModel();
		model.setSearchMode(1);
		model.setItems(streams());
		// Both streams share modulation 0x23, so row 0 gives the same text whatever order the
		// Hashtable yields, and only the search mode changes it.
		assertEquals("8 MHz", model.getValueAt(0, 1));
		model.setSearchMode(3);
		assertEquals("Cable - 128 QAM", model.getValueAt(0, 1));
	}

	@Test
	public void terrestrialModeHasFourColumnsAndAppendsItems() {
		BandTableModel model = new BandTableModel();
		model.setSearchMode(1);
		assertEquals(4, model.getColumnCount());
		model.setItems(streams());
		Hashtable more = new Hashtable();
		more.put(Integer.valueOf(3), stream(9, 522000, (byte) 0x03));
		model.addItems(more);
		assertEquals(3, model.getRowCount());
		model.clear();
		assertEquals(0, model.getRowCount());
	}
}
