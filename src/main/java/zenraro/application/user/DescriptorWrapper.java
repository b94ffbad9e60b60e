package zenraro.application.user;

import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.GenericDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;

/**
 * Wraps a descriptor selected by the user.
 */
public final class DescriptorWrapper
{
    //............................................................. Attributes

    /** Descriptor being wrapped. */
    private BaseDescriptor descriptor;
    
    /** True if user toggled this descriptor, false otherwise. */
    private boolean flagged = false;
    
    //............................................... Construction/Destruction

    /**
     * Unique public constructor.
     * @param tag the tag of the descriptor
     * @param selected boolean that indicates if the descriptor has already been selected
     */
    public DescriptorWrapper(byte tag, boolean selected)
    {
    	// The byte comparison is signed, so tags 0x80 to 0xFF are negative and go to
    	// GenericDescriptor. Only tags 0x40 to 0x7F become TextDescriptor3.
    	if (tag >= (byte)0x40) descriptor = new TextDescriptor3(tag);
   		else descriptor = new GenericDescriptor(tag);
        
        // Set only here. No method in this class changes it.
        this.flagged = selected;
    }

    //............................................................. Accessors
    
    /**
     * Returns the tag of the descriptor selected by the user.
     */
    public byte getTag()
    {
    	return descriptor.getTag();
    }
    
    /**
     * Returns true if the descriptor is marked as flagged (selected), false otherwise.
     */
    public boolean getFlagged()
    {
        return flagged;
    }
    
    //.............................................................. Display

    /**
     * Returns the tag in hexadecimal followed by the descriptor name.
     */
    public String toString()
    {
    	String tagName;
    	
    	if (descriptor instanceof TextDescriptor3)
    	{
    		// Masking with 0xFF drops sign extension. For example, tag (byte)0x9A gives "9A"
    		// instead of "FFFFFF9A".
    		tagName = "0x" + Integer.toHexString(descriptor.getTag() & 0xFF).toUpperCase();
    		tagName += " - " + TextDescriptor3.getTagName(descriptor.getTag());
    	}
    	else if (descriptor instanceof GenericDescriptor)
    	{
    		tagName = "0x" + Integer.toHexString(descriptor.getTag() & 0xFF).toUpperCase();
    		tagName += " - " + GenericDescriptor.tagName(descriptor.getTag());
    	}
    	else
    	{
    		tagName = "0x" + Integer.toHexString(descriptor.getTag() & 0xFF).toUpperCase();
    		tagName += " - Unknown Descriptor";
    	}
    	
    	return tagName;
    }
}
