package com.cytaria.polarcommons;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Helper class that receives UDP packets.
 * 
 * It is used in the context of Multicast where it is initialized with a
 * Multicast address and port or in a Unicast UDP context when only a port is
 * provided.
 * 
 */
public final class UdpReceiver {
    private InetAddress group;

    private int port;

    private DatagramSocket socket;

    /**
     * Interfaces are added before the join is tried, so this holds every enumerated interface,
     * including ones that failed to join. close() leaves the group on all of them.
     */
    private Vector interfaces = new Vector(0);

    private long timeoutMillis;

    /**
     * Initialize a UdpReceiver with the given group address and a port number.
     * 
     * @param group
     *            The multicast address to join, or null for UDP Unicast.
     * @param port
     *            The port number to listen to.
     */
    public UdpReceiver(final InetAddress group, final int port) {
        this.group = group;
        this.port = port;
    }

    /**
     * Opens a Unicast socket with a receive timeout of one second.
     */
    private void openUnicast() {
        try {
            this.socket = new DatagramSocket(port);
            // The one-second timeout makes receive() poll instead of blocking forever, so it can
            // check its own deadline.
            this.socket.setSoTimeout(1000);
        } catch (final Exception exception) {
            this.socket = null;
        }

    }

    /**
     * Opens the UDP socket for multicast reception and joins all available
     * network interfaces.
     */
    private void openMulticast() {
        try {
            this.socket = new MulticastSocket(port);
            this.socket.setSoTimeout(1000);
            this.interfaces.clear();
            final InetSocketAddress isa = new InetSocketAddress(group, port);

            final Enumeration enumIFaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumIFaces.hasMoreElements()) {
                try {
                    final NetworkInterface ni = (NetworkInterface) enumIFaces
                            .nextElement();
                    this.interfaces.add(ni);
                    ((MulticastSocket) this.socket).joinGroup(isa, ni);
                } catch (Exception thrown) {
                    // Interfaces that cannot join are skipped.
                }
            }
        } catch (final Exception exception) {
            // On any failure the socket is left null. receive() then returns null at once, and
            // close() does nothing.
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (final Exception exception2) {
                // Ignored, the socket is dropped anyway.
            } finally {
                this.socket = null;
            }
        }
    }

    public final int getPort() {
        return this.port;
    }

    /**
     * Join multicast, or create a unicast socket.
     */
    public final void open() {
        if (group == null) {
            openUnicast();
        } else {
            openMulticast();
        }
        // receive() reads this value, so it stays 0 until open() has run.
        timeoutMillis = 1000;
    }

    /**
     * Close socket, and leave the multicast group.
     */
    public final void close() {
        if (this.socket != null) {
            try {
                // group never changes after construction. In unicast mode openMulticast() never
                // runs, the interface list stays empty, and the MulticastSocket cast below is
                // never reached.
                final InetSocketAddress isa = new InetSocketAddress(group, port);
                final Enumeration enumInterfaces = interfaces.elements();
                while (enumInterfaces.hasMoreElements()) {
                    final NetworkInterface ni = (NetworkInterface) enumInterfaces
                            .nextElement();
                    ((MulticastSocket) this.socket).leaveGroup(isa, ni);
                }
                socket.close();
                this.socket = null;
            } catch (final Exception ex) {
                // Still release the socket when leaving a group fails.
                this.socket.close();
                this.socket = null;
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Attempt to receive a UDP packet.
     * 
     * It tries to receive data until the timeout set by open() has passed.
     * 
     * @return A byte array containing UDP packet payload.
     */
    public final byte[] receive() {
        byte[] reply = null;
        boolean read = true;
        // The deadline is checked only after a failed receive. With 1000 ms here and a 1000 ms
        // socket timeout, the first timeout lands near the deadline, so a wait can last up to
        // about 2000 ms.
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (this.socket != null && read == true) {
            try {
                // A new buffer per attempt keeps each returned array separate. Datagram bytes
                // beyond 1500 are discarded; 1500 fits seven 188-byte transport packets (1316
                // bytes).
                final byte[] buffer = new byte[1500];
                final DatagramPacket inPacket = new DatagramPacket(buffer,
                        buffer.length);
                this.socket.receive(inPacket);
                // Only the received length is copied, so the result is never padded to 1500.
                reply = new byte[inPacket.getLength()];
                System.arraycopy(inPacket.getData(), 0, reply, 0, reply.length);
                read = false;
            } catch (final SocketTimeoutException exception) {
                final long now = System.currentTimeMillis();
                if (now > end) {
                    read = false;
                }
            } catch (final Exception exception) {
                // Any other receive error keeps read true until the deadline has passed, so the
                // loop tries again until a packet or the deadline.
                reply = null;
                if (System.currentTimeMillis() > end) {
                    read = false;
                }
            }
        }
        return reply;
    }
}
