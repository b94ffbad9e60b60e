package zenraro.application.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarplusmanager.dao.IpmuxDevice;

import stubs.device.DeviceStandIn;
import zenraro.ByteCodec;
import zenraro.newDriver.commands.FileTransfer;

/**
 * A firmware upload (DeviceController.uploadFile) to the device stand-in, behind the licence
 * check: the file, named with its checksums as the check wants, is kept by the device and read back.
 */
public class DeviceControllerUploadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadedFirmwareIsKeptByTheDevice() throws Exception
	{
		byte[] data = "firmware image".getBytes("US-ASCII");
		byte[] name = {'v', 'e', 'g', 'a'};
		// Runs before either checksum is taken for the file name below.
		ByteCodec.initCrcTable();
		// Name is "vega_", the lowercase hex of xorChecksum over the four name bytes, "_", the
		// lowercase hex of crc32 over the data, then ".bin". Integer.toHexString drops leading
		// zeros.
		File file = new File(tmp.getRoot(), "vega_" + Integer.toHexString(ByteCodec.xorChecksum(name, 4)) + "_"
				+ Integer.toHexString(ByteCodec.crc32(data, data.length)) + ".bin");
		Files.write(file.toPath(), data);
		// An empty transponders file is enough here, since nothing is scanned.
		DeviceStandIn device = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice ipmux = new IpmuxDevice();
		ipmux.setAddress(InetAddress.getLoopbackAddress());
		ipmux.setPort(device.start(0));
		DeviceController controller = new DeviceController(ipmux, 0);
		try
		{
			controller.getNewDriver().open();
			controller.uploadFile(file.getPath(), ipmux, null);
			Vector types = new Vector();
			// Only files of type 1 are listed, and exactly one is expected: the file just
			// uploaded.
			types.add(Byte.valueOf((byte) 1));
			Vector files = controller.getNewDriver().getFiles(controller.getNewDriver().getAvailableFiles(types));
			assertEquals(1, files.size());
			assertEquals(file.getName(), ((FileTransfer) files.get(0)).getName());
			assertArrayEquals(data, ((FileTransfer) files.get(0)).getData());
		}
		finally
		{
			controller.getNewDriver().closeDevice();
			device.stop();
		}
	}
}
