package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class Packet {

	private int kind;
	
	private int sequence;
	
	private int bodyLength;
	
	private Message message = null;
	
	/**
	 * @param type packet type
	 * @param seq sequence number
	 * @param message packet body
	 */
	public Packet( int type, int seq, Message message ) {
		kind = type;
		sequence = seq;
		// bodyLength is captured once here, so later changes to the message size do not reach the
		// header.
		bodyLength = message.getExtendedLength();
		this.message = message;
	}
	
	/**
	 * @return Returns the type.
	 */
	public final int getKind() {
		return kind;
	}
	
	/**
	 * @return Returns the packet length: the 12 byte header plus the body.
	 */
	public final int getTotalLength() {
		return 12 + bodyLength;
	}

	/**
	 * @return Returns the sequence.
	 */
	public final int getSequence() {
		return sequence;
	}
	
	/**
	 * 
	 * @param data destination buffer
	 * @param offset position where writing starts
	 * 
	 * @return the position after the written data
	 * 
	 * @throws CommandException
	 */
	public final int write ( byte[] data, int offset ) throws CommandException {
		int position = offset;
		try {
			// 12-byte header of kind, sequence and body length as 4-byte ints, then the serialized
			// message.
			ByteUtils.putInt(data, position, kind);
			position += 4;
			ByteUtils.putInt(data, position, sequence);
			position += 4;
			ByteUtils.putInt(data, position, bodyLength);
			position += 4;
			if (message != null) {
				position = message.serialize(data, position);
			}
			return position;
		}
		catch(CommandException e) {
			throw e;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
}
