/*
 * Sends a DescriptorBlock2 built from descriptors, a grammar, a type and a FlowSpecDescriptor,
 * writing the 16-byte header and then the serialized block. replyLength follows the block's total
 * size.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.FlowSpecDescriptor;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class DescriptorListCommand
extends Command {

	private DescriptorBlock2 descriptors;
	
	public DescriptorListCommand ( Vector descs, String grammar, String type, FlowSpecDescriptor channelInfo ) {
		super(134217729, 1);
		descriptors = new DescriptorBlock2(descs, grammar, type, channelInfo);
		replyLength = descriptors.getTotalSize();
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = offset;
			ByteUtils.putInt(data, position, commandCode);
			position += 4;
			ByteUtils.putInt(data, position, option);
			position += 4;
			ByteUtils.putInt(data, position, dataLength);
			position += 4;
			ByteUtils.putInt(data, position, replyLength);
			position += 4;
			return descriptors.serialize(data, position);
		}
		catch(CommandException ce) {
			throw ce;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
	/**
	 * Items are added to the existing block rather than replacing it, and replyLength is
	 * recomputed so the header written later matches the grown block.
	 */
	public final void setDescriptors ( Vector descs ) {
		descriptors.addItems( descs );
		replyLength = descriptors.getTotalSize();
	}

}
