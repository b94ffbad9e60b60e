package com.cytaria.polarplusmanager.sap;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TcpSapListener extends SapListener {
    private ServerSocket serverSocket = null;
    private InetAddress address = null;
    private int port = 0;
    private Hashtable clientThreads = new Hashtable(0);

    // ***********************************************************************************
    // Constructor
    // ***********************************************************************************
    //
    public TcpSapListener(InetAddress address, int port, SapDiscovery outputQueue) {
        super(outputQueue);
        // copy the address, using its host address as the host name
        try {
            // Builds a copy whose host name is the literal address text, so later host-name
            // lookups need no reverse DNS. If that fails for any reason, the given instance is
            // kept as is.
            this.address = InetAddress.getByAddress(address.getHostAddress(), address.getAddress());
        } catch (Exception ex) {
            this.address = address;
        }
        this.port = port;
    }

    /**
     * Remove a device from the SAP
     *
     * @param device the device to remove
     */
    @Override
    public final void removeDevice(AbstractDevice device) {
        super.removeDevice(device);
        // interrupt the related ThreadListener
        String clientAddress = device.getAddress().getHostAddress();
        Thread clientThread = null;
        try {
            // Client threads are keyed by the peer's host address text, the same key used when
            // they are registered. A missing entry gives null here, and the exception is
            // swallowed.
            clientThread = (Thread) clientThreads.get(clientAddress);
            clientThread.interrupt();
            // Blocks the caller until the listener thread has finished its cleanup.
            clientThread.join();
        } catch (Exception e) {
            // do not care
        }
        try {
            // Runs even if the interrupt or join failed, so the map entry is always dropped.
            clientThreads.remove(clientAddress);
        } catch (Exception e) {
            // do not care
        }
    }

    // ***********************************************************************************
    // SAP name
    // ***********************************************************************************
    //
    @Override
    public final String getSourceName() {
        // Masking keeps the printed port within 0..65535; for example 70000 would print as 4464.
        return "TCP:" + address.getHostAddress() + ":" + Integer.toString(port & 0xFFFF);
    }

    // ***********************************************************************************
    // Override the Runnable method
    // ***********************************************************************************
    //
    @Override
    public final void run() {
        int errorServerCount = 0;
        // opens the Server Socket
        try {
            openServerSocket();
        } catch (Exception se) {
            // If the server socket cannot be opened, the thread ends without listening and without
            // logging.
            return;
        }
        // The SAP Listener Thread
        LOGGER.debug("Create & Run the TCP SAP Listener Server Thread...");
        while (!this.isInterrupted()) {
            try {
                // listening for new TCP connection from clients
                Socket clientSocket = serverSocket.accept();
                // New client connected to the Server Socket
                // Create & Run a specific TcpUnicastSapManager
                Thread clientThread = new Thread("PrivateTcpUnicastSapManager") {
                    // ************************************************************
                    // Data members
                    // ************************************************************
                    //
                    private Socket socket = null;
                    private DataInputStream input = null;

                    // ************************************************************
                    // Constructor
                    // ************************************************************
                    //
                    {
                        // Instance initializer: runs while the thread object is being built, still
                        // on the accepting thread.
                        socket = clientSocket;
                        input = new DataInputStream(clientSocket.getInputStream());
                        // This timeout drives the silence counting in run and lets an interrupt end it.
                        clientSocket.setSoTimeout(1500);
                    }

                    // ************************************************************
                    // Private read functions
                    // ************************************************************
                    // Read all bytes expected
                    private void readFully(byte[] array, int length) throws Exception {
                        // A frame longer than the buffer (1300 bytes) throws a plain Exception,
                        // which the run loop counts as an error, not as end of stream.
                        if (array.length < length) {
                            throw new Exception();
                        }
                        int i = 0;
                        while (i < length) {
                            // read may return fewer bytes than asked, so this loops until exactly
                            // length bytes are in the array.
                            int n = input.read(array, i, length - i);
                            if (n == -1) {
                                // the client closed the connection
                                throw new EOFException();
                            }
                            i += n;
                        }
                    }

                    // ************************************************************
                    // Thread run method
                    // ************************************************************
                    @Override
                    public final void run() {
                        int errorServerCount = 0;
                        int timeoutCount = 0;
                        LOGGER.debug("Create & Run the TCP SAP Listener Thread...");
                        // One buffer is reused for every frame; the packet is built from it before
                        // the next read overwrites it.
                        byte[] bytes = new byte[1300];
                        while (!isInterrupted()) {
                            try {
                                // receive SAP Packet from client. wait data from client
                                // the first 2 bytes = length of the SAP Packet (unsigned short)
                                readFully(bytes, 2);
                                // Masking turns the signed short into 0..65535, so a prefix read
                                // as -1 becomes 65535.
                                int sapPacketSize = ByteUtils.getShort(bytes, 0) & 0xFFFF;
                                // read the rest
                                readFully(bytes, sapPacketSize);
                                // Data OK ?
                                if (sapPacketSize > 0) {
                                    // Any valid frame resets both counters, so only consecutive
                                    // timeouts or errors close the client.
                                    timeoutCount = 0;
                                    errorServerCount = 0;
                                    // queue SAP packet
                                    SapPacket sapPacket = new SapPacket(bytes, sapPacketSize);
                                    // enqueue the new SAP Packet into the Output Queue
                                    // with synchronization on the queue
                                    synchronized (queue) {
                                        queue.enqueue(sapPacket);
                                    }
                                } else {
                                    timeoutCount++;
                                }
                            } catch (SocketTimeoutException se) {
                                LOGGER.debug("TCP SAP Listener TIMEOUT !!!!" + se.toString());
                                // check if this client must be closed
                                if (timeoutCount > 4) {
                                    interrupt();
                                } else {
                                    timeoutCount++;
                                }
                            } catch (IOException ie) {
                                LOGGER.error("ERROR IO = " + ie.toString());
                                // Any other I/O error, including end of stream, closes the client
                                // at once.
                                interrupt();
                            } catch (InterruptedException ie) {
                                interrupt();
                            } catch (Exception e) {
                                LOGGER.debug("ERROR in TCP SAP Listener == " + e.toString());
                                // check if this client must be closed
                                if (errorServerCount > 3) {
                                    interrupt();
                                } else {
                                    errorServerCount++;
                                }
                            }
                        }
                        // update Devices Status
                        setDeviceStatus((byte) 4);
                        // close Socket
                        closeSocket();
                    }

                    // ************************************************************
                    // Close Socket
                    // ************************************************************
                    //
                    private void closeSocket() {
                        try {
                            if (socket == null) {
                                return;
                            }
                            // Unread bytes still buffered are discarded before both directions are
                            // shut down.
                            socket.getInputStream().skip(socket.getInputStream().available());
                            socket.shutdownInput();
                            socket.shutdownOutput();
                            socket.close();
                            LOGGER.debug("... TCP SAP listener Closed Socket !!!!!!!!!!!!!!");
                        } catch (Exception e) {
                            LOGGER.error("ERROR Closing Socket: " + e.toString());
                        }
                    }
                };
                // run ClientThread
                clientThread.start();
                // add the new ClientThread to the HashTable collection, stopping the one it replaces
                Thread previous = (Thread) clientThreads.put(clientSocket.getInetAddress().getHostAddress(), clientThread);
                if (previous != null) {
                    previous.interrupt();
                }
            } catch (SocketTimeoutException se) {
                // no client connected before the accept timeout, keep listening
            } catch (IOException ie) {
                // check if the server socket must be recovered
                LOGGER.error("ERROR IO TCP SAP Server Listener == " + ie.toString());
                // Past this limit the error is only logged, and the loop keeps accepting.
                if (errorServerCount > 5) {
                    // no more recovery attempts
                } else {
                    errorServerCount++;
                    try {
                        closeServerSocket();
                        openServerSocket();
                        // A successful reopen resets the counter, so the limit counts failed
                        // attempts in a row.
                        errorServerCount = 0;
                    } catch (Exception se) {
                    }
                }
            } catch (Exception e) {
                // check if the server socket must be recovered
                LOGGER.error("ERROR TCP SAP Server Listener == " + e.toString());
                // Past the limit, this branch closes the server socket and ends the thread without
                // stopping the client threads.
                if (errorServerCount > 5) {
                    // stop the server thread
                    closeServerSocket();
                    return;
                } else {
                    // try to recover the server connection
                    errorServerCount++;
                    try {
                        closeServerSocket();
                        openServerSocket();
                        errorServerCount = 0;
                    } catch (Exception se) {
                    }
                }
            }
        }
        // TcpSapListener is interrupted: close all ClientThreads
        // interrupt all Threads till all works stop
        Enumeration enumClient = clientThreads.elements();
        Thread clientThread = null;
        while (enumClient.hasMoreElements()) {
            clientThread = (Thread) enumClient.nextElement();
            clientThread.interrupt();
        }
        // JOIN all Threads till all works stop
        Enumeration enumClient2 = clientThreads.elements();
        Thread clientThread2 = null;
        while (enumClient2.hasMoreElements()) {
            try {
                clientThread2 = (Thread) enumClient2.nextElement();
                clientThread2.join();
            } catch (Exception ex) {
            }
        }
        // close the ServerSocket
        closeServerSocket();
    }

    // *********************************************************************************
    // open SERVER Socket
    // *********************************************************************************
    //
    private void openServerSocket() throws Exception {
        // Only creates a socket when none exists, so calling this again while one is held does
        // nothing.
        if (serverSocket == null) {
            LOGGER.debug("!!!!!!!!!!!!!!!  TCP SAP listener NEW Server Socket ...");
            serverSocket = new ServerSocket();
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            serverSocket.bind(socketAddress);
            // accept returns at least once a second with SocketTimeoutException, letting the loop
            // re-check isInterrupted.
            serverSocket.setSoTimeout(1000);
            serverSocket.setReuseAddress(true);
        }
    }

    // *********************************************************************************
    // close SERVER Socket
    // *********************************************************************************
    //
    private void closeServerSocket() {
        try {
            if (serverSocket == null) {
                return;
            }
            serverSocket.close();
            LOGGER.debug("... TCP SAP listener Closed Server Socket !!!!!!!!!!!!!!");
        } catch (Exception e) {
            LOGGER.error("ERROR Closing Server Socket: " + e.toString());
        } finally {
            // Forgotten even if close throws, so the next openServerSocket always creates a new socket.
            serverSocket = null;
        }
    }
}
