/*
 * Backs a Swing table that shows and edits rows of service, output and component entries, with the
 * column layout chosen at run time by setMode. The mode number and the byte flag passed to setMode
 * pick one branch in each of four parallel switches: the column set, the cell getter in
 * getCellValue, the editability check in isCellEditable and the edit handler in setValueAt. These
 * four must stay in step, or a column shows one value but edits another. Edits are checked against
 * shared data reached through the DeviceManager singleton and reported with modal dialogs. A
 * rejected edit leaves the row untouched and raises the invalid flag, and an accepted one updates
 * the row and marks it modified.
 */
package zenraro.application.user;

import zenraro.NetAddressUtils;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Raw types are suppressed because Vector, Enumeration and Iterator are used without type
 * arguments throughout, and cell values of mixed kinds share these containers.
 */
@SuppressWarnings("rawtypes")
final class ServiceTableModel2 extends SortableTableModel {
	/**
	 * Default seven-column layout, filled by getServiceValue; the Components and Port Target
	 * columns hold Vectors of strings rather than plain strings, which is why their classes are
	 * Vector.
	 */
	private static final String[] defaultColumnNames = { " ", "Name", "Status", "TStreamId", "Components", "IP Target", "Port Target" };
	private static final Class[] defaultColumnClasses = { String.class, String.class, String.class, String.class, Vector.class, String.class, Vector.class };
	/**
	 * Layout for mode 5, filled by getOutputValue: Source shows the primary destination address,
	 * and Output Components and Port Target are Vectors with one entry per PID or per destination.
	 */
	private static final String[] sourceColumnNames = {" ", "Name", "Status", "Source", "Output Components", "IP Target", "Port Target"};
	private static final Class[] sourceColumnClasses = { String.class, String.class, String.class, String.class, Vector.class, String.class, Vector.class };
	/**
	 * Five-column layout used for modes 21 and 6 and filled by getComponentValue; isCellEditable
	 * makes every cell of these modes read-only.
	 */
	private static final String[] componentsColumnNames = { " ", "Name", "Status", "Source", "Components" };
	private static final Class[] componentsColumnClasses = { String.class, String.class, String.class, String.class, Vector.class };
	/**
	 * The satellite, zone and cable layouts all pair with fullColumnClasses and are chosen when
	 * the byte flag is 1 outside modes 2, 18, 12, 5, 21 and 6; getFullValue fills column 3 with
	 * the matched Broadcaster object and column 4 with the matched TStream object.
	 */
	private static final String[] satelliteColumnNames = { " ", "Name", "Status", "Satellite", "Transport Stream", "IP Target", "Port Target" };
	private static final String[] zoneColumnNames = { " ", "Name", "Status", "Zone", "Transport Stream", "IP Target", "Port Target" };
	private static final String[] cableColumnNames = { " ", "Name", "Status", "Cable Operator", "Transport Stream", "IP Target", "Port Target" };
	private static final Class[] fullColumnClasses = { String.class, String.class, String.class, String.class, String.class, String.class, String.class };
	/**
	 * IP layout for modes 2, 18 and 12 with the flag set to 1; getSatelliteValue puts the IP at
	 * column 3 and the port at column 4 to match these names.
	 */
	private static final String[] ipColumnNames = { " ", "Name", "Status", "IP Target", "Port Target" };
	private static final Class[] ipColumnClasses = { String.class, String.class, String.class, String.class, String.class };
	/**
	 * Stream layout for the flag set to 2 in every mode except 5, 21 and 6; column 3 holds the
	 * service id in hex.
	 */
	private static final String[] streamColumnNames = { " ", "Name", "Status", "Transport Stream" };
	private static final Class[] streamColumnClasses = { String.class, String.class, String.class, String.class };
	
	/**
	 * Raised by any rejected edit and cleared only by getRowOrder; callers read it through
	 * isSorted to learn that the last edit did not go through.
	 */
	private boolean invalid;
	/**
	 * Starts at 0, so until setMode is called every switch on it takes its default branch.
	 */
	private int mode;
	/**
	 * Set from the byte flag in setMode: 1 sets satelliteMode, 2 sets streamMode, and any other
	 * value clears both, so the two are never true together.
	 */
	private boolean satelliteMode;
	private boolean streamMode;
	/**
	 * Only affects column 0 of getServiceValue, where it decides whether the stream id or an empty
	 * string is shown.
	 */
	private boolean showStreamId;

	/**
	 * The constructor starts with the default layout, which matches the default branches taken
	 * while mode is still 0 and both flags are false.
	 */
	public ServiceTableModel2() {
		super(defaultColumnNames, defaultColumnClasses);
		invalid = false;
		satelliteMode = false;
		streamMode = false;
		showStreamId = false;
	}

	@Override
	protected final Object getCellValue(int row, int column) {
		Object o = null;
		switch (mode) {
		case 18:
		case 2:
		case 12: {
			// In modes 18, 2 and 12 a satelliteMode table uses the five-column IP layout, so
			// getSatelliteValue is used rather than getFullValue.
			if (satelliteMode)
				o = this.getSatelliteValue(row, column);
			else if (streamMode)
				o = this.getStreamValue(row, column);
			else
				o = this.getServiceValue(row, column);
			break;
		}
		case 5: {
			o = this.getOutputValue(row, column);
			break;
		}
		case 21:
		case 6: {
			o = this.getComponentValue(row, column);
			break;
		}
		// Modes 0, 1, 3 and any other unlisted value land here; with satelliteMode set they use
		// the seven-column full layout and its broadcaster and stream lookups.
		default: {
			if (satelliteMode)
				o = this.getFullValue(row, column);
			else if (streamMode)
				o = this.getStreamValue(row, column);
			else
				o = this.getServiceValue(row, column);
		}
		}

		// A column that no branch handles returns null, which the table shows as an empty cell.
		return o;
	}

	/**
	 * Reads a ServiceConfig row for the default layout; each column is computed on demand from the
	 * row, and nothing is cached.
	 */
	private Object getServiceValue(int row, int column) {
		Object o = null;
		// Any exception, such as a row that is not a ServiceConfig or a row index out of range, is
		// swallowed, and the cell shows null.
		try {
			ServiceConfig config = (ServiceConfig)rows.get(row);

			switch (column) {
			case 4: {
				// Stream types 0, 1 and 2 show their PIDs as one formatted string wrapped in a
				// one-entry Vector; every other type uses the list returned by getPidValues
				// directly.
				if (config.getStreamType() == 0 || config.getStreamType() == 1 || config.getStreamType() == 2) {
					final Vector<String> vector = new Vector<String>(1);
					vector.add(config.formatPids());
					o = vector;
					break;
				}
				o = config.getPidValues();
				break;
			}
			case 0: {
				// With showStreamId off, column 0 is blank; the raw stream id is only shown here
				// when setMode turned the option on.
				if (showStreamId) {
					o = config.getStreamId();
				} else {
					o = "";
				}
				break;
			}
			case 1: {
				o = config.getServiceName();
				break;
			}
			case 3: {
				// Masking with 0xFFFF shows a 16-bit id as unsigned decimal; for example an id of
				// -1 is shown as 65535, and 4096 stays 4096.
				o = Integer.toString(config.getStreamId() & 0xFFFF);
				break;
			}
			case 5: {
				o = config.getIpAddress();
				break;
			}
			case 6: {
				final Vector<String> ports = new Vector<String>(0);
				// Stream type 2 gets an empty Vector, so no port is shown; isEditableDefaultCell
				// also locks this column for that type.
				if (config.getStreamType() != 2)
					ports.add(Integer.toString(config.getPort()));
				o = ports;
				break;
			}
			case 2: {
				o = config.getStatusText();
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Reads a MultiInputService row for mode 5; here the Source column is the primary destination
	 * and the port column lists every destination.
	 */
	private Object getOutputValue(int row, int column) {
		Object o = null;
		try {
			MultiInputService service = (MultiInputService)rows.get(row);

			switch (column) {
			case 4: {
				// Transport modes 0 and 1 show one mapping string; any other mode lists each PID
				// on its own.
				if (service.getTransportMode() == 0 || service.getTransportMode() == 1) {
					final Vector<String> vector = new Vector<String>(1);
					vector.add(service.getPidMappingString());
					o = vector;
					break;
				}
				final Vector<String> pids = new Vector<String>(0);
				final Vector pidList = service.getPidList();
				// Each PID is masked to 16 bits and printed as upper-case hex with a 0x prefix;
				// for example a short of 256 gives "0x100" and -1 gives "0xFFFF".
				for (int i = 0; i < pidList.size(); ++i)
					pids.add("0x" + Integer.toHexString(((Short)pidList.get(i)).shortValue() & 0xFFFF).toUpperCase());
				o = pids;
				break;
			}
			case 0: {
				o = "";
				break;
			}
			case 1: {
				o = service.getServiceName();
				break;
			}
			case 3: {
				// Source comes from the primary destination's full address string, while column 5
				// shows only the host of destination 0.
				o = service.getPrimaryDestination().toAddressString();
				break;
			}
			case 5: {
				// Only destination 0 is read because applyOutputEdit writes the same host into
				// every destination when it commits an IP change.
				o = service.getDestination(0).getHost();
				break;
			}
			case 6: {
				final Vector destinations = service.getDestinations();
				// One port string per destination, in destination order, so index j here lines up
				// with getDestination(j) in applyOutputEdit's port branch.
				final Vector<String> ports = new Vector<String>(destinations.size());
				for (int j = 0; j < destinations.size(); ++j)
					ports.add(Integer.toString(((Address)destinations.get(j)).getPort()));
				o = ports;
				break;
			}
			case 2: {
				o = service.getStatusText();
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Reads a ServiceEntry2 row for modes 21 and 6; column 3 comes from getHostPort, and columns
	 * outside 0 to 4 return null.
	 */
	private Object getComponentValue(int row, int column) {
		Object o = null;
		try {
			ServiceEntry2 entry = (ServiceEntry2)rows.get(row);

			switch (column) {
			case 3: {
				o = entry.getHostPort();
				break;
			}
			case 4: {
				// PID types 0 and 1 show one string from formatComponentIds in a one-entry Vector;
				// other types return getComponentPids as it is.
				if (entry.getPidType() == 0 || entry.getPidType() == 1) {
					final Vector<String> vector = new Vector<String>(1);
					vector.add(entry.formatComponentIds());
					o = vector;
					break;
				}
				o = entry.getComponentPids();
				break;
			}
			case 0: {
				o = "";
				break;
			}
			case 1: {
				o = entry.getServiceName();
				break;
			}
			case 2: {
				o = entry.getStatusText();
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Fills the five-column IP layout; the port is turned into a decimal string because this
	 * layout declares every column as String.
	 */
	private Object getSatelliteValue(int row, int column) {
		Object o = null;
		try {
			ServiceConfig config = (ServiceConfig)rows.get(row);

			switch (column) {
			case 4: {
				o = Integer.toString(config.getPort());
				break;
			}
			case 0: {
				o = "";
				break;
			}
			case 1: {
				o = config.getServiceName();
				break;
			}
			case 3: {
				o = config.getIpAddress();
				break;
			}
			case 2: {
				o = config.getStatusText();
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Fills the four-column stream layout from a ServiceConfig row.
	 */
	private Object getStreamValue(int row, int column) {
		Object o = null;
		try {
			ServiceConfig config = (ServiceConfig)rows.get(row);

			switch (column) {
			case 0: {
				o = "";
				break;
			}
			case 1: {
				o = config.getServiceName();
				break;
			}
			case 3: {
				// The service id is masked to 16 bits and printed as lower-case hex; for example
				// 4660 gives "0x1234", and -1 gives "0xffff".
				o = "0x" + Integer.toHexString(config.getServiceId() & 0xFFFF);
				break;
			}
			case 2: {
				o = config.getStatusText();
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Fills the seven-column full layout; columns 3 and 4 search the shared system data, so they
	 * cost more than the other columns.
	 */
	private Object getFullValue(int row, int column) {
		Object o = null;
		try {
			ServiceConfig config = (ServiceConfig)rows.get(row);
			AbstractDevice abstractDevice = null;
			SatelliteTuning satelliteTuning = null;
			// The source tuning is read for every column, although only the searches in columns 3
			// and 4 use it.
			TuningParams tuningParams = config.getSource();

			switch (column) {
			case 0: {
				o = "";
				break;
			}
			case 1: {
				o = config.getServiceName();
				break;
			}
			case 2: {
				o = config.getStatusText();
				break;
			}
			case 3: {
				// The broadcaster is resolved in three steps: first by a nonzero version stored on
				// the row, looked up within the current mode.
				if (config.getVersion() != 0) {
					o = DeviceManager.getInstance().getSystemData().findBroadcaster(mode, config.getVersion());
					break;
				}

				DeviceManager.getInstance();

				// Second, the current device's receiver tuning is read; only the DVB-S, DVB-T and
				// DVB-C device classes are checked, and any other device leaves satelliteTuning
				// null.
				if ((abstractDevice = DeviceManager.getCurrentDevice()) instanceof DvbsDevice)
					satelliteTuning = ((DvbsDevice)abstractDevice).getReceiver().getTuning();
				else if (abstractDevice instanceof DvbtDevice)
					satelliteTuning = ((DvbtDevice)abstractDevice).getReceiver().getTuning();
				else if (abstractDevice instanceof DvbcDevice)
					satelliteTuning = ((DvbcDevice)abstractDevice).getReceiver().getTuning();

				// A tuning with a nonzero broadcaster id decides the answer; otherwise the full
				// scan below runs.
				if (satelliteTuning != null && satelliteTuning.getBroadcasterId() != 0) {
					o = DeviceManager.getInstance().getSystemData().findBroadcaster(mode, satelliteTuning.getBroadcasterId());
					break;
				}

				// Find the broadcaster owning a transport stream that matches this service and its tuning
				final Enumeration broadcastersByMode = DeviceManager.getInstance().getSystemData().getBroadcastersByMode(mode);
				// Third, every broadcaster of this mode is scanned, and the first one owning a
				// matching stream is returned straight from the loop instead of through o.
				while (broadcastersByMode.hasMoreElements()) {
					final Broadcaster broadcaster = (Broadcaster)broadcastersByMode.nextElement();
					final Enumeration networkEnum = broadcaster.getTransportElements();
					while (networkEnum.hasMoreElements()) {
						final Network network = (Network)networkEnum.nextElement();
						// A network is only searched when both its id equals the row's transport
						// id and its name equals the row's name.
						if (network.getNetworkId() != config.getTransportId()
								|| !network.getNetworkName().equals(config.getName()))
							continue;
						
						Enumeration streamEnum = network.getTransportStreams();
						while (streamEnum.hasMoreElements()) {
							final TStream stream = (TStream)streamEnum.nextElement();
							if (stream.getStreamId() != config.getStreamId())
								continue;
							// By operator precedence a stream matches when mode is 1 and its range
							// frequency equals the source frequency, or, in any mode, when its
							// range matches the source tuning.
							if (mode == 1 && (stream.getRange().getFrequency() == tuningParams.getFrequency())
									|| stream.getRange().matchesTuning(tuningParams))
								return broadcaster;
						}
					}
				}
				// When nothing matches, o is still null and the cell is left blank.
				break;
			}
			case 4: {
				// Find the transport stream that matches this service and its tuning
				final Enumeration broadcastersByMode = DeviceManager.getInstance().getSystemData().getBroadcastersByMode(mode);
				while (broadcastersByMode.hasMoreElements()) {
					final Broadcaster broadcaster = (Broadcaster)broadcastersByMode.nextElement();
					final Enumeration networkEnum = broadcaster.getTransportElements();
					while (networkEnum.hasMoreElements()) {
						final Network network = (Network)networkEnum.nextElement();
						if (network.getNetworkId() != config.getTransportId()
								|| !network.getNetworkName().equals(config.getName()))
							continue;
						
						Enumeration streamEnum = network.getTransportStreams();
						 while (streamEnum.hasMoreElements()) {
							final TStream stream = (TStream)streamEnum.nextElement();
							if (stream.getStreamId() != config.getStreamId())
								continue;
							if (mode == 1 && (stream.getRange().getFrequency() == tuningParams.getFrequency())
									|| stream.getRange().matchesTuning(tuningParams))
								return stream;
						}
					}
				}
				break;
			}
			case 5: {
				o = config.getIpAddress();
				break;
			}
			case 6: {
				o = Integer.toString(config.getPort());
				break;
			}
			}
		} catch (Exception ex) {}
		return o;
	}

	/**
	 * Used for stream layouts: rows with status 2, 3 or 5 are fully locked, and any other row
	 * allows only the name column.
	 */
	private boolean isEditableSimpleCell(int row, int column) {
		boolean isStreaming = false;
		RowItem rowItem = this.getItem(row);

		switch (rowItem.getStatus()) {
		case 2:
		case 3:
		case 5: {
			isStreaming = false;
			break;
		}
		default: {
			isStreaming = column == 1;
		}
		}

		return isStreaming;
	}

	/**
	 * Used for the default layout: unlocked rows allow name, IP and port, except that stream type
	 * 2 rows keep the port locked, matching the empty port list getServiceValue shows for them.
	 */
	private boolean isEditableDefaultCell(int row, int column) {
		boolean isStreaming = false;
		RowItem rowItem = this.getItem(row);
		int status = rowItem.getStatus();

		switch (status) {
		case 2:
		case 3:
		case 5: {
			isStreaming = false;
			break;
		}
		default: {
			switch (column) {
			case 1:
			case 5:{
				isStreaming = true;
				break;
			}
			case 6:{
				// The cast assumes every row in this layout is a ServiceConfig; another row class
				// here would throw ClassCastException out of isCellEditable.
				if (((ServiceConfig)rowItem).getStreamType() == 2) {
					isStreaming = false;
					break;
				}
				isStreaming = true;
				break;
			}
			default:
				isStreaming = false;
			}
			break;
		}
		}

		return isStreaming;
	}

	/**
	 * Used for mode 5 rows: on unlocked rows name, IP Target and Port Target are editable, and the
	 * Source and component columns are not.
	 */
	private boolean isEditableZoneCell(int row, int column) {
		boolean isStreaming = false;
		RowItem rowItem = this.getItem(row);

		switch (rowItem.getStatus()) {
		case 2:
		case 3:
		case 5: {
			isStreaming = false;
			break;
		}
		default: {
			switch (column) {
			case 1:
			case 5:
			case 6: {
				isStreaming = true;
				break;
			}
			default: {
				isStreaming = false;
				break;
			}
			}
			break;
		}
		}

		return isStreaming;
	}

	/**
	 * Modes 21 and 6 are read-only whatever the row or column.
	 */
	private static boolean isNeverEditable() {
		return false;
	}

	/**
	 * Used for the IP layout, where the IP is at column 3 and the port at column 4, so those two
	 * are editable along with the name.
	 */
	private boolean isEditableSatelliteCell(int row, int column) {
		boolean isStreaming = false;
		RowItem rowItem = this.getItem(row);

		switch (rowItem.getStatus()) {
		case 2:
		case 3:
		case 5: {
			isStreaming = false;
			break;
		}
		default: {
			switch (column) {
			case 1:
			case 3:
			case 4: {
				isStreaming = true;
				break;
			}
			default: {
				isStreaming = false;
				break;
			}
			}
			break;
		}
		}

		return isStreaming;
	}

	/**
	 * Used for the full layout: name, IP and port are editable, and the broadcaster and stream
	 * columns at 3 and 4 are display only.
	 */
	private boolean isEditableFullCell(int row, int column) {
		boolean isStreaming = false;
		RowItem rowItem = this.getItem(row);

		switch (rowItem.getStatus()) {
		case 2:
		case 3:
		case 5: {
			isStreaming = false;
			break;
		}
		default: {
			switch (column) {
			case 1:
			case 5:
			case 6: {
				isStreaming = true;
				break;
			}
			default: {
				isStreaming = false;
				break;
			}
			}
			break;
		}
		}

		return isStreaming;
	}

	/**
	 * Applies an edit in the default layout: name at column 1, IP at column 5 and the port list at
	 * column 6; each rejection shows a dialog and sets invalid without touching the row.
	 */
	private void applyServiceEdit(Object aValue, int row, int column) {
		ServiceConfig config = (ServiceConfig)this.getItem(row);
		switch (column) {
		case 1: {
			final String name = (String)aValue;
			// Names must be 1 to 64 characters long; for example 64 characters pass and 65 are
			// rejected. An unchanged name is a no-op and does not mark the row modified.
			if (name.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (name.length() > 64) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service name has to be smaller than 65 characters.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (!config.getServiceName().equals(name)) {
				config.setServiceName(name, "UTF-8");
				config.setModified(true);
				return;
			}
			break;
		}
		case 5: {
			String value = (String)aValue;
			final String ipAddress = config.getIpAddress();
			// Re-entering the current IP returns at once, so it neither raises invalid nor marks
			// the row modified.
			if (ipAddress != null && ipAddress.equals(value))
				return;
			if (value.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There isn't any value of IP Target", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (value.equals("255.255.255.255") || value.startsWith("0.") || value.endsWith(".0")
					|| value.endsWith(".255")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"This is not a valid value of IP Address", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			// blocked records a blocking error. In these dialogs ERROR_MESSAGE blocks and
			// INFORMATION_MESSAGE is a warning that still lets the change through.
			boolean blocked = false;
			if (NetAddressUtils.isMulticast(ipAddress))
			{
				// A value without a colon is treated as IPv4; anything with a colon goes down the
				// IPv6 path.
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (!NetAddressUtils.isValidMulticast(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							// For a valid IPv6 literal the lookup rewrites it into Java's standard
							// text form, such as "ff02::1" becoming "ff02:0:0:0:0:0:0:1"; if the
							// lookup fails, the value is kept as typed.
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (!NetAddressUtils.isIpv6Multicast(value)) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				}
			}
			else if (value.indexOf(":") == -1) {
				if (!NetAddressUtils.isIpv4Address(value)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
							"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

					blocked = true;
				} else if (NetAddressUtils.isValidMulticast(value)) {
					// Mode 12 refuses multicast targets outright, while other modes only warn
					// about the switch to multicast.
					if (mode == 12) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"An IP-STB only admit UNICAST Ip Addresses.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
								UiConstants.okOptions, UiConstants.okOptions[0]);
						
						blocked = true;
					} else {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				}
			} else {
				if (!NetAddressUtils.isIpv6Address(value)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
							"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

					blocked = true;
				} else {
					try {
						final InetAddress byName = InetAddress.getByName(value);
						value = byName.getHostAddress();
					} catch (Exception ignored) {
					}
					if (NetAddressUtils.isIpv6Multicast(value)) {
						if (mode == 12) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"An IP-STB only admit UNICAST Ip Addresses.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
									UiConstants.okOptions, UiConstants.okOptions[0]);
							
							blocked = true;
						} else {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				}
			}
			// Runs only when the format checks passed; a clash with another service on the same IP
			// and port blocks the change, but a row whose port is 0 skips this check.
			if (!blocked) {
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(value, config.getPort());
				if (serviceByAddress != null && config.getPort() != 0) {
					blocked = true;
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
			// Commits the possibly normalised address and marks the row modified.
			if (!blocked) {
				config.setIpAddress(value);
				config.setModified(true);
				return;
			}
			this.invalid = true;
			break;
		}
		case 6: {
			final Vector vector = (Vector)aValue;

			// Only the first Vector entry is read as the port; parsing is not guarded here, so a
			// non-numeric entry raises NumberFormatException to the caller.
			final int port = Integer.parseInt((String)vector.get(0));
			if (port != config.getPort()) {
				final String ipAddress = config.getIpAddress();
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(ipAddress, port);
				// A match is ignored when it is this same row, when it has stream type 2, or when
				// the new port is 0; any other match blocks the change.
				if (serviceByAddress != null && !serviceByAddress.equals(config) && serviceByAddress.getStreamType() != 2
						&& port != 0) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);

					this.invalid = true;
					break;
				} else {
					config.setPort(port);
					config.setModified(true);
				}
			}
			break;
		}
		}
	}

	// Returns false if an input already uses the given host with one of the given ports
	private static boolean isUnusedTarget(final String host, final Vector ports) {
		// Compares against each item's primary destination only, and casts every item in the
		// streaming list to MultiInputService; an empty port Vector always returns true.
		final Iterator iterator = DeviceManager.getInstance().getStreamingListView().getItems().iterator();

		while (iterator.hasNext()) {
			final MultiInputService service = (MultiInputService)iterator.next();
			final Address hostEndpoint = service.getPrimaryDestination();

			final Iterator portIterator = ports.iterator();
			while (portIterator.hasNext()) {
				// The cast unboxes an Integer, so callers must fill the Vector with Integer
				// objects, as both call sites in applyOutputEdit do.
				final int intValue = (int)portIterator.next();
				if(hostEndpoint.getHost().equals(host) && hostEndpoint.getPort() == intValue)
					return false;
			}
		}
		return true;
	}

	/**
	 * Applies an edit to a mode 5 row: name at column 1, one host shared by all destinations at
	 * column 5, and one port per destination at column 6.
	 */
	private void applyOutputEdit(Object aValue, int row, int column) {
		final MultiInputService multiInputService = (MultiInputService)this.getItem(row);
		switch (column) {
		case 1: {
			final String name = (String)aValue;
			if (name.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (name.length() > 64) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service name has to be smaller than 65 characters.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (!multiInputService.getServiceName().equals(name)) {
				multiInputService.setName(name, "UTF-8");
				multiInputService.setModified(true);
				return;
			}
			break;
		}
		case 5: {
			String value = (String)aValue;
			// Destination 0 stands for the whole row's host, since every commit below writes the
			// same host into every destination.
			final String host = multiInputService.getDestination(0).getHost();
			if (host != null && host.equals(value))
				return;
			if (value.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There isn't any value of IP Target", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}

			if (value.equals("255.255.255.255") || value.startsWith("0.") || value.endsWith(".0")
					|| value.endsWith(".255")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"This is not a valid value of IP Address", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
		
				this.invalid = true;
				return;
			}
			boolean blocked = false;
			// Same validation as applyServiceEdit, except that no mode 12 check exists here,
			// because this method only runs for mode 5.
			if (NetAddressUtils.isMulticast(host))
			{
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (!NetAddressUtils.isValidMulticast(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (!NetAddressUtils.isIpv6Multicast(value)) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				}
			}
			else {
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (NetAddressUtils.isValidMulticast(value)) {

						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (NetAddressUtils.isIpv6Multicast(value)) {

							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
							
						}
					}
				}
			}
			if (!blocked) {
				// Each destination port is checked against the new host; the ports are also
				// gathered as Integers for the input check that follows.
				final Vector vector = new Vector(0);
				for (int i = 0; i < multiInputService.getDestinationCount(); ++i) {
					final Address destination = multiInputService.getDestination(i);
					final MultiInputService service = (MultiInputService)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(value,
							destination.getPort());
					vector.add(new Integer(destination.getPort()));
					// Once a conflict is found, blocked stays true for the rest of the loop. For
					// example, ports 5000 and 5001 conflict if either one is taken.
					blocked = !(!blocked && service == null);
				}
				if (blocked) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				} else {
					// Runs only when no service clashed, and also rejects the host if any input's
					// primary destination already uses it with one of these ports.
					blocked = !isUnusedTarget(value, vector);
					if (blocked) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"There is an input with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
								UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				}
			}
			if (!blocked) {
				// On success every destination gets the new host, which keeps column 5's reading
				// of destination 0 true for the whole row.
				final Enumeration elements = multiInputService.getDestinations().elements();
				while (elements.hasMoreElements()) {
					((Address)elements.nextElement()).setHost(value);
				}
				multiInputService.setModified(true);
				return;
			}
			this.invalid = true;
			break;
		}
		case 6: {
			// The edited Vector holds one port string per destination, in the order getOutputValue
			// built it.
			final Vector ports = (Vector)aValue;
			String host = multiInputService.getDestination(0).getHost();
			boolean conflict = false;
			for (int j = 0; j < ports.size(); ++j) {
				final int port = Integer.parseInt((String)ports.get(j));
				final Address destination = multiInputService.getDestination(j);
				// Only ports that differ from the current destination port are checked or written.
				if (port != destination.getPort()) {
					final MultiInputService service = (MultiInputService)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(host, port);
					// A clash with a different service marks a conflict but does not stop the
					// loop, so later ports are still tried.
					if (service != null && !service.equals(multiInputService)) {
						conflict = true;
					} else {
						final Vector candidates = new Vector(0);
						candidates.add(new Integer(port));
						// A free port is then checked against inputs; a taken port adds to the
						// conflict and leaves that destination unchanged.
						final boolean taken = !isUnusedTarget(host, candidates);
						conflict = conflict || taken;
						if (!taken) {
							// Accepted ports are written at once, so one edit can be partly
							// applied; for example with ports 5000 and 6000 both changed, a free
							// 5000 is stored even if 6000 clashes and invalid is raised.
							destination.setPort(port);
							multiInputService.setModified(true);
						}
					}
				}
			}
			if (conflict) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There is another service / input with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
						null, UiConstants.okOptions, UiConstants.okOptions[0]);

				this.invalid = true;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Handles edits in the IP layout (modes 2, 18 and 12 with satelliteMode set): name at column
	 * 1, IP at column 3 and port at column 4, each as a plain string.
	 */
	private void applyStreamEdit(Object aValue, int row, int column) {
		ServiceConfig config = (ServiceConfig)this.getItem(row);
		switch (column) {
		case 1: {
			final String name = (String)aValue;
			if (name.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (name.length() > 64) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service name has to be smaller than 65 characters.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (!config.getServiceName().equals(name)) {
				config.setServiceName(name, "UTF-8");
				config.setModified(true);
				return;
			}
			break;
		}
		case 3: {
			String value = (String)aValue;
			final String ipAddress = config.getIpAddress();
			if (ipAddress != null && ipAddress.equals(value))
				return;
			if (value.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There isn't any value of IP Target", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}

			if (value.equals("255.255.255.255") || value.startsWith("0.") || value.endsWith(".0")
					|| value.endsWith(".255")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"This is not a valid value of IP Address", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			boolean blocked = false;
			if (NetAddressUtils.isMulticast(ipAddress))
			{
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (!NetAddressUtils.isValidMulticast(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (!NetAddressUtils.isIpv6Multicast(value)) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				}
			}
			else {
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (NetAddressUtils.isValidMulticast(value)) {
						if (mode == 12) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"An IP-STB only admit UNICAST Ip Addresses.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
									UiConstants.okOptions, UiConstants.okOptions[0]);

							blocked = true;
						} else {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (NetAddressUtils.isIpv6Multicast(value)) {
							if (mode == 12)  {
								JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										"An IP-STB only admit UNICAST Ip Addresses.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
										UiConstants.okOptions, UiConstants.okOptions[0]);
								
								blocked = true;
							} else {
								JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										"IP Target will be changed from Unicast IP to Multicast one.", "Check values",
										JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
							}
						}
					}
				}
			}
			if (!blocked) {
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(value, config.getPort());
				// Any service already on the new IP and current port blocks the change, with no
				// exemption for port 0 as in applyServiceEdit.
				if (serviceByAddress != null) {
					blocked = true;
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
			if (!blocked) {
				config.setIpAddress(value);
				config.setModified(true);
				return;
			}
			this.invalid = true;
			break;
		}
		case 4: {
			try {
				final int port = Integer.parseInt((String)aValue);
				final String ipAddress = config.getIpAddress();
				// Accepted ports run from 1025 to 65534 inclusive; for example 1024 and 65535 are
				// rejected and 5000 goes on to the clash check.
				if (port < 1025 || port > 65534)
					throw new Exception();
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(ipAddress, port);
				// A match that is this same row is not a clash, so re-saving the current port
				// succeeds.
				if (serviceByAddress != null && !serviceByAddress.equals(config)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				
					this.invalid = true;
				} else {
					config.setPort(port);
					config.setModified(true);
				}
			} catch (Exception ex) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"Port Target value must be between 1025 and 65535 both excluded.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);

				this.invalid = true;
			}
			break;
		}
		}
	}

	/**
	 * Used whenever streamMode is set; only the name can be changed, and edits to any other column
	 * are ignored without raising invalid.
	 */
	private void applySimpleEdit(Object aValue, int row, int column) {
		ServiceConfig config = (ServiceConfig)this.getItem(row);
		switch (column) {
		case 1: {
			final String name = (String)aValue;
			if (name.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);

				this.invalid = true;
				return;
			}
			if (name.length() > 64) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service name has to be smaller than 65 characters.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (!config.getServiceName().equals(name)) {
				config.setServiceName(name, "UTF-8");
				config.setModified(true);
				return;
			}
			break;
		}
		}
	}

	/**
	 * Handles edits in the full layout; mode 12 never reaches here, since setValueAt sends it to
	 * the first case, so no unicast-only rule applies.
	 */
	private void applyFullEdit(Object aValue, int row, int column) {
		final ServiceConfig config = (ServiceConfig)this.getItem(row);
		switch (column) {
		case 1: {
			final String name = (String)aValue;
			if (name.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service has to have a name.", "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);

				this.invalid = true;
				return;
			}
			if (name.length() > 64) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"The service name has to be smaller than 65 characters.",
						"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				
				this.invalid = true;
				return;
			}
			if (!config.getServiceName().equals(name)) {
				config.setServiceName(name, "UTF-8");
				config.setModified(true);
				return;
			}
			break;
		}
		case 5: {
			String value = (String)aValue;
			final String ipAddress = config.getIpAddress();
			if (ipAddress != null && ipAddress.equals(value))
				return;
			if (value.equals("")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There isn't any value of IP Target", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);

				this.invalid = true;
				return;
			}
			if (value.equals("255.255.255.255") || value.startsWith("0.") || value.endsWith(".0")
					|| value.endsWith(".255")) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"This is not a valid value of IP Address", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);

				this.invalid = true;
				return;
			}
			boolean blocked = false;
			if (NetAddressUtils.isMulticast(ipAddress))
			{
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (!NetAddressUtils.isValidMulticast(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (!NetAddressUtils.isIpv6Multicast(value)) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Multicast IP to Unicast one", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);
						}
					}
				}
			}
			else {
				if (value.indexOf(":") == -1) {
					if (!NetAddressUtils.isIpv4Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The valid range for the IP Target is from 224.0.0.1 to 239.255.255.254 in a Multicast mode or any value of IP Address.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else if (NetAddressUtils.isValidMulticast(value)) {

						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
						
					}
				} else {
					if (!NetAddressUtils.isIpv6Address(value)) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"IP target hasn't a valid IPv6 address.\nThe first byte in a multicast IPv6 address has the value '0xFF'.",
								"Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						blocked = true;
					} else {
						try {
							final InetAddress byName = InetAddress.getByName(value);
							value = byName.getHostAddress();
						} catch (Exception ignored) {
						}
						if (NetAddressUtils.isIpv6Multicast(value)) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"IP Target will be changed from Unicast IP to Multicast one.", "Check values", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
									null, UiConstants.okOptions, UiConstants.okOptions[0]);

						}
					}
				}
			}
			if (!blocked) {
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView()
						.findServiceByAddress(value, config.getPort());
				if (serviceByAddress != null) {
					blocked = true;
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
			if (!blocked) {
				config.setIpAddress(value);
				config.setModified(true);
				return;
			}
			this.invalid = true;
			break;
		}
		case 6: {
			try {
				// Here the port arrives as one string, not a Vector as in applyServiceEdit,
				// because the full layout declares the column as String.
				final int port = Integer.parseInt((String)aValue);
				final String ipAddress = config.getIpAddress();
				if (port < 1025 || port > 65534)
					throw new Exception();
				final ServiceConfig serviceByAddress = (ServiceConfig)DeviceManager.getInstance().getStreamingListView().findServiceByAddress(ipAddress, port);
				if (serviceByAddress != null && !serviceByAddress.equals(config)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
					
					this.invalid = true;
				} else {
					config.setPort(port);
					config.setModified(true);
				}
			} catch (Exception ex) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"Port Target value must be between 1025 and 65535 both excluded.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);

				this.invalid = true;
			}
			break;
		}
		}
	}

	public final boolean isSorted() {
		// Reports the invalid flag set by rejected edits; it stays true until getRowOrder clears
		// it.
		return invalid;
	}

	public final void getRowOrder() {
		// Clears the flag so that the next rejected edit can be detected on its own.
		invalid = false;
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		boolean isCellEditable = false;
		switch (mode) {
		case 18:
		case 2:
		case 12: {
			if (satelliteMode) {
				isCellEditable = this.isEditableSatelliteCell(row, column);
			} else if (streamMode) {
				isCellEditable = this.isEditableSimpleCell(row, column);
			} else {
				isCellEditable = this.isEditableDefaultCell(row, column);
			}
			break;
		}
		case 5: {
			isCellEditable = this.isEditableZoneCell(row, column);
			break;
		}
		case 21:
		case 6:{
			isCellEditable = isNeverEditable();
			break;
		}
		default: {
			if (satelliteMode) {
				isCellEditable = this.isEditableFullCell(row, column);
			} else if (streamMode) {
				isCellEditable = this.isEditableSimpleCell(row, column);
			} else {
				isCellEditable = this.isEditableDefaultCell(row, column);
			}
		}
		}

		return isCellEditable;
	}

	@Override
	public final void setValueAt(Object aValue, int row, int column) {
		switch (mode) {
		case 18:
		case 2:
		case 12: {
			if (satelliteMode)
				this.applyStreamEdit(aValue, row, column);
			else if (streamMode)
				this.applySimpleEdit(aValue, row, column);
			else
				this.applyServiceEdit(aValue, row, column);
			break;
		}
		case 5: {
			this.applyOutputEdit(aValue, row, column);
			break;
		}
		default: {
			if (satelliteMode)
				this.applyFullEdit(aValue, row, column);
			else if (streamMode)
				this.applySimpleEdit(aValue, row, column);
			else
				this.applyServiceEdit(aValue, row, column);
			break;
		}
		}
	}

	public final void setItems(final Vector vector) {
		// The incoming Vector is copied into a new list, so later changes to the caller's Vector
		// do not reach the table; the sort is reset before the table is told to redraw.
		rows = new LinkedList<RowItem>(vector);
		this.invalidateSort();
		this.fireTableDataChanged();
	}

	public final void setMode(int mode, byte b, boolean showStreamId) {
		// The byte flag is read once here: 1 sets satelliteMode, 2 sets streamMode, and any other
		// value leaves the default layout.
		this.mode = mode;
		this.satelliteMode = (b == 1);
		this.streamMode = (b == 2);
		this.showStreamId = showStreamId;
		switch (mode) {
		case 18:
		case 2: {
			if (this.satelliteMode) {
				columnNames = ipColumnNames;
				columnClasses = ipColumnClasses;
			} else if (this.streamMode) {
				columnNames = streamColumnNames;
				columnClasses = streamColumnClasses;
			} else {
				columnNames = defaultColumnNames;
				columnClasses = defaultColumnClasses;
			}
			break;
		}
		case 12: {
			if (this.satelliteMode) {
				columnNames = ipColumnNames;
				columnClasses = ipColumnClasses;
			} else if (this.streamMode) {
				columnNames = streamColumnNames;
				columnClasses = streamColumnClasses;
			} else {
				columnNames = defaultColumnNames;
				columnClasses = defaultColumnClasses;
			}
			break;
		}
		case 5: {
			columnNames = sourceColumnNames;
			columnClasses = sourceColumnClasses;
			break;
		}
		case 21:
		case 6:{
			columnNames = componentsColumnNames;
			columnClasses = componentsColumnClasses;
			break;
		}
		case 1: {
			// With satelliteMode set, mode 1 gets the zone headings and mode 3 the cable headings;
			// both pair with the all-String classes used by getFullValue.
			if (this.satelliteMode) {
				columnNames = zoneColumnNames;
				columnClasses = fullColumnClasses;
			} else if (this.streamMode) {
				columnNames = streamColumnNames;
				columnClasses = streamColumnClasses;
			} else {
				columnNames = defaultColumnNames;
				columnClasses = defaultColumnClasses;
			}
			break;
		}
		case 3: {
			if (this.satelliteMode) {
				columnNames = cableColumnNames;
				columnClasses = fullColumnClasses;
			} else if (this.streamMode) {
				columnNames = streamColumnNames;
				columnClasses = streamColumnClasses;
			} else {
				columnNames = defaultColumnNames;
				columnClasses = defaultColumnClasses;
			}
			break;
		}
		default: {
			if (this.satelliteMode) {
				columnNames = satelliteColumnNames;
				columnClasses = fullColumnClasses;
			} else if (this.streamMode) {
				columnNames = streamColumnNames;
				columnClasses = streamColumnClasses;
			} else {
				columnNames = defaultColumnNames;
				columnClasses = defaultColumnClasses;
			}
			break;
		}
		}
		// A structure change makes the table rebuild its columns from the new names and classes;
		// without it the old header would stay.
		this.fireTableStructureChanged();
	}

	public final int addItem(final RowItem rowItem) {
		// The new row's index is its position before any re-sort, and it is what the insert event
		// and the return value report.
		final int size = rows.size();
		rows.add(rowItem);
		this.invalidateSort();
		this.fireTableRowsInserted(size, size);
		return size;
	}

	public final RowItem getItem(final int n) {
		// All getters and editors above go through this, so the base class decides how a view row
		// index maps to an item.
		return (RowItem)super.getRow(n);
	}

	public final void removeItem(final RowItem rowItem) {
		// Removal and the notice to listeners are left to the base class.
		super.removeRow(rowItem);
	}

	public final void clearItems() {
		// Clearing is delegated to the base class refresh.
		super.refresh();
	}
}
