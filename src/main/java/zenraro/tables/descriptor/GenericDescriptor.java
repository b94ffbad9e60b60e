/*
 * Gives a readable name for any descriptor tag byte and serves as the parent for descriptors that
 * add no text handling of their own. Both constructors pass straight to BaseDescriptor, so tag,
 * length, payload and extra come from there. toString and clone build on those inherited fields.
 */
package zenraro.tables.descriptor;

public class GenericDescriptor extends BaseDescriptor {

    public GenericDescriptor(byte id) {
        super(id);
    }

    public GenericDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
    }

    /**
     * Each tag from 0x02 to 0x12 and from 0x1B to 0x23 has its own name, 0x13 to 0x1A share one
     * label and 0x24 to 0x3F share another. Every other value falls to the default, including
     * 0x00, 0x01 and 0x40 upward. A Java byte of 0x80 or more is negative and also lands there.
     */
    public static String tagName(byte id) {
        switch (id) {
            case 0x02:
                return "Video Stream Descriptor";
            case 0x03:
                return "Audio Stream Descriptor";
            case 0x04:
                return "Hierarchy Descriptor";
            case 0x05:
                return "Registration Descriptor";
            case 0x06:
                return "Data Stream Aligment Descriptor";
            case 0x07:
                return "Target Background Grid Descriptor";
            case 0x08:
                return "Video Window Descriptor";
            case 0x09:
                return "CA Descriptor";
            case 0x0A:
                return "ISO 639 Language Descriptor";
            case 0x0B:
                return "System Clock Descriptor";
            case 0x0C:
                return "Multiplex Buffer Utilization Descriptor";
            case 0x0D:
                return "Copyrigth Descriptor";
            case 0x0E:
                return "Maximum Bit Rate Descriptor";
            case 0x0F:
                return "Private Data Indicator Descriptor";
            case 0x10:
                return "Smoothing Buffer Descriptor";
            case 0x11:
                return "STD Descriptor";
            case 0x12:
                return "IPB Descriptor";
            case 0x1B:
                return "MPEG-4 Video Descriptor";
            case 0x1C:
                return "MPEG-4 Audio Descriptor";
            case 0x1D:
                return "IOD Descriptor";
            case 0x1E:
                return "SL Descriptor";
            case 0x1F:
                return "FMC Descriptor";
            case 0x20:
                return "External ES ID Descriptor";
            case 0x21:
                return "Mux Code Descriptor";
            case 0x22:
                return "Fmx Buffer Size Descriptor";
            case 0x23:
                return "Multiplex. Buffer Descriptor";

                //definition according to ISO/IEC 13818-6
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
            case 0x17:
            case 0x18:
            case 0x19:
            case 0x1A:
                return "Defined in ISO/IEC 13818-6";

                //reserved according to ISO/IEC 13818-1
            case 0x24:
            case 0x25:
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
            case 0x2A:
            case 0x2B:
            case 0x2C:
            case 0x2D:
            case 0x2E:
            case 0x2F:
            case 0x30:
            case 0x31:
            case 0x32:
            case 0x33:
            case 0x34:
            case 0x35:
            case 0x36:
            case 0x37:
            case 0x38:
            case 0x39:
            case 0x3A:
            case 0x3B:
            case 0x3C:
            case 0x3D:
            case 0x3E:
            case 0x3F:
                return "ISO/IEC 13818-1 Reserved";

            default:
                return "Reserved";
        }
    }
    
    @Override
    public String toString() {
    	// Uses only the raw tag field, so the text does not depend on the payload.
    	return tagName(tag);
    }

    @Override
    public GenericDescriptor clone() {
		// Copies tag, length and extra, and gives the copy a clone of the payload rather than the
		// same reference. Subclasses override clone so that their own fields are carried too.
		GenericDescriptor desc = new GenericDescriptor(getTag());
		desc.setLength(length);
		desc.setPayload(getPayload().clone());
		desc.setExtra(getExtra());
		return desc;
    }
    
}
