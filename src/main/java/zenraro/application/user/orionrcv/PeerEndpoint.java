/*
 * Holds a peer's address and port, fixed at construction since the class has no setters; the
 * receiver service matches them against its bridge endpoint.
 */
package zenraro.application.user.orionrcv;

import java.net.InetAddress;

/**
 * Address and port of a peer endpoint.
 */
public final class PeerEndpoint
{
    private InetAddress  address;
    private int          port;

    public PeerEndpoint(InetAddress address, int port)
    {
        this.address = address;
        this.port    = port;
    }

    public final InetAddress getAddress()
    {
        return address;
    }

    public final int getPort()
    {
        return port;
    }

    @Override
    public final PeerEndpoint clone()
    {
        // The copy refers to the same InetAddress object instead of duplicating it.
        return new PeerEndpoint(getAddress(),getPort());
    }
}
