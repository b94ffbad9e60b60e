package zenraro.tables;

import zenraro.tables.descriptor.DescriptorList;

/**
 * An elementary stream entry of a PMT as the multiplex configuration reader sees it: its PID and
 * its descriptor loop. Attribute is the implementation.
 */
public interface PmtStream {

	short getPid();

	DescriptorList getDescriptors();
}
