/*
 * Carries a service type plus a provider name and a service name, each kept with the charset name
 * used to encode it, and keeps length equal to 3 plus the encoded byte counts of both names. The
 * parser takes each name as a length byte followed by bytes that getCharsetName and decodeText
 * turn into a charset name and a string; serialize writes the same layout with getEncodedLength
 * and encodeText. setProvider and setService patch length by swapping one name's encoded size for
 * another's, and two static tables classify service type codes.
 */
package zenraro.tables.descriptor;

public final class ServiceDescriptor extends TextDescriptor3 {

	/**
	 * Service type
	 */
	private byte serviceType;

	/**
	 * Provider name string
	 */
	private String providerName = "";

	/**
	 * Provider encoding
	 */
	private String providerEncoding = "ISO-8859-1";

	/**
	 * Service name string.
	 */
	private String serviceName = "";

	/**
	 * Service encoding
	 */
	private String serviceEncoding = "ISO-8859-1";

	public ServiceDescriptor() {
		super((byte) 0x48);
		this.length = (byte) 3;
		providerName = "";
		providerEncoding = "ISO-8859-1";
		serviceName = "";
		serviceEncoding = "ISO-8859-1";
		// Length 3 covers the type byte and the two name-length bytes; serviceType starts at -1, a
		// code neither static table lists.
		serviceType = -1;
	}

	public ServiceDescriptor(byte serviceType, String provider,
			String providerEncoding, String serviceName, String serviceEncoding) {
		super((byte) 0x48);
		short len = (short) 3;
		providerName = "";
		this.providerEncoding = "ISO-8859-1";
		this.serviceName = "";
		this.serviceEncoding = "ISO-8859-1";

		// A null name or encoding keeps the empty ISO-8859-1 default; a name is stored only when
		// it encodes to at least one byte, which for the provider shows as len passing 3.
		if (providerEncoding != null && provider != null) {
			len += getEncodedLength(provider, providerEncoding);
			if (len > 3) {
				this.providerName = provider;
				this.providerEncoding = providerEncoding;
			}
		}
		if (serviceEncoding != null && serviceName != null) {
			int remains = getEncodedLength(serviceName, serviceEncoding);
			len += remains;
			if (remains > 0) {
				this.serviceName = serviceName;
				this.serviceEncoding = serviceEncoding;
			}
		}
		this.serviceType = serviceType;
		// Only the low 8 bits are kept, so a total of 260 is stored as 4.
		this.length = (byte) (len & 0xFF);
	}

	public ServiceDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = offset + 2;
		serviceType = content[i];
		i++;
		short len = 3;
		// Lengths are unsigned bytes, so each name holds 0 to 255 bytes; a zero length yields an
		// empty string and leaves the field's default charset name.
		short providerLength = (short) (content[i] & 0xFF);
		i++;
		if (providerLength != 0) {
			byte remainBuf[] = new byte[providerLength];
			System.arraycopy(content, i, remainBuf, 0, remainBuf.length);
			providerEncoding = getCharsetName(remainBuf, providerLength);
			providerName = decodeText(remainBuf, providerLength);
			i += providerLength;
			len += providerLength;
		} else {
			providerName = new String();
		}
		short serviceNameLength = (short) (content[i] & 0xFF);
		i++;
		if (serviceNameLength != 0) {
			byte remainBuf[] = new byte[serviceNameLength];
			System.arraycopy(content, i, remainBuf, 0, remainBuf.length);
			serviceEncoding = getCharsetName(remainBuf, serviceNameLength);
			serviceName = decodeText(remainBuf, serviceNameLength);
			len += serviceNameLength;
		} else {
			serviceName = new String();
		}
		// length is rebuilt from the two name lengths, 3 + provider + service, rather than taken
		// from the header.
		this.length = (byte) (len & 0xFF);
	}

	public final byte getServiceType() {
		return serviceType;
	}

	public final void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}

	public final String getProviderName() {
		return providerName;
	}

	public final void setProvider(String provider, String providerEncoding) {
		short oldLen = (short) this.length;
		short len;
		// With a null old field its size can't be measured, so length is rebuilt from 3 and the
		// service name; otherwise the old provider's size is swapped for the new one, so length 10
		// with a 4-byte provider and a new 6-byte provider gives 12.
		if (this.providerName == null || this.providerEncoding == null) {
			len = (short) (3 + getEncodedLength(serviceName, serviceEncoding));
		} else {
			len = (short) (oldLen - getEncodedLength(this.providerName,
					this.providerEncoding));
		}
		this.providerName = provider;
		this.providerEncoding = providerEncoding;
		len += getEncodedLength(this.providerName, this.providerEncoding);
		this.length = (byte) (len & 0xFF);
	}

	public final String getProviderEncoding() {
		return providerEncoding;
	}

	public final String getServiceName() {
		return serviceName;
	}

	public final void setService(String serviceName, String serviceEncoding) {
		short oldLen = (short) this.length;
		short len;
		// Mirrors setProvider with the roles of the two names swapped.
		if (this.serviceName == null || this.serviceEncoding == null) {
			len = (short) (3 + getEncodedLength(providerName, providerEncoding));
		} else {
			len = (short) (oldLen - getEncodedLength(this.serviceName,
					this.serviceEncoding));
		}
		this.serviceName = serviceName;
		this.serviceEncoding = serviceEncoding;
		len += getEncodedLength(this.serviceName, this.serviceEncoding);
		this.length = (byte) (len & 0xFF);
	}

	public final String getServiceEncoding() {
		return serviceEncoding;
	}

	/**
	 * Sorts service type codes into groups 0, 1 and 2; every code not listed, such as 0x04, falls
	 * to 3.
	 */
	public static int getCodingType(byte serviceType) {
		int result;
		switch (serviceType) {
		case (byte) 0x02:
		case (byte) 0x0A:
			result = 1;
			break;
		case (byte) 0x01:
		case (byte) 0x06:
		case (byte) 0x07:
		case (byte) 0x0B:
		case (byte) 0x11:
		case (byte) 0x16:
		case (byte) 0x19:
			result = 0;
			break;
		case (byte) 0x03:
		case (byte) 0x0C:
		// (byte) 0x90 is -112, so this case matches the signed byte the caller passes.
		case (byte) 0x90:
			result = 2;
			break;
		default:
			result = 3;
			break;
		}
		return result;
	}

	/**
	 * Looks a service type code up in a fixed name table; codes outside it, including 0x0D and
	 * 0x12 to 0x15, give "Unknown Service Type".
	 */
	public static String getServiceTypeName(byte serviceType) {
		String result;
		switch (serviceType) {
		case (byte) 0x01:
			result = "Digital Television Service";
			break;
		case (byte) 0x02:
			result = "Digital Radio Sound Service";
			break;
		case (byte) 0x03:
			result = "Teletext Service";
			break;
		case (byte) 0x04:
			result = "NVOD Reference Service";
			break;
		case (byte) 0x05:
			result = "NVOD Time Shifted Service";
			break;
		case (byte) 0x06:
			result = "Mosaic Service";
			break;
		case (byte) 0x07:
			result = "Pal Coded Signal";
			break;
		case (byte) 0x08:
			result = "Secam Coded Signal";
			break;
		case (byte) 0x09:
			result = "D/D2-MAC";
			break;
		case (byte) 0x0A:
			result = "FM Radio";
			break;
		case (byte) 0x0B:
			result = "NTSC Coded Signal";
			break;
		case (byte) 0x0C:
			result = "Data Broadcast Service";
			break;
		case (byte) 0x0E:
			result = "RCS MAP";
			break;
		case (byte) 0x0F:
			result = "RCS FLS";
			break;
		case (byte) 0x10:
			result = "DVB-MHP Service";
			break;
		case (byte) 0x11:
			result = "MPEG-2 HD Digital Television Service";
			break;
		case (byte) 0x16:
			result = "Advanced Codec SD Digital Television Service";
			break;
		case (byte) 0x17:
			result = "Advanced Codec SD NVOD Time Shifted Service";
			break;
		case (byte) 0x18:
			result = "Advanced Codec SD NVOD Reference Service";
			break;
		case (byte) 0x19:
			result = "Advanced Codec HD Digital Television Service";
			break;
		case (byte) 0x1a:
			result = "Advanced Codec HD NVOD Time Shifted Servcie";
			break;
		case (byte) 0x1b:
			result = "Advanced Codec HD NVOD Reference Service";
			break;
		case (byte) 0x90:
			result = "Orion Service";
			break;
		default:
			result = "Unknown Service Type";
			break;
		}
		return result;
	}

	@Override
	public final byte[] serialize() {
		byte ret[] = super.serialize();
		int i = 0;
		i = 2;
		ret[i] = serviceType;
		i++;
		// Each length byte is written from getEncodedLength and exactly that many bytes are copied
		// from encodeText's output, so the two must agree for the same name and charset.
		int serviceProviderNameLength = getEncodedLength(providerName,
				providerEncoding);
		ret[i] = (byte) serviceProviderNameLength;
		i++;
		byte serviceProviderName[] = encodeText(providerName, providerEncoding);
		System.arraycopy(serviceProviderName, 0, ret, i,
				serviceProviderNameLength);
		i += serviceProviderNameLength;
		int serviceNameLength = getEncodedLength(serviceName, serviceEncoding);
		ret[i] = (byte) serviceNameLength;
		i++;
		byte serviceName[] = encodeText(this.serviceName, serviceEncoding);
		System.arraycopy(serviceName, 0, ret, i, serviceNameLength);
		return ret;
	}

	private ServiceDescriptor copy() {
		// setProvider and setService adjust from the default length 3; the later setLength(length)
		// then sets the copy to the source's length.
		ServiceDescriptor serviceDescriptor = new ServiceDescriptor();
		serviceDescriptor.setServiceType(getServiceType());
		serviceDescriptor.setProvider(getProviderName(),
				getProviderEncoding());
		serviceDescriptor.setService(getServiceName(), getServiceEncoding());
		serviceDescriptor.setLength(length);
		serviceDescriptor.setPayload(getPayload().clone());
		serviceDescriptor.setExtra(getExtra());
		return serviceDescriptor;
	}

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
