/*
 * Parses a reply body after a 16-byte header, but only when the status is 0. It reads a
 * length-prefixed name, an enabled flag and one address descriptor, then address pair descriptors
 * up to the end of the array. For any other status the fields stay null or false.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.AddressPairDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;
import java.util.Vector;

public final class NamedDescriptorResponse extends CommandReply
{
    private String name;
    private boolean enabled;
    private AddressDescriptor descriptor;
    private Vector children;
    
    public NamedDescriptorResponse(final byte[] array, int offset) throws CommandException {
        super(array, offset);
        try {
            offset += 16;
            if (this.status == 0) {
                final byte nameLength = array[offset];
                ++offset;
                // The name bytes are decoded with the platform default charset.
                this.name = new String(array, offset, nameLength);
                offset += nameLength;
                // Only the byte value 1 counts as enabled.
                if (array[offset] == 1) {
                    this.enabled = true;
                }
                else {
                    this.enabled = false;
                }
                ++offset;
                this.descriptor = (AddressDescriptor)Descriptor2.parse(array, offset);
                offset += this.descriptor.size();
                this.children = new Vector(0);
                // the remaining bytes hold address pair descriptors
                while (offset < array.length) {
                    // The loop stops at array.length rather than at a length field, so the array
                    // must end where the reply ends. A descriptor of another type fails the cast
                    // and becomes CommandException(2).
                    final AddressPairDescriptor addressPairDescriptor = (AddressPairDescriptor)Descriptor2.parse(array, offset);
                    offset += addressPairDescriptor.size();
                    this.children.addElement(addressPairDescriptor);
                }
            }
        }
        catch (final CommandException ex) {
            // A CommandException is rethrown unchanged so its code is kept; any other failure
            // becomes code 2.
            throw ex;
        }
        catch (Exception ex2) {
            throw new CommandException(2);
        }
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final AddressDescriptor getDescriptor() {
        return this.descriptor;
    }
    
    public final Vector getChildren() {
        return this.children;
    }
}
