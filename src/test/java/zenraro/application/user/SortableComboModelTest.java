/*
 * Checks SortableComboModel, the list model behind the search dialogs' zone, satellite and network
 * lists, which either keeps its items sorted or keeps them where they are inserted. A model can be
 * built from a Hashtable, whose values become the items, and it can be refilled later with
 * setItems.
 */
package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The zone, satellite and network lists of the search dialogs.
 */
public class SortableComboModelTest {

	private static Hashtable zones() {
		Hashtable h = new Hashtable();
		h.put(Integer.valueOf(3), "Valencia");
		h.put(Integer.valueOf(1), "Barcelona");
		h.put(Integer.valueOf(2), "Madrid");
		return h;
	}

	@Test
	public void sortedListKeepsItsOrderWhenItemsAreAdded() {
		SortableComboModel model = new SortableComboModel(zones(), true);
		assertEquals("Barcelona", model.getElementAt(0));
		assertEquals("Valencia", model.getElementAt(2));

		// Inserting at the end still puts Bilbao in its sorted place, index 1 between Barcelona
		// and Madrid, which moves Madrid from index 1 to index 2.
		model.insertItem(model.getSize(), "Bilbao");
		assertEquals(4, model.getSize());
		assertEquals("Bilbao", model.getElementAt(1));
		assertEquals(2, model.getIndexOf("Madrid"));
	}

	@Test
	public void unsortedListKeepsInsertionPlace() {
		// With sorting off, the given index decides the place, so Zeta stays ahead of Alfa.
		SortableComboModel model = new SortableComboModel(false);
		model.insertItem(0, "Zeta");
		model.insertItem(1, "Alfa");
		assertEquals("Zeta", model.getElementAt(0));
		assertEquals("Alfa", model.getElementAt(1));
	}

	@Test
	public void removingTheSelectedItemClearsTheSelection() {
		SortableComboModel model = new SortableComboModel(zones(), true);
		model.setSelectedItem("Madrid");
		model.removeElement("Madrid");
		// After the selected item is removed there is no selection. setItems then gives size 3
		// from the three zones, not 2 plus 3.
		assertNull(model.getSelectedItem());
		assertEquals(2, model.getSize());
		model.setItems(zones());
		assertEquals(3, model.getSize());
	}
}
