package zenraro.application.user;

/**
 * A host endpoint; the data and behaviour are those of Address.
 */
public final class HostEndpoint extends Address {

    /**
     * Creates an empty host endpoint instance.
     */
    public HostEndpoint() {
        super();
    }

    /**
     * Creates an instance with the specified host address, port and identifier.
     */
    public HostEndpoint(final String website, final int port, final int id) {
        super(website, port, id);
    }
}
