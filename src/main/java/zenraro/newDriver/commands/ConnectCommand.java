package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Connect command.
 * 
 * Command Code: 0x07000001
 * 
 */
public final class ConnectCommand
extends Command {

	private String name;
	
	private boolean encrypted;
	
	private AddressDescriptor localAddress;
	
	private Vector entries;
	
	/**
	 * Construct a new Connect command instance.
	 * 
	 * @param roomName name sent with the command (must not be null). <br />
	 * @param encryption encryption flag. <br />
	 * @param ia internet address. <br />
	 * @param extras {@link Descriptor2} list; it must not be null but it can be an empty list.
	 */
	public ConnectCommand ( String roomName, boolean encryption, InetAddress ia, Vector extras ) {
		super(117440513);
		name = roomName;
		encrypted = encryption;
		localAddress = new AddressDescriptor(ia);
		// The 2 covers the name length byte and the encryption byte; a 5-char name and an address
		// size of 6 give 13 before extras.
		replyLength = 2 + name.length() + localAddress.size();
		int size = 0;
		entries = new Vector(extras.size());
		for (int i=0; i < extras.size(); i++) {
			Descriptor2 entry = (Descriptor2) extras.get(i);
			size += entry.size();
			entries.add(entry);
		}
		replyLength += size;
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = super.write(data, offset);
			// The name goes out as one length byte followed by that many bytes of name.getBytes().
			byte nameLength = (byte) name.length();
			data[position] = nameLength;
			++position;
			System.arraycopy(name.getBytes(), 0, data, position, nameLength);
			position += nameLength;
			data[position] = (byte) (encrypted ? 1 : 0);
			// The encryption byte is always stepped over; it is set to 1 only when encrypted,
			// otherwise it is set to 0.
			++position;
			position =  localAddress.write(data, position);
			Descriptor2 entry = null;
			for (int i = 0; i < entries.size(); i++) {
				entry = (Descriptor2) entries.get(i);
				position = entry.write(data, position);
			}
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}

}
