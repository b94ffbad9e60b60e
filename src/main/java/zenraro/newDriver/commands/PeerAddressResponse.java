/*
 * Parses a reply holding a PeerAddress list after the 16-byte header, read only when status is
 * zero.
 */
package zenraro.newDriver.commands;

public final class PeerAddressResponse
extends CommandReply {
	
	private PeerAddress peerAddress;
	
	public PeerAddressResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			if (status != 0) {
				return;
			}
			peerAddress = new PeerAddress();
			// On nonzero status peerAddress stays null.
			peerAddress.readList(buffer, offset);
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final PeerAddress getPeerAddress() {
		return peerAddress;
	}

}
