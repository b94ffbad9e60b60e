/*
 * Tree node that wraps an AbstractDevice and shows it as one row of padded text: the display name,
 * the host address or " --- ", then a short type label. typeLabel maps the device type code to a
 * base label. For some types it casts to the matching device class to add firmware, address or
 * mode suffixes, and it appends " Q" for active devices. Codes with no case read "DVBU". The
 * padding makes the name and address parts fixed widths so the rows line up.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeInDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;

import javax.swing.tree.DefaultMutableTreeNode;

final class SlotDeviceTreeNode extends DefaultMutableTreeNode
{
	// build the short type label shown after the device name and address
	private static String typeLabel(AbstractDevice d)
	{
		String str = null;
		// Several cases cast d to a specific subclass, so the type code must match the device's
		// class or the cast throws.
		switch (d.getDeviceType())
		{		
		case 0:
			DvbsDevice dvbs = (DvbsDevice)d;
			str = new String("DVBS");
			if (dvbs.hasFirmware())
				str = str.concat("-CI");
			// A null third address adds " M" and any other adds " S"; for example, a type 0 device
			// with firmware and no third address reads "DVBS-CI M".
			if (dvbs.getAddress3() == null)
				str = str.concat(" M");
			else
				str = str.concat(" S");
			break;
		case 32:
			OrionReceiver rcv = (OrionReceiver)d;
			str = new String("ORION-RCV");
			// Mode 1 adds the first device's kind (0 gives "-S", 16 gives "-S2", any other code
			// adds nothing), mode 0 adds "-GWAY", and other modes leave plain "ORION-RCV".
			switch (rcv.getMode())
			{
			case 1:
				switch (rcv.getFirstDeviceType())
				{
				case 0:
					str = str.concat("-S");
					break;
				case 16:
					str = str.concat("-S2");
					break;
				}
				break;
			case 0:
				str = str.concat("-GWAY");
				break;
			}
			break;	
		case 16:
			dvbs = (DvbsDevice)d;
			str = new String("DVBS2");
			if (dvbs.hasFirmware())
				str = str.concat("-CI");
			if (dvbs.getAddress3() == null)
				str = str.concat(" M");
			else
				str = str.concat(" S");
			break;					
		case 3:
			DvbcDevice dvbc = (DvbcDevice)d;
			str = new String("DVBC");
			if (dvbc.hasFirmware())
				str = str.concat("-CI");
			break;
		case 1:
			DvbtDevice dvbt = (DvbtDevice)d;
			str = new String("DVBT");
			if (dvbt.hasFirmware())
				str = str.concat("-CI");
			break;
			
		case 18:
			BridgeInDevice bin = (BridgeInDevice)d;
			str = new String("BRIDGE-IN");
			if (bin.hasFirmware())
				str = str.concat("-CI");
			break;
		case 6:
			str = new String("BRIDGE");
			break;	
		case 21:
			str = new String("BRIDGE-COFDM");
			
			break;
		case 20:
			str = new String("MUX-COFDM");
			
			break;
		case 4:
			str = new String("DVBH");
			break;
			
		case 2:
			DvbaDevice dvba = (DvbaDevice)d;
			str = new String("DVBA");
			if (dvba.hasFirmware())
				str = str.concat("-CI");
			break;
		case 7:
			str = new String("IPMUX");
			break;
		case 12:
			str = new String("IPSTB");
			break;
		case 5:
			str = new String("TRANS");
			break;
		case 8:
			str = new String("CDNE");
			break;
		case 9:
			str = new String("CDND");
			break;			
		case 19:
			str = new String("MUX-ASI");
			break;
		case 33:
			str = new String("ORION-ENC");
			break;
		default:
			str = "DVBU";
			break;
		}	
		// For example, an active type 7 device reads "IPMUX Q".
		if (d.isActive())
			str = str.concat(" Q");
		return str;
	}

	public SlotDeviceTreeNode(AbstractDevice d)
	{
		super(d);
	}
	
	private AbstractDevice getDevice()
	{
		return (AbstractDevice)userObject;
	}
	
	public final String toString()
	{
		AbstractDevice d = getDevice();
		String str = null;
		String tab = new String("                                   ");
		
		// A name longer than 20 characters is cut to 20 and gets "...", so the name part is at
		// most 23 characters and the padding below never goes negative; a 25-character name
		// becomes 23 characters plus 12 spaces.
		if (d.getDisplayName().length() > 20)
			str = d.getDisplayName().substring(0, 20) + "...";
		else
			str = d.getDisplayName();
		// Pads the name part to 35 characters.
		str = str.concat(tab.substring(0, tab.length() - str.length()));
		String addr = d.getAddress() != null ? d.getAddress().getHostAddress() : "";
		if (d.getAddress() != null)
		{	
			str = str.concat("  " + addr + "  ");
			// Pads by 35 minus the address length, so the address part is always 39 characters;
			// for example, a 9-character address gets 2 + 9 + 2 characters plus 26 spaces.
			str = str.concat(tab.substring(0, tab.length() - addr.length()));
		}
		else
		{
			// With no address, the column is " --- " plus five spaces, 10 characters in all.
			str = str.concat(" --- ");
			str = str.concat(tab.substring(0, 5));
		}
		str = str.concat(typeLabel(d));
		return str;
	}	
}
