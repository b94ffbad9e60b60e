package zenraro.application.user;

/**
 * Informations about a streaming address. A stream address contains either
 * a PID or an address (either IPv4 or IPv6) and a port.
 */
public final class StreamAddress {
	private int streamType;

	/**
	 * PID value, also used as the port.
	 */
	private int pid;

	/**
	 * IP address where datagrams must be sent to for this stream.
	 */
	private String address;

	public StreamAddress() {
		// -1 marks the type and the PID as unset.
		streamType = -1;
		pid = -1;
		address = null;
	}

	/**
	 * The address stays null here, so toString prints the PID form rather than an endpoint.
	 */
	public StreamAddress(int streamType, int pid) {
		this.streamType = streamType;
		this.pid = pid;
	}

	/**
	 * Returns the type of the stream.
	 *
	 * @return The type of the stream.
	 */
	public final int getStreamType() {
		return streamType;
	}

	/**
	 * Returns the PID value of this stream.
	 *
	 * @return The PID value of this stream or <CODE>-1</CODE> if unset.
	 * @see #getPort()
	 */
	public final int getPid() {
		return pid;
	}

	/**
	 * Returns the port where datagrams must be sent to for this stream. The
	 * port shares its value with the PID.
	 *
	 * @return The port value or <CODE>-1</CODE> if unset.
	 * @see #getPid()
	 */
	public final int getPort() {
		return pid;
	}

	/**
	 * Returns the IP address where datagrams must be sent to for this stream.
	 *
	 * @return The IP address value.
	 */
	public final String getAddress() {
		return address;
	}

	/**
	 * Returns the endpoint string representation of this address. An endpoint
	 * string representation is a couple (IP address, Port).
	 *
	 * @return The endpoint string representation of this address.
	 */
	public final String getEndpoint() {
		String endpoint = new String();

		// An address containing ':' is treated as IPv6 and bracketed so the port separator stays
		// unambiguous, giving "[addr]:port". With PID -1 the result ends in ':'.
		if (address.indexOf(":") != -1) {
			endpoint = endpoint.concat("[");
			endpoint = endpoint.concat(address);
			endpoint = endpoint.concat("]:");
		} else {
			endpoint = endpoint.concat(address);
			endpoint = endpoint.concat(":");
		}

		if (pid != -1) {
			endpoint = endpoint.concat(String.valueOf(getPort()));
		}

		return endpoint;
	}

	/**
	 * Sets the new type of this stream address.
	 *
	 * @param type The new type of this stream address.
	 */
	public final void setStreamType(int type) {
		this.streamType = type;
	}

	/**
	 * Sets the PID.
	 */
	public final void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Sets the IP address.
	 */
	public final void setAddress(String address) {
		this.address = address;
	}

	@Override
	public final String toString() {
		String raw = new String();

		try {
			raw = raw.concat(describeStreamType());
			raw = raw.concat("   ");

			if (address == null) {
				// Shown as unsigned 16 bits: PID 256 gives "0x100 (256)", and PID -1 gives "0xFFFF
				// (65535)".
				String number = Integer.toHexString(pid & 0xFFFF).toUpperCase();
				String unsigned = Integer.toString(pid & 0xFFFF);

				raw = raw.concat("0x" + number + " (" + unsigned + ")");
			} else {
				raw = raw.concat(getEndpoint());
			}

			raw = raw.concat("   ");

		} catch (Exception e) {
		}

		return raw;
	}

	private String describeStreamType() {
		String type = "Component";

		// Unlisted types, including the unset -1, fall back to "Component".
		switch (streamType) {
			case 1:
				type = "Audio PID";
				break;
			case 2:
				type = "Video PID";
				break;
			case 3:
				type = "PCR PID";
				break;
			case 4:
				type = "Data PID";
				break;
			case 5:
				type = "DVB-H Carrier";
				break;
			case 96:
				type = "Video  H264";
				break;
			case 97:
				type = "Audio MPEG4";
				break;
			default:
				break;
		}

		return type;
	}
}
