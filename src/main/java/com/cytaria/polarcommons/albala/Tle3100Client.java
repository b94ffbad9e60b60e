package com.cytaria.polarcommons.albala;

import com.cytaria.polarcommons.albala.tle3100protocol.ConfigBlockRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.DeviceInfo;
import com.cytaria.polarcommons.albala.tle3100protocol.DeviceMac;
import com.cytaria.polarcommons.albala.tle3100protocol.ExtendedDeviceInfo;
import com.cytaria.polarcommons.albala.tle3100protocol.HelloRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.HelloResponse;
import com.cytaria.polarcommons.albala.tle3100protocol.IpConfig;
import com.cytaria.polarcommons.albala.tle3100protocol.PacketFactory;
import com.cytaria.polarcommons.albala.tle3100protocol.PacketParser;
import com.cytaria.polarcommons.albala.tle3100protocol.Packet;
import com.cytaria.polarcommons.albala.tle3100protocol.ParamsRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.ParamsResponse;
import com.cytaria.polarcommons.albala.tle3100protocol.ProbeRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.Request;
import com.cytaria.polarcommons.albala.tle3100protocol.Response;
import com.cytaria.polarcommons.albala.tle3100protocol.SequenceAck;
import com.cytaria.polarcommons.albala.tle3100protocol.SequenceNotice;
import com.cytaria.polarcommons.albala.tle3100protocol.SequenceReply;
import com.cytaria.polarcommons.albala.tle3100protocol.SequenceRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.StatusRequest;
import com.cytaria.polarcommons.albala.tle3100protocol.StatusResponse;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The client class to connect with TLE3100 modules.
 */
public final class Tle3100Client implements TraceLog {

    /**
     * The registered mac address to identify the sender
     */
    private byte[] macAddress;

    /**
     * The registered module to identify the receptor
     */
    private ModuleInfo module;

    /**
     * The udp socket connection, or null if the connection is closed
     */
    private DatagramSocket udpSocket;

    /**
     * The tcp socket connection to a concrete module by the IP Address, or null if the connection is closed
     */
    private Socket tcpSocket;

    /**
     * Variable for switching the logic of reading the answer
     */
    private byte mode;

    /**
     * The UDP-Tpc Client. A client is a Mac Address, because it is the registered ID.
     *
     * @param macAddress The mac address of the sender
     */
    public Tle3100Client(byte[] macAddress) {
        // With no module, discovery still works, but setNetworkConfig and openTcpSocket throw
        // "Unknown TLE3100 module".
        this(macAddress, null);
    }

    /**
     * The UDP-Tpc Client. A client is a Mac Address, but can be built with a specific module,
     * because it is the registered ID.
     *
     * @param macAddress The mac address of the sender
     * @param module     The module to connect
     */
    public Tle3100Client(byte[] macAddress, ModuleInfo module) {
        // The array reference is stored as given, not copied, so later changes by the caller show
        // up in every packet sent.
        this.macAddress = macAddress;
        this.module = module;
    }

    /**
     * Build an UDP datagram socket to send broadcast UDP commands
     *
     * @throws Tle3100Exception If is impossible to build the socket
     */
    private void openUdpSocket() throws Tle3100Exception {
        try {
            // Calling again while open does nothing, so port 3002 is bound at most once per
            // open/close cycle.
            if (udpSocket != null) return;
            // Binding fails if local port 3002 is already in use, and that surfaces as
            // Tle3100Exception.
            udpSocket = new DatagramSocket(3002);
            udpSocket.setReuseAddress(true);
            // Each receive waits at most 2000 ms, and that timeout is what normally ends the
            // discovery loops.
            udpSocket.setSoTimeout(2000);
        } catch (Exception error) {
            // Left null so a later call tries to bind again instead of returning early.
            udpSocket = null;
            LOGGER.debug("OPEN datagramSocket: ", error);
            throw new Tle3100Exception("ERROR opening UDP communication");
        }
    }

    /**
     * Close the UDP connection
     */
    private void closeUdpSocket() {
        try {
            if (udpSocket != null) udpSocket.close();
        } catch (Exception error) {
            LOGGER.debug("CLOSE UDP Socket: ", error);
        } finally {
            // Null on every path so openUdpSocket builds a fresh socket next time.
            this.udpSocket = null;
        }
    }

    /**
     * Broadcast an UDP command
     *
     * @param command The command to broadcast
     * @throws Tle3100Exception If is impossible to send the command
     */
    private void sendUdpCommand(Packet command) throws Tle3100Exception {
        // openUdpSocket must have run first.
        if (udpSocket == null)
            throw new Tle3100Exception("The connection is closed");
        try {
            byte[] data = command.toBytes();
            // Sent as a limited broadcast to port 3001 (the address can be set with the system
            // property tle3100.broadcast); the target is named by the MAC fields inside the
            // packet, not by an IP address.
            InetAddress address = InetAddress.getByName(System.getProperty("tle3100.broadcast", "255.255.255.255"));
            DatagramPacket packet = new
                    DatagramPacket(data, data.length, address, 3001);
            udpSocket.send(packet);
        } catch (Exception error) {
            LOGGER.debug("SEND UDP_Command : ", error);
            throw new Tle3100Exception("ERROR sending the UDP command");
        }
    }

    /**
     * Capture an UDP answer
     *
     * @throws Tle3100Exception If is impossible to receive any answer (Timeout field empty)
     */
    private Packet receiveUdpAnswer() throws Tle3100Exception {
        if (udpSocket == null)
            throw new Tle3100Exception("The connection is closed");
        try {
            // Capture the answer packet
            byte[] data = new byte[100];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            udpSocket.receive(packet);
            return PacketFactory.parse(data);
        } catch (Exception error) {
            // Timeouts and parse errors both become the same Tle3100Exception; the cause is only
            // logged.
            LOGGER.debug("RECEIVE UDP_Answer : ", error);
            throw new Tle3100Exception("ERROR receiving the UDP command");
        }
    }

    /**
     * The parameter request is encapsulated into the TCP connection and sent to the remote
     * ALBALA module identified by the IP address
     */
    private void sendTcpRequest(Request request) throws Tle3100Exception {
        if (tcpSocket == null)
            throw new Tle3100Exception("The connection is closed");
        try {
            // Discards bytes already waiting, such as a late answer to an earlier request, so the
            // read that follows gets the reply to this request.
            tcpSocket.getInputStream().skip(tcpSocket.getInputStream().available());
            tcpSocket.getOutputStream().write(request.toBytes());
        } catch (InterruptedIOException timeout) {
            LOGGER.debug("SEND TCP_Request : ", timeout);
            throw new Tle3100Exception("ERROR: Timeout sending request");
        } catch (Exception error) {
            LOGGER.debug("SEND TCP_Request : ", error);
            throw new Tle3100Exception("ERROR sending the request");
        }
    }

    /**
     * Read the answer of the remote ALBALA module from the TCP connection
     *
     * @throws Tle3100Exception If is impossible to receive the answer
     */
    private Response receiveTcpAnswer() throws Tle3100Exception {
        if (tcpSocket == null)
            throw new Tle3100Exception("The connection is closed");
        try {
            // Capture the answer packet
            byte[] data = new byte[100];
            // A single read call: only the bytes it delivers are parsed, up to 100, and the rest
            // of the buffer stays zero.
            tcpSocket.getInputStream().read(data);
            // mode, set by the calling method before sending, tells the parser which answer layout
            // to expect.
            return PacketParser.parse(data, mode);
        } catch (InterruptedIOException timeout) {
            LOGGER.debug("RECEIVE TCP_Request : ", timeout);
            throw new Tle3100Exception("ERROR: Timeout receiving the answer");
        } catch (Exception error) {
            LOGGER.debug("RECEIVE TCP_Request : ", error);
            throw new Tle3100Exception("ERROR receiving the answer");
        }
    }

    /**
     * Discover any TLE3100 module connected in the network from this UDP-TCP client
     *
     * @return A sequence of the discovered modules
     * @throws Tle3100Exception If the sender mac address is unknown or the UDP socket can't be opened
     */
    public final Enumeration discoverModules() throws Tle3100Exception {
        if (macAddress == null)
            throw new Tle3100Exception("Unknown sender mac address");
        openUdpSocket();
        // Broadcast 6 times a UDP datagram packet to 255.255.255.255 with the sender MAC address
        DeviceMac discoverDevices = new DeviceMac();
        discoverDevices.setLocalMac(macAddress);
        // Six identical sends, and a module may answer more than once, which is why answers are
        // filtered by id below.
        for (int i = 0; i < 6; i++) sendUdpCommand(discoverDevices);
        // Capture the answers
        Hashtable discoveredModules = new Hashtable(0);
        // At most 6 rounds of up to 6 answers each, so no more than 36 replies are read; a receive
        // timeout usually ends it sooner.
        for (int i = 0; i < 6; i++) {
            try {
                // An answer that is not an ExtendedDeviceInfo throws ClassCastException, which the
                // catch below treats like a timeout.
                int needSyncAttemps = 0;
                // Capture the answer packet
                ExtendedDeviceInfo answer = (ExtendedDeviceInfo) receiveUdpAnswer();
                // A null from the parser ends the current round without an error.
                while (answer != null && needSyncAttemps < 6) {
                    // Only names starting with TLE3100P01 are kept, but other answers still count
                    // against the six attempts.
                    if (answer.getDeviceName().startsWith("TLE3100P01")) {
                        ModuleInfo discoveredModule = new ModuleInfo();
                        discoveredModule.setMacAddress(answer.getRemoteMac());
                        discoveredModule.setName(answer.getDeviceId());
                        discoveredModule.setAddress(answer.getIpAddress());
                        discoveredModule.setGateway(answer.getSubnetMask());
                        discoveredModule.setNetmask(answer.getGateway());
                        discoveredModule.setModel(answer.getDeviceName());

                        // Keyed by device id, so repeated answers from one module keep the first
                        // entry.
                        if (!discoveredModules.containsKey(discoveredModule.getName()))
                            discoveredModules.put(discoveredModule.getName(), discoveredModule);
                    }
                    needSyncAttemps++;
                    // Capture the answer packet
                    answer = needSyncAttemps < 6 ? (ExtendedDeviceInfo) receiveUdpAnswer() : null;
                }
            }
            catch(Exception error) {
                // Any failure, usually the 2000 ms timeout, ends discovery and returns what was
                // found so far; the caller never sees an exception from this loop.
                closeUdpSocket(); return discoveredModules.elements();
            }
        }
        // Both exits close the socket, so a later discovery can bind port 3002 again.
        closeUdpSocket(); return discoveredModules.elements();
    }

    /**
     * Set the IPv4 network configuration of the module
     *
     * @param newAddress The new IPv4 address of the remote TLE3100 node
     * @param newNetmask The new network mask of the remote TLE3100 node
     * @param newGateway The new network gateway of the remote TLE3100 node
     * @throws Tle3100Exception If is impossible to configure the IP network
     */
    public final void setNetworkConfig(InetAddress newAddress, InetAddress newNetmask, InetAddress newGateway) throws Tle3100Exception {
        if (macAddress == null)
            throw new Tle3100Exception("Unknown sender mac address");
        if (module == null)
            throw new Tle3100Exception("Unknown TLE3100 module");
        // The packet carries both MACs, ours as sender and the module's as target.
        IpConfig newIpSettings = new IpConfig();
        newIpSettings.setLocalMac(macAddress);
        newIpSettings.setRemoteMac(module.getMacAddress());
        newIpSettings.setIpAddress(newAddress);
        newIpSettings.setSubnetMask(newNetmask);
        newIpSettings.setGateway(newGateway);
        openUdpSocket();
        DeviceInfo result;
        try {
            sendUdpCommand(newIpSettings);
            // Capture the answer packet
            result = (DeviceInfo) receiveUdpAnswer();
        } finally {
            // Closed before the check, so a mismatch still releases the port.
            closeUdpSocket();
        }
        // The reply reports the module's resulting settings, and success requires all three to
        // equal what was sent.
        if (result.getIpAddress().equals(newAddress) && result.getSubnetMask().equals(newNetmask) && result.getGateway().equals(newGateway))
            return;
        throw new Tle3100Exception("ERROR setting the Network Configuration in TLE3100 module!!!");
    }

    /**
     * Synchronize the module info
     *
     * @throws Tle3100Exception If is impossible to get the IP address of the Module
     */
    public final void syncModuleInfo() throws Tle3100Exception {
        boolean isModuleInfoSynced = false;
        // Needs a module; it is matched by name against the discovered device ids.
        Enumeration discoveredModules = this.discoverModules();
        // Update the TLE3100 IPv4 address to connect
        while (!isModuleInfoSynced) {
            // If no discovered name matches, a Tle3100Exception is thrown once the
            // enumeration runs out. Only address, gateway and netmask are copied; MAC and model
            // keep their old values.
            if (!discoveredModules.hasMoreElements())
                throw new Tle3100Exception("TLE3100 module not found");
            ModuleInfo sender = (ModuleInfo) discoveredModules.nextElement();
            if (module.getName().equals(sender.getName())) {
                module.setAddress(sender.getAddress());
                module.setGateway(sender.getGateway());
                module.setNetmask(sender.getNetmask());
                isModuleInfoSynced = true;
            }
        }
    }

    /**
     * Get the TLE3100 module connected to the client
     *
     * @return The TLE3100 module connected to the client, or null if none
     */
    public final ModuleInfo getModule() {
        return this.module;
    }

    /**
     * Build an TCP local socket to the remote module.
     * ATTENTION: The Opening/Closing cycle must be done by the caller.
     *
     * @throws Tle3100Exception If is impossible to build the socket
     */
    public final void openTcpSocket() throws Tle3100Exception {
        if (module == null)
            throw new Tle3100Exception("Unknown TLE3100 module");
        try {
            // If already open, it returns without reconnecting, so a changed module address takes
            // effect only after closeTcpSocket.
            if (tcpSocket != null) return;
            // Use the textual address as host name of the remote address
            InetAddress address = module.getAddress();
            // getByAddress does no name lookup, so building the address never waits on DNS.
            address = InetAddress.getByAddress(address.getHostAddress(), address.getAddress());
            // Connects to port 3000; the 2000 ms timeout set below bounds each read, not the
            // connect itself.
            tcpSocket = new Socket(address, 3000);
            tcpSocket.setReuseAddress(true);
            tcpSocket.setSoTimeout(2000);
        } catch (Exception soex) {
            // Left null so a failed open can be retried.
            tcpSocket = null;
            LOGGER.debug("OPEN TCP Socket: ", soex);
            throw new Tle3100Exception("ERROR opening communication with TLE3100 module");
        }
    }

    /**
     * Close the local TCP connection of the TLE3100 Client
     */
    public final void closeTcpSocket() {
        try {
            if (tcpSocket != null) tcpSocket.close();
        } catch (Exception error) {
            LOGGER.debug("CLOSE TCP Socket: ", error);
        } finally {
            // Null on every path so openTcpSocket connects again next time.
            this.tcpSocket = null;
        }
    }

    /**
     * Ask to the remote module about the value of a string parameter.
     *
     * @param branchIdentifier A brand internal identifier
     * @param paramIdentifier  A brand parameter identifier
     * @return The string parameter
     * @throws Tle3100Exception If is impossible to retrive a remote string
     */
    public final String readStringParameter(byte branchIdentifier, byte paramIdentifier) throws Tle3100Exception {
        // Set before sending so receiveTcpAnswer parses in mode 1.
        mode = 1;
        HelloRequest request = new HelloRequest();
        request.setAddress(branchIdentifier);
        request.setChannel(paramIdentifier);
        sendTcpRequest(request);
        // Any other answer type throws ClassCastException, which is not wrapped in
        // Tle3100Exception.
        HelloResponse answer = (HelloResponse) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("Unknown answer");
        return answer.getText();
    }

    /**
     * Read the control register (Configuration parameters) from the ASW3000 device
     *
     * @return The ConfigRecord object with the control register
     * @throws Tle3100Exception If is impossible to read the register
     */
    public final ConfigRecord readControlRegister() throws Tle3100Exception {
        // Mode 2 is shared by every ASW3000 exchange in this class.
        mode = 2;
        StatusRequest request = new StatusRequest();
        // Address and channel are both 1 in every TCP request this class sends.
        request.setAddress((byte) 1);
        request.setChannel((byte) 1);
        sendTcpRequest(request);
        ParamsResponse answer = (ParamsResponse) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("ERROR reading the Control Register of the ASW3000 device.");
        return answer.getParams();
    }

    /**
     * Write the control register (Configuration parameters) of the ASW3000 device
     *
     * @param params  The new config record to modify the configuration of the remote module
     * @throws Tle3100Exception If is impossible to write the configuration
     */
    public final void writeControlRegister(ConfigRecord params) throws Tle3100Exception {
        mode = 2;
        ParamsRequest request = new ParamsRequest(params);
        request.setAddress((byte) 1);
        request.setChannel((byte) 1);
        sendTcpRequest(request);
        SequenceReply answer = (SequenceReply) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("Unknown answer");
        // 20033 is the reply for an unavailable module; any value other than 20299 counts as a
        // failed write.
        if (answer.getSequence() == 20033)
            throw new Tle3100Exception("ERROR ASW3000 module not available.");
        if (answer.getSequence() != 20299)
            throw new Tle3100Exception("ERROR writting the ASW3000 control register.");
    }

    /**
     * Make the backup of the control register of the ASW3000 device
     *
     * @throws Tle3100Exception If is impossible to make the backup
     */
    public final void backupControlRegister() throws Tle3100Exception {
        mode = 2;
        SequenceRequest request = new SequenceRequest();
        request.setAddress((byte) 1);
        request.setChannel((byte) 1);
        sendTcpRequest(request);
        SequenceAck answer = (SequenceAck) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("Unknown answer");
        if (answer.getSequence() == 20033)
            throw new Tle3100Exception("ERROR ASW3000 module not available.");
        if (answer.getSequence() != 20299)
            throw new Tle3100Exception("ERROR making the backup of the ASW3000 control register.");
    }

    /**
     * Read the status register from the ASW3000 device
     *
     * @return The Status object with the status register
     * @throws Tle3100Exception If is impossible to read the register
     */
    public final Status readStatusRegister() throws Tle3100Exception {
        mode = 2;

        ProbeRequest request = new ProbeRequest();
        request.setAddress((byte) 1);
        request.setChannel((byte) 1);
        sendTcpRequest(request);
        StatusResponse answer = (StatusResponse) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("ERROR reading the Status Register of the ASW3000 device.");
        return answer.getStatus();
    }

    /**
     * Write the control register of the AVP1222 module
     *
     * @param controlWord The new control word
     * @throws Tle3100Exception If is impossible to write the configuration
     */
    public final void writeAvp1222ControlRegister(Tle3100ControlWord controlWord) throws Tle3100Exception {
        // Mode 3 is used only for the AVP1222 exchange.
        mode = 3;

        ConfigBlockRequest request = new ConfigBlockRequest(controlWord);
        request.setAddress((byte) 1);
        request.setChannel((byte) 1);
        sendTcpRequest(request);
        SequenceNotice answer = (SequenceNotice) receiveTcpAnswer();
        if (answer == null)
            throw new Tle3100Exception("Unknown answer");
        if (answer.getSequence() == 20033)
            throw new Tle3100Exception("ERROR AVP1222 module not available");
        if (answer.getSequence() != 20299)
            throw new Tle3100Exception("ERROR writting the AVP1222 control register");
    }

    /**
     * The clone method only copy the data, not the live
     */
    private Tle3100Client copyClient() {
        // Sockets and mode are not copied, so the copy starts with both connections closed and its
        // own MAC array; the module is copied when present.
        return new Tle3100Client(macAddress.clone(), module == null ? null : module.clone());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // No CloneNotSupportedException is ever thrown here, despite the declaration.
        return copyClient();
    }

}
