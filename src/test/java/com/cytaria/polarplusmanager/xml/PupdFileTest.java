/*
 * Parses Pupd headers given as UTF-8 bytes and looks entries up by unitId. A missing or
 * non-numeric attribute must raise NetException.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import zenraro.NetException;

public class PupdFileTest {

	@Test
	public void headerEntryIsFoundByUnitId() throws Exception {
		PupdFile file = new PupdFile(("<Pupd>"
				+ "<Entry unitId=\"7\" fileName=\"a.ofx\" offset=\"0\" size=\"100\"/>"
				+ "<Entry unitId=\"9\" fileName=\"b.bin\" offset=\"100\" size=\"50\"/>"
				+ "</Pupd>").getBytes("UTF-8"));
		file.parse();

		// Lookup goes by unitId, not by position: id 9 is the second entry and yields offset 100
		// and size 50.
		PupdEntry entry = file.findEntry(9);
		assertEquals("b.bin", entry.getFileName());
		assertEquals(100, entry.getOffset());
		assertEquals(50, entry.getSize());
		// An id that no entry has, 8, returns null instead of throwing.
		assertNull(file.findEntry(8));
	}

	@Test
	public void missingOrBadAttributeFails() throws Exception {
		// The size attribute is missing.
		expectFailure("<Pupd><Entry unitId=\"7\" fileName=\"a\" offset=\"0\"/></Pupd>");
		// unitId is x, which is not a number, while the other attributes are present.
		expectFailure("<Pupd><Entry unitId=\"x\" fileName=\"a\" offset=\"0\" size=\"1\"/></Pupd>");
	}

	private static void expectFailure(String xml) throws Exception {
		try {
			new PupdFile(xml.getBytes("UTF-8")).parse();
			fail("NetException expected for " + xml);
		} catch (NetException expected) {
		}
	}
}
