package zenraro.newDriver.commands;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataBlockTest
{
	/** A set extra byte is counted by each size, so each layout must send it too. */
	@Test
	public void setExtraIsWrittenInEveryLayout() throws Exception
	{
		DataBlock block = new DataBlock();
		block.addEntry(new DescriptorBlock());
		block.setExtra((byte) 2);
		Command[] commands = {new ConfigCommand((byte) 1, (byte) 2, block, 1), new ConfigCommand((byte) 1, (byte) 2, block, 0),
				new NestedCommand((byte) 1, block)};
		for (Command command : commands)
		{
			byte[] buffer = new byte[command.headerSize()];
			assertEquals(buffer.length, command.write(buffer, 0));
			assertEquals(2, buffer[buffer.length - 1]);
		}
	}
}
