package zenraro;

import java.net.InetAddress;
import java.util.StringTokenizer;

public final class NetAddressUtils 
{
	/**
	 * Formats a mac address
	 * @param  macAddress bytes representing the MAC address
	 * @return string representing the mac-address
	 */
	public static String formatMacAddress(byte[] macAddress)
	{
		// Every byte is followed by a colon, including the last one, so {0x0A, 0xFF} gives
		// "0A:FF:". An empty array gives "".
		String macAddr = "";
		String buffer = null;

		for (int i = 0; i < macAddress.length; i++)
		{
			// The mask turns the signed byte into 0..255, so 0xFF prints as "ff" rather than
			// "ffffffff". Single-digit values are then padded to two characters.
			buffer = Integer.toHexString(macAddress[i] & 0xFF);
			if (buffer.length() == 1)
				buffer = "0" + buffer;
			macAddr += buffer.toUpperCase() + ":";
		}
		return macAddr;
	}

	/**
	 * Checks whether the address is an IPv4 address
	 * @param  address string representing the IP address
	 * @return boolean  true if IPv4 format and resolvable
	 */
	public static boolean isIpv4Address(String address)
	{
		// The pattern checks only the shape (any one to three digits per group). Any exception
		// from the resolve step below turns the result false.
		boolean result = address.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}");

		if (result)
		{
			try
			{
				InetAddress.getByName(address);
			}
			catch (Exception e)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Checks if the address is a valid multicast address
	 * @param  address string representing a multicast address
	 * @return boolean  true if the address is valid
	 */
	public static boolean isValidMulticast(String address)
	{
		boolean result;

		result = isIpv4Address(address);

		InetAddress ip = null;
		try
		{
			ip = InetAddress.getByName(address);
		}
		catch (Exception e)
		{
			result = false;
		}

		// Only reached when getByName succeeded, so ip is non-null here. Because isIpv4Address
		// must also hold, only IPv4 multicast passes.
		if (result)
			result = ip.isMulticastAddress();

		if (result)
		{
			byte[] rawip = ip.getAddress();
			if (rawip[3] == 0) // also exclude adress .0
				result = false;
		}

		return result;
	}

	/**
	 * Checks whether the address is in IPv6 format
	 * @param  address string representing the IP address
	 * @return boolean  true if the address is in IPv6 format
	 */
	public static boolean isIpv6Address(String address)
	{
		boolean result;
		// This is the expected count of colon-separated tokens: eight hex groups, or seven when
		// the last token carries the dotted quad.
		int expectedTokens = 8;
		// IPv6 address (dotted quad notation)
		if (address.indexOf(".") != -1)
		{
			// address can contain up to 6 groups in the IPv6 part plus the dotted quad
			expectedTokens = 7;
			if (address.indexOf("::") == 0) // address in shorted notation
			{
				result =
					address.matches("\\:{2}([0-9a-fA-F]{1,4}\\:){0,5}([0-9]{1,3}\\.){3}[0-9]{1,3}");
			}
			else // address not starting with ::
			{
				result = address.matches("([0-9a-fA-F]{1,4}\\:{1,2}){1,6}([0-9]{1,3}\\.){3}[0-9]{1,3}");
			}
		}
		else // IPv6 pure notation
		{
			if (address.indexOf("::") == 0) // address in shorted notation
			{
				result = address.matches("\\:{2}([0-9a-fA-F]{1,4}\\:){0,6}[0-9a-fA-F]{1,4}");
			}
			else // address not starting with ::
			{
				result = address.matches("([0-9a-fA-F]{1,4}\\:{1,2}){1,7}[0-9a-fA-F]{1,4}");
			}
		}

		// Check number of colon separated tokens
		StringTokenizer tk = new StringTokenizer(address, ":");
		// StringTokenizer skips empty tokens, so "::" contributes none. "::1" gives one token,
		// below the limit of eight.
		if (address.indexOf("::") == -1) // address must have exactly the expected number of tokens
		{
			result = (result && (tk.countTokens() == expectedTokens));
		}
		else
		{ // address can have fewer tokens if in shorted notation
			result = (result && (tk.countTokens() < expectedTokens));
		}
		return result;
	}

	/**
	 * Checks whether the address is in IPv6 format and its first group has four digits starting with FF
	 * @param  address string representing the IP address
	 * @return boolean  true if the address matches
	 */
	public static boolean isIpv6Multicast(String address)
	{
		boolean result;
		result = isIpv6Address(address);
		if (result)
		// the address has a valid IPv6 format
		{
			// This passes only when the first group has exactly four characters starting with FF:
			// "FF0E::1" passes, "FF0::1" fails. isIpv6Address being true guarantees a colon exists
			// for indexOf.
			result =
				((address.startsWith("FF") || address.startsWith("ff"))
					&& (address.substring(0, address.indexOf(":")).length() == 4));
		}
		return result;
	}

	/**
	 * Checks whether the address is an IPv4 or IPv6 multicast address
	 * @param  address string representing the address
	 * @return boolean  true if the address is multicast
	 */
	public static boolean isMulticast(String address)
	{
		// The IPv6 test runs only when the IPv4 multicast test fails.
		if (isValidMulticast(address) || isIpv6Multicast(address))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
