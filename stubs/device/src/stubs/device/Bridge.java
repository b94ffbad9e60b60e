// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the bridge state of DeviceStandIn.
package stubs.device;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the bridge configuration, its input and the
 * rights, one state that both drivers set and read (OlderDriver's ioctls 16908302-16908309,
 * DeviceStandIn's requests -251527151 to -251527145). The configuration is kept as
 * BridgeConfig.serialize writes it (mode, address, port, bandwidth, program number; with a slot:
 * slot, buffer, delay in the long form, source address and port) and read back as it was set. A
 * bridge COFDM (BridgeConfigCommand, BridgeInfo) sets and reads the same configuration, less the
 * program number, with its output modulation (symbol rate and seven settings) kept beside it; it
 * is read back in the long form. Its own choices: the newer driver's set request (-251527150)
 * carries both the configuration and, as the program's ByteCommand sends it, one input byte, so
 * a one-byte body is an input switch; at power on the configuration is all zeros, input 0 and
 * all rights (3).
 */
final class Bridge
{
	static final int RIGHTS = -251527151;
	/** PayloadCommand (the configuration) and ByteCommand (the input). */
	static final int SET = -251527150;
	static final int CONFIG = -251527149;
	static final int ACTIVE_INPUT = -251527147;
	static final int SET_COFDM = -251527146;
	static final int COFDM = -251527145;

	private byte[] config = new byte[15];
	/** Input selected; -1 when none is. */
	private byte input = 0;
	private byte rights = 3;
	/** Symbol rate (int), code rate, constellation, hierarchy, FEC outer, FEC inner, bandwidth, guard interval. */
	private byte[] modulation = new byte[11];

	/** The reply body of a newer-driver bridge request; null when it is malformed. */
	synchronized byte[] answer(int code, byte[] in)
	{
		switch (code)
		{
		case RIGHTS:
			return new byte[] {rights};
		case SET:
			if (in.length == 1)
				input = in[0];
			else if (in.length >= 15)
				config = in.clone();
			else
				return null;
			return new byte[0];
		case CONFIG:
			return config.clone();
		case ACTIVE_INPUT:
			return new byte[] {input};
		case SET_COFDM: // mode, address, port, bandwidth; modulation; slot, buffer, delay, source address and port
			if (in.length < 37)
				return null;
			config = ByteBuffer.allocate(30).put(in, 0, 11).put(longForm(), 11, 4).put(in, 22, 15).array();
			modulation = Arrays.copyOfRange(in, 11, 22);
			return new byte[0];
		case COFDM:
			byte[] c = longForm();
			return ByteBuffer.allocate(37).put(c, 0, 11).put(modulation).put(c, 15, 15).array();
		}
		return null;
	}

	/** The reply bytes of an older-driver bridge ioctl (the set and read requests in their short and long form). */
	synchronized byte[] ioctl(int id, byte[] in)
	{
		switch (id)
		{
		case 16908302:
		case 16908306:
			config = in.clone();
			break;
		case 16908303:
		case 16908307:
			return config.clone();
		case 16908305:
			return new byte[] {rights};
		case 16908308: // the input given, or none without one
			input = in.length > 0 ? in[0] : -1;
			break;
		case 16908309:
			return input == -1 ? new byte[0] : new byte[] {input};
		}
		return new byte[0];
	}

	/** The configuration in its long form: without a slot, slot -1 and the program's defaults (buffer and delay 500); without a delay, 0. */
	private byte[] longForm()
	{
		if (config.length >= 30)
			return config;
		ByteBuffer b = ByteBuffer.allocate(30).put(config, 0, 15);
		if (config.length < 26)
			return b.put((byte) -1).putInt(500).putInt(500).array();
		return b.put(config, 15, 5).putInt(0).put(config, 20, 6).array();
	}
}
