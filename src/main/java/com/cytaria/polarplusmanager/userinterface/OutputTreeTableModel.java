/*
 * Holds a two-level tree for the output table: the root's children wrap VegaMuxService outputs,
 * and each output has one ConfigNode row for every Multiplex in its ServiceTableCache whose
 * MuxEntry has a host EntryList. setDevices rebuilds the whole tree, while the add, remove, update
 * and refresh methods change one part of it and then fire the matching insert, remove or change
 * event so the view stays in step. getColumnValue renders seven columns from each row's item, and
 * isCellEditable allows edits to the target address and port only for outputs in some statuses.
 * setCellValue checks each edit, looks for the same address and port on other outputs, writes the
 * value into the output's first AddressRange, and sets the inherited dirty flag when it rejects
 * input.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class OutputTreeTableModel extends AbstractDeviceTreeModel {
	
	/**
	 * Index positions must match the case numbers in getColumnValue, isCellEditable and
	 * setCellValue; column 1 is typed TreeTableModel.class, which makes it the tree column.
	 */
	private static String[] outputColumnNames = new String[] {" ", "Name", "Status", "IP Target", "Port Target", "Source", "Components"};
	/**
	 * Parallel to outputColumnNames and must keep the same length and order.
	 */
	private static Class[] outputColumnClasses = new Class[] {String.class, TreeTableModel.class, String.class, String.class, String.class, String.class, String.class};
	
	public OutputTreeTableModel() {
		this(outputColumnNames, outputColumnClasses);
	}
	
	public OutputTreeTableModel(String[] columnNames, Class[] columnClasses) {
		super(columnNames, columnClasses);
	}
	
	/**
	 * Clears the root and builds each output's subtree from scratch, then fires a single
	 * structure-changed event for the root instead of one event per node, since every node is new.
	 */
	@Override
	public final void setDevices(Vector items) {
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		
		root.removeAllChildren();

		Enumeration outputs = items.elements();
		while (outputs.hasMoreElements()) {
			Object o = outputs.nextElement();
			DeviceTreeNode outputNode = null;
			if(o instanceof VegaMuxService) {
				VegaMuxService output = (VegaMuxService) o;
				outputNode = new DeviceTreeNode(output);	
				
				final EntryList serviceTableHolder = output.getTableHolder();
				// The holder's owner must be a ServiceTableCache, or this cast throws.
				final ServiceTableCache serviceTable = (ServiceTableCache) serviceTableHolder.getOwner();
				Vector<Multiplex> configs = serviceTable.getServices();
				for (Multiplex config : configs) {
					// Looks up the mux entry by the service id; its index is the entry position
					// that the ConfigNode records.
					final MuxEntry muxEntry = output.getServiceInfo(config.getServiceId());
					final EntryList entryList = muxEntry.getHost();
					final int index = muxEntry.getIndex();
					
					// Services without a host entry list get no row, so an output can have fewer
					// children than its table has services.
					if(entryList != null) {
						final ConfigNode configNode = new ConfigNode(entryList, config);
						// New rows start with code 2; refreshChildren and refreshStreamConfig
						// later overwrite it with 0 or 1 from the entry's enabled flag.
						configNode.setEntry(index, (byte) 2);
						final DeviceTreeNode treeNode = new DeviceTreeNode(configNode);
						outputNode.add(treeNode);
					}	
				}	
			}

			root.add(outputNode);
		}

		// Null indices and children tell listeners that everything below the root may have
		// changed.
		fireTreeStructureChanged(this, root.getPath(), null, null);
	}
	
	/**
	 * Builds the same subtree as setDevices for one output and appends it to the root.
	 */
	@Override
	public final void addDevice(RowItem o) {		
		DeviceTreeNode newNode = null;
		int location = 0;
		
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		if(o instanceof VegaMuxService) {
			VegaMuxService output = (VegaMuxService) o;
			final DeviceTreeNode outputNode = new DeviceTreeNode(output);
			
			final EntryList serviceTableHolder = output.getTableHolder();
			final ServiceTableCache serviceTable = (ServiceTableCache) serviceTableHolder.getOwner();
			Vector<Multiplex> configs = serviceTable.getServices();
			for (Multiplex config : configs) {
				final MuxEntry muxEntry = output.getServiceInfo(config.getServiceId());
				final EntryList entryList = muxEntry.getHost();
				final int index = muxEntry.getIndex();
				
				if(entryList != null) {
					final ConfigNode configNode = new ConfigNode(entryList, config);
					configNode.setEntry(index, (byte) 2);
					final DeviceTreeNode treeNode = new DeviceTreeNode(configNode);
					outputNode.add(treeNode);
				}	
			}
			
			root.add(outputNode);
			if(root.getChildCount() == 1)
				fireTreeStructureChanged(this, root.getPath(), null, null);
			else {
				// Only later outputs are reported as insertions
				newNode = outputNode;
				// add appends, so this is the last position, for example 2 when the root now holds
				// three outputs.
				location = root.getIndex(outputNode);
			}
		}
		
		// The event is fired only after the node is attached, so getParent here returns the root.
		if(newNode != null) {
			DeviceTreeNode parent = newNode.getParent();
			fireTreeNodesInserted(this, parent.getPath(), new int[] { location }, new Object[] { newNode });
		}	
	}
	
	/**
	 * Finds the first root child whose output equals the given one, detaches it and reports the
	 * removal.
	 */
	@Override
	public final void removeDevice(RowItem o) {
		DeviceTreeNode treeNode = null;
		int location = 0;
		
		if(o instanceof VegaMuxService) {
			VegaMuxService output = (VegaMuxService) o;
			
			DeviceTreeNode root = (DeviceTreeNode) getRoot();
			Enumeration outputs = root.children();
			while (outputs.hasMoreElements()) {
				DeviceTreeNode node = (DeviceTreeNode) outputs.nextElement();
				VegaMuxService actualOutput = (VegaMuxService) deviceOf(node);
				if (actualOutput.equals(output)) {
					// The position is read before removeChildAt because the removed event has to
					// report where the node used to be.
					location = root.getIndex(node);
					root.removeChildAt(location);

					treeNode = node;
					break;
				}
			}
		}
		
		if(treeNode != null) {
			DeviceTreeNode parent = treeNode.getParent();
			fireTreeNodesRemoved(this, parent.getPath(), new int[] { location }, new Object[] { treeNode });
		}	
	}

	/**
	 * Removes the first child row equal to config under each matching output and fires a removed
	 * event for it; nothing is rebuilt or re-read.
	 */
	public final void refreshStreamRow(VegaMuxService output, ConfigNode config) {	
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		Enumeration values = root.children();
		while (values.hasMoreElements()) {
			DeviceTreeNode node = (DeviceTreeNode) values.nextElement();
			VegaMuxService actualOutput = (VegaMuxService) deviceOf(node);
			if (actualOutput.equals(output)) {
				Enumeration children = node.children();
				while(children.hasMoreElements()) {
					DeviceTreeNode child = (DeviceTreeNode)children.nextElement();
					ConfigNode modelConfig = (ConfigNode) deviceOf(child);
					
					if(modelConfig.equals(config)) {
						int index = node.getIndex(child);
						node.removeChildAt(index);
						fireTreeNodesRemoved(this, node.getPath(), new int[] { index }, new Object[] { child });
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Refreshes every child row of the matching output first, then reports the output row itself
	 * as changed at its root position.
	 */
	@Override
	public final void updateDevice(RowItem o) {
		DeviceTreeNode treeNode = null;
		int location = 0;
		
		if(o instanceof VegaMuxService) {
			VegaMuxService output = (VegaMuxService) o;
			
			DeviceTreeNode root = (DeviceTreeNode) getRoot();
			Enumeration outputs = root.children();
			while (outputs.hasMoreElements()) {
				DeviceTreeNode node = (DeviceTreeNode) outputs.nextElement();
				VegaMuxService actualOutput = (VegaMuxService) deviceOf(node);
				if (actualOutput.equals(output)) {
					location = root.getIndex(node);
					refreshChildren(output);
					
					treeNode = node;
					break;
				}
			}
		}
		
		if(treeNode != null) {
			DeviceTreeNode parent = treeNode.getParent();
			fireTreeNodesChanged(this, parent.getPath(), new int[] { location }, new Object[] { treeNode });
		}
	}
	
	/**
	 * Searches the root again for the output and re-reads each child's MuxEntry from the output by
	 * the row's service id, so each row shows the output's current priority and enabled state.
	 */
	private void refreshChildren(VegaMuxService output) {
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		Enumeration values = root.children();
		while (values.hasMoreElements()) {
			DeviceTreeNode node = (DeviceTreeNode) values.nextElement();
			VegaMuxService actualOutput = (VegaMuxService) deviceOf(node);
			if (actualOutput.equals(output)) {
				// The array and vector are filled in the same enumeration order, so
				// changedLocations[i] and nodes[i] describe the same row; an output with no
				// children yields empty arrays.
				final int[] changedLocations = new int[node.getChildCount()];
				int index = 0;
				final Vector<DeviceTreeNode> nodes = new Vector<DeviceTreeNode>(0);
				Enumeration children = node.children();
				while (children.hasMoreElements()) {
					DeviceTreeNode child = (DeviceTreeNode)children.nextElement();
					ConfigNode modelConfig = (ConfigNode) child.getItem();
					MuxEntry muxEntry = output.getServiceInfo(modelConfig.getRecord().getServiceId());
					
					// Only MuxFilter entries carry a priority; other entries leave the row's
					// priority unchanged.
					if(muxEntry instanceof MuxFilter)
						modelConfig.setPriority(((MuxFilter) muxEntry).getPriority());
					
					// 0 when the entry is enabled and 1 when it is not.
					modelConfig.setEntry(muxEntry.getIndex(), (muxEntry.isEnabled()) ? (byte) 0 : (byte) 1);
					
					changedLocations[index] = node.getIndex(child);
					nodes.add(child);
					index++;
				}
				// One change event covers all the rows of this output.
				fireTreeNodesChanged(this, node.getPath(), changedLocations, nodes.toArray());
			}
		}
	}
	
	/**
	 * Matches the row by its Multiplex record rather than by the ConfigNode, refreshes only that
	 * row, and returns after the first match.
	 */
	public final void refreshStreamConfig(VegaMuxService output, Multiplex config) {
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		Enumeration values = root.children();
		while (values.hasMoreElements()) {
			DeviceTreeNode node = (DeviceTreeNode) values.nextElement();
			VegaMuxService actualOutput = (VegaMuxService) deviceOf(node);
			if (actualOutput.equals(output)) {
				final Enumeration children = node.children();
				while (children.hasMoreElements()) {
					DeviceTreeNode child = (DeviceTreeNode)children.nextElement();
					ConfigNode modelConfig = (ConfigNode) child.getItem();
					if(modelConfig.getRecord().equals(config)) {
						MuxEntry muxEntry = output.getServiceInfo(config.getServiceId());
						if(muxEntry instanceof MuxFilter)
							modelConfig.setPriority(((MuxFilter) muxEntry).getPriority());
								
						modelConfig.setEntry(muxEntry.getIndex(), (muxEntry.isEnabled())? (byte) 0 : (byte) 1);
									
						int index = node.getIndex(child);
						fireTreeNodesChanged(this, node.getPath(), new int[] { index }, new Object[] { child } );
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The output == null tests in both loop conditions stop the scan at the first ConfigNode equal
	 * to config; the result is null when no row matches.
	 */
	public final VegaMuxService findOutputOf(ConfigNode config) {
		VegaMuxService output = null;
		DeviceTreeNode root = (DeviceTreeNode) getRoot();
		Enumeration values = root.children();
		while (values.hasMoreElements() && output == null) {
			DeviceTreeNode node = (DeviceTreeNode) values.nextElement();
			Enumeration children = node.children();
			while (children.hasMoreElements() && output == null) {
				DeviceTreeNode child = (DeviceTreeNode)children.nextElement();
				ConfigNode modelConfig = (ConfigNode) child.getItem();
				if(modelConfig.equals(config)) {
					output = (VegaMuxService) deviceOf(node);	
				}
			}
		}

		return output;
	}

	/**
	 * Values are looked up through the row's item, so output rows and ConfigNode rows share one
	 * switch, and each column returns "" for the row kind it does not apply to.
	 */
	public Object getColumnValue(Object node, int column) {
		RowItem item = deviceOf(node);
		
		switch(column) {
		case 0:
			return "";
		case 1:  // "Name"
			return item.getDescription();
		case 2: //Status
			// Codes 2 and 3 both show "Running"; 4 and any unlisted code give null.
			switch(item.getStatus()){
			case 0:
				return "No Config";
			case 1:	
				return "Stop";
			case 2:
				return "Running";
			case 3:
				return "Running";
			case 5:
				return "Incomplete";
			default:
				return null;
			}
		case 3: //Ip Target
		{
			if(item instanceof VegaMuxService) {
				VegaMuxService output = (VegaMuxService) item;
				EntryList serviceTableHolder  = output.getTableHolder();
				// Only the first entry of the table holder is read, and only an AddressRange there
				// produces text.
				DataItem entry = serviceTableHolder.getFirstEntry();
				if(entry instanceof AddressRange) {
					AddressRange addressRange = (AddressRange) entry;
					return addressRange.getAddress().getHostAddress();
				}
				else
					return "";	
			}	
			
			return "";
		}
		case 4:  //Port Target
		{
			if(item instanceof VegaMuxService) {
				VegaMuxService output = (VegaMuxService) item;
				EntryList serviceTableHolder  = output.getTableHolder();
				DataItem entry = serviceTableHolder.getFirstEntry();
				if(entry instanceof AddressRange) {
					AddressRange addressRange = (AddressRange) entry;
					
					// This column shows getMinPort, while the Source column starts from
					// getLowestPort.
					return Integer.toString(addressRange.getMinPort());
				}
				else
					return "";	
			}	
			
			return "";
		}
		case 5:  // source
		{
			if(item instanceof ConfigNode) {
				ConfigNode program = (ConfigNode) item;	
				EntryList entryList = program.getDao();
				Vector<DataItem> entries = entryList.getEntries();
				String result = "";
				for (DataItem entry : entries) {
					if (entry instanceof AddressRange) {
						AddressRange addressRange = (AddressRange) entry;
						// The mask keeps the low 16 bits, so a negative value such as -1 reads as
						// 65535.
						int minPort = addressRange.getLowestPort() & 0xFFFF;
						int maxPort = addressRange.getMaxPort() & 0xFFFF;
						String address = addressRange.getAddress().getHostAddress();

						// Ranges are joined with "; ", and each starts with its address and a
						// colon.
						result += (result.equals("") ? "" : "; ") + address + ":";
						// Lists every second port from the lowest one: lowest 5000 and max 5006
						// give 5000,5002,5004,5006; with max 5005 the list stops at 5004.
						for(int port = minPort; port <= maxPort; port += 2) {
							// A trailing colon marks the first port of the current range, so that
							// port gets no leading comma.
							if(result.endsWith(":"))
								result += Integer.toString(port);
							else
								result += "," + Integer.toString(port);
						}	
					}
				}

				return result;
			}
			
			return "";
		}
		case 6:  // List of streams
		{
			if(item instanceof ConfigNode) {
				ConfigNode program = (ConfigNode) item;	
				Multiplex multiplex = program.getRecord();
				Vector<ChannelKey> streams = multiplex.getStreams();
				String result = "";	
				for (ChannelKey stream : streams) {
					// PIDs are shown as unsigned upper-case hex: 256 and 257 give " 0x100,
					// 0x101", with a leading space and two spaces after each comma.
					short pid = stream.getPid();
					if(result.equals(""))
						result = " 0x" + Integer.toHexString(pid & 0xFFFF).toUpperCase();
					else
						result += (",  0x" + Integer.toHexString(pid & 0xFFFF).toUpperCase());
				}	

				return result;
			}
			
			return "";
		}	
		default:
			return null;
		}
	}

	/**
	 * Every row's name can be edited. Target address and port can be edited only on output rows
	 * whose status is not 2, 3 or 5, which are the codes shown as Running or Incomplete.
	 */
	@Override
	public boolean isCellEditable(Object node, int column) {
		switch(column) {
			case 0:
				return false;
			case 1:  // "Name"
				return true;
			case 2:  // "Status"
				return false;
			case 3:  // "IP Target"
			{	
				RowItem item = deviceOf(node);
				int status = item.getStatus();
				
				if(item instanceof VegaMuxService) {
					if(status != 2 && status != 3 && status != 5)
						return true;
					else
						return false;
				}
				else
					return false;
			}
			case 4:  // "Port Target"
			{	
				RowItem item = deviceOf(node);
				int status = item.getStatus();
				
				if(item instanceof VegaMuxService) {
					if(status != 2 && status != 3 && status != 5)
						return true;
					else
						return false;
				}
				else
					return false;
			}	
			case 5:  // "Source"
				return false;	
			case 6:  // "List of streams"
				return false;	
			default:
				return false;
		}

	}
	
	/**
	 * Returns false when another output already uses this address and port. It makes two checks: a
	 * findItem lookup by host string and port, where a hit on any other output counts as taken,
	 * and a scan of every AddressRange in every table holder of every listed output, where the
	 * same address with the port inside lowest to max counts as taken.
	 */
	private static boolean isAddressPortFree(VegaMuxService output, InetAddress address, int port){
		try {
			VegaMuxService serv = (VegaMuxService) DeviceManager.getInstance().getStreamingListView().findItem(address.getHostAddress(), port);
			if (serv != null)
				if (!serv.equals(output))
					return false;

			Enumeration outputs = DeviceManager.getInstance().getStreamingListView().getItems().elements();
			while (outputs.hasMoreElements()) {
				VegaMuxService out = (VegaMuxService) outputs.nextElement();
				Enumeration entries = out.getTableHolders().elements();
				while (entries.hasMoreElements()) {
					EntryList entryList = (EntryList) entries.nextElement();
					Vector<DataItem> entries2 = entryList.getEntries();
					for (DataItem en : entries2) {
						if (en instanceof AddressRange) {
							AddressRange addressRange = (AddressRange) en;
							if (address.equals(addressRange.getAddress())) {
								if (port >= addressRange.getLowestPort() && port <= addressRange.getMaxPort())
									return false;
							}
						}
					}
				}
			}
			
			return true;
		}
		catch(Exception e){
			return true;
		}
	}

	/**
	 * Rejected input sets dirty and fires no event; only an accepted edit reaches the change event
	 * at the end.
	 */
	@Override
	public void setCellValue(Object value, Object node, int column) {
		DeviceTreeNode treeNode = null;
		RowItem item = deviceOf(node);
		
		switch(column) {
		case 1:  // "Name"
			// An empty name shows an error dialog; any other text becomes the label, encoded as
			// UTF-8, and enables the item.
			String valor = (String)value;
			if (valor.equals(""))
			{	
				String message = null;
				if(item instanceof VegaMuxService)
					message = new String("The output has to have a name.");
				else
					message = new String("The program has to have a name.");
				
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), message, "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

				dirty = true;
			}
			else {
				boolean changed = false;	
				
				item.setLabel((String)value, "UTF-8");
				item.setEnabled(true);
				changed = true;
				
				if(changed) {
					treeNode = (DeviceTreeNode) node;
				}
			}	
			break;
		case 3:  // "IP Target"
			try {
				String text = (String)value;
				// These text checks reject the empty string, the all-ones broadcast literal, and
				// addresses whose first octet is 0 or whose last octet is 0 or 255, with no
				// dialog.
				if(text.equals("")) {
					dirty = true;
				}
				else if(text.equals("255.255.255.255")) {
					dirty = true;
				}
				else if(text.startsWith("0.")) {
					dirty = true;
				}
				else if(text.endsWith(".0") || text.endsWith(".255")) {
					dirty = true;
				}
				else {
					boolean changed = false;	
					// getByName accepts host names as well as literals; a name that cannot be
					// resolved ends in the catch and marks the cell dirty.
					InetAddress address = InetAddress.getByName((String)value);
					
					if(item instanceof VegaMuxService) {
						VegaMuxService output = (VegaMuxService) item;
						EntryList serviceTableHolder  = output.getTableHolder();
						// Assumes the first entry is an AddressRange; any other type throws and is
						// treated as invalid input by the catch.
						AddressRange addressRange = (AddressRange) serviceTableHolder.getFirstEntry();	
							
						// The new address is checked against the output's current minimum port.
						boolean free = isAddressPortFree(output, address, addressRange.getMinPort());
						if(free) {
							addressRange.setAddress(address);
							output.setEnabled(true);
							changed = true;
						}
					}
					
					if(changed) {
						treeNode = (DeviceTreeNode) node;
					}
					else {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There is another output/stream with the same IP and Port", "Not valid value", JOptionPane.DEFAULT_OPTION,	JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						dirty = true;
					}
				}	
			}
			catch(Exception e) {
				dirty = true;
			}
			break;
		case 4: //Port Target
			try {
				boolean changed = false;	
				int number = Integer.parseInt((String)value);
				// The strict bounds accept 1026 through 65534, so 1025 and 65535 are rejected;
				// text that is not a number throws in parseInt and ends in the catch.
				if(number > 1025 && number < 65535){
					if(item instanceof VegaMuxService) {
						VegaMuxService output = (VegaMuxService) item;
						EntryList serviceTableHolder  = output.getTableHolder();
						AddressRange addressRange = (AddressRange) serviceTableHolder.getFirstEntry();	
							
						// The new port is checked together with the address the output already
						// has.
						boolean free = isAddressPortFree(output, addressRange.getAddress(), number);
						if(free) {
							addressRange.setMinPort(number);
							output.setEnabled(true);
							changed = true;
						}
					}
					
					if(changed) {
						treeNode = (DeviceTreeNode) node;
					}
					else {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There is another output/stream with the same IP and Port", "Not valid value", JOptionPane.DEFAULT_OPTION,	JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

						dirty = true;
					}
				}
				else {
					dirty = true;
				}
			}
			catch(Exception e) {
				dirty = true;
			}
			break;
		default:
		}
		
		// The changed row is reported at its index under its parent, so only that row is
		// repainted.
		if(treeNode != null) {
			DeviceTreeNode parent = treeNode.getParent();
			fireTreeNodesChanged(this, parent.getPath(), new int[] { getIndexOfChild(parent, node) }, new Object[] { treeNode });
		}
	}
}
