/*
 * Wraps one device as a tree node and renders it as a fixed-column text row. The columns are the
 * shortened name with its host address padded to 35 characters, then "RESERVE" padded to 15. For
 * an EncoderDevice the row goes on with the mapped main device's name padded to 18 and, when the
 * list contains the device, that main device's socket address from the DeviceList.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.EncoderDevice;

import java.net.InetSocketAddress;

import javax.swing.tree.DefaultMutableTreeNode;

final class DeviceTreeNode extends DefaultMutableTreeNode
{
	private AddressBook addressBook;
	
	public DeviceTreeNode(AbstractDevice device, AddressBook addressBook)
	{
		super(device);
		this.addressBook = addressBook;
	}
	
	private AbstractDevice getDevice()
	{
		return (AbstractDevice)this.userObject;
	}
	
	public final String toString()
	{
		AbstractDevice device = getDevice();
		String blanks = new String("                                   ");
		String extra = null;
		
		// A name longer than 14 characters is cut to 14 and followed by "..."; for example,
		// "EncoderStudioNorth1" becomes "EncoderStudioN...".
		if (device.getDisplayName().length() > 14)
		{
			extra = device.getDisplayName().substring(0,14) + "...";
		}
		else
		{
			extra = device.getDisplayName();
		}
		
		extra += "(" + device.getAddress().getHostAddress() + ")";
		String element = extra + blanks.substring(0, 35 - extra.length());
		extra = "RESERVE";
		// "RESERVE" has 7 characters, so 8 blanks fill its 15-character column.
		element += extra + blanks.substring(0, 15 - extra.length());
		if (device instanceof EncoderDevice)
		{
			AbstractDevice main = addressBook.getMapping(device);
			if (main == null)
			{
				// An unmapped encoder shows "-----" followed by 30 blanks, filling the full
				// 35-character blank string.
				extra = "-----";
				element += extra + blanks.substring(0, blanks.length() - extra.length());
			}
			else
			{
				EncoderDevice trace = (EncoderDevice)main;
				if (trace.getDeviceName().length() > 14)
				{
					extra = trace.getDeviceName().substring(0,14) + "...";
				}
				else
				{
					extra = trace.getDeviceName();
				}
				
				element += extra + blanks.substring(0, 18 - extra.length());
				// Casts the address book to DeviceList, so an encoder with a mapping assumes its
				// book is a DeviceList.
				if (((DeviceList)addressBook).containsDevice(device))
				{
					InetSocketAddress address = ((DeviceList)addressBook).getAddress(main);
					element += address.getAddress().getHostAddress() + ":" + address.getPort();
				}
			}
		}
		
		return element;
	}
}
