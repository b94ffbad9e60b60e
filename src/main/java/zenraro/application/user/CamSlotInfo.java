package zenraro.application.user;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * State of one common interface slot (0 is slot B, 1 is slot A): whether a module is inserted
 * and ready, the module name and the CA system ids it supports.
 *
 * The slot status block read from the device is taken as: byte 0 the module state (0 empty,
 * 1 inserted and initialising, 2 ready, other values an error), byte 1 the number n of CA
 * system ids, then n ids of two bytes each (big endian), then the module name in ISO-8859-1,
 * ended by a zero byte or the end of the block.
 */
public final class CamSlotInfo {

	public static final int EMPTY = 0;
	public static final int INSERTED = 1;
	public static final int READY = 2;

	private int slot;
	private int state = EMPTY;
	private String name = "";
	private int smartcardId = 0;
	private Vector caSystemIds = new Vector(0);

	/**
	 * Builds the slot info from the status block the device returns for the slot.
	 */
	public CamSlotInfo(byte[] data, int slot) {
		this.slot = slot;
		if (data == null || data.length == 0)
			return;
		state = data[0] & 0xFF;
		int offset = 1;
		if (data.length > 1) {
			int count = data[1] & 0xFF;
			offset = 2;
			for (int n = 0; n < count && offset + 1 < data.length; n++, offset += 2)
				caSystemIds.add(Integer.valueOf(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF)));
		}
		int end = offset;
		while (end < data.length && data[end] != 0)
			end++;
		try {
			name = new String(data, offset, end - offset, "ISO-8859-1").trim();
		}
		catch (UnsupportedEncodingException e) {
			name = "";
		}
	}

	/**
	 * A slot announced by the device (SAP): a module is there and ready, with its card id and
	 * name.
	 */
	public CamSlotInfo(int slot, String name, int smartcardId) {
		this.slot = slot;
		this.name = (name != null) ? name : "";
		this.smartcardId = smartcardId;
		this.state = READY;
	}

	public final int getSlot() {
		return slot;
	}

	public final String getName() {
		return name;
	}

	public final int getSmartcardId() {
		return smartcardId;
	}

	public final boolean isInserted() {
		return state == INSERTED || state == READY;
	}

	public final boolean isReady() {
		return state == READY;
	}

	/** Only a ready module answers CA requests. */
	public final boolean hasCaSupport() {
		return isReady();
	}

	/** CA system ids (Integer) of the module. */
	public final Vector getCaSystemIds() {
		return caSystemIds;
	}

	public final String getStatusMessage() {
		switch (state) {
			case EMPTY:
				return "Not Inserted";
			case INSERTED:
				return "Initializing";
			case READY:
				return "Ready";
			default:
				return "Error";
		}
	}

	public final String getStatusLong() {
		return getStatusMessage();
	}

	/** Two-letter state for the device tree. */
	public final String getStatusShort() {
		switch (state) {
			case EMPTY:
				return "--";
			case INSERTED:
				return "IN";
			case READY:
				return "OK";
			default:
				return "ER";
		}
	}

	/**
	 * Takes the values of another read of the same slot, so holders of this object see them.
	 */
	public final void copyFrom(CamSlotInfo other) {
		this.slot = other.slot;
		this.state = other.state;
		this.name = other.name;
		this.smartcardId = other.smartcardId;
		this.caSystemIds = new Vector(other.caSystemIds);
	}
}
