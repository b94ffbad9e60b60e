// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the CI menu of DeviceStandIn.
package stubs.device;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the CAM menu behind the MMI request
 * (RpcManager.sendMmiCommand, com.cytaria.cimmi.MmiManager). A request frame is type, BER length,
 * session (slot) and one APDU (3-byte tag, BER length, body); the reply frame echoes the session.
 * The menu tree is the stand-in's own: a main menu with "Slots" (one entry per CA slot with its
 * state) and "Version" (the firmware). ENTER_MENU opens the main menu, MENU_ANSW 1..n opens
 * entry n (an entry with nothing below is shown as a text), 0 goes back (closing the MMI from
 * the main menu), POLL gets TIMEOUT while a menu is open and MMI_NOT_OPENED otherwise, and
 * CLOSE_MMI, sent without waiting for a reply, gets none.
 */
final class CiMenu
{
	static final int ENTER_MENU = 10453026;
	static final int CLOSE_MMI = 10455040;
	static final int LAST_TEXT = 10455043;
	static final int LAST_MENU = 10455049;
	static final int MENU_ANSWER = 10455051;
	static final int POLL = 10455200;
	static final int TIMEOUT = 10455201;
	static final int NOT_OPENED = 10455213;

	/** Path of the open menu per session: "" the main menu, "1" its first entry; null when closed. */
	private final java.util.Map<Short, String> open = new java.util.HashMap<Short, String>();

	/** The reply frame to a request frame, null for none. */
	byte[] answer(byte[] frame, String firmware, byte[] slots)
	{
		short session = (short) (((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
		int tag = ((frame[4] & 0xff) << 16) | ((frame[5] & 0xff) << 8) | (frame[6] & 0xff);
		String path = open.get(session);
		switch (tag)
		{
		case ENTER_MENU:
			path = "";
			break;
		case MENU_ANSWER:
			if (path == null)
				return reply(session, NOT_OPENED, new byte[0]);
			path = frame[8] == 0 ? (path.isEmpty() ? null : path.substring(0, path.length() - 1)) : path + frame[8];
			break;
		case POLL:
			return reply(session, path == null ? NOT_OPENED : TIMEOUT, new byte[0]);
		case CLOSE_MMI:
			open.remove(session);
			return null;
		default:
			return reply(session, NOT_OPENED, new byte[0]);
		}
		if (path == null)
		{
			open.remove(session);
			return reply(session, CLOSE_MMI, new byte[] {0});
		}
		String[] menu = menu(path, firmware, slots);
		if (menu == null)
		{
			// an entry with nothing below: its text, the menu stays where it was
			String[] parent = menu(path.substring(0, path.length() - 1), firmware, slots);
			int entry = path.charAt(path.length() - 1) - '0';
			return reply(session, LAST_TEXT, parent != null && entry < parent.length - 2 ? text(parent[entry + 2]) : new byte[0]);
		}
		open.put(session, path);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(menu.length - 3);
		for (String t : menu)
			body.write(apdu(LAST_TEXT, text(t)), 0, apdu(LAST_TEXT, text(t)).length);
		return reply(session, LAST_MENU, body.toByteArray());
	}

	/** Title, subtitle, bottom text, then the entries of the menu at a path; null when it has none. */
	private static String[] menu(String path, String firmware, byte[] slots)
	{
		if (path.isEmpty())
			return new String[] {"Stand-in CAM", "Main menu", "0 = back", "Slots", "Version"};
		if (path.equals("1"))
		{
			String[] m = new String[3 + slots.length];
			m[0] = "Slots";
			m[1] = slots.length + " CA slots";
			m[2] = "0 = back";
			for (int i = 0; i < slots.length; i++)
				m[3 + i] = "Slot " + i + ": state " + slots[i];
			return m;
		}
		if (path.equals("2"))
			return new String[] {"Version", "Firmware", "0 = back", firmware};
		return null;
	}

	/** Text as LAST_TEXT carries it: bytes from 0x20 on are read as they are. */
	private static byte[] text(String t)
	{
		return t.getBytes();
	}

	private static byte[] reply(short session, int tag, byte[] body)
	{
		byte[] apdu = apdu(tag, body);
		byte[] frame = new byte[4 + apdu.length];
		frame[0] = (byte) 0x90;
		frame[1] = 2;
		frame[2] = (byte) (session >> 8);
		frame[3] = (byte) session;
		System.arraycopy(apdu, 0, frame, 4, apdu.length);
		return frame;
	}

	/** Tag, BER length (short form up to 127, else 0x81/0x82 and the bytes), body. */
	private static byte[] apdu(int tag, byte[] body)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag >> 16);
		out.write(tag >> 8);
		out.write(tag);
		if (body.length > 255)
		{
			out.write(0x82);
			out.write(body.length >> 8);
		}
		else if (body.length > 127)
			out.write(0x81);
		out.write(body.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}
}
