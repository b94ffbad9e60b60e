/*
 * Three checks cover the terrestrial bridge configuration. A file written by
 * MultiplexBridgeConfig.save must load back through TerrestrialXmlReader with equal values. A
 * ModulationData element missing attributes must make load throw NetException. ModulationPanel
 * must map a typed frequency to a channel of the zone's UHF range. The panel test reaches private
 * fields by reflection and fires focus loss by hand, so it needs no visible window.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.bridgemod.ModulationPanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.FrequencyRange;

public class TerrestrialXmlReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedTerrestrialOutputReadsBack() throws Exception {
		MultiplexBridgeConfig config = new MultiplexBridgeConfig();
		config.setMode((byte) 2);
		config.setAddress(InetAddress.getByName("127.0.0.1"));
		config.setPort(50000);
		TransmissionSettings settings = new TransmissionSettings();
		settings.setSymbolRate(474000);
		settings.setCodeRate((byte) -1);
		settings.setBandwidth(8);
		settings.setGuardInterval((byte) 2);
		settings.setConstellation((byte) 3);
		settings.setHierarchy((byte) 0);
		settings.setFecOuter((byte) 1);
		settings.setFecInner((byte) 4);
		config.setOutputConfig(settings);
		// The file sits in the per-test temporary folder, so each test starts empty and leaves
		// nothing behind.
		String file = new File(folder.getRoot(), "terrestrial.xml").getPath();
		config.save(file);

		TerrestrialXmlReader reader = new TerrestrialXmlReader(file);
		reader.load();
		// getResult returns Object, and the test relies on it being the MultiplexBridgeConfig that
		// was saved; any other type would fail the cast.
		MultiplexBridgeConfig read = (MultiplexBridgeConfig) reader.getResult();
		TransmissionSettings out = read.getOutputConfig();

		assertEquals(2, read.getMode());
		assertEquals(50000, read.getPort());
		assertEquals(474000, out.getSymbolRate());
		// written masked as 255, read back through the byte cast
		assertEquals(-1, out.getCodeRate());
		assertEquals(8, out.getBandwidth());
		assertEquals(2, out.getGuardInterval());
		assertEquals(3, out.getConstellation());
		assertEquals(0, out.getHierarchy());
		assertEquals(1, out.getFecOuter());
		assertEquals(4, out.getFecInner());
	}

	@Test
	public void modulationDataWithoutAnAttributeFails() throws Exception {
		File file = new File(folder.getRoot(), "broken.xml");
		FileOutputStream out = new FileOutputStream(file);
		// ModulationData carries only Frequency, and no DOCTYPE is written. load must refuse this
		// with NetException, and fail() flags it if load returns normally.
		out.write(("<StreamingConfiguration><BridgeConfiguration Mode=\"2\" IpAddress=\"127.0.0.1\" "
				+ "InitialPort=\"1\" NumInputs=\"1\" BitRate=\"1\">"
				+ "<ModulationData Frequency=\"1\"/></BridgeConfiguration></StreamingConfiguration>").getBytes("ISO-8859-1"));
		out.close();
		try {
			new TerrestrialXmlReader(file.getPath()).load();
			fail("NetException expected");
		} catch (NetException expected) {
		}
	}

	/** A frequency typed into the Modulation panel of an 8K output (FFT code 2) selects its channel. */
	@Test
	public void typedFrequencySelectsItsChannel() throws Exception {
		// The zone has one UHF range from 470000 to 862000 in steps of 8, indexed 21 to 69. 482000
		// is 12000 above the start, which is one whole 8000 step plus a half, so the expected
		// channel is 21 + 1 = 22.
		FrequencyRange uhf = new FrequencyRange();
		uhf.setRangeStart(470000);
		uhf.setRangeEnd(862000);
		uhf.setStepMhz(8);
		uhf.setPolarization((byte) 8);
		uhf.setBaseIndex(21);
		uhf.setLastIndex(69);
		Broadcaster zone = new Broadcaster(1, 2, "Zona Centro");
		zone.addRange(uhf);
		Vector zones = new Vector();
		zones.add(zone);
		TransmissionSettings settings = new TransmissionSettings();
		settings.setSymbolRate(474000);
		settings.setConstellation((byte) 8);
		settings.setCodeRate((byte) 2);
		MultiplexBridgeConfig config = new MultiplexBridgeConfig();
		config.setOutputConfig(settings);
		ThemeManager.getInstance().setMode(0);
		ModulationPanel panel = new ModulationPanel(config, zones);

		JTextField frequency = (JTextField) field(panel, "frequencyField");
		frequency.setText("482000");
		// The panel acts when the field loses focus, so each listener is called directly to do
		// what leaving the field would do, with no focus owner on screen.
		for (FocusListener l : frequency.getFocusListeners())
			l.focusLost(new FocusEvent(frequency, FocusEvent.FOCUS_LOST));
		assertEquals(22, ((JComboBox) field(panel, "channelCombo")).getSelectedItem());
	}

	/**
	 * This reads a private field declared on the object's own class. getDeclaredField does not
	 * search superclasses, so a field the panel inherits would throw NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
