/*
 * Holds a device's 16-bit product code and 32-bit unit address, and converts between a small
 * device-type number plus deluxe and dual-CA flags and that code. The type-taking constructor and
 * getDeviceType are inverse tables: for every code the constructor emits, getDeviceType returns
 * the type that produced it. The code's high byte decides deluxe-family membership, and all the
 * boolean queries here answer from that. toBytes serializes both fields into six bytes, and sameAs
 * compares both fields; equals is not overridden.
 */
package com.cytaria.polarplusmanager.dao;

public final class DeviceId {
	private short deviceCode;
	private int deviceAddress;

	public DeviceId() {
		deviceCode = 0;
		deviceAddress = 0;
	}

	public DeviceId(short deviceCode, int deviceAddress) {
		this.deviceCode = deviceCode;
		this.deviceAddress = deviceAddress;
	}

	/**
	 * Dual CA picks high byte 0x08 or 0x09 and no dual CA picks 0x01 or 0x02, with deluxe adding
	 * one. For example, type 0 with both flags gives 0x09A1, and type 0 with only isDeluxe gives
	 * 0x02A1. The address always starts at zero.
	 */
	public DeviceId(byte deviceType, boolean isDeluxe, boolean isDualCa) {
		deviceAddress = 0;

		switch (deviceType) {
			case 0: {
				if (isDualCa)
					if (isDeluxe) deviceCode = 0x09A1;
					else deviceCode = 0x08A1;
				else if (isDeluxe) deviceCode = 0x02A1;
				else deviceCode = 0x01A1;
				break;
			}
			case 1: {
				if (isDualCa)
					if (isDeluxe) deviceCode = 0x0946;
					else deviceCode = 0x0846;
				else if (isDeluxe) deviceCode = 0x0246;
				else deviceCode = 0x0146;
				break;
			}
			case 2: {
				// Types 2, 7, 8, 9 and 18 ignore isDeluxe and choose only by isDualCa.
				if (isDualCa) deviceCode = 0x08FF;
				else deviceCode = 0x01FF;
				break;
			}
			case 3: {
				if (isDualCa)
					if (isDeluxe) deviceCode = 0x097C;
					else deviceCode = 0x087C;
				else if (isDeluxe) deviceCode = 0x027C;
				else deviceCode = 0x017C;
				break;
			}
			case 5: {
				deviceCode = 0x0400;
				break;
			}
			case 6: {
				deviceCode = 0x0501;
				break;
			}
			case 7: {
				if (isDualCa) deviceCode = 0x0AFF;
				else deviceCode = 0x06FF;
				break;
			}
			case 8: {
				if (isDualCa) deviceCode = 0x0B00;
				else deviceCode = 0x0300;
				break;
			}
			case 9: {
				if (isDualCa) deviceCode = 0x0B01;
				else deviceCode = 0x0301;
				break;
			}
			case 12: {
				deviceCode = 0x07FF;
				break;
			}
			case 16: {
				if (isDualCa)
					if (isDeluxe) deviceCode = 0x0982;
					else deviceCode = 0x0882;
				else if (isDeluxe) deviceCode = 0x0282;
				else deviceCode = 0x0182;
				break;
			}
			case 18: {
				if (isDualCa) deviceCode = 0x08FE;
				else deviceCode = 0x01FE;
				break;
			}
			case 19: {
				deviceCode = 0x1102;
				break;
			}
			case 20: {
				deviceCode = 0x1001;
				break;
			}
			case 21: {
				deviceCode = 0x0C11;
				break;
			}
			case 32: {
				deviceCode = 0x0100;
				break;
			}
			case 33: {
				deviceCode = 0x0200;
				break;
			}
			case 64: {
				deviceCode = 0x0eff;
				break;
			}
			// Unlisted types such as 4 get code 0, which getDeviceType maps back to -1 because
			// 0x0000 has no case there.
			default: {
				deviceCode = 0x0000;
			}
		}
	}

	public final boolean isDeluxeFamily() {
		boolean isDeluxe;
		short deviceType;

		isDeluxe = false;
		// Keeps only the high byte. 0x09A1 gives 0x0900 and counts as deluxe, while 0x02A1 gives
		// 0x0200 and does not. So for types 0, 1, 3 and 16 only the dual-CA codes fall in the
		// deluxe family.
		deviceType = (short) (deviceCode & 0xFF00);

		if ((deviceType == 0x0800) || (deviceType == 0x0900) ||
			(deviceType == 0x0A00) || (deviceType == 0x0B00) ||
			(deviceType == 0x0C00) || (deviceType == 0x1000) ||
			(deviceType == 0x1100))
			isDeluxe = true;

		return isDeluxe;
	}

	public final boolean isDeluxe() {
		return isDeluxeFamily();
	}

	/**
	 * A unit of the deluxe (dual CA) family has its second channel in use.
	 */
	public final boolean isEnabled() {
		return isDeluxeFamily();
	}

	public final boolean isActive() {
		return isDeluxeFamily();
	}

	public final boolean isPresent() {
		return isDeluxeFamily();
	}

	public final boolean isSecondary() {
		return isDeluxeFamily();
	}

	public final boolean isDualMode() {
		return isDeluxeFamily();
	}

	/**
	 * Units of the deluxe family are driven through the RPC driver.
	 */
	public final boolean supportsNewDriver() {
		return isDeluxeFamily();
	}

	public final boolean isNewProtocol() {
		return supportsNewDriver();
	}

	/**
	 * Widens the int address to long with sign extension, so an address with its top bit set
	 * yields a negative key.
	 */
	public final long getKey() {
		return deviceAddress;
	}

	public final int getUnitId() {
		return deviceAddress;
	}

	public final short getProductId() {
		return deviceCode;
	}

	public final void setValue(short in) {
		setDeviceCode(in);
	}

	public final short getDeviceCode() {
		return deviceCode;
	}

	/**
	 * Several codes share one type, including codes the constructor never emits, such as 0x0101 or
	 * 0x0C0F. Any other code, including the default 0, returns -1.
	 */
	public final byte getDeviceType() {
		byte deviceType;

		switch(deviceCode) {
			case 0x0100:
			case 0x0101:
			case 0x0102: {
				deviceType = 32;
				break;
			}
			case 0x0110:
			case 0x017C:
			case 0x0210:
			case 0x027C:
			case 0x0810:
			case 0x087C:
			case 0x0910:
			case 0x097C: {
				deviceType = 3;
				break;
			}
			case 0x0146:
			case 0x0246:
			case 0x0846:
			case 0x0946: {
				deviceType = 1;
				break;
			}
			case 0x0182:
			case 0x0282:
			case 0x0882:
			case 0x0982: {
				deviceType = 16;
				break;
			}
			case 0x01A1:
			case 0x02A1:
			case 0x08A1:
			case 0x09A1: {
				deviceType = 0;
				break;
			}
			case 0x01FE:
			case 0x02FE:
			case 0x08FE:
			case 0x09FE: {
				deviceType = 18;
				break;
			}
			case 0x01FF:
			case 0x02FF:
			case 0x08FF:
			case 0x09FF: {
				deviceType = 2;
				break;
			}
			case 0x0200: {
				deviceType = 33;
				break;
			}
			case 0x0300:
			case 0x0B00: {
				deviceType = 8;
				break;
			}
			case 0x0301:
			case 0x0B01: {
				deviceType = 9;
				break;
			}
			case 0x0400:
			case 0x0401: {
				deviceType = 5;
				break;
			}
			case 0x0500:
			case 0x0501:
			case 0x0502:
			case 0x0503:
			case 0x05FF:
			case 0x0C01:
			case 0x0C02:
			case 0x0C03:
			case 0x0C0F: {
				deviceType = 6;
				break;
			}
			case 0x06FF:
			case 0x0AFF: {
				deviceType = 7;
				break;
			}
			case 0x07FF: {
				deviceType = 12;
				break;
			}
			case 0x0eff: {
				deviceType = 64;
				break;
			}
			case 0x1001:
			case 0x1111:
			case 0x1112:
			case 0x1113: {
				deviceType = 20;
				break;
			}
			case 0x1101:
			case 0x1102:
			case 0x1103: {
				deviceType = 19;
				break;
			}
			case 0x0C11:
			case 0x0C12:
			case 0x0C13:
			case 0x0C1F: {
				deviceType = 21;
				break;
			}
			default: {
				deviceType = -1;
			}
		}

		return deviceType;
	}

	public final int getDeviceAddress() {
		return deviceAddress;
	}

	public final void setDeviceCode(short in) {
		deviceCode = in;
	}

	public final void setDeviceAddress(int in) {
		deviceAddress = in;
	}

	/**
	 * Big-endian layout of two code bytes followed by four address bytes: code 0x09A1 with address
	 * 0x12345678 becomes 09 A1 12 34 56 78.
	 */
	public final byte[] toBytes() {
		byte[] buffer;

		buffer = new byte[6];

		buffer[0] = (byte) ((deviceCode >> 8) & 0xFF);
		buffer[1] = (byte) (deviceCode & 0xFF);
		buffer[2] = (byte) ((deviceAddress >> 24) & 0xFF);
		buffer[3] = (byte) ((deviceAddress >> 16) & 0xFF);
		buffer[4] = (byte) ((deviceAddress >> 8) & 0xFF);
		buffer[5] = (byte) (deviceAddress & 0xFF);

		return buffer;
	}

	/**
	 * True only when both code and address match; a null id throws NullPointerException at the
	 * first getter call.
	 */
	public final boolean sameAs(DeviceId id) {
		boolean response;

		response = (deviceCode == id.getDeviceCode()) ? true : false;
		response = response && deviceAddress == id.getDeviceAddress();

		return response;
	}
}
