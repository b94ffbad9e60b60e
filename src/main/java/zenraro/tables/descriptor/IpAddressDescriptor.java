package zenraro.tables.descriptor;

/**
 * Target IP address descriptor (tag 0x09) of an INT: address mask and addresses, kept as the raw body.
 */
public final class IpAddressDescriptor extends TextDescriptor3 {

	public IpAddressDescriptor() {
		super((byte) 0x09);
	}

	public IpAddressDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	@Override
	public IpAddressDescriptor clone() {
		IpAddressDescriptor d = new IpAddressDescriptor();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
