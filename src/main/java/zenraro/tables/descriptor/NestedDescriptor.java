/*
 * Parses, edits and re-encodes a descriptor with a BER-coded length: a 16-bit id, a flags byte, an
 * optional 16-bit dependency id, an optional length-prefixed url, then two nested descriptors
 * whose own parsers and serializers run in turn. lengthBits carries the body length, and each
 * private setter moves it by the bytes its field adds or removes, so copy can rebuild a clone
 * through them. serialize recounts the body from the fields instead of reading lengthBits.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;
import com.cytaria.polarcommons.ByteUtils;

public final class NestedDescriptor extends ObjectDescriptor {

	private BerLength lengthBits;
	private short id;
	private byte streamDependenceFlag;
	private byte urlFlag;
	private byte streamPriority;
	private short dependsOnEsId;
	private byte url[];
	private ProtectedDataDescriptor decoderConfig;
	private ChannelDescriptor slConfig;

	public NestedDescriptor() {
		super((byte) 3);
		url = new byte[0];
		decoderConfig = new ProtectedDataDescriptor();
		slConfig = new ChannelDescriptor();
		// 3 counts the two id bytes and the flags byte; neither optional field is present while
		// both flags are 0.
		int totalLength = 3
				+ decoderConfig.getTotalSize() + slConfig.getTotalSize();
		lengthBits = new BerLength(24, totalLength);
	}

	public NestedDescriptor(byte content[], int offset) {
		super((byte) 3);
		// Skips the tag byte; the length's encoded bytes follow, and their bit count divided by 8
		// moves i past them.
		int i = offset + 1;
		lengthBits = new BerLength(content, i, 0, 0);
		i += lengthBits.getBitCount() / 8;
		id = (short) ByteUtils.readBits(content, i, 0, 16);
		i += 2;
		// One flags byte: dependency flag in bit 0, url flag in bit 1, priority in bits 3 to 7,
		// with bit 2 unread.
		streamDependenceFlag = (byte) ByteUtils.readBits(content, i, 0, 1);
		urlFlag = (byte) ByteUtils.readBits(content, i, 1, 1);
		streamPriority = (byte) ByteUtils.readBits(content, i, 3, 5);
		i++;
		if (streamDependenceFlag == 1) {
			dependsOnEsId = (short) ByteUtils.readBits(content, i, 0, 16);
			i += 2;
		}
		if (urlFlag == 1) {
			int dataLength = content[i++] & 0xFF;
			// The url length is one unsigned byte, so 0 to 255; the check stops the copy from
			// running past the end of content.
			if (dataLength < 0 || dataLength > content.length - i) {
				throw new IndexOutOfBoundsException("Data length out of range: "
						+ dataLength);
			}
			url = new byte[dataLength];
			System.arraycopy(content, i, url, 0, url.length);
			i += url.length;
		}
		decoderConfig = new ProtectedDataDescriptor(content, i);
		i += decoderConfig.getTotalSize();
		slConfig = new ChannelDescriptor(content, i);
	}

	@Override
	public final int getLength() {
		return lengthBits.getValue();
	}

	@Override
	public final int getTotalSize() {
		// One tag byte, the encoded length bytes and the body: a bit count of 24 and a value of 36
		// give 1 + 3 + 36 = 40.
		return 1 + lengthBits.getBitCount() / 8 + lengthBits.getValue();
	}

	private void setLength(int i) {
		lengthBits = new BerLength(24, i);
	}

	public final short getId() {
		return id;
	}

	public final byte getStreamDependenceFlag() {
		return streamDependenceFlag;
	}

	private void setStreamDependenceFlag(byte streamDependenceFlag) {
		this.streamDependenceFlag = streamDependenceFlag;
		// Treats the new value as a change from the other state, adding or removing the two
		// dependsOnEsId bytes.
		if (streamDependenceFlag == 0) {
			setLength(getLength() - 2);
		} else {
			setLength(getLength() + 2);
		}
	}

	public final byte getUrlFlag() {
		return urlFlag;
	}

	private void setUrlFlag(byte urlFlag) {
		// The url field costs one length byte plus the url bytes held at the time of the call.
		if (urlFlag == 0) {
			setLength(getLength() - 1 - url.length);
		} else {
			setLength(getLength() + 1 + url.length);
		}
		this.urlFlag = urlFlag;
	}

	public final byte getStreamPriority() {
		return streamPriority;
	}

	public final short getDependsOnEsId() {
		return dependsOnEsId;
	}

	public final byte[] getUrl() {
		return url;
	}

	private void setUrl(byte url[]) {
		setLength(getLength() - this.url.length);
		this.url = url;
		setLength(getLength() + this.url.length);
	}

	public final ProtectedDataDescriptor getDecoderConfig() {
		return decoderConfig;
	}

	private void setDecoderConfig(ProtectedDataDescriptor protectedDataDescriptor) {
		setLength(getLength() - decoderConfig.getTotalSize());
		decoderConfig = protectedDataDescriptor;
		setLength(getLength() + decoderConfig.getTotalSize());
	}

	public final ChannelDescriptor getSlConfig() {
		return slConfig;
	}

	private void setSlConfig(ChannelDescriptor channelDescriptor) {
		setLength(getLength() - slConfig.getTotalSize());
		slConfig = channelDescriptor;
		setLength(getLength() + slConfig.getTotalSize());
	}

	@Override
	public final byte[] serialize() {
		int totalSize = getTotalSize();
		byte result[] = new byte[totalSize];
		try {
			result[0] = 3;
			int totalLength = 3
					+ decoderConfig.getTotalSize() + slConfig.getTotalSize();
			if (streamDependenceFlag == 1) {
				totalLength += 2;
			}
			if (urlFlag == 1) {
				totalLength += 1 + url.length;
			}
			// The width is chosen so the encoded length fills exactly the bytes between the tag
			// and the body: with totalSize 40 and a body of 36 it is (40 - 1 - 36) * 8 = 24 bits.
			BerLength temp = new BerLength((totalSize - 1 - totalLength) * 8,
					totalLength);
			byte encodedLength[] = temp.encode(0);
			System.arraycopy(encodedLength, 0, result, 1, encodedLength.length);
			int i = 1 + encodedLength.length;
			byte buf[] = ByteUtils.shortToBytes(id);
			System.arraycopy(buf, 0, result, i, 2);
			i += 2;
			// Dependency flag in bit 7, url flag in bit 6, priority added to the low bits; bit 5
			// stays clear, so priority must fit in 0 to 31.
			result[i] = (byte) ((streamDependenceFlag << 7) + (urlFlag << 6) + streamPriority);
			i++;
			if (streamDependenceFlag == 1) {
				buf = ByteUtils.shortToBytes(dependsOnEsId);
				System.arraycopy(buf, 0, result, i, 2);
				i += 2;
			}
			if (urlFlag == 1) {
				result[i++] = (byte) url.length;
				System.arraycopy(url, 0, result, i, url.length);
				i += url.length;
			}
			buf = decoderConfig.serialize();
			System.arraycopy(buf, 0, result, i, decoderConfig.getTotalSize());
			i += decoderConfig.getTotalSize();
			buf = slConfig.serialize();
			System.arraycopy(buf, 0, result, i, slConfig.getTotalSize());
		} catch (Exception ex) {
			// Any failure while copying, such as an out-of-range index, surfaces as
			// IllegalStateException with the cause kept.
			throw new IllegalStateException("Serialization failed", ex);
		}
		return result;
	}

	private NestedDescriptor copy() {
		// Each setter moves the default length by its field, and setUrlFlag runs while url is
		// still empty, so the url bytes are counted once, by setUrl; the closing setLength then
		// gives the clone the source's length outright.
		NestedDescriptor nestedDescriptor = new NestedDescriptor();
		nestedDescriptor.id = getId();
		nestedDescriptor.setStreamDependenceFlag(getStreamDependenceFlag());
		nestedDescriptor.setUrlFlag(getUrlFlag());
		nestedDescriptor.streamPriority = getStreamPriority();
		nestedDescriptor.dependsOnEsId = getDependsOnEsId();
		nestedDescriptor.setUrl(getUrl().clone());
		nestedDescriptor.setDecoderConfig(getDecoderConfig().clone());
		nestedDescriptor.setSlConfig(getSlConfig().clone());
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
