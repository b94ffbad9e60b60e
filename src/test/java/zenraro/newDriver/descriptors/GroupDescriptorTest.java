/*
 * Builds a GroupDescriptor with ten keys, writes it into a buffer of exactly size() bytes, parses
 * it back through Descriptor2.parse, and checks that size, group id and groups all survive.
 */
package zenraro.newDriver.descriptors;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class GroupDescriptorTest
{
	/** Ten keys with six ids each make a 173-byte body, above what a signed byte holds. */
	@Test
	public void bodyOver127BytesRoundTrips() throws Exception
	{
		GroupDescriptor group = new GroupDescriptor();
		group.setGroupId((short) 7);
		for (int key = 0; key < 10; key++)
		{
			Vector ids = new Vector();
			for (short id = 0; id < 6; id++)
				ids.add(Short.valueOf((short) (100 * key + id)));
			group.addGroup(key, ids);
		}
		assertEquals(175, group.size());
		byte[] bytes = new byte[group.size()];
		assertEquals(bytes.length, group.write(bytes, 0));
		GroupDescriptor read = (GroupDescriptor) Descriptor2.parse(bytes, 0);
		assertEquals(175, read.size());
		assertEquals(7, read.getGroupId());
		assertEquals(group.getGroups(), read.getGroups());
	}
}
