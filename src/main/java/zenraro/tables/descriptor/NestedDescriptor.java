package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;
import com.cytaria.polarcommons.ByteUtils;

public final class NestedDescriptor extends ObjectDescriptor {

	private BerLength lengthBits;
	private short id;
	private byte hasExtra;
	private byte hasData;
	private byte subCode;
	private short dependsOnEsId;
	private byte data[];
	private ProtectedDataDescriptor firstNested;
	private ChannelDescriptor secondNested;

	public NestedDescriptor() {
		super((byte) 3);
		data = new byte[0];
		firstNested = new ProtectedDataDescriptor();
		secondNested = new ChannelDescriptor();
		int totalLength = 3
				+ firstNested.getTotalSize() + secondNested.getTotalSize();
		lengthBits = new BerLength(24, totalLength);
	}

	public NestedDescriptor(byte content[], int offset) {
		super((byte) 3);
		int i = offset + 1;
		lengthBits = new BerLength(content, i, 0, 0);
		i += lengthBits.getBitCount() / 8;
		id = (short) ByteUtils.readBits(content, i, 0, 16);
		i += 2;
		hasExtra = (byte) ByteUtils.readBits(content, i, 0, 1);
		hasData = (byte) ByteUtils.readBits(content, i, 1, 1);
		subCode = (byte) ByteUtils.readBits(content, i, 3, 5);
		i++;
		if (hasExtra == 1) {
			dependsOnEsId = (short) ByteUtils.readBits(content, i, 0, 16);
			i += 2;
		}
		if (hasData == 1) {
			int dataLength = getLength() - 3 - 2 * hasExtra;
			if (dataLength < 0 || dataLength > content.length - i) {
				throw new IndexOutOfBoundsException("Data length out of range: "
						+ dataLength);
			}
			data = new byte[dataLength];
			System.arraycopy(content, i, data, 0, data.length);
		}
		firstNested = new ProtectedDataDescriptor(content, i);
		i += firstNested.getTotalSize();
		secondNested = new ChannelDescriptor(content, i);
	}

	@Override
	public final int getLength() {
		return lengthBits.getValue();
	}

	@Override
	public final int getTotalSize() {
		return 1 + lengthBits.getBitCount() / 8 + lengthBits.getValue();
	}

	private void setLength(int i) {
		lengthBits = new BerLength(24, i);
	}

	public final short getId() {
		return id;
	}

	public final byte getHasExtra() {
		return hasExtra;
	}

	private void setHasExtra(byte hasExtra) {
		this.hasExtra = hasExtra;
		if (hasExtra == 0) {
			setLength(getLength() - 2);
		} else {
			setLength(getLength() + 2);
		}
	}

	public final byte getHasData() {
		return hasData;
	}

	private void setHasData(byte hasData) {
		if (hasData == 0) {
			setLength(getLength() - data.length);
		} else {
			setLength(getLength() + data.length);
		}
		this.hasData = hasData;
	}

	public final byte getSubCode() {
		return subCode;
	}

	public final short getDependsOnEsId() {
		return dependsOnEsId;
	}

	public final byte[] getData() {
		return data;
	}

	private void setData(byte data[]) {
		setLength(getLength() - this.data.length);
		this.data = data;
		setLength(getLength() + this.data.length);
	}

	public final ProtectedDataDescriptor getFirstNested() {
		return firstNested;
	}

	private void setFirstNested(ProtectedDataDescriptor protectedDataDescriptor) {
		setLength(getLength() - firstNested.getTotalSize());
		firstNested = protectedDataDescriptor;
		setLength(getLength() + firstNested.getTotalSize());
	}

	public final ChannelDescriptor getSecondNested() {
		return secondNested;
	}

	private void setSecondNested(ChannelDescriptor channelDescriptor) {
		setLength(getLength() - secondNested.getTotalSize());
		secondNested = channelDescriptor;
		setLength(getLength() + secondNested.getTotalSize());
	}

	@Override
	public final byte[] serialize() {
		int totalSize = getTotalSize();
		byte result[] = new byte[totalSize];
		try {
			result[0] = 3;
			int totalLength = 3
					+ firstNested.getTotalSize() + secondNested.getTotalSize();
			if (hasExtra == 1) {
				totalLength += 2;
			}
			if (hasData == 1) {
				totalLength += data.length;
			}
			BerLength temp = new BerLength((totalSize - 1 - totalLength) * 8,
					totalLength);
			byte encodedLength[] = temp.encode(0);
			System.arraycopy(encodedLength, 0, result, 1, encodedLength.length);
			int i = 1 + encodedLength.length;
			byte buf[] = ByteUtils.shortToBytes(id);
			System.arraycopy(buf, 0, result, i, 2);
			i += 2;
			result[i] = (byte) ((hasExtra << 7) + (hasData << 6) + subCode);
			i++;
			if (hasExtra == 1) {
				buf = ByteUtils.shortToBytes(dependsOnEsId);
				System.arraycopy(buf, 0, result, i, 2);
				i += 2;
			}
			if (hasData == 1) {
				System.arraycopy(data, 0, result, i, data.length);
				i += data.length;
			}
			buf = firstNested.serialize();
			System.arraycopy(buf, 0, result, i, firstNested.getTotalSize());
			i += firstNested.getTotalSize();
			buf = secondNested.serialize();
			System.arraycopy(buf, 0, result, i, secondNested.getTotalSize());
		} catch (Exception ex) {
			throw new IllegalStateException("Serialization failed", ex);
		}
		return result;
	}

	private NestedDescriptor copy() {
		NestedDescriptor nestedDescriptor = new NestedDescriptor();
		nestedDescriptor.id = getId();
		nestedDescriptor.setHasExtra(getHasExtra());
		nestedDescriptor.setHasData(getHasData());
		nestedDescriptor.subCode = getSubCode();
		nestedDescriptor.dependsOnEsId = getDependsOnEsId();
		nestedDescriptor.setData(getData().clone());
		nestedDescriptor.setFirstNested(getFirstNested().clone());
		nestedDescriptor.setSecondNested(getSecondNested().clone());
		nestedDescriptor.setPayload(getPayload().clone());
		nestedDescriptor.setExtra(getExtra());
		nestedDescriptor.setLength(getLength());
		return nestedDescriptor;
	}

	@Override
	public final ObjectDescriptor clone() {
		return copy();
	}
}
