// STAND-IN FOR A DEVICE (test and demo aid, not part of the program): the excluded PIDs of an encryption or decryption unit.
package stubs.device;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN FOR A DEVICE, not part of the program: the list of PIDs an encryption or decryption
 * unit leaves clear, one list that both drivers set and read: the newer driver's requests
 * -251133950 (ShortListResponse) and -251133949 (ShortListCommand), the older driver's
 * LoopController ioctls 17301506 and 17301507, in the one layout they share (a count, then the
 * PIDs, each a big-endian short). LoopController's 17301504 and 17301505 (the process off and
 * on) are taken, as nothing reads that state back. Its own choices: the list is empty at power on; a list holds at
 * most 63 PIDs (the 128 bytes the program reads back), each 0 to 8191, or it is refused.
 */
final class Cipher
{
	static final int CONFIG = -251133950;
	static final int SET_CONFIG = -251133949;

	private final List<Short> pids = new ArrayList<Short>();

	/** The reply body of a newer-driver request; null when it is refused. */
	synchronized byte[] answer(int code, byte[] in)
	{
		return ioctl(code == CONFIG ? 17301506 : 17301507, in);
	}

	/** The reply bytes of an older-driver ioctl; null when it is refused. */
	synchronized byte[] ioctl(int id, byte[] in)
	{
		switch (id)
		{
		case 17301504:
		case 17301505:
			break;
		case 17301506:
			ByteBuffer out = ByteBuffer.allocate(2 + 2 * pids.size()).putShort((short) pids.size());
			for (Short pid : pids)
				out.putShort(pid);
			return out.array();
		case 17301507:
			ByteBuffer b = ByteBuffer.wrap(in);
			int count = in.length < 2 ? -1 : b.getShort();
			if (count < 0 || count > 63 || in.length < 2 + 2 * count)
				return null;
			List<Short> set = new ArrayList<Short>();
			for (int i = 0; i < count; i++)
			{
				short pid = b.getShort();
				if (pid < 0 || pid > 8191)
					return null;
				set.add(pid);
			}
			pids.clear();
			pids.addAll(set);
			break;
		}
		return new byte[0];
	}
}
