/*
 * Keeps a Swing tree of network devices, their stream ports and the programs under each port, with
 * each node below the root holding its domain object as user object. Root children are DeviceNode
 * entries placed in the order ByteUtils.compareAddresses gives, except that a DvbsDevice whose
 * getAddress3() is set goes into the run of entries right after the device at that address;
 * insertionIndex computes positions and reorderByAddress re-places those dependants whenever the
 * device they point at is added, removed or moved. A device node holds StreamNode ports ordered by
 * portInsertionIndex, or encoder DeviceNodes for a cluster; each port holds plain address nodes
 * followed by StreamInfo2Node programs with pid children. Every lookup starts from findDeviceNode,
 * so a device must be added before its ports and a port before its programs. Public mutators are
 * synchronized on the model, fire DefaultTreeModel events, and swallow every exception, so a
 * failed lookup ends the call silently.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.BridgeInDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.TimedKey;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/* 
 * Special tree model for devices and their streams.
 * Each node in this tree contains a user object reference.
 */

final public class DeviceTreeModel extends DefaultTreeModel
{
	// ------------------------------------------ private methods --------------------------------------------

	private DefaultMutableTreeNode rootOf() { return (DefaultMutableTreeNode) root; }
	
	// status text for the device state code
	
	private static String statusName(AbstractDevice device)
	{
		// Maps getStatus() codes to column text; codes 2 and 5 both give WAIT, and any code not
		// listed, including the -1 that the long labels test for, gives the device-off text.
		switch (device.getStatus())
		{
		case 0:  return "DOWN";
		case 1:  return "UP";
		case 2:  return "WAIT";
		case 3:  return "TUNE";
		case 4:  return "SAP NOT DETECTED";
		case 5:  return "WAIT";
		default: return "--- DEVICE OFF ---";
		}
	}
	
	// insertion index for new device node
	
	private int insertionIndex(AbstractDevice device)
	{
		// Computes where a device belongs among the root children without inserting it. Every
		// child present is counted, so callers detach the device's own node first, as updateDevice
		// and relocateDevice do.
		DefaultMutableTreeNode root = rootOf();
		int index = 0;
		
		// check if we can place this device under maser
		
		if (device instanceof DvbsDevice && ((DvbsDevice) device).getAddress3() != null)
		{
			// A DvbsDevice with getAddress3() set is placed after the device at that address and
			// among that device's other dependants.
			InetAddress master = ((DvbsDevice) device).getAddress3();
			AbstractDevice master_device;
			
			// The referenced device is looked up through DeviceManager with 0 and, when that
			// returns null, with 16; if neither finds it, index stays 0 and the scan starts at the
			// top of the list.
			if ((master_device = DeviceManager.getInstance().findDevice(master, 0)) == null)
				master_device = DeviceManager.getInstance().findDevice(master, 16);
			
			// if we have found master we will place slave under him
			
			if (master_device != null)
				index = root.getIndex(findDeviceNode(master_device)) + 1;
			
			// Walks forward over consecutive dependants and stops at the first entry that is not
			// one, so the node lands inside the run after its referenced device. Any dependant is
			// compared here, whatever address it points at. Example: children [M, S1, S2, X] and a
			// new dependant of M that compareAddresses ranks above S1 but below S2: the start is
			// 1, S1 ranks lower so index becomes 2, S2 ranks higher, and 2 is returned.
			while (index < root.getChildCount())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(index);
				AbstractDevice otherdevice = ((DeviceNode) node).getDevice();
				
				if (!(otherdevice instanceof DvbsDevice) ||
				    (otherdevice instanceof DvbsDevice) && ((DvbsDevice) otherdevice).getAddress3() == null)
				{
					return index; // insert here before other master
				}
				else
				{
					// this is another slave, so compare

					int compare_result = ByteUtils.compareAddresses(device.getAddress(), otherdevice.getAddress());

					// Only a strictly negative result stops the walk, so a new node with an equal
					// address goes after the existing one.
					if (compare_result < 0)
						return index; // found insertion point
					else
						++index;
				}
			}
		}
		else
		{
			// A device without getAddress3() is compared only with other such entries; dependants
			// are stepped over but still counted so the result stays a real child index. Example:
			// [A, S of A, B] with a new address ranked between A and B: A ranks lower (index 1), S
			// is skipped (index 2), B ranks higher and the loop breaks at 2, after A's dependants.
			Enumeration<TreeNode> nodes = root.children();
					
			while (nodes.hasMoreElements())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				AbstractDevice otherdevice = ((DeviceNode) node).getDevice();

				if (!(otherdevice instanceof DvbsDevice) ||
    			    (otherdevice instanceof DvbsDevice && ((DvbsDevice) otherdevice).getAddress3() == null))
    			{
					// compare with masters and non-slave devices only; slaves are counted but not compared
				
					int compare_result = ByteUtils.compareAddresses(device.getAddress(), otherdevice.getAddress());

					if (compare_result < 0)
						break;
				}

				++index;
			}
		}
		
		// When no later entry ranks higher this is the child count, so the node is appended.
		return index;
	}
	
	// re-place the slave nodes of the given master
	
	private void reorderByAddress(InetAddress master)
	{
		// Takes every root child whose getAddress3() equals master, detaches them all, and
		// reinserts each through insertionIndex, so they follow the device at that address when it
		// has a node, or take the top-of-list position when it does not.
		try
		{
			DefaultMutableTreeNode root = rootOf();
			Vector<DefaultMutableTreeNode> slaves = new Vector<DefaultMutableTreeNode>(0);

			Enumeration<TreeNode> nodes = root.children();
			
			// Matches are only collected during the walk; removing from root while enumerating its
			// children would shift the entries under the enumeration.
			while (nodes.hasMoreElements())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				AbstractDevice device = ((DeviceNode) node).getDevice();

				if (device instanceof DvbsDevice && ((DvbsDevice) device).getAddress3() != null &&
				 	((DvbsDevice) device).getAddress3().equals(master))
				{
					slaves.add(node);
				}
			}

			// All are detached before any is reinserted, so insertionIndex never meets a dependant
			// of the same device at its old position.
			for (int n = 0; n < slaves.size(); n++)
				removeNodeFromParent((DeviceNode) slaves.get(n));
			
			// Reinserted in their previous relative order, each one ranked against the dependants
			// already put back.
			for (int n = 0; n < slaves.size(); n++)
			{
				DefaultMutableTreeNode node = (DeviceNode) slaves.get(n);
				AbstractDevice device = ((DeviceNode) node).getDevice();
				
				int index = insertionIndex(device);
				insertNodeInto(node, root, index);
			}
			
			return;
		}
		catch (Exception e) { }
	}

	// find port node in this tree
	
	private StreamNode findPortNode(StreamInfo service, AbstractDevice device)
	{
		StreamNode result_node = null;
		
		try
		{
			// Returns the StreamNode under the device's node whose StreamInfo equals service, or
			// null when no port matches or when the device has no node, as the exception from
			// children() on null is caught.
			DefaultMutableTreeNode device_node = findDeviceNode(device);
			Enumeration<TreeNode> ports = device_node.children();
			
			while (ports.hasMoreElements())
			{
				TreeNode node = ports.nextElement();
				
				// Under a cluster the encoder DeviceNodes are children too; this test skips them.
				if (node instanceof StreamNode)
				{
					StreamNode stream_node = (StreamNode) node;
					StreamInfo serv_node = stream_node.getService();
					
					if (serv_node.equals(service))
					{
						result_node = stream_node;
						break;
					}
				}
			}
	    }
    	catch (Exception e) { }
		
		return result_node;
	}

	// find index where new port should be placed in this tree
	
	private int portInsertionIndex(StreamInfo service, AbstractDevice device)
	{
		int index = 0;
		
		try
		{
			// Returns the index before the first port the new one sorts ahead of. Every child
			// advances the index, port or not, so a cluster's encoder nodes are counted as well.
			// With no device node the caught exception leaves index 0.
			DefaultMutableTreeNode device_node = findDeviceNode(device);
			Enumeration<TreeNode> nodes = device_node.children();
			
			while (nodes.hasMoreElements())
			{
				TreeNode node = nodes.nextElement();
				
				if (node instanceof StreamNode)
				{
					// ordered by first pid when it is set,
					// otherwise by address and then by bit rate
					
					StreamInfo serv_node = ((StreamNode) node).getService();
					
					// The pid rule applies only when the new service has type 2 and a first pid
					// other than -1; the existing port's type is not checked. Example: ports with
					// first pids 100 and 300 and a new first pid 200 give index 1.
					if (service.getType() == 2 && service.getFirstPid() != -1)
					{
						if (service.getFirstPid() < serv_node.getFirstPid())
							return index;
					}
					else
					{
						// Otherwise ports sort by address text and, for equal addresses, by
						// ascending bit rate; an equal bit rate moves on, so the new port follows
						// existing equals.
						int compare_result = ByteUtils.compareAddresses(service.getAddressText(), serv_node.getAddressText());

						if (compare_result == 0)
						{
							if (service.getBitRate() < serv_node.getBitRate())
								return index;
						}
						else if (compare_result < 0)
						{
							return index;
						}
					}
				}
				
				++index;
			}
		}
		catch (Exception e) { }
		
		return index;
	}
	
	// find program in this tree for output service on device
	
	private StreamInfo2Node findProgramNode(StreamInfo2 program, StreamInfo output_service, AbstractDevice device)
	{
		StreamInfo2Node result_node = null;
		
		try
		{
			// Searches only under the port found for output_service; when that port is null,
			// children() throws and null is returned.
			DefaultMutableTreeNode port_node = findPortNode(output_service, device);
			Enumeration<TreeNode> nodes = port_node.children();
			
			while (nodes.hasMoreElements())
			{
				TreeNode child = nodes.nextElement();
				// Address nodes share the port with program nodes and are skipped.
				if (!(child instanceof StreamInfo2Node))
					continue;
				StreamInfo2Node stream_node = (StreamInfo2Node) child;
				StreamInfo2 prog_node = stream_node.getStreamInfo2();
				
				if (prog_node.equals(program))
				{
					result_node = stream_node;
					break;
				}
			}

			return result_node;
	    }
    	catch (Exception e) { }
		
		return result_node;
	}

	// -------------------------------------------- public methods -------------------------------------------
	
	public DeviceTreeModel()
	{
		// DefaultTreeModel is built with no root, then given one whose user object is null and
		// whose label is empty.
		super(null);
		
		setRoot(new DefaultMutableTreeNode(null) 
		{
			public String toString() { return ""; } // - root node with no label
		});
	}

	// user object helper
	
	public static synchronized Object userObjectOf(TreeNode node)
	{
		// Static synchronized, so it locks on the class, not on a model instance. A node that is
		// not a DefaultMutableTreeNode gives null, and so does a null node, through the caught
		// exception.
		try { return ((DefaultMutableTreeNode) node).getUserObject(); } catch(Exception e) { return null; }
	}

	// public methods operating with devices
	
	public synchronized DeviceNode findDeviceNode(AbstractDevice device)
	{
		DeviceNode result_node = null;
		
		try
		{
			// Linear scan over root children only, so encoder nodes inside clusters are never
			// matched. Each root child is cast to DeviceNode and compared with the device's
			// equals; null is returned if none matches.
			Enumeration<TreeNode> nodes = rootOf().children();
			
			while (nodes.hasMoreElements())
			{
				DeviceNode node = (DeviceNode) nodes.nextElement();
				AbstractDevice devnode = node.getDevice();
	
				if (devnode.equals(device))
				{
					result_node = node;
					break;
				}
			}
		}
		catch (Exception e) { }
		
		return result_node;
	}

	public synchronized void addDevice(AbstractDevice device)
	{
		try
		{
			DefaultMutableTreeNode root = rootOf();
			
			// Each device node builds its label in toString from the device's current fields, so
			// nodeChanged is enough to refresh the text.
			DefaultMutableTreeNode new_node = new DeviceNode(device)
			{
				public String toString() 
				{ 
					AbstractDevice device = getDevice();
					// A connected device gets the three-column label; any other device gets the
					// long label with status and extra columns.
					if (device.isConnected())
						return shortLabel(device); 
					else
						return longLabel(device); 
				}
	
				private String shortLabel(AbstractDevice device)
				{
					String result = "";
					String spaces = new String("                              ");
					
					try
					{
						String hostaddr = device.getAddress().getHostAddress();
						
						result = result.concat("  " + hostaddr + "  ");
						result = result.concat(spaces.substring(0, 17 - hostaddr.length()));
						
						String type = typeName(device);
						
						result = result.concat(type);
						
						// Example: DVBC has 4 characters and gets 7 spaces; DVBS-CI M has 9 and
						// gets the floor of 2.
						int count = 11 - type.length();
						if (count < 2) count = 2;
						
						result = result.concat(spaces.substring(0, count));
						result = result.concat(device.getNameFormat().getText());
					}
					catch (Exception e) { }
		
					return result;
				}
				
				private String typeName(AbstractDevice device)
				{
					String        result = null;
					
					// Codes not listed give DVBU. Codes 0 and 16 cast to DvbsDevice, 3, 1, 2 and
					// 18 to their own device classes, and 32 to OrionReceiver; a device whose
					// class does not match its code throws ClassCastException, which the calling
					// label's catch absorbs.
					switch (device.getDeviceType())
					{
					case 0 :  
						result = new String("DVBS");              
						if (((DvbsDevice) device).hasFirmware())  
							result = result.concat("-CI");
						// M when getAddress3() is null and S when it is set, the same split
						// insertionIndex uses.
						if (((DvbsDevice) device).getAddress3() == null)
							result = result.concat(" M");
						else
							result = result.concat(" S");
						break;                         

					case 16 : 
						result = new String("DVBS2");
						if (((DvbsDevice) device).hasFirmware())
							result = result.concat("-CI");
						if (((DvbsDevice) device).getAddress3() == null)
							result = result.concat(" M");
						else
							result = result.concat(" S");
						break;                         

					case 3 :  
						result = new String("DVBC");              
						if (((DvbcDevice) device).hasFirmware())  result = result.concat("-CI");   break;
					case 1 :  
						result = new String("DVBT");              
						if (((DvbtDevice) device).hasFirmware())  result = result.concat("-CI");   break;
					case 4 :     result = new String("DVBH");                  break;
					case 2 :  
						result = new String("DVBA");              
						if (((DvbaDevice) device).hasFirmware())  result = result.concat("-CI");   break;
					case 8 :     result = new String("CDNE");                  break;
					case 9 :     result = new String("CDND");                  break;
					case 12 :     result = new String("IPSTB");                  break;
					case 5 : result = new String("TRANS");                 break;
					case 7 :    result = new String("IPMUX");                 break;
					case 33 :    result = new String("ORION-ENC");                 break;
					case 6 :    result = new String("BRIDGE");                 break;
					case 19 :   result = new String("MUX-ASI");                 break;
					case 20 : result = new String("MUX-COFDM");                 break;
					
					case 18 :   
						result = new String("BRIDGE-IN");                 
						if (((BridgeInDevice) device).hasFirmware()) result = result.concat("-CI");   break;
					
					case 21 :   result = new String("BRIDGE-COFDM");                 break;
					
					case 32 : 
						result = new String("ORION-RCV");                 
						// Mode 0 adds -GWAY; mode 1 adds -S or -S2 when getFirstDeviceType is 0 or
						// 16; any other mode or type adds nothing.
						switch (((OrionReceiver) device).getMode())
						{
						case 0:
							result = result.concat("-GWAY");
							break;
						case 1:
							switch (((OrionReceiver) device).getFirstDeviceType())
							{
							case 0:  result = result.concat("-S");  break;
							case 16: result = result.concat("-S2"); break;
							default: break;
							}
							break;
						default:
							break;
						}
						break;
						
					default: result = "DVBU";
					}
					
					// Example: code 16 with firmware, getAddress3() null and active gives DVBS2-CI
					// M Q.
					if (device.isActive()) result = result.concat(" Q");
		
					return result;
				}
				
				private String longLabel(AbstractDevice device)
				{
					String result = "";
					String spaces = new String("                              ");
					
					try
					{
						StringBuilder tl = new StringBuilder();
						
						// A name over 17 characters is cut to 17 plus three dots, filling the
						// 20-character column exactly so count becomes 0; a shorter name is padded
						// to 20.
						if (device.getDisplayName().length() > 17)
							result = result.concat(tl.append(device.getDisplayName().substring(0, 17)).append("...").toString());
						else
							result = result.concat(device.getDisplayName());

						int count = 20 - result.length();
						result = result.concat(spaces.substring(0, count));

						// A cluster shows a fixed dash block in place of an address, and count 2
						// adds two spaces after it.
						if (device instanceof AbstractCluster)
						{
							// tab out host address column for clusters
							
							result = result.concat("     --------     ");
							count = 2;
						}
						else
						{
							String hostaddr = device.getAddress().getHostAddress();
							result = result.concat("  " + hostaddr + "  ");
							count = 17 - hostaddr.length();
						}
						result = result.concat(spaces.substring(0, count));
						
						String type = typeName(device);
						
						result = result.concat(type);
						
						count = 11 - type.length();
						if (count < 2) count = 2;

						result = result.concat(spaces.substring(0, count));
						
						if (device instanceof AbstractCluster)
						{
							// tab out name column for clusters
						
							result = result.concat("   ----------   ");
							count = 2;
						}
						else
						{
							result = result.concat(device.getNameFormat().getText());
							
							count = 15 - device.getNameFormat().getText().length();
							if (count < 2) count = 2;
						}
						
						result = result.concat(spaces.substring(0, count));
						
						// status or bit rate column
						
						if (device.getDeviceType() == 8 ||
							device.getDeviceType() == 9  )
						{
							// For codes 8 and 9 this column shows statusName only for status -1 or
							// 4 and stays empty otherwise.
							if (device.getStatus() == -1 ||
								device.getStatus() == 4) 
							{
								result = result.concat(DeviceTreeModel.statusName(device));
							}
						}
						else
						{
							// Other devices show the same status text in those two states, and
							// otherwise the getTimestamp value, labelled bps(ASI) for code 6 and
							// bps(IP) for the rest.
							if (device.getStatus() == -1 ||
								device.getStatus() == 4)
							{
								result = result.concat(statusName(device));
							}
							else
							{
								if (device.getDeviceType() == 6)
									result = result.concat("bps(ASI): " + Long.toString(device.getTimestamp())); 
								else
									result = result.concat("bps(IP): " + Long.toString(device.getTimestamp())); 

								// Padding after the number is 19 minus its digit count minus 9, at
								// least 2; a 7-digit value gives 3 spaces, 8 or more digits give
								// 2.
								count = 19 - Long.toString(device.getTimestamp()).length() - 9;
								if (count < 2) count = 2;

								result = result.concat(spaces.substring(0, count));
								
								ItemRegistry camslots;

								// A firmware device with a registry shows item 1 as slot A and
								// item 0 as slot B, a dash standing for a missing item.
								if ((device instanceof FirmwareDeviceBase) &&
									(camslots = ((FirmwareDeviceBase) device).getFirmware()) != null)
								{
									result = result.concat("A:");

									CamSlotInfo camslot;

									if ((camslot = camslots.getItem(1)) == null)
										result = result.concat("-");
									else
										result = result.concat(camslot.getStatusShort());

									result = result.concat(spaces.substring(0, 2));
									result = result.concat("B:");

									if ((camslot = camslots.getItem(0)) == null)
										result = result.concat("-");
									else
										result = result.concat(camslot.getStatusShort());
								}
							}
						}
						
						// additional info for bridge devices (multiplex mode)
						
						if (device.getDeviceType() == 6 ||
							device.getDeviceType() == 21)
						{
							// Codes 6 and 21 are cast to BridgeDevice. Multiplex modes 1 to 3
							// append a label; MAIN or RSV follows only when a label was added,
							// status is 1 or 2, and getOutputFormat is not -1, with 0 giving MAIN
							// and any other value RSV.
							BridgeDevice bridge = (BridgeDevice) device;
							boolean     label_added = true;

							switch (bridge.getMultiplexMode())
							{
							case 1:   
								result = result.concat("   AUTO");   break;
							case 2:   
								result = result.concat("   SEMI");   break;
							case 3: 
								result = result.concat("   MANUAL"); break;
							default:
								label_added = false;
							}
							
							if (label_added &&
							    (device.getStatus() == 1 ||
							     device.getStatus() == 2   )
							   )
							{
								// add transport interface: MAIN or RESERVE

								if (bridge.getOutputFormat() != -1)
								{
									if (bridge.getOutputFormat() == 0)
										result = result.concat("   MAIN");
									else
										result = result.concat("   RSV");
								}
							}
						}
						
						// additional info for orion receivers (signal-selection mode)

						if (device.getDeviceType() == 32)
						{
							OrionReceiver rcv = (OrionReceiver) device;
							boolean     label_added = true;

							// The same scheme for code 32, with getSignalLevel choosing the label
							// and getQuality choosing MAIN or RSV.
							switch (rcv.getSignalLevel())
							{
							case 1:
								result = result.concat("   AUTO");   break;
							case 2:
								result = result.concat("   SEMI");   break;
							case 3:
								result = result.concat("   MANUAL"); break;
							default:
								label_added = false;
							}
							
							if (label_added &&
							    (device.getStatus() == 1 ||
							     device.getStatus() == 2   )
							   )
							{
								// add transport interface: MAIN or RESERVE

								if (rcv.getQuality() != -1)
								{
									if (rcv.getQuality() == 0)
										result = result.concat("   MAIN");
									else
										result = result.concat("   RSV");
								}
							}
						}

						// include network settings index

						TimedKey netkey;
						
						if ((netkey = device.getNetworkSettings()) != null)
						{
							// Example: kind 2 with timestamp 255 appends three spaces, 2 and
							// (0xff).
							result = result.concat("   " + Integer.toString(netkey.getKind()));
							result = result.concat(" (0x" + Long.toHexString(netkey.getTimestamp()) + ")");
						}
					}
					catch (Exception e) { }

					return result;
				}
			};
			
			// root.add fires no model event, so the first child is announced with
			// nodeStructureChanged; later children go through insertNodeInto, which notifies
			// listeners itself.
			if (root.getChildCount() == 0)
			{
				// first child goes always to index 0 - no index calculations are required
				
				root.add(new_node);
				nodeStructureChanged(root);
			}
			else
			{
				int index = insertionIndex(device);
				insertNodeInto(new_node, root, index);

				// if this new node is a master we must reorder slave nodes
				
				if (device instanceof DvbsDevice && 
					((DvbsDevice) device).getAddress3() == null)
				{
					// Existing dependants may point at this new device, so they are moved from
					// wherever they were placed to the run just after it.
					reorderByAddress(((DvbsDevice) device).getAddress());
				}
			}
			
			// clusters containing encoders
			
			if (device instanceof AbstractCluster)
			{
				// Encoder nodes go in at indexes 0, 1, 2 and on, in getEncoders iteration order;
				// the cluster node is already in the tree, so each insert fires its own event.
				int n = 0;
				
				for (AbstractDevice encoder: (Collection<AbstractDevice>) ((AbstractCluster) device).getEncoders())
				{
					// Encoder labels follow the device label layout column for column; the same
					// code appears in addDevice for devices, here, and in updateDevice, and a
					// layout change must be made in each.
					DefaultMutableTreeNode encoder_node = new DeviceNode(encoder)
					{
						public String toString() 
						{ 
							AbstractDevice encoder = getDevice();
							// As for devices, a connected encoder gets the short label and any
							// other the long one.
							if (encoder.isConnected())
								return shortLabel(encoder); 
							else
								return longLabel(encoder); 
						}

						private String shortLabel(AbstractDevice encoder)
						{
							String result = "";
							String spaces = new String("                              ");
							
							try
							{
								// Same 17-character address rule: a longer address text ends the
								// label at the catch.
								String hostaddr = encoder.getAddress().getHostAddress();
								
								result = result.concat("  " + hostaddr + "  ");
								result = result.concat(spaces.substring(0, 17 - hostaddr.length()));
								
								String type = typeName(encoder);
								
								result = result.concat(type);
								
								int count = 11 - type.length();
								if (count < 2) count = 2;
								
								result = result.concat(spaces.substring(0, count));
								result = result.concat(encoder.getNameFormat().getText());
							}
							catch (Exception e) { }
				
							return result;
						}
						
						private String typeName(AbstractDevice encoder)
						{
							String        result = null;
							
							// Encoders are decoded with the same type table as devices, including
							// the M and S split and the Q suffix for active ones.
							switch (encoder.getDeviceType())
							{
							case 0 :  
								result = new String("DVBS");              
								if (((DvbsDevice) encoder).hasFirmware())  
									result = result.concat("-CI");
								if (((DvbsDevice) encoder).getAddress3() == null)
									result = result.concat(" M");
								else
									result = result.concat(" S");
								break;                         

							case 16 : 
								result = new String("DVBS2");
								if (((DvbsDevice) encoder).hasFirmware())
									result = result.concat("-CI");
								if (((DvbsDevice) encoder).getAddress3() == null)
									result = result.concat(" M");
								else
									result = result.concat(" S");
								break;                         

							case 3 :  
								result = new String("DVBC");              
								if (((DvbcDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 1 :  
								result = new String("DVBT");              
								if (((DvbtDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 4 :     result = new String("DVBH");                  break;
							case 2 :  
								result = new String("DVBA");              
								if (((DvbaDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 8 :     result = new String("CDNE");                  break;
							case 9 :     result = new String("CDND");                  break;
							case 12 :     result = new String("IPSTB");                  break;
							case 5 : result = new String("TRANS");                 break;
							case 7 :    result = new String("IPMUX");                 break;
							case 33 :    result = new String("ORION-ENC");                 break;
							case 6 :    result = new String("BRIDGE");                 break;
							case 19 :   result = new String("MUX-ASI");                 break;
							case 20 : result = new String("MUX-COFDM");                 break;
							
							case 18 :   
								result = new String("BRIDGE-IN");                 
								if (((BridgeInDevice) encoder).hasFirmware()) result = result.concat("-CI");   break;
							
							case 21 :   result = new String("BRIDGE-COFDM");                 break;
							
							case 32 : 
								result = new String("ORION-RCV");                 
								switch (((OrionReceiver) encoder).getMode())
								{
								case 0:
									result = result.concat("-GWAY");
									break;
								case 1:
									switch (((OrionReceiver) encoder).getFirstDeviceType())
									{
									case 0:  result = result.concat("-S");  break;
									case 16: result = result.concat("-S2"); break;
									default: break;
									}
									break;
								default:
									break;
								}
								break;
								
							default: result = "DVBU";
							}
							
							if (encoder.isActive()) result = result.concat(" Q");
				
							return result;
						}
						
						private String longLabel(AbstractDevice encoder)
						{
							String result = "";
							String spaces = new String("                              ");
							
							try
							{
								StringBuilder tl = new StringBuilder();
								
								// The name column again takes 20 characters, a truncated name with
								// its three dots filling it exactly.
								if (encoder.getDisplayName().length() > 17)
									result = result.concat(tl.append(encoder.getDisplayName().substring(0, 17)).append("...").toString());
								else
									result = result.concat(encoder.getDisplayName());

								int count = 20 - result.length();
								result = result.concat(spaces.substring(0, count));

								if (encoder instanceof AbstractCluster)
								{
									// tab out host address column for clusters
									
									result = result.concat("     --------     ");
									count = 2;
								}
								else
								{
									String hostaddr = encoder.getAddress().getHostAddress();
									result = result.concat("  " + hostaddr + "  ");
									count = 17 - hostaddr.length();
								}
								result = result.concat(spaces.substring(0, count));
								
								String type = typeName(encoder);
								
								result = result.concat(type);
								
								count = 11 - type.length();
								if (count < 2) count = 2;

								result = result.concat(spaces.substring(0, count));
								
								if (encoder instanceof AbstractCluster)
								{
									// tab out name column for clusters
								
									result = result.concat("   ----------   ");
									count = 2;
								}
								else
								{
									result = result.concat(encoder.getNameFormat().getText());
									
									count = 15 - encoder.getNameFormat().getText().length();
									if (count < 2) count = 2;
								}
								
								result = result.concat(spaces.substring(0, count));
								
								// status or bit rate column
								
								if (encoder.getDeviceType() == 8 ||
									encoder.getDeviceType() == 9  )
								{
									// Codes 8 and 9 again show text only for status -1 or 4.
									if (encoder.getStatus() == -1 ||
										encoder.getStatus() == 4) 
									{
										result = result.concat(DeviceTreeModel.statusName(encoder));
									}
								}
								else
								{
									if (encoder.getStatus() == -1 ||
										encoder.getStatus() == 4)
									{
										result = result.concat(statusName(encoder));
									}
									else
									{
										if (encoder.getDeviceType() == 6)
											result = result.concat("bps(ASI): " + Long.toString(encoder.getTimestamp())); 
										else
											result = result.concat("bps(IP): " + Long.toString(encoder.getTimestamp())); 

										count = 19 - Long.toString(encoder.getTimestamp()).length() - 9;
										if (count < 2) count = 2;

										result = result.concat(spaces.substring(0, count));
										
										ItemRegistry camslots;

										if ((encoder instanceof FirmwareDeviceBase) &&
											(camslots = ((FirmwareDeviceBase) encoder).getFirmware()) != null)
										{
											result = result.concat("A:");

											CamSlotInfo camslot;

											if ((camslot = camslots.getItem(1)) == null)
												result = result.concat("-");
											else
												result = result.concat(camslot.getStatusShort());

											result = result.concat(spaces.substring(0, 2));
											result = result.concat("B:");

											if ((camslot = camslots.getItem(0)) == null)
												result = result.concat("-");
											else
												result = result.concat(camslot.getStatusShort());
										}
									}
								}
								
								// additional info for bridge devices (multiplex mode)
								
								if (encoder.getDeviceType() == 6 ||
									encoder.getDeviceType() == 21)
								{
									// Bridge and Orion extras follow the rules of the device
									// label: a mode label first, then MAIN or RSV only while
									// status is 1 or 2.
									BridgeDevice bridge = (BridgeDevice) encoder;
									boolean     label_added = true;

									switch (bridge.getMultiplexMode())
									{
									case 1:   
										result = result.concat("   AUTO");   break;
									case 2:   
										result = result.concat("   SEMI");   break;
									case 3: 
										result = result.concat("   MANUAL"); break;
									default:
										label_added = false;
									}
									
									if (label_added &&
									    (encoder.getStatus() == 1 ||
									     encoder.getStatus() == 2   )
									   )
									{
										// add transport interface: MAIN or RESERVE

										if (bridge.getOutputFormat() != -1)
										{
											if (bridge.getOutputFormat() == 0)
												result = result.concat("   MAIN");
											else
												result = result.concat("   RSV");
										}
									}
								}
								
								// additional info for orion receivers (signal-selection mode)

								if (encoder.getDeviceType() == 32)
								{
									OrionReceiver rcv = (OrionReceiver) encoder;
									boolean     label_added = true;

									switch (rcv.getSignalLevel())
									{
									case 1:
										result = result.concat("   AUTO");   break;
									case 2:
										result = result.concat("   SEMI");   break;
									case 3:
										result = result.concat("   MANUAL"); break;
									default:
										label_added = false;
									}
									
									if (label_added &&
									    (encoder.getStatus() == 1 ||
									     encoder.getStatus() == 2   )
									   )
									{
										// add transport interface: MAIN or RESERVE

										if (rcv.getQuality() != -1)
										{
											if (rcv.getQuality() == 0)
												result = result.concat("   MAIN");
											else
												result = result.concat("   RSV");
										}
									}
								}
								
								// include network settings index

								TimedKey netkey;
								
								// The network settings kind and hex timestamp close the label when
								// present.
								if ((netkey = encoder.getNetworkSettings()) != null)
								{
									result = result.concat("   " + Integer.toString(netkey.getKind()));
									result = result.concat(" (0x" + Long.toHexString(netkey.getTimestamp()) + ")");
								}
							}
							catch (Exception e) { }

							return result;
						}
					};
					
					// n counts encoders only, so they fill the first child slots of the new
					// cluster node.
					insertNodeInto(encoder_node, new_node, n++);
				}
			}
		}
		catch (Exception e) { }
	}
	
	public synchronized void removeDevice(AbstractDevice device)
	{
		try
		{
			// Removes the node with its whole subtree. When the device has no node,
			// removeNodeFromParent is given null and throws, and the call ends without change.
			DefaultMutableTreeNode device_node = findDeviceNode(device);
			
			removeNodeFromParent(device_node);

			// on remove we must reorder slaves
			
			if (device instanceof DvbsDevice && 
				((DvbsDevice) device).getAddress3() == null)
			{
				// The removed device may have had dependants; reorderByAddress re-places them now
				// that its node is gone.
				reorderByAddress(device.getAddress());
			}
		}
		catch (Exception e) { }
	}

	public synchronized void deviceChanged(AbstractDevice device)
	{
		try
		{
			// Only repaints labels; positions are not recomputed, so an address change needs
			// updateDevice or relocateDevice.
			DefaultMutableTreeNode node = findDeviceNode(device);
			nodeChanged(node);
			
			if (device instanceof AbstractCluster)
			{
				// A cluster's encoder nodes have their own labels and are refreshed one by one;
				// non-encoder children are left as they are.
				for (int n = 0; n < node.getChildCount(); n++)
				{
					Object child;
					
					if ((child = node.getChildAt(n)) instanceof DeviceNode)
						nodeChanged((DeviceNode) child);
				}
			}
		}
		catch (Exception e) { }
	}

	public synchronized void updateDevice(AbstractDevice device)
	{
		try
		{
			DefaultMutableTreeNode root = rootOf();
			// Repositions the device and, for a cluster, rebuilds its encoder children from
			// getEncoders; unlike relocateDevice, no re-placing of dependants follows.
			DefaultMutableTreeNode device_node = findDeviceNode(device);

			// The same node is removed and reinserted so that insertionIndex sees the list without
			// it. A cluster node drops its encoder children while detached; they are rebuilt below.
			removeNodeFromParent(device_node);
			if (device instanceof AbstractCluster)
			{
				// Removed from the highest index down so the remaining indexes stay valid; only
				// DeviceNode children go, other children stay on the node.
				for (int i = device_node.getChildCount() - 1; i >= 0; i--)
					if (device_node.getChildAt(i) instanceof DeviceNode)
						device_node.remove(i);
			}

			// insertionIndex reads the device's current fields, so a changed address moves the
			// node.
			int index = insertionIndex(device);
			insertNodeInto(device_node, root, index);
			
			// clusters containing encoders
			
			if (device instanceof AbstractCluster)
			{
				int n = 0;
				
				for (AbstractDevice encoder: (Collection<AbstractDevice>) ((AbstractCluster) device).getEncoders())
				{
					// New encoder nodes carry the same labelling code as those created in
					// addDevice.
					DefaultMutableTreeNode encoder_node = new DeviceNode(encoder)
					{
						public String toString() 
						{ 
							AbstractDevice encoder = getDevice();
							if (encoder.isConnected())
								return shortLabel(encoder); 
							else
								return longLabel(encoder); 
						}

						private String shortLabel(AbstractDevice encoder)
						{
							String result = "";
							String spaces = new String("                              ");
							
							try
							{
								// An address text over 17 characters ends this label at the catch,
								// as in the device label.
								String hostaddr = encoder.getAddress().getHostAddress();
								
								result = result.concat("  " + hostaddr + "  ");
								result = result.concat(spaces.substring(0, 17 - hostaddr.length()));
								
								String type = typeName(encoder);
								
								result = result.concat(type);
								
								int count = 11 - type.length();
								if (count < 2) count = 2;
								
								result = result.concat(spaces.substring(0, count));
								result = result.concat(encoder.getNameFormat().getText());
							}
							catch (Exception e) { }
				
							return result;
						}
						
						private String typeName(AbstractDevice encoder)
						{
							String        result = null;
							
							// Unlisted codes give DVBU; a class that does not match its code is
							// absorbed by the label's catch.
							switch (encoder.getDeviceType())
							{
							case 0 :  
								result = new String("DVBS");              
								if (((DvbsDevice) encoder).hasFirmware())  
									result = result.concat("-CI");
								if (((DvbsDevice) encoder).getAddress3() == null)
									result = result.concat(" M");
								else
									result = result.concat(" S");
								break;                         

							case 16 : 
								result = new String("DVBS2");
								if (((DvbsDevice) encoder).hasFirmware())
									result = result.concat("-CI");
								if (((DvbsDevice) encoder).getAddress3() == null)
									result = result.concat(" M");
								else
									result = result.concat(" S");
								break;                         

							case 3 :  
								result = new String("DVBC");              
								if (((DvbcDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 1 :  
								result = new String("DVBT");              
								if (((DvbtDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 4 :     result = new String("DVBH");                  break;
							case 2 :  
								result = new String("DVBA");              
								if (((DvbaDevice) encoder).hasFirmware())  result = result.concat("-CI");   break;
							case 8 :     result = new String("CDNE");                  break;
							case 9 :     result = new String("CDND");                  break;
							case 12 :     result = new String("IPSTB");                  break;
							case 5 : result = new String("TRANS");                 break;
							case 7 :    result = new String("IPMUX");                 break;
							case 33 :    result = new String("ORION-ENC");                 break;
							case 6 :    result = new String("BRIDGE");                 break;
							case 19 :   result = new String("MUX-ASI");                 break;
							case 20 : result = new String("MUX-COFDM");                 break;
							
							case 18 :   
								result = new String("BRIDGE-IN");                 
								if (((BridgeInDevice) encoder).hasFirmware()) result = result.concat("-CI");   break;
							
							case 21 :   result = new String("BRIDGE-COFDM");                 break;
							
							case 32 : 
								result = new String("ORION-RCV");                 
								switch (((OrionReceiver) encoder).getMode())
								{
								case 0:
									result = result.concat("-GWAY");
									break;
								case 1:
									switch (((OrionReceiver) encoder).getFirstDeviceType())
									{
									case 0:  result = result.concat("-S");  break;
									case 16: result = result.concat("-S2"); break;
									default: break;
									}
									break;
								default:
									break;
								}
								break;
								
							default: result = "DVBU";
							}
							
							if (encoder.isActive()) result = result.concat(" Q");
				
							return result;
						}
						
						private String longLabel(AbstractDevice encoder)
						{
							String result = "";
							String spaces = new String("                              ");
							
							try
							{
								StringBuilder tl = new StringBuilder();
								
								// Display names over 17 characters are cut and given three dots,
								// filling the 20-character column.
								if (encoder.getDisplayName().length() > 17)
									result = result.concat(tl.append(encoder.getDisplayName().substring(0, 17)).append("...").toString());
								else
									result = result.concat(encoder.getDisplayName());

								int count = 20 - result.length();
								result = result.concat(spaces.substring(0, count));

								if (encoder instanceof AbstractCluster)
								{
									// tab out host address column for clusters
									
									result = result.concat("     --------     ");
									count = 2;
								}
								else
								{
									String hostaddr = encoder.getAddress().getHostAddress();
									result = result.concat("  " + hostaddr + "  ");
									count = 17 - hostaddr.length();
								}
								result = result.concat(spaces.substring(0, count));
								
								String type = typeName(encoder);
								
								result = result.concat(type);
								
								count = 11 - type.length();
								if (count < 2) count = 2;

								result = result.concat(spaces.substring(0, count));
								
								if (encoder instanceof AbstractCluster)
								{
									// tab out name column for clusters
								
									result = result.concat("   ----------   ");
									count = 2;
								}
								else
								{
									result = result.concat(encoder.getNameFormat().getText());
									
									count = 15 - encoder.getNameFormat().getText().length();
									if (count < 2) count = 2;
								}
								
								result = result.concat(spaces.substring(0, count));
								
								// status or bit rate column
								
								if (encoder.getDeviceType() == 8 ||
									encoder.getDeviceType() == 9  )
								{
									if (encoder.getStatus() == -1 ||
										encoder.getStatus() == 4) 
									{
										result = result.concat(DeviceTreeModel.statusName(encoder));
									}
								}
								else
								{
									// Status text for -1 or 4, otherwise the bps column followed
									// by the A and B slot states when firmware is present.
									if (encoder.getStatus() == -1 ||
										encoder.getStatus() == 4)
									{
										result = result.concat(statusName(encoder));
									}
									else
									{
										if (encoder.getDeviceType() == 6)
											result = result.concat("bps(ASI): " + Long.toString(encoder.getTimestamp())); 
										else
											result = result.concat("bps(IP): " + Long.toString(encoder.getTimestamp())); 

										count = 19 - Long.toString(encoder.getTimestamp()).length() - 9;
										if (count < 2) count = 2;

										result = result.concat(spaces.substring(0, count));
										
										ItemRegistry camslots;

										if ((encoder instanceof FirmwareDeviceBase) &&
											(camslots = ((FirmwareDeviceBase) encoder).getFirmware()) != null)
										{
											result = result.concat("A:");

											CamSlotInfo camslot;

											if ((camslot = camslots.getItem(1)) == null)
												result = result.concat("-");
											else
												result = result.concat(camslot.getStatusShort());

											result = result.concat(spaces.substring(0, 2));
											result = result.concat("B:");

											if ((camslot = camslots.getItem(0)) == null)
												result = result.concat("-");
											else
												result = result.concat(camslot.getStatusShort());
										}
									}
								}
								
								// additional info for bridge devices (multiplex mode)
								
								if (encoder.getDeviceType() == 6 ||
									encoder.getDeviceType() == 21)
								{
									// Mode label for codes 6 and 21, with MAIN or RSV only when
									// status is 1 or 2 and getOutputFormat is not -1.
									BridgeDevice bridge = (BridgeDevice) encoder;
									boolean     label_added = true;

									switch (bridge.getMultiplexMode())
									{
									case 1:   
										result = result.concat("   AUTO");   break;
									case 2:   
										result = result.concat("   SEMI");   break;
									case 3: 
										result = result.concat("   MANUAL"); break;
									default:
										label_added = false;
									}
									
									if (label_added &&
									    (encoder.getStatus() == 1 ||
									     encoder.getStatus() == 2   )
									   )
									{
										// add transport interface: MAIN or RESERVE

										if (bridge.getOutputFormat() != -1)
										{
											if (bridge.getOutputFormat() == 0)
												result = result.concat("   MAIN");
											else
												result = result.concat("   RSV");
										}
									}
								}
								
								// additional info for orion receivers (signal-selection mode)

								if (encoder.getDeviceType() == 32)
								{
									OrionReceiver rcv = (OrionReceiver) encoder;
									boolean     label_added = true;

									switch (rcv.getSignalLevel())
									{
									case 1:
										result = result.concat("   AUTO");   break;
									case 2:
										result = result.concat("   SEMI");   break;
									case 3:
										result = result.concat("   MANUAL"); break;
									default:
										label_added = false;
									}
									
									if (label_added &&
									    (encoder.getStatus() == 1 ||
									     encoder.getStatus() == 2   )
									   )
									{
										// add transport interface: MAIN or RESERVE

										if (rcv.getQuality() != -1)
										{
											if (rcv.getQuality() == 0)
												result = result.concat("   MAIN");
											else
												result = result.concat("   RSV");
										}
									}
								}
								
								// include network settings index

								TimedKey netkey;
								
								// Ends the label with the network settings kind and hex timestamp
								// when getNetworkSettings is not null.
								if ((netkey = encoder.getNetworkSettings()) != null)
								{
									result = result.concat("   " + Integer.toString(netkey.getKind()));
									result = result.concat(" (0x" + Long.toHexString(netkey.getTimestamp()) + ")");
								}
							}
							catch (Exception e) { }

							return result;
						}
					};
					
					// Rebuilt encoders take indexes 0, 1, 2 and on, ahead of any retained
					// non-encoder children.
					insertNodeInto(encoder_node, device_node, n++);
				}
			}
		}
		catch (Exception e) { }
	}
	
	public synchronized void relocateDevice(AbstractDevice device)
	{
		try
		{
			DefaultMutableTreeNode root = rootOf();
			// Moves the existing node with all its children to the position insertionIndex gives
			// now; encoder children are not rebuilt.
			DefaultMutableTreeNode device_node = findDeviceNode(device);

			removeNodeFromParent(device_node);

			int index = insertionIndex(device);
			insertNodeInto(device_node, root, index);
			
			// reorder the slave nodes of this master or of this slave's master
			
			if (!(device instanceof DvbsDevice)) return;
			
			InetAddress master;
			
			// A device without getAddress3() pulls its own dependants into the run after it; a
			// dependant causes all dependants of the device it points at, itself included, to be
			// re-placed.
			if ((master = ((DvbsDevice) device).getAddress3()) == null)
			{
				reorderByAddress(device.getAddress());
			}
			else
			{
				reorderByAddress(((DvbsDevice) device).getAddress3());
			}
		}
		catch (Exception e) { }
	}

	// public method operating with streams
	
	public synchronized void addPort(StreamInfo service, AbstractDevice device)
	{
		try
		{
			// The port subtree is built off the tree with insert, which fires no events, and then
			// announced in one step by insertNodeInto.
			DefaultMutableTreeNode device_node = findDeviceNode(device);
			
			// add port node as a child of this device
			
			DefaultMutableTreeNode port_node = new StreamNode(service)
			{
				public String toString() 
				{ 
					StreamInfo service = getService();
					return service.toString();
				}
			};
			
			// One child per stream address, kept in vector order; toString on each node shows the
			// address object's own text.
			Vector addresses = service.getStreamAddresses();
			
			for (int n = 0; n < addresses.size(); n++)
			{
				StreamAddress addr = (StreamAddress) addresses.get(n);

				DefaultMutableTreeNode address_node = new DefaultMutableTreeNode(addr)
				{
					private StreamAddress getAddressItem() { return (StreamAddress) getUserObject(); }
					public String toString()
					{
						StreamAddress addr = getAddressItem();
						return addr.toString();
					}
				};

				port_node.insert(address_node, n);
			}
			
			// Computed after the subtree is built; only the device node's current children affect
			// it.
			int index = portInsertionIndex(service, device);

			insertNodeInto(port_node, device_node, index);
		}
		catch (Exception e) { }
	}
	
	public synchronized void removePort(StreamInfo service, AbstractDevice device)
	{
		try
		{
			// Drops the port with its address and program nodes; an unknown port gives null and
			// the call does nothing.
			DefaultMutableTreeNode port_node = findPortNode(service, device);
			
			removeNodeFromParent(port_node);
		}
		catch (Exception e) { }
	}

	public synchronized void portChanged(StreamInfo service, AbstractDevice device)
	{
		try
		{
			// Repaints the port label only; its address children are rebuilt by refreshPort, not
			// here.
			DefaultMutableTreeNode stream_node = findPortNode(service, device);
			nodeChanged(stream_node);
		}
		catch (Exception e) { }
	}

	public synchronized void refreshPort(StreamInfo service, AbstractDevice device)
	{
		try
		{
			DefaultMutableTreeNode port_node = findPortNode(service, device);
			
			// rebuild the address nodes of this port; its program nodes stay
			
			for (int n = port_node.getChildCount() - 1; n >= 0; n--)
				if (!(port_node.getChildAt(n) instanceof StreamInfo2Node)) port_node.remove(n);
			// remove sends no model event, so the structure change is announced before
			// the addresses are added back one by one with insertNodeInto.
			nodeStructureChanged(port_node);
			
			Vector addresses = service.getStreamAddresses();
			
			for (int n = 0; n < addresses.size(); n++)
			{
				StreamAddress addr = (StreamAddress) addresses.get(n);

				DefaultMutableTreeNode address_node = new DefaultMutableTreeNode(addr)
				{
					private StreamAddress getAddressItem() { return (StreamAddress) getUserObject(); }
					public String toString()
					{
						StreamAddress addr = getAddressItem();
						return addr.toString();
					}
				};

				// Addresses go back at 0, 1, 2 and on, ahead of the kept program nodes, giving the
				// addresses-first order that addPort and addProgram also produce.
				insertNodeInto(address_node, port_node, n);
			}
		}
		catch (Exception e) { }
	}

	// adding/removing programs under given service
	
	public synchronized void addProgram(StreamInfo2 program, StreamInfo output_service, AbstractDevice device)
	{
		try
		{
			// find the device and stream to which this program should belong
			
			DefaultMutableTreeNode port_node = findPortNode(output_service, device);

			// Pid children are attached with insert before the program enters the tree, so one
			// insertNodeInto announces the whole subtree.
			DefaultMutableTreeNode program_node = new StreamInfo2Node(program)
			{
				public String toString() 
				{ 
					StreamInfo2 program = getStreamInfo2();
					return program.toString();
				}
			};
			
			Vector pids = program.getPids();
			
			for (int n = 0; n < pids.size(); n++)
			{
				StreamAddress pid = (StreamAddress) pids.get(n);

				DefaultMutableTreeNode pid_node = new DefaultMutableTreeNode(pid)
				{
					private StreamAddress getAddressItem() { return (StreamAddress) getUserObject(); }
					public String toString()
					{
						StreamAddress pid = getAddressItem();
						return pid.toString();
					}
				};

				program_node.insert(pid_node, n);
			}
			
			// Programs are not sorted: each is appended after every existing child of the port, so
			// programs follow the address nodes in the order they were added.
			insertNodeInto(program_node, port_node, port_node.getChildCount());
		}
		catch (Exception e) { }
	}
	
	public synchronized void programChanged(StreamInfo2 program, StreamInfo output_service, AbstractDevice device)
	{
		try
		{
			// Repaints the program label only; an unknown program yields null and the call does
			// nothing.
			DefaultMutableTreeNode node = findProgramNode(program, output_service, device);
			
			nodeChanged(node);
		}
		catch (Exception e) { }
	}

	public synchronized void refreshProgram(StreamInfo2 program, StreamInfo output_service, AbstractDevice device)
	{
		try
		{
			DefaultMutableTreeNode program_node = findProgramNode(program, output_service, device);
			// removeAllChildren fires no event, so nodeStructureChanged informs listeners before
			// the pids are re-added one by one with insertNodeInto.
			program_node.removeAllChildren();
			nodeStructureChanged(program_node);
			
			Vector pids = program.getPids();
			
			for (int n = 0; n < pids.size(); n++)
			{
				StreamAddress pid = (StreamAddress) pids.get(n);

				DefaultMutableTreeNode pid_node = new DefaultMutableTreeNode(pid)
				{
					private StreamAddress getAddressItem() { return (StreamAddress) getUserObject(); }
					public String toString()
					{
						StreamAddress pid = getAddressItem();
						return pid.toString();
					}
				};

				insertNodeInto(pid_node, program_node, n);
			}
		}
		catch (Exception e) { }
	}

	// clear this tree
	
	public synchronized void clear()
	{
		try
		{
			DefaultMutableTreeNode root = rootOf();
			// The detached nodes are discarded, so devices, ports and programs must all be added
			// again; the explicit structure change is needed because removeAllChildren fires no
			// event.
			root.removeAllChildren();
			nodeStructureChanged(root);
		}
		catch (Exception e) { }
	}
}
