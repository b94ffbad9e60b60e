package zenraro.tables;

/**
 * A transport stream entry of a NIT or BAT loop; see ServiceEntry. Parsed entries are made as this class so both names apply.
 */
public final class TransportStreamEntry extends ServiceEntry {
	public TransportStreamEntry(short transportStreamId, short originalNetworkId) {
		super(transportStreamId, originalNetworkId);
	}

	public TransportStreamEntry(byte[] stream, int offset) {
		super(stream, offset);
	}
}
