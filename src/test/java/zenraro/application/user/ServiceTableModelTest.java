/*
 * Tests the service table model by handing it a small hashtable of services through replaceEntries
 * and checking row counts and cell values after a column filter, a search mode or a sort toggle.
 * Filters are RegexMaps keyed by column name (Name, Provider, TStreamId), and each filtering test
 * sets the filter before replaceEntries fills the model. The last test skips the model and removes
 * services from a transport stream by service id and type.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import zenraro.RegexMap;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;

/**
 * The service table of the service list: the column filter and the sort.
 */
public class ServiceTableModelTest {

	private static Service service(int id, String name, String provider, String network) {
		Service s = new Service(id);
		s.setName(name, "ISO-8859-1");
		s.setProvider(provider, "ISO-8859-1");
		s.setNetworkName(network, "ISO-8859-1");
		// The id is narrowed to a short, so ids above 32767 wrap: 40000 is stored as 40000 - 65536
		// = -25536.
		s.setStreamId((short) id);
		return s;
	}

	/**
	 * Keys are the service ids; two names start with "BBC", one provider is "ARTE" and one network
	 * is "Hotbird".
	 */
	private static Hashtable services() {
		Hashtable h = new Hashtable();
		h.put(Integer.valueOf(1), service(1, "BBC One", "BBC", "Astra"));
		h.put(Integer.valueOf(2), service(2, "Arte", "ARTE", "Astra"));
		h.put(Integer.valueOf(3), service(3, "BBC Two", "BBC", "Hotbird"));
		return h;
	}

	@Test
	public void keepsOnlyServicesMatchingTheFilterAndSortsThem() {
		ServiceTableModel model = new ServiceTableModel();
		RegexMap filter = new RegexMap();
		// "BBC.*" matches "BBC One" and "BBC Two" but not "Arte", which gives the two rows
		// asserted below.
		filter.putPattern("Name", "BBC.*");
		model.setFilter(filter);
		model.replaceEntries(services());
		assertEquals(2, model.getRowCount());

		model.toggleSort(0);
		assertEquals("BBC One", model.getValueAt(0, 0));
		assertEquals("BBC Two", model.getValueAt(1, 0));
		// A second toggle on the same column reverses the order, so "BBC Two" moves to row 0.
		model.toggleSort(0);
		assertEquals("BBC Two", model.getValueAt(0, 0));
	}

	@Test
	public void providerModeFiltersOnTheProviderColumn() {
		ServiceTableModel model = new ServiceTableModel();
		// Search mode 2 gives three columns, with the provider in column 2.
		model.setSearchMode(2);
		assertEquals(3, model.getColumnCount());
		RegexMap filter = new RegexMap();
		filter.putPattern("Provider", "ARTE");
		model.setFilter(filter);
		model.replaceEntries(services());
		assertEquals(1, model.getRowCount());
		assertEquals("ARTE", model.getValueAt(0, 2));
	}

	@Test
	public void emptyFilterKeepsEverything() {
		ServiceTableModel model = new ServiceTableModel();
		model.replaceEntries(services());
		assertEquals(3, model.getRowCount());
		model.clear();
		assertEquals(0, model.getRowCount());
	}

	/** A transport stream id above 32767 is found by the number the table shows. */
	@Test
	public void streamIdFilterMatchesTheShownId() {
		Hashtable h = services();
		// The stored stream id is -25536, yet the filter "40000" and the cell must both use the
		// unsigned reading for this row to match.
		h.put(Integer.valueOf(40000), service(40000, "Sky", "SKY", "Astra"));
		ServiceTableModel model = new ServiceTableModel();
		RegexMap filter = new RegexMap();
		filter.putPattern("TStreamId", "40000");
		model.setFilter(filter);
		model.replaceEntries(h);
		assertEquals(1, model.getRowCount());
		assertEquals("40000", model.getValueAt(0, 2));
	}

	/** In mode 32 the third column is the stream id, and its filter is matched against it. */
	@Test
	public void modeThirtyTwoFiltersOnTheStreamIdColumn() {
		Hashtable h = new Hashtable();
		for (int id = 1; id <= 2; id++) {
			Service s = service(id, "AC3 " + id, "P", "Astra");
			s.setServiceType((byte) 12);
			s.addSubService(new ElementaryStream((short) 100, (byte) 13));
			h.put(Integer.valueOf(id), s);
		}
		ServiceTableModel model = new ServiceTableModel();
		model.setSearchMode(32);
		RegexMap filter = new RegexMap();
		// Only service 2 has the stream id 2, so one row is left.
		filter.putPattern("TStreamId", "2");
		model.setFilter(filter);
		model.replaceEntries(h);
		assertEquals(1, model.getRowCount());
		assertEquals("2", model.getValueAt(0, 2));
	}

	/**
	 * Delete Service(s) takes each selected service out of its transport stream as
	 * ServiceListPanel.deleteSelectedServices asks it to, by service id and type, from either
	 * hierarchy table.
	 */
	@Test
	public void deletedServicesLeaveTheirTransportStream() {
		TStream stream = new TStream((short) 10);
		String[] names = { "Uno", "Dos", "Tres", "Cinco" };
		int[] ids = { 1, 2, 3, 5 };
		Service[] services = new Service[4];
		for (int i = 0; i < 4; i++) {
			services[i] = service(ids[i], names[i], "P", "Red");
			// The fourth service (id 5) gets type 2 and hierarchy 1, the others type 1 and
			// hierarchy 0, so removal covers both kinds.
			services[i].setServiceType((byte) (i == 3 ? 2 : 1));
			services[i].setHierarchy((byte) (i == 3 ? 1 : 0));
			stream.addEntry(services[i]);
		}
		for (Service s : new Service[] { services[2], services[3] })
			stream.removeService(s.getServiceId(), s.getServiceType());
		// Tres and Cinco are gone, leaving two of the four entries.
		assertEquals(2, stream.getAllEntries().size());
		assertEquals("Uno", stream.getEntry(1, (byte) 0).getName());
		assertEquals("Dos", stream.getEntry(2, (byte) 0).getName());
	}
}
