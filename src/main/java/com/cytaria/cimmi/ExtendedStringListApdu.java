package com.cytaria.cimmi;

import java.util.Vector;

/**
 * Represents an APDU with three texts and a list of items.
 */
public final class ExtendedStringListApdu extends BaseApdu {

	/**
	 * No constructor is declared, so tag and length stay 0 until readHeader fills them. fromBytes
	 * creates this class for two tags.
	 */
	private byte entryCount;
	private String firstText;
	private String secondText;
	private String thirdText;
	private Vector items;
	private boolean rightAligned;

	/**
	 * Gets the first text.
	 */
	public final String getFirstText() {
		return this.firstText;
	}

	/**
	 * Gets the second text.
	 */
	public final String getSecondText() {
		return this.secondText;
	}

	/**
	 * Gets the third text.
	 */
	public final String getThirdText() {
		return this.thirdText;
	}

	/**
	 * Gets the items collection.
	 */
	public final Vector getItems() {
		return this.items;
	}

	/**
	 * Writes the APDU to the byte array.
	 */
	@Override
	public final int writeHeader(byte[] data, int offset) throws CimmiException {
		try {
			offset = super.writeHeader(data, offset);

			// Body: the count byte, the three texts, then exactly entryCount items. A negative
			// count writes no items, and a list shorter than the count ends in InvalidApdu.
			data[offset++] = this.entryCount;

			LastTextApdu rowApdu = new LastTextApdu(this.firstText);
			offset = rowApdu.writeHeader(data, offset);

			rowApdu = new LastTextApdu(this.secondText);
			offset = rowApdu.writeHeader(data, offset);

			rowApdu = new LastTextApdu(this.thirdText);
			offset = rowApdu.writeHeader(data, offset);

			for (int index = 0; index < this.entryCount; index++) {
				rowApdu = new LastTextApdu((String)this.items.get(index));
				offset = rowApdu.writeHeader(data, offset);
			}

			return offset;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

	/**
     * Gets a value indicating whether a text of the last read APDU is right aligned.
     */
    public final boolean isRightAligned() {
        return this.rightAligned;
    }

	/**
	 * Reads the APDU from the byte array.
	 */
	@Override
	public final int readHeader(byte[] data, int offset) throws CimmiException {
		try {
			int baseOffset = offset;
			// Reset before reading so a flag from an earlier read never survives, even when this
			// read fails.
			this.rightAligned = false;

			offset = super.readHeader(data, offset);

			this.entryCount = data[offset++];

			// read the first text
			LastTextApdu rowApdu = new LastTextApdu();
			offset = rowApdu.readHeader(data, offset);
			this.firstText = rowApdu.getText();
			this.rightAligned = this.rightAligned || rowApdu.isRightAligned();

			// A text may be split over several chunks, appended until the one for which
			// isLastTextTag is true.
			while (!rowApdu.isLastTextTag()) {
				rowApdu = new LastTextApdu();
				offset = rowApdu.readHeader(data, offset);
				this.firstText = this.firstText.concat(rowApdu.getText());
				this.rightAligned = this.rightAligned || rowApdu.isRightAligned();
			}

			// read the second text
			rowApdu = new LastTextApdu();
			offset = rowApdu.readHeader(data, offset);
			this.secondText = rowApdu.getText();
			this.rightAligned = this.rightAligned || rowApdu.isRightAligned();

			while (!rowApdu.isLastTextTag()) {
				rowApdu = new LastTextApdu();
				offset = rowApdu.readHeader(data, offset);
				this.secondText = this.secondText.concat(rowApdu.getText());
				this.rightAligned = this.rightAligned || rowApdu.isRightAligned();
			}

			// read the third text
			rowApdu = new LastTextApdu();
			offset = rowApdu.readHeader(data, offset);
			this.thirdText = rowApdu.getText();
			this.rightAligned = this.rightAligned || rowApdu.isRightAligned();

			while (!rowApdu.isLastTextTag()) {
				rowApdu = new LastTextApdu();
				offset = rowApdu.readHeader(data, offset);
				this.thirdText = this.thirdText.concat(rowApdu.getText());
				this.rightAligned = this.rightAligned || rowApdu.isRightAligned();
			}

			// starting the loop to get contents
			int currentPosition = offset - baseOffset;
			// Items are read until the bytes consumed since baseOffset reach the declared length.
			// The count byte does not bound this loop.
			this.items = new Vector(0);

			// read in items
			while (currentPosition < this.length) {
				rowApdu = new LastTextApdu();
				offset = rowApdu.readHeader(data, offset);
				this.items.addElement(rowApdu.getText());
				currentPosition = offset - baseOffset;
				this.rightAligned = this.rightAligned || rowApdu.isRightAligned();
			}

			// verify the count
			if (this.entryCount != -1 && this.entryCount != (byte)this.items.size()) {
				// Reached only when the count is not -1. The size is cast to byte, so 256 items
				// match a count of 0.
				throw new Exception();
			}

			return offset;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

}
