package zenraro.application.user;

/**
 * Defines a host endpoint data: host address, port and identifier (the source port).
 */
public class Address {

    /**
     * Host address.
     */
    private String host;

    /**
     * Host port.
     */
    private int port;

    /**
     * Host identifier.
     */
    private int id;

    /**
     * Creates an empty host endpoint instance.
     */
    public Address() {
    }

    /**
     * Creates an instance with the specified
     * host address, port and identifier.
     *
     * @param host string address.
     * @param port    number.
     * @param id      identifier.
     */
    public Address(final String host, final int port, final int id) {
        // With the empty constructor, host stays null and port and id stay 0 until they are set.
        this.host = host;
        this.port = port;
        this.id = id;
    }

    /**
     * Returns the host name / address associated with the server
     * in string format.
     *
     * @return string address.
     */
    public final String getHost() {
        return host;
    }

    /**
     * Gets "host:port", with the host in brackets when it contains a colon.
     *
     * @return a string value.
     */
    public final String toAddressString() {
        String addressText = new String();
        // Any colon is treated as an IPv6 literal and bracketed. For example, "fe80::1" with port
        // 80 gives "[fe80::1]:80", while "example.org" with port 8080 gives "example.org:8080".
        // host must be set first, or indexOf throws NullPointerException.
        if (host.indexOf(":") != -1) {
            addressText = addressText.concat("[");
            addressText = addressText.concat(getHost());
            addressText = addressText.concat("]:");
        } else {
            addressText = addressText.concat(getHost());
            addressText = addressText.concat(":");
        }

        addressText = addressText.concat(Integer.toString(getPort()));
        return addressText;
    }

    /**
     * Returns the port associated with the server.
     *
     * @return port.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Returns the server identifier.
     *
     * @return a number representing the server identifier.
     */
    public final int getId() {
        return id;
    }

    /**
     * The host address in string format (as getHost).
     *
     * @return string address.
     */
    public final String getAddress() {
        return host;
    }

    /**
     * The identifier, which a stream destination uses as its rate (source port).
     *
     * @return a number.
     */
    public final int getRate() {
        return id;
    }

    /**
     * Sets the host name / address.
     *
     * @param host string value.
     */
    public final void setHost(final String host) {
        this.host = host;
    }

    /**
     * Sets the port.
     *
     * @param serverPort number.
     */
    public final void setPort(final int serverPort) {
        this.port = serverPort;
    }

    /**
     * Sets the server identifier.
     *
     * @param sid number.
     */
    public final void setId(final int sid) {
        id = sid;
    }

    /**
     * Clones the current host endpoint instance.
     *
     * @return an instance clone.
     */
    @Override
    public Address clone() {
        // All fields are a String and ints, so the copy shares no mutable state with the original.
        Address host = new Address();
        host.setHost(this.getHost());
        host.setId(this.getId());
        host.setPort(this.getPort());
        return host;
    }
}
