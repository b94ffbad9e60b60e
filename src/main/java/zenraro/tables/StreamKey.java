package zenraro.tables;

/**
 * Key of a transport stream within a network; getId is the transport stream id. ShortPair is the
 * implementation.
 */
public interface StreamKey {

	short getId();
}
