/*
 * Reads group data from a session description whose name has the form "Group <hex>": parseGroup
 * returns the group byte with a time, and parseNodeInfo builds a RoutingTable for that group
 * holding one entry per node-info attribute.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.sdp.SessionDescription;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

public final class NodeInfoParser
{
	public static TimedKey parseGroup(SessionDescription sessionDescription)
	{
		TimedKey result=null;
		long version=sessionDescription.getOriginSessionId();
		// Dividing by 1000 drops three digits: an origin id of 1700999 gives 1700.
		long time=version/1000L;
		String groupCode=sessionDescription.getSessionName();
		String parts[]=groupCode.split(" ");
		if (parts[0].equals("Group"))
		{
			// "1A" gives 26 and "FF" casts to -1; a name with no second word throws, uncaught
			// here.
			byte group=(byte)Integer.parseInt(parts[1],16);
			result=new TimedKey(time,group);
		}
		return result;
	}

	public static RoutingTable parseNodeInfo(SessionDescription sessionDescription)
	{
		RoutingTable result=null;
		// A bad hex field, unresolvable IP or GID mismatch makes the whole result null, never a
		// partial table.
		try
		{
			String groupCode=sessionDescription.getSessionName();
			String parts[]=groupCode.split(" ");
			if (parts[0].equals("Group"))
			{
				byte group=(byte)Integer.parseInt(parts[1],16);
				result=new RoutingTable(group);
			}
			if (result!=null)
			{
				long version=sessionDescription.getOriginSessionId();
				long time=version/1000L;
				result.setVersion(time);
				Vector defaultIds=new Vector(0);
				Vector includedIds=new Vector(0);
				// Without this attribute the table has group and version but no entries.
				Vector entries=sessionDescription.getAttribute("x-ethertv-nodeInfo");
				if (entries!=null)
				{
					Enumeration entriesEnum=entries.elements();
					while (entriesEnum.hasMoreElements())
					{
						InetAddress address=null;
						int key=-1;
						String entry=(String)entriesEnum.nextElement();
						// Fields are space-separated KEY=value pairs, e.g. "GID=1A N=10 I=11,12
						// T=3"; unknown keys are ignored.
						String fields[]=entry.split(" ");
						ChannelSelection selection=new ChannelSelection();
						for (int i=0;i<fields.length;i++)
						{
							String field[]=fields[i].split("=");
							if (field[0].equals("GID"))
							{
								byte gid=(byte)Integer.parseInt(field[1],16);
								if (gid!=result.getKind()) throw new Exception();
							}
							else if (field[0].equals("N"))
							{
								short id=(short)Integer.parseInt(field[1],16);
								selection.setDefaultId(id);
								defaultIds.add(new Integer(id));
							}
							else if (field[0].equals("I"))
							{
								String ids[]=field[1].split(",");
								for (int j=0;j<ids.length;j++)
								{
									short id=(short)Integer.parseInt(ids[j],16);
									selection.addIncluded(id);
									if (!includedIds.contains(new Integer(id))) includedIds.add(new Integer(id));
								}
							}
							else if (field[0].equals("O"))
							{
								String ids[]=field[1].split(",");
								for (int j=0;j<ids.length;j++)
								{
									short id=(short)Integer.parseInt(ids[j],16);
									selection.addExcluded(id);
									// Excluded ids join includedIds too, so they also get
									// placeholder entries below.
									if (!includedIds.contains(new Integer(id))) includedIds.add(new Integer(id));
								}
							}
							else if (field[0].equals("IP")) address=InetAddress.getByName(field[1]);
							else if (field[0].equals("T")) key=Integer.parseInt(field[1],16);
						}
						// When IP or T is absent the lookup gets null or -1; an unmatched node
						// becomes a type -1 device carrying the parsed address.
						AbstractDevice device=DeviceManager.getInstance().findDevice(address,key);
						if (device!=null) result.addEntry(device,selection);
						else
						{
							device=DeviceFactory.createByType((byte)-1);
							device.setAddress(address);
							result.addEntry(device,selection);
						}
					}
					Enumeration includedIdsEnum=includedIds.elements();
					while (includedIdsEnum.hasMoreElements())
					{
						Integer id=(Integer)includedIdsEnum.nextElement();
						if (!defaultIds.contains(id))
						{
							ChannelSelection selection=new ChannelSelection();
							selection.setDefaultId(id.shortValue());
							result.addEntry(DeviceFactory.createByType((byte)-1),selection);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			result=null;
		}
		return result;
	}
}
