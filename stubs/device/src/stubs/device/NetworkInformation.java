// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the NIT of DeviceStandIn.
package stubs.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

/**
 * The network of DeviceStandIn's transponders, named by a line  network  name  of its data file:
 * the payload of the NIT (table 0x40 on PID 0x10) each transponder then carries, as
 * zenraro.tables.PagedSection reads it. Its id (the section's extension) is the original network
 * id the SDT gives; the name is a network name descriptor (0x40, ISO-8859-1 text); the transport
 * stream loop lists every transponder of the data under the id its PAT gives (its place among the
 * frequencies, from 1), each with the delivery descriptor of its frequency: satellite (0x43, as
 * SatelliteDeliveryDescriptor reads it) above the cable band (862000 kHz, GenericTuner's top),
 * cable (0x44, as CableDeliveryDescriptor reads it) below. Its own choices: the data gives no
 * more than the frequency, so the rest of a descriptor (symbol rate, polarization, modulation,
 * FEC) is that of the tuning the program sent last when it is of the same kind, zeros otherwise;
 * orbital position 0.
 */
final class NetworkInformation
{
	/** The network id: the original network id of the SDT and the NIT's table id extension. */
	static final short NETWORK_ID = 1;
	/** Top of the cable band (kHz); a frequency above it is a satellite one. */
	private static final int CABLE_TOP = 862000;

	private final String name;

	NetworkInformation(String name)
	{
		this.name = name;
	}

	/**
	 * The NIT payload for the transponders of the data (their frequencies in kHz, in order), the
	 * one tuned now and the tuner configuration the program sent for it (32-byte satellite frame:
	 * symbol rate at 22, modulation and polarization at 26, FEC at 27; 12-byte frame: modulation
	 * at 4, symbol rate at 6).
	 */
	byte[] payload(Set<Integer> frequencies, int tuned, byte[] tuning)
	{
		byte[] text = name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		ByteBuffer b = ByteBuffer.allocate(6 + text.length + frequencies.size() * 19);
		b.putShort((short) (0xf000 | (2 + text.length))).put((byte) 0x40).put((byte) text.length).put(text);
		b.putShort((short) (0xf000 | (frequencies.size() * 19)));
		ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(tuning, 32));
		boolean satelliteTuned = tuned > CABLE_TOP;
		short tsId = 1;
		for (int freq : frequencies)
		{
			b.putShort(tsId++).putShort(NETWORK_ID).putShort((short) (0xf000 | 13));
			if (freq > CABLE_TOP)
			{
				byte flags = satelliteTuned ? frame.get(26) : 0;
				b.put((byte) 0x43).put((byte) 11).putInt(bcd(freq / 10)).putShort((short) 0)
						.put((byte) (((flags & 0x03) << 5) | (((flags >> 4) & 0x01) << 2)))
						.putInt(bcd(satelliteTuned ? frame.getInt(22) / 100 : 0) << 4 | (satelliteTuned ? frame.get(27) & 0x0f : 0));
			}
			else
			{
				b.put((byte) 0x44).put((byte) 11).putInt(bcd(freq * 10L)).putShort((short) 0xfff0)
						.put(satelliteTuned ? 0 : frame.get(5))
						.putInt(bcd(satelliteTuned ? 0 : (frame.getShort(6) & 0xffff) * 10L) << 4);
			}
		}
		return b.array();
	}

	/** A number as binary-coded decimal digits (ByteCodec.decodeBcd reads them back). */
	private static int bcd(long value)
	{
		return (int) Long.parseLong(Long.toString(value), 16);
	}
}
