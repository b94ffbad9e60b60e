/*
 * Drives a networked device over RPC. Each public method builds one request, sends it through a
 * FragmentingRpcClient and turns the typed reply into plain values, vectors or descriptors. Most
 * calls go through exchange, which nests a command in a SizedMessage (524) and a kind 4 Packet,
 * then unwraps the reply in reverse order and checks each layer with checkReply, checkReplyHeader
 * and checkReplyPayload. A few calls build the SizedMessage or Packet themselves with their own
 * codes. Most operations throw CommandException(5) until open succeeds, and some also need a key
 * in the settings table; the short methods at the end forward to the operations under other names.
 */
package zenraro.newDriver;

import zenraro.NetException;
import zenraro.application.user.ServiceEntry;
import zenraro.newDriver.commands.ModeCommand;
import zenraro.newDriver.commands.Command;
import zenraro.newDriver.commands.TextReply;
import zenraro.newDriver.commands.FlagIndexCommand;
import zenraro.newDriver.commands.InfoReply;
import zenraro.newDriver.commands.PayloadCommand;
import zenraro.newDriver.commands.ValueCommand;
import zenraro.newDriver.commands.BlockCommand;
import zenraro.newDriver.commands.SimpleCommand;
import zenraro.newDriver.commands.AddressCommand;
import zenraro.newDriver.commands.CodeReply;
import zenraro.newDriver.commands.TokenCommand;
import zenraro.newDriver.commands.StatusCommand;
import zenraro.newDriver.commands.StateReply;
import zenraro.newDriver.commands.LengthPrefixedData;
import zenraro.newDriver.commands.StatusReply;
import zenraro.newDriver.commands.SingleByteCommand;
import zenraro.newDriver.commands.IntValueCommand;
import zenraro.newDriver.commands.NamedValueCommand;
import zenraro.newDriver.commands.ResponseHeader;
import zenraro.newDriver.commands.ExtendedRequest;
import zenraro.newDriver.commands.SocketAddressInfo;
import zenraro.newDriver.commands.IpAddressInfo;
import zenraro.newDriver.commands.ListCommand;
import zenraro.newDriver.commands.DetailedResponse;
import zenraro.newDriver.commands.ExtendedQuery;
import zenraro.newDriver.commands.ShortListResponse;
import zenraro.newDriver.commands.NamedDescriptorResponse;
import zenraro.newDriver.commands.RawBytesCommand;
import zenraro.newDriver.commands.BytePairCommand;
import zenraro.newDriver.commands.FixedLengthDataResponse;
import zenraro.newDriver.commands.RemainingDataResponse;
import zenraro.newDriver.commands.FixedLengthBlobResponse;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.commands.ConnectionCommand;
import zenraro.newDriver.commands.IntCommand;
import zenraro.newDriver.commands.RawPayloadCommand;
import zenraro.newDriver.commands.ResultResponse;
import zenraro.newDriver.commands.CopiedDataResponse;
import zenraro.newDriver.commands.ByteCommand;
import zenraro.newDriver.commands.ByteListResponse;
import zenraro.newDriver.commands.SubCommand;
import zenraro.newDriver.commands.ShortListCommand;
import zenraro.newDriver.commands.PayloadResponse;
import zenraro.newDriver.commands.TypedByteCommand;
import zenraro.newDriver.commands.ByteVectorResponse;
import zenraro.newDriver.commands.EntryListResponse;
import zenraro.newDriver.commands.StartDeviceCommand;
import zenraro.newDriver.commands.ByteValueCommand;
import zenraro.newDriver.commands.ShortIntPairResponse;
import zenraro.newDriver.commands.TableSectionResponse;
import zenraro.newDriver.commands.ByteResponse;
import zenraro.newDriver.commands.DataBlockResponse;
import zenraro.newDriver.commands.AttributeListResponse;
import zenraro.newDriver.commands.FlagsCommand;
import zenraro.newDriver.commands.TunerConfigurationCommand;
import zenraro.newDriver.commands.FourIntByteCommand;
import zenraro.newDriver.commands.BridgeConfigCommand;
import zenraro.newDriver.commands.ConfigCommand;
import zenraro.newDriver.commands.ByteVectorCommand;
import zenraro.newDriver.commands.TwoByteCommand;
import zenraro.newDriver.commands.FlagByteResponse;
import zenraro.newDriver.commands.BooleanDataResponse;
import zenraro.newDriver.commands.ModelResponse;
import zenraro.newDriver.commands.OptionalByteResponse;
import zenraro.newDriver.commands.ByteArrayResponse;
import zenraro.newDriver.commands.ReadingTimeoutCommand;
import zenraro.newDriver.commands.OptionalByteListResponse;
import zenraro.newDriver.commands.InputDescriptorCommand;
import zenraro.newDriver.commands.NamedRecord;
import zenraro.newDriver.commands.ParamCommand;
import zenraro.newDriver.commands.AddTableSectionCommand;
import zenraro.newDriver.commands.FlagCommand;
import zenraro.newDriver.commands.NestedCommand;
import zenraro.newDriver.commands.ObjectCommand;
import zenraro.newDriver.commands.CommandReply;
import zenraro.newDriver.commands.ProgramMapListCommand;
import zenraro.newDriver.commands.ModeResponse;
import zenraro.newDriver.commands.TableSectionListCommand;
import zenraro.newDriver.commands.ValueResponse;
import zenraro.newDriver.commands.EntryCommand;
import zenraro.newDriver.commands.PeerAddressResponse;
import zenraro.newDriver.commands.DescriptorListCommand;
import zenraro.newDriver.commands.EntryResponse;
import zenraro.newDriver.commands.SingleEntryCommand;
import zenraro.newDriver.commands.AttributeResponse;
import zenraro.newDriver.commands.CodeResponse;
import zenraro.newDriver.commands.IpConfigurationResponse;
import zenraro.newDriver.commands.FlagResponse;
import zenraro.newDriver.commands.StreamingServiceConfigCommand;
import zenraro.newDriver.commands.LevelResponse;
import zenraro.newDriver.commands.ConnectCommand;
import zenraro.newDriver.commands.AddScramblingGroupCommand;
import zenraro.newDriver.commands.PeerAddress;
import zenraro.newDriver.commands.StateResponse;
import zenraro.newDriver.commands.DeleteInputCommand;
import zenraro.newDriver.commands.AddInputInfoCommand;
import zenraro.newDriver.commands.EnableCommand;
import zenraro.newDriver.commands.Packet;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.commands.PeerInfo;
import zenraro.newDriver.commands.BridgeInfo;
import zenraro.newDriver.commands.ItemListCommand;
import zenraro.newDriver.commands.PayloadMessage;
import zenraro.newDriver.commands.ReportCommand;
import zenraro.newDriver.commands.DescriptorResponse;
import zenraro.newDriver.commands.BissControlWordCommand;
import zenraro.newDriver.commands.CounterCommand;
import zenraro.newDriver.commands.ModifyOutputCommand;
import zenraro.newDriver.commands.PairCommand;
import zenraro.newDriver.commands.RawDataResponse;
import zenraro.newDriver.commands.ProgramMapListResponse;
import zenraro.newDriver.commands.SetNetworkCommand;
import zenraro.newDriver.commands.WrapperCommand;
import zenraro.newDriver.commands.ByteListInfo;
import zenraro.newDriver.commands.TableUpdateCommand;
import zenraro.newDriver.commands.ByteVectorReply;
import zenraro.newDriver.commands.Message;
import zenraro.newDriver.commands.SizedMessage;
import zenraro.newDriver.commands.ProgramMapCommand;
import zenraro.newDriver.commands.DescriptorBlock2;
import zenraro.newDriver.commands.AddOutputCommand;
import zenraro.newDriver.commands.ModifyInputCommand;
import zenraro.newDriver.commands.ByteListReply;
import zenraro.newDriver.commands.DescriptorReply;
import zenraro.newDriver.commands.CommandException;
import zenraro.newDriver.commands.DoubleByteCommand;
import zenraro.newDriver.commands.StringListReply;
import zenraro.newDriver.commands.HighLowShortCommand;
import zenraro.newDriver.commands.ByteReply;
import zenraro.newDriver.commands.ShortParamCommand;
import zenraro.newDriver.commands.UnsignedByteListReply;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.newDriver.commands.RemoveInputCommand;
import zenraro.newDriver.commands.ProgramMapInfoCommand;
import zenraro.newDriver.commands.ShortCommand;
import zenraro.newDriver.commands.ArrayCommand;
import zenraro.newDriver.commands.ByteArrayCommand;
import zenraro.newDriver.commands.PortCommand;
import zenraro.newDriver.commands.RawDataReply;
import zenraro.newDriver.descriptors.FlowSpecDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.tables.Attribute;
import zenraro.tables.DescriptorTableSection;
import zenraro.tables.EntrySection;
import zenraro.tables.PagedSection;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.SectionPacket;
import zenraro.tables.Table;

import com.cytaria.cimmi.ApduFrame;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class RpcManager implements TraceLog {
	/**
	 * The client shared by every call except removeAllStreamingServicesRemote and the
	 * three-argument setTunerConfigurationSlave, which build their own. Its timeout, set through
	 * setTimeout, applies to all of them, and close or closeDevice releases it.
	 */
	private FragmentingRpcClient connection;
	/**
	 * Set to true only after sendOpen's reply passes checkReply, and set to false by close. Most
	 * public methods test it first and throw CommandException(5) while it is false. resetDevice,
	 * restartLite, filterTable and the plain getters skip that test.
	 */
	private boolean opened = false;
	/**
	 * Tracks whether service information is currently stopped, so that a repeated stop or start
	 * returns without sending anything. It changes only after the device accepts the command, and
	 * it is set back when a request fails.
	 */
	private boolean serviceInfoStopped = false;
	/**
	 * Table of allowed request codes, replaced as a whole by setSettings and its aliases. Methods
	 * that need a key look it up by an Integer code and throw CommandException(6) when the key is
	 * absent. While the field is null, those lookups throw NullPointerException, which the
	 * methods' generic catch turns into a NetException. readChannelGroup is the one caller that
	 * tests for null first.
	 */
	private Hashtable settings;

	/**
	 * Only creates the client; nothing is sent to the device until open. The port is masked to its
	 * low 16 bits in the log text only, so -1 logs as 65535 while the client receives the value
	 * unchanged.
	 */
	public RpcManager(InetAddress inetAddress, int port, byte[] uuid) {
		connection = new FragmentingRpcClient(inetAddress, port, uuid);
		LOGGER.debug("Open RPC Manager to " + inetAddress.getHostAddress()
				+ ":" + Integer.toString(port & 0xffff));
	}

	/**
	 * Checks the outer reply against the packet that was sent. The tests run in a fixed order, so
	 * a reply with several faults reports the first one: code 4 when the packet's sequence value
	 * is below the header's length, code 2 when the header's request id differs from the packet
	 * kind, and code 1 for any nonzero status. For example, sequence 8 with length 12 gives 4 even
	 * if the status is also nonzero.
	 */
	private static void checkReply(Packet packet, ResponseHeader responseHeader)
			throws CommandException {
		if (packet.getSequence() < responseHeader.getLength()) {
			throw new CommandException(4);
		} else if (packet.getKind() != responseHeader.getRequestId()) {
			throw new CommandException(2);
		} else if (responseHeader.getStatus() != 0) {
			throw new CommandException(1);
		}
	}

	/**
	 * Runs the same three tests one layer in, against the SizedMessage. Code 4 means its payload
	 * size is smaller than the result's sequence value, code 2 means its request id differs from
	 * the result's length field, and code 1 means a nonzero error code. Only a strictly smaller
	 * size fails, so a payload size of 6 against a sequence of 6 passes.
	 */
	private static void checkReplyHeader(SizedMessage sizedMessage,
			ResultResponse resultResponse) throws CommandException {
		if (sizedMessage.getPayloadSize() < resultResponse.getSequence()) {
			throw new CommandException(4);
		} else if (sizedMessage.getRequestId() != resultResponse
				.getLength()) {
			throw new CommandException(2);
		} else if (resultResponse.getErrorCode() != 0) {
			throw new CommandException(1);
		}
	}

	/**
	 * The innermost check, run against the command itself. Code 4 and code 2 still mean a length
	 * or id mismatch. Unlike the outer two checks, a nonzero status is thrown as the status value
	 * itself, so a status of 7 surfaces as CommandException(7) rather than 1.
	 */
	private static void checkReplyPayload(Command query, CommandReply rpcReply)
			throws CommandException {
		if (query.size() < rpcReply.getLength()) {
			throw new CommandException(4);
		} else if (query.getCommandCode() != rpcReply
				.getCommandId()) {
			throw new CommandException(2);
		} else if (rpcReply.getStatus() != 0) {
			throw new CommandException(
					rpcReply.getStatus());
		}
	}
	
	
	/**
	 * Sends one command through rpcClient, which is either the shared connection or a temporary
	 * client. When response is false, nothing is read or checked and the method returns null, so
	 * any caller that casts and reads the reply must pass true. When response is true, a failed
	 * check throws before the next layer is cast. A reply of the wrong class throws
	 * ClassCastException, which the public callers turn into a NetException.
	 */
	private CommandReply exchange(Command query, FragmentingRpcClient rpcClient, boolean response) throws NetException {
		CommandReply rpcReply = null;
		SizedMessage request = null;
		Packet packet = null;
		ResultResponse result = null;
		RpcSession rpcSession = null;
		RpcResponse rpcResponse = null;
		ResponseHeader responseHeader = null;
		
		try {
			// The wrapping order has to mirror the unwrapping below. checkReply compares against
			// packet, checkReplyHeader against request, and checkReplyPayload against the original
			// query.
			request = new SizedMessage(524, query.size(), query);
			packet = new Packet(4, request.getLength(), request);
			rpcSession = new RpcSession(packet);
			// The response flag goes down to invoke. When it is false, the returned RpcResponse is
			// never looked at.
			rpcResponse = rpcClient.invoke(rpcSession, response);
			if(response) {
				responseHeader = rpcResponse.getResult();
				checkReply(packet, responseHeader);
				result = (ResultResponse) responseHeader.getBody();
				checkReplyHeader(request, result);
				rpcReply = (CommandReply) result.getData();
				checkReplyPayload(query, rpcReply);
			}
		} catch(CommandException ce) {
			throw ce;
		}
		finally {
			packet = null;
			request = null; query = null;
			rpcSession = null;
			rpcResponse = null;
			responseHeader = null;
			result = null;
		}
		
		return rpcReply;
	}

	/**
	 * The client waits 5000 ms longer than the number given, so 3000 becomes 8000. The value is
	 * not checked, so a negative timeout shrinks that margin.
	 */
	public final void setTimeout(int timeout) {
		connection.setTimeout(timeout + 5000);
	}

	public final InetAddress getConnectionAddress() {
		return connection.getAddress();
	}
    
	/**
	 * Releases the client and marks the manager closed without telling the device. closeDevice
	 * sends the close command first and then calls this.
	 */
	public final void close() {
		connection.releaseResources();
		opened = false;
	}

	/**
	 * Aborts only the client. The opened flag stays set, so later calls still pass the open check.
	 */
	public final void disconnect() {
		connection.abort();
	}
	
	/**
	 * Keeps the caller's table by reference, so later changes the caller makes to it are seen by
	 * every method that consults it.
	 */
	public final void setSettings(Hashtable hashtable) {
		settings = hashtable;
	}

	/*
	 * open the specify device chanel
	 */
	public final void open() throws NetException {
		// Always opens device 1. A second call after a successful open returns at once, because
		// sendOpen tests the flag first.
		sendOpen(1);
	}
	

	/*
	 * open the specify device chanel
	 */
	private synchronized void sendOpen(int deviceid) throws NetException {
		// The method is synchronized, so two threads cannot both pass this test and send the open
		// twice. Since the flag is set only after checkReply accepts the reply, a failed open can
		// simply be called again.
		if(opened)
			return;
		
		Message message = null;
		Packet packet = null;
		RpcSession rpcSession = null;
		RpcResponse rpcResponse = null;
		ResponseHeader responseHeader = null;
		
		try {
			message = new IntValueCommand(deviceid);
			// The open goes out as packet kind 1 holding the device id, without the SizedMessage
			// layer, so only the outer check applies to its reply.
			packet = new Packet(1, message.getLength(), message);
			rpcSession = new RpcSession(packet);
			rpcResponse = connection.invoke(rpcSession, true);
			responseHeader = rpcResponse.getResult();
			checkReply(packet, responseHeader);
			opened = true;
		} catch (NetException ne){
			throw ne;
		} catch (Exception e) {
			throw new NetException("Error opening the device.");
		} finally {
			packet = null;
			message = null;
			rpcSession = null;
			rpcResponse = null;
			responseHeader = null;
		}
	}

	/*
	 * close the device chanel
	 */
	public final void closeDevice() {
		sendClose(1);
	}
	

	/*
	 * close the device chanel
	 */
	private void sendClose(int deviceid) {
		// Does nothing if the channel was never opened. Otherwise the close goes out as packet
		// kind 5 without waiting for a reply, and any failure while sending is ignored.
		if(!opened)
			return;
		
		Message message = null;
		Packet packet = null;
		RpcSession session = null;
		
		try {
			message = new IntCommand(deviceid);
			packet = new Packet(5, message.getLength(), message);
			session = new RpcSession(packet);
			// Passing false means the call returns as soon as the packet is sent; no reply check
			// runs.
			connection.invoke(session, false);
		} catch(Exception e) {
			return;
		} finally {
			packet = null;
			message = null;
			session = null;
			// This runs even after a failed send or the catch's return, so the client is released
			// and the flag cleared in every case.
			close();
			opened = false;
		}
	}

	/*
	 * get the device mac address
	 */
	public final byte[] getMacAddress() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SizedMessage request = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		ResultResponse result = null;
		LengthPrefixedData reply = null;
		
		try {
			// Request 513 with size 6 goes straight into a kind 4 packet. Only checkReply and
			// checkReplyHeader apply, because there is no command layer to compare against.
			request = new SizedMessage(513, 6);
			packet = new Packet(4, request.getLength(), request);
			session = new RpcSession(packet);
			response = connection.invoke(session, true);
			header = response.getResult();
			checkReply(packet, header);
			result = (ResultResponse) header.getBody();
			checkReplyHeader(request, result);
			reply = (LengthPrefixedData) result.getData();
        	// The array is returned before the finally block runs; nulling reply there does not
        	// change what the caller receives.
        	return reply.getData();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the macAddress for the device.");
        } finally {
        	packet = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        	result = null;
        	reply = null;
        }
	}

	/**
	 * Unlike most methods, this one does not test the opened flag and does not wait for a reply,
	 * so it returns as soon as the request is sent. restart forwards here.
	 */
	public final void resetDevice() throws NetException {
		SizedMessage query = null;
		Packet packet = null;
		RpcSession session = null;
		
		try {
			query = new SizedMessage(519, 0);
			packet = new Packet(4, query.getLength(), query);
			session = new RpcSession(packet);
			connection.invoke(session, false);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error resetting the device.");
        } finally {
        	packet = null;
        	query = null;
        	session = null;
        }
	}

	public final int getReadingTimeout() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SizedMessage request = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		ResultResponse result = null;
		ValueResponse reply = null;
		
		try {
			// Request 522 with size 4, read as a ValueResponse. filterTable calls this before each
			// read so that it can restore the value afterwards.
			request = new SizedMessage(522, 4);
			packet = new Packet(4, request.getLength(), request);
			session = new RpcSession(packet);
			response = connection.invoke(session, true);
			header = response.getResult();
			checkReply(packet, header);
			result = (ResultResponse) header.getBody();
			checkReplyHeader(request, result);
			reply = (ValueResponse) result.getData();
        	return reply.getValue();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the reading timeout.");
        } finally {
        	packet = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        	result = null;
        	reply = null;
        }
	}

	public final void setReadingTimeout(int timeout) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ReadingTimeoutCommand request = null;
		SizedMessage query = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		ResultResponse result = null;
		
		try {
			// The timeout is wrapped in a ReadingTimeoutCommand and sent as request 523. Nothing
			// is taken from the reply beyond the two checks.
			request = new ReadingTimeoutCommand(timeout);
			query = new SizedMessage(523, request.size(), request);
			packet = new Packet(4, query.getLength(), query);
			session = new RpcSession(packet);
			response = connection.invoke(session, true);
			header = response.getResult();
			checkReply(packet, header);
			result = (ResultResponse) header.getBody();
			// The result body is checked but not read, so a successful call only means the device
			// accepted the value.
			checkReplyHeader(query, result);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the device reading timeout.");
        } finally {
        	packet = null;
        	query = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        	result = null;        	
        }
	}

	/**
	 * Returns exactly two ids. Element 0 is built from getFirstDeviceCode/getFirstDeviceAddress and
	 * element 1 from getSecondDeviceCode/getSecondDeviceAddress. Callers rely on that order.
	 */
	public final DeviceId[] getProductIds() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SizedMessage request = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		ResultResponse result = null;
		ShortIntPairResponse reply = null;
        DeviceId[] deviceIds = new DeviceId[2];
		DeviceId deviceId1 = null;
        DeviceId deviceId2 = null;
		
        try {
        	// Request 614 with size 12 goes out without the command layer. The reply carries both
        	// device codes and addresses in one ShortIntPairResponse.
        	request = new SizedMessage(614, 12);
            packet = new Packet(4, request.getLength(), request);
            session = new RpcSession(packet);
            response = connection.invoke(session, true);
            header = response.getResult();
            checkReply(packet, header);
            result = (ResultResponse) header.getBody();
        	checkReplyHeader(request, result);
        	reply = (ShortIntPairResponse) result.getData();
        	deviceId1 = new DeviceId();
        	deviceId1.setDeviceCode(reply.getFirstDeviceCode());
        	deviceId1.setDeviceAddress(reply.getFirstDeviceAddress());
            deviceId2 = new DeviceId();
            deviceId2.setDeviceCode(reply.getSecondDeviceCode());
            deviceId2.setDeviceAddress(reply.getSecondDeviceAddress());
            deviceIds[0] = deviceId1;
            deviceIds[1] = deviceId2;
            return deviceIds;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the product identifier.");
        } finally {
        	packet = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        	result = null;
        	reply = null;
        	// Nulling the local array does not change the reference already returned, so the
        	// caller still gets both ids.
        	deviceIds =null;
        	deviceId1 = deviceId2 = null;
        }
	}

	public final String getProductName() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SizedMessage request = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		ResultResponse result = null;
		TextReply reply = null;
		
		try {
			request = new SizedMessage(-251657976, 255);
			packet = new Packet(4, request.getLength(), request);
			session = new RpcSession(packet);
			response = connection.invoke(session, true);
			header = response.getResult();
			checkReply(packet, header);
			result = (ResultResponse) header.getBody();
			checkReplyHeader(request, result);
			// The reply is cast to TextReply and its text is returned as given. The error text is
			// the same as getProductIds', so a failure here reads as a product identifier error.
			reply = (TextReply) result.getData();
        	return reply.getText();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the product identifier.");
        } finally {
        	packet = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        	result = null;
        	reply = null;
        }
	}

	public final void startDevice(byte byte0) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		StartDeviceCommand request = null;
		
		try {
			// Goes through exchange, so all three reply checks run. The byte argument travels
			// inside the StartDeviceCommand, and startSimulcrypt forwards here.
			request = new StartDeviceCommand(byte0);
			exchange(request, connection, true);
        } catch(NetException ne) {
        	throw ne;
        } catch (Exception e) {
        	throw new NetException("Error starting device.");
        } finally {
        	request = null;        	
        }
	}

	public final void stopDevice() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		try {
			// A bare Command(3) with no size. Its reply is only checked, and stopSimulcrypt
			// forwards here.
			Command query = new Command(3);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stoping device.");
        }
	}

	public final void uploadFiles(Vector files) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ListCommand request = null;
		ByteVectorResponse reply = null;
		
		try {
			// ListCommand(60) takes the whole vector. The device's count is compared with the list
			// size cut to a byte, so a list of 300 files is compared against 44, and any
			// difference becomes the upload error.
			request = new ListCommand(60);
			request.addItems(files);
			
			reply = (ByteVectorResponse) exchange(request, connection, true);
			if(reply.getCount() != (byte) files.size())
				throw new Exception();
        } catch (NetException ne) {
        	// An RpcError with code X_READ_PROBLEM is absorbed and the method returns normally.
        	// Any other NetException, including an RpcError with another code, is rethrown.
        	if(ne instanceof RpcError) {
        		if(((RpcError)ne).getCode() != RpcError.X_READ_PROBLEM)
        			throw ne;
        	} else
        		throw ne;
        } catch (Exception e) {
        	throw new NetException("Error uploading files.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final Vector getAvailableFiles(Vector items) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ByteVectorCommand request = null;
		StringListReply reply = null;
		Vector files = null;
		
		try {
			request = new ByteVectorCommand(items);
			reply = (StringListReply) exchange(request, connection, true);
			// If exchange throws an RpcError with X_READ_PROBLEM, that error is absorbed below,
			// files stays null, and the method returns null instead of a list.
			files = reply.getStrings();
        } catch (NetException ne) {
        	if(ne instanceof RpcError) {
        		if(((RpcError)ne).getCode() != RpcError.X_READ_PROBLEM)
        			throw ne;
        	} else
        		throw ne;
        } catch (Exception e) {
        	throw new NetException("Error getting the list of availables files.");
        } finally {
        	request = null;
        	reply = null;
        }
        return files;
	}

	public final Vector getFiles(Vector files) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ItemListCommand request = null;
		AttributeListResponse reply = null;
		Vector attributes = null;
		
		try {
			request = new ItemListCommand(files);
			reply = (AttributeListResponse) exchange(request, connection, true);
			attributes = reply.getItems();
        } catch (NetException ne) {
        	// Absorbs a read problem in the same way as getAvailableFiles, so the caller gets null
        	// instead of the attribute vector.
        	if(ne instanceof RpcError) {
        		if(((RpcError)ne).getCode() != RpcError.X_READ_PROBLEM)
        			throw ne;
        	} else
        		throw ne;
        } catch (Exception e) {
        	throw new NetException("Error getting the files.");
        } finally {
        	request = null;
        	reply = null;
        }
        return attributes;
	}

	public final Vector getGeneralConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		NamedDescriptorResponse reply = null;
		Vector configuration = null;
		
		try {
			request = new Command(117440512, 300);
			reply = (NamedDescriptorResponse) exchange(request, connection, true);
			// The result is a four-element Vector in a fixed order: name, enabled as a Boolean,
			// descriptor, then children. Callers read it by position, so the order must not
			// change.
			configuration = new Vector(4);
			configuration.add(reply.getName());
			configuration.add(new Boolean(reply.isEnabled()));
			configuration.add(reply.getDescriptor());
			configuration.add(reply.getChildren());
			return configuration;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the general configuration of the Device Module.");
        } finally {
        	request = null;
        	reply = null;
        	configuration = null;
        }
	}

	public final void setGeneralConfiguration(String name, boolean enabled, InetAddress interfaceAddress, Vector descriptor, boolean response) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ConnectCommand request = null;
		
		try {
			request = new ConnectCommand(name, enabled, interfaceAddress, descriptor);
			// With response false, the command is sent and the call returns without any reply
			// check. The two write aliases pass their flag straight through.
			exchange(request, connection, response);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the general configuration.");
        } finally {
        	request = null;
		}
	}

	/**
	 * Start the announce of Device Services
	 * 
	 */
	public final void startAnnounce() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		try {
			// Start and stop of the announce differ only in the command code, which is one higher
			// for stop. beginTransaction and lock stop it; endTransaction and unlock start it.
			Command query = new Command(51380224);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting the announce of services.");
        }
	}

	/**
	 * Stop the announce of Device Services
	 * 
	 */
	public final void stopAnnounce() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		try {
			Command query = new Command(51380225);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stopping the announce of services.");
        }
	}

	/**
	 * The result has 1, 2 or 4 elements. [0] is always the Integer SAP id. Type code 101 adds [1],
	 * the Byte flags. A non-null descriptor then adds [2] the descriptor and [3] the Integer
	 * port.
	 */
	public final Vector getSapConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		DescriptorResponse reply = null;
		Vector sapConfiguration = null;
		
		try {
			request = new Command(51380226, 26);
			reply = (DescriptorResponse) exchange(request, connection, true);
			// A capacity of 0 is only the starting size; the Vector grows as the one, two or four
			// elements are added.
			sapConfiguration = new Vector(0);
			sapConfiguration.add(new Integer(reply.getSapId()));
			if(reply.getTypeCode() == 101) {
				sapConfiguration.add(new Byte(reply.getFlags()));
				if(reply.getDescriptor() != null) {
					sapConfiguration.add(reply.getDescriptor());
					sapConfiguration.add(new Integer(reply.getPort()));
				}
			}
			return sapConfiguration;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the SAP configuration.");
        } finally {
        	request = null;
        	reply = null;
        	sapConfiguration = null;
        }
	}

	public final void setSapId(int sapId) throws NetException {
		if(!opened)
			throw new CommandException(5);
		
		ConnectionCommand request = null;
		try {
			// The one-argument form of ConnectionCommand sends only the SAP id. clearDestinations
			// forwards here.
			request = new ConnectionCommand(sapId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception2) {
			throw new NetException("Error setting the SAP configuration.");
        } finally {
        	request = null;
        }
	}

	public final void setSapConfiguration(int sapId, byte flags, InetAddress interfaceAddress, int port) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ConnectionCommand request = null;
		try {
			// Values 0 and 1 send the short form. interfaceAddress and port are ignored then and may
			// be null or anything.
			if(flags == 1 || flags == 0) {
				// flags is a byte, so only the exact values 0 and 1 take the short form; for
				// example, 2 or -1 takes the long form with address and port.
				request = new ConnectionCommand(sapId, flags);
			}
			else {
				request = new ConnectionCommand(sapId, flags, interfaceAddress, port);
			}
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception2) {
			throw new NetException("Error setting the SAP configuration.");
        } finally {
        	request = null;
        }
	}

	/**
	 * Get the service list of the Device Module
	 * 
	 */
	public final Vector getServiceList() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		ByteVectorReply reply = null;
		
		try {
			// Returns the reply's byte vector as received; getLiteServiceIds forwards here.
			request = new Command(134217728, 9);
			reply = (ByteVectorReply) exchange(request, connection, true);
			return reply.getBytes();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the service list of the Device Module.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final byte setTranscodedServiceData(Vector tsData, String source, String transcoderId, FlowSpecDescriptor flowSpec, Vector sdp) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		DescriptorListCommand request = null;
		ByteResponse reply = null;
		
		try {
			request = new DescriptorListCommand(tsData, source, transcoderId, flowSpec);
			// The SDP vector is attached after construction and goes out in the same single
			// command as the other fields.
			request.setDescriptors(sdp);
			reply = (ByteResponse) exchange(request, connection, true);
			return reply.getValue();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the data of the transcoded service.");
        } finally {
        	request = null;
        	reply = null;
        }
	}
	
	public final DescriptorBlock2 getTranscodedServiceData(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand request = null;
		DescriptorReply reply = null;
		
		try {
			// The middle argument is a size; the restart, stop and remove variants below omit it
			// and send only the code and the service id.
			request = new SingleByteCommand(134217730, 1500, serviceId);
			reply = (DescriptorReply) exchange(request, connection, true);
			return reply.getDescriptor();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the data of the transcoded service.");
        } finally {
        	request = null;
        	reply = null;
        }
	}
	
	public final void restartTranscodedService(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand request = null;
		
		try {
			// Restart, stop and remove of a transcoded service differ only in their codes,
			// 134217731 to 134217733, and each takes the same service id byte.
			request = new SingleByteCommand(134217731, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error re-starting the transcoded service.");
        } finally {
        	request = null;
        }
	}
	
	public final void stopTranscodedService(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand request = null;
		
		try {
			request = new SingleByteCommand(134217732, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stopping the transcoded service.");
        } finally {
        	request = null;
        }
	}
	
	public final void removeTranscodedService(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand request = null;
		
		try {
			request = new SingleByteCommand(134217733, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing the transcoded service.");
        } finally {
        	request = null;
        }
	}
	
	public final void removeAllTranscodedServices() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command query = null;
		
		try {
			// Sends no id, so it affects every transcoded service at once.
			query = new Command(134217734);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing ALL transcoded services.");
        } finally {
        	query = null;
        }		
	}

	public final byte[] getSdp(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand query = null;
		RemainingDataResponse reply = null;
		
		try {
			// Returns the raw SDP bytes from the reply; the 5500 is the size sent with the id.
			query = new SingleByteCommand(134217736, 5500, serviceId);
			reply = (RemainingDataResponse) exchange(query, connection, true);
			return reply.getData();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			// The byte id is printed as a signed number, so service (byte) 200 appears as -56 in
			// this message.
			throw new NetException("Error getting the SDP for service " + serviceId);
        } finally {
        	query = null;
        	reply = null;
        }		
	}

	public final Vector getVegaMuxInputs() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		ByteListInfo reply = null;
		
		try {
			// Returns the reply's list of input ids. listSlotIds, listServiceIds,
			// getStreamingServiceIds and listStreamingServiceIds all forward here.
			request = new Command(150994951, 256);
			reply = (ByteListInfo) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the input list of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final SocketAddressInfo getVegaMuxInput(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		CounterCommand request = null;
		PeerInfo reply = null;
		SocketAddressInfo info = null;
		
		try {
			request = new CounterCommand(b);
			reply = (PeerInfo) exchange(request, connection, true);
			// Builds a new SocketAddressInfo from the PeerInfo fields. The flag is fixed at 2
			// whatever the reply says.
			info = new SocketAddressInfo();
			info.setNames(reply.getName(), reply.getAlias());
			info.setFamily(reply.getAddressType());
			// getByAddress accepts only 4- or 16-byte arrays. Any other length throws
			// UnknownHostException, which ends in the generic NetException below.
			info.setInetAddress(InetAddress.getByAddress(reply.getAddress()));
			info.setPort(reply.getPort());
			info.setFlag((byte) 2);
			info.setTimeout(reply.getInterval());
			info.setLevel(reply.getPriority());
			// The device's 0, 1 and 2 become scope 1, 2 and 3. Any other value leaves the scope as
			// the new object had it.
			switch(reply.getEnabled()) {
			case 0:
				info.setScope((byte) 1);
				break;
			case 1:
				info.setScope((byte) 2);
				break;
			case 2:
				info.setScope((byte) 3);
				break;
			}
			return info;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the input of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        	info = null;
        }
	}

	public final byte setOutput(SocketAddressInfo output) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SetNetworkCommand request = null;
		ByteResponse reply = null;
		int i = 0;
		
		try {
			// The address length picks the family byte sent with the command: 4 bytes (IPv4) gives
			// 1, 16 bytes (IPv6) gives 2, and any other length fails before anything is sent.
			switch (output.getInetAddress().getAddress().length)
	        {
	            case 4:
	                i = 1;
	                break;
	            case 16:
	                i = 2;
	                break;
	            default:
	                throw new Exception("Wrong address");
	        }
			request = new SetNetworkCommand(output.getName(), output.getDomain(), output.getFamily(), (byte)i, output.getInetAddress().getAddress(), output.getPort(), output.getTimeout(), output.getLevel());
			reply = (ByteResponse) exchange(request, connection, true);
			return reply.getValue();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			// This catch keeps the cause, so a wrong address shows up as the nested exception.
			throw new NetException("Error setting the output.", exception1);
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void modifyOutput(SocketAddressInfo socketAddressInfo, byte outputId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ModifyOutputCommand request = null;
		Integer number = null;
		int i = 0;
		
		try {
			// Only the presence of key 150994978 is tested; its value is not used. modifyInput,
			// addOutput, getInputConfiguration, addInputInfo and getInputInfo use the same
			// presence-only rule with their own keys.
			number = (Integer) settings.get(150994978);
			if(number == null) {
				throw new CommandException(6);
			}
			// The address length is checked here, but the command itself receives the whole
			// SocketAddressInfo and the output id.
			i = socketAddressInfo.getInetAddress().getAddress().length;
			if(i != 4 && i != 16) {
				throw new Exception("Wrong address.");
			}
			request = new ModifyOutputCommand(socketAddressInfo, outputId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error modifying the output.", exception1);
        } finally {
        	request = null;
        	number = null;
        }
	}

	public final void removeInput(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		RemoveInputCommand request = null;
		
		try {
			// Remove, start and stop of an input each use their own command class around the same
			// input byte.
			request = new RemoveInputCommand(b);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing the input.");
        } finally {
        	request = null;
        }
	}

	public final void startInput(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		StatusCommand request = null;
		
		try {
			// startInput also backs the start and removeSlot(byte) aliases.
			request = new StatusCommand(b);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting the input.");
        } finally {
        	request = null;
        }
	}

	public final void stopInput(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		FourIntByteCommand request = null;
		
		try {
			// stopInput also backs the stop and activateSlot aliases.
			request = new FourIntByteCommand(b);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stopping the input.");
        } finally {
        	request = null;
        }
	}

	public final Vector getInputList() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		Command request = null;
		ByteListResponse reply = null;
		
		try {
			// Uses the same size, 256, as getVegaMuxInputs, but a different code and reply class.
			// listDeviceIds, getEndpointIds and listSocketIds forward here.
			request = new Command(150994955, 256);
			reply = (ByteListResponse) exchange(request, connection, true);
			return reply.getBytes();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the input list of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final PeerAddress getInputDescriptor(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SingleByteCommand request = null;
		StatusReply reply = null;
		
		try {
			// The 150 is the size sent with the input byte. The PeerAddress is returned straight
			// from the reply.
			request = new SingleByteCommand(150994953, 150, b);
			reply = (StatusReply) exchange(request, connection, true);
			return reply.getPeerAddress();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting an input.", exception1);
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final byte setInputDescriptor(PeerAddress peerAddress) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		InputDescriptorCommand request = null;
		StateResponse reply = null;
		
		try {
			request = new InputDescriptorCommand(peerAddress);
			// Returns the device's state byte for the new input; writePeerAddress and
			// addPeerAddress forward here.
			reply = (StateResponse) exchange(request, connection, true);
			return reply.getState();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting an input.", exception1);
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void modifyInput(PeerAddress peerAddress, byte inputId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ModifyInputCommand request = null;
		Integer number = null;
		
		try {
			number = (Integer) settings.get(150994994);
			if(number == null) {
				throw new CommandException(6);
			}
			// The key's value is not used; the command carries only the address and the input id.
			request = new ModifyInputCommand(peerAddress, inputId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error modifying an input.", exception1);
        } finally {
        	request = null;
        	number = null;
        }
	}

	public final void deleteInput(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		DeleteInputCommand request = null;
		try {
			request = new DeleteInputCommand(b);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing the input.");
        } finally {
        	request = null;
        }
	}

	public final Vector getProgramMapList(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ProgramMapListCommand request = null;
		ProgramMapListResponse reply = null;
		
		try {
			// Returns the program map ids of the output given by b. listServiceRefs, getTableIds,
			// getComponentSlots and listTableIds forward here.
			request = new ProgramMapListCommand(b);
			reply = (ProgramMapListResponse) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the program map list of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final TableDescriptor getProgramMap(byte b, byte programId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ProgramMapCommand request = null;
		EntryResponse reply = null;
		TableDescriptor tableDescriptor = null;
		
		try {
			request = new ProgramMapCommand(b, programId);
			reply = (EntryResponse) exchange(request, connection, true);
			// The descriptor comes from the reply and is changed in place before it is returned.
			tableDescriptor = reply.getEntry();
			// Flags 0, 1 and 2 become tags 1, 2 and 3, so flag 2 yields tag 3. Any other flag
			// leaves the tag as parsed.
			switch(reply.getFlag()) {
			case 0:
				tableDescriptor.setTag((byte) 1);
				break;
			case 1:
				tableDescriptor.setTag((byte) 2);
				break;
			case 2:
				tableDescriptor.setTag((byte) 3);
				break;
			}
			return tableDescriptor;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the program map of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        	tableDescriptor = null;
        }
	}

	public final byte setProgramMap(byte b, TableDescriptor tableDescriptor) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		NamedValueCommand request = null;
		FlagByteResponse reply = null;
		
		try {
			// Sends the output byte together with the whole descriptor and returns the flag byte
			// from the reply.
			request = new NamedValueCommand(b, tableDescriptor);
			reply = (FlagByteResponse) exchange(request, connection, true);
			return reply.getFlag();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the program map.", exception1);
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void removeProgramMap(byte b, byte b1) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		DoubleByteCommand request = null;
		
		try {
			// Removes one program map; the two bytes go out in the order given.
			// removeComponentSlot forwards here.
			request = new DoubleByteCommand(b, b1);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing the program map.");
        } finally {
        	request = null;
        }
	}

	public final void startProgramMap(byte b, byte b1) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ReportCommand request = null;
		
		try {
			// Starts one program map; setSlotActive forwards here.
			request = new ReportCommand(b, b1);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting a program map.");
        } finally {
        	request = null;
        }
	}

	public final void setServiceInformation(byte b, Vector vector) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		TableUpdateCommand request = null;
		Vector entries = null;
		EntryRecord entryRecord = null;
		Iterator iterator = null;
		LinkedList linkedList = null;
		
		try {
			// Each record becomes a LinkedList of boxed values: value (Integer), flags (Short) and
			// mode (Byte), followed by fields that depend on the mode. getServiceInformation reads
			// this same layout back by position.
			entries = new Vector(vector.size());
			iterator = vector.iterator();
			while(iterator.hasNext()) {
				entryRecord = (EntryRecord) iterator.next();
				linkedList = new LinkedList();
				linkedList.add(new Integer(entryRecord.getValue()));
				linkedList.add(new Short(entryRecord.getFlags()));
				linkedList.add(new Byte(entryRecord.getMode()));
				// only entries of mode 0 and 2 are sent
				switch(entryRecord.getMode()) {
				case 0:
					// Mode 0 adds the payload's nested sections as the fourth element. getPayload
					// must not be null here, or the resulting NullPointerException ends the call
					// with a NetException.
					linkedList.add(entryRecord.getPayload().getNested());
					entries.add(linkedList);
					break;
				case 2:
					// Mode 2 adds type, extra and count as elements 3 to 5. getServiceInformation
					// reads the type back as the table id.
					linkedList.add(new Byte(entryRecord.getType()));
					linkedList.add(new Byte(entryRecord.getExtra()));
					linkedList.add(new Short(entryRecord.getCount()));
					entries.add(linkedList);
					break;
				}
			}
			request = new TableUpdateCommand(b, entries);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the Service Information.");
        } finally {
        	request = null;
        	entries = null;
        	entryRecord = null;
        	iterator = null;
        	linkedList = null;
        }
	}

	public final Hashtable getServiceInformation(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SectionPacket sectionPacket = null;
		byte extra= 0;
		short count = 0;
		byte tableId = 0;
		ValueCommand request = null;
		EntryListResponse reply = null;
		Hashtable table = null;
		Iterator iterator = null;
		LinkedList linkedList = null;
		Vector sections = null;
		EntryRecord entryRecord = null;
		int i = 0;
		short s = 0;
		byte packetType = 0;
		Table payload = null;
		DescriptorTableSection descriptorTableSection = null;
		PatTable patTable = null;
		PmtTable pmtTable = null;
		PagedSection pagedSection = null;
		EntrySection entrySection = null;
		Vector records = null;
		Vector vector = null;
		
		try {
			// The reply's entries follow the layout that setServiceInformation builds. The result
			// maps each flags Short to a Vector of EntryRecords, kept in reply order.
			request = new ValueCommand(b);
			reply = (EntryListResponse) exchange(request, connection, true);
			// The table starts empty and gets a key only for flags values that produce at least
			// one record.
			table = new Hashtable(0);
			vector = reply.getEntries();
			iterator = vector.iterator();
			while(iterator.hasNext()) {
				linkedList = (LinkedList)iterator.next();
				i = ((Integer)linkedList.get(0)).intValue();
				s = ((Short)linkedList.get(1)).shortValue();
				packetType = ((Byte)linkedList.get(2)).byteValue();
				entryRecord = null;
				switch(packetType) {
				case 0:
					payload = null;
					sections = (Vector)linkedList.get(3);
					// An empty section vector throws here, which ends the whole call with a
					// NetException instead of skipping that entry.
					sectionPacket = (SectionPacket) sections.get(0);
					switch(sectionPacket.getTableId()) {
						// The first section's table id picks the parser, and all sections are
						// parsed together into one table. An unknown id still produces a record,
						// but with a null payload.
						default:
							break;
	
						case 0:
							patTable = new PatTable();
							patTable.parse(sections);
							payload = patTable;
							break;
	
						case 1:
							descriptorTableSection = new DescriptorTableSection();
							descriptorTableSection.parse(sections);
							payload = descriptorTableSection;
							break;
	
						case 2:
							pmtTable = new PmtTable();
							pmtTable.parse(sections);
							payload = pmtTable;
							break;
	
						case 64:
							pagedSection = new PagedSection();
							pagedSection.parse(sections);
							payload = pagedSection;
							break;
	
						case 66:
							entrySection = new EntrySection();
							entrySection.parse(sections);
							payload = entrySection;
							break;
					}
					entryRecord = new EntryRecord(sectionPacket.getTableId(), i, s, packetType);
					entryRecord.setPayload(payload);
					break;
	
				// Type 2 carries no sections; its table id, extra and count come from elements 3
				// to 5.
				case 2:
					tableId = ((Byte)linkedList.get(3)).byteValue();
					extra = ((Byte)linkedList.get(4)).byteValue();
					count = ((Short)linkedList.get(5)).shortValue();
					entryRecord = new EntryRecord(tableId, i, s, packetType);
					entryRecord.setExtra(extra);
					entryRecord.setCount(count);
					break;
				}
				// Types other than 0 and 2 leave entryRecord null and are dropped.
				if(entryRecord != null) {
					// Entries are grouped by their flags value: two entries with flags 5 end up in
					// one Vector under key 5, in the order received. A new Short works as a lookup
					// key because Hashtable compares keys with equals.
					if(table.containsKey(new Short(s))) {
						records = (Vector)table.get(new Short(s));
					} else {
						records = new Vector(0);
						table.put(new Short(s), records);
					}
					records.add(entryRecord);
				}
			}
			return table;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the Service Information.", exception1);
        } finally {
        	sectionPacket = null;
        	extra= 0;
    		count = 0;
    		tableId = 0;
    		request = null;
    		reply = null;
    		table = null;
    		iterator = null;
    		linkedList = null;
    		sections = null;
    		entryRecord = null;
    		i = 0;
    		s = 0;
    		packetType = 0;
    		payload = null;
    		descriptorTableSection = null;
    		patTable = null;
    		pmtTable = null;
    		pagedSection = null;
    		entrySection = null;
    		records = null;
    		vector = null;
        }
	}

	public final Vector getExternalComponentList(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		TokenCommand request = null;
		UnsignedByteListReply reply = null;
		
		try {
			request = new TokenCommand(b);
			// Returns the reply's values as received. getSlotIds, readChannelIds and
			// getServiceIdList forward here.
			reply = (UnsignedByteListReply) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the external component list of the VegaMUX module.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final DataBlock getExternalComponent(byte b, byte b1) throws NetException {
		if(!opened)
			throw new CommandException(5);

		BytePairCommand request = null;
		DataBlock dataBlock = null;
		AttributeResponse reply = null;
		
		try {
			request = new BytePairCommand(b, b1);
			reply = (AttributeResponse) exchange(request, connection, true);
			dataBlock = reply.getAttribute();
			// Applies the same shift as getProgramMap to the block's extra field: 0, 1 and 2
			// become 1, 2 and 3.
			switch(reply.getFlag()) {
			case 0:
				dataBlock.setExtra((byte) 1);
				break;
			case 1:
				dataBlock.setExtra((byte) 2);
				break;
			case 2:
				dataBlock.setExtra((byte) 3);
				break;
			}
			return dataBlock;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the external component of the VegaMUX module.");
        } finally {
        	request = null;
        	dataBlock = null;
        	reply = null;
        }
	}

	public final byte setExternalComponent(byte b, DataBlock dataBlock) throws NetException {
		if(!opened)
			throw new CommandException(5);

		NestedCommand request = null;
		ByteReply reply = null;
		
		try {
			// Returns the byte the device answers with; writeChannelGroup forwards here.
			request = new NestedCommand(b, dataBlock);
			reply = (ByteReply) exchange(request, connection, true);
			return reply.getValue();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the external component.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void removeExternalComponent(byte b, byte b1) throws NetException {
		if(!opened)
			throw new CommandException(5);

		ExtendedRequest request = null;
		
		try {
			request = new ExtendedRequest(b, b1);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing the external component.");
        } finally {
        	request = null;
        }
	}

	public final void removeAllServices() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command query = null;
		
		try {
			// Sends no id, so it clears everything at once; clearAll and resetDriver both forward
			// here.
			query = new Command(150995056);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing all services.");
        } finally {
        	query = null;
        }
	}

	public final byte addOutput(SocketAddressInfo output) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Integer number = null;
		AddOutputCommand request = null;
		CodeReply reply = null;
		int i = 0;
		
		try {
			// Only the presence of the key is tested, as in modifyOutput.
			number = (Integer) settings.get(150994976);
			if(number == null) {
				throw new CommandException(6);
			}
			i = output.getInetAddress().getAddress().length;
			if(i != 4 && i != 16) {
				throw new Exception("Wrong address");
			}
			// Unlike setOutput, which sends the fields and a family byte separately, this sends
			// the whole SocketAddressInfo after the same 4-or-16-byte check.
			request = new AddOutputCommand(output);
			reply = (CodeReply) exchange(request, connection, true);
			return reply.getCode();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the output.", exception1);
        } finally {
        	number = null;
        	request = null;
        	reply = null;
        }
	}

	public final SocketAddressInfo getInputConfiguration(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		EnableCommand request = null;
		InfoReply reply = null;
		SocketAddressInfo info = null;
		
		try {
			option = (Integer) settings.get(150994977);
			if(option == null) {
				throw new CommandException(6);
			}
			request = new EnableCommand(b);
			reply = (InfoReply) exchange(request, connection, true);
			info = reply.getInfo();
			// Here the scope comes from the reply's own info and is shifted in the same way: 0 to
			// 1, 1 to 2, 2 to 3.
			switch(info.getScope()) {
			case 0:
				info.setScope((byte) 1);
				break;
			case 1:
				info.setScope((byte) 2);
				break;
			case 2:
				info.setScope((byte) 3);
				break;
			}
			return info;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the input of the VegaMUX module.");
        } finally {
        	option = null;
        	request = null;
        	reply = null;
        }
	}

	public final byte addInputInfo(PeerAddress peerAddress) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		AddInputInfoCommand request = null;
		Integer option = null;
		StateResponse reply = null;
		
		try {
			option = (Integer)settings.get(150994992);
			if(option == null) {
				throw new CommandException(6);
			}
			// Only the presence of the key is tested; registerSocket forwards here.
			request = new AddInputInfoCommand(peerAddress);
			reply = (StateResponse) exchange(request, connection, true);
			return reply.getState();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting an input.", exception1);
        } finally {
        	option = null;
        	request = null;
        	reply = null;
        }
	}

	public final PeerAddress getInputInfo(byte b) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		ModeCommand request = null;
		PeerAddressResponse reply = null;
		Integer option = null;
		
		try {
			option = (Integer)settings.get(150994993);
			if(option == null) {
				throw new CommandException(6);
			}
			// Only the presence of the key is tested; getSocketDescriptor forwards here.
			request = new ModeCommand(b);
			reply = (PeerAddressResponse) exchange(request, connection, true);
			return reply.getPeerAddress();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting an input.", exception1);
        } finally {
        	option = null;
        	request = null;
        	reply = null;
        }
	}

	public final byte setProgramMapId(byte b, TableDescriptor tableDescriptor) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		SingleEntryCommand request = null;
		FlagByteResponse reply = null;
		
		try {
			// Here the stored Integer is more than a gate: its value goes into the command.
			// getProgramMapInfo, modifyProgramMap, addExternalComponent, getExternalComponentInfo
			// and modifyExternalComponent do the same with their own keys.
			option = (Integer)settings.get(150995024);
			if(option == null) {
				throw new CommandException(6);
			}
			request = new SingleEntryCommand(option.intValue(), b, tableDescriptor);
			reply = (FlagByteResponse) exchange(request, connection, true);
			return reply.getFlag();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the program map.", exception1);
        } finally {
        	option = null;
        	request = null;
        	reply = null;
        }
	}

	public final TableDescriptor getProgramMapInfo(byte b, byte b1) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		ProgramMapInfoCommand request = null;
		TableDescriptor tableDescriptor = null;
		ModelResponse reply = null;
		Integer option = null;
		
		try {
			option = (Integer)settings.get(150995025);
			if(option == null) {
				throw new CommandException(6);
			}
			request = new ProgramMapInfoCommand(option.intValue(), b, b1);
			reply = (ModelResponse) exchange(request, connection, true);
			tableDescriptor = reply.getModel();
			// Applies the same tag shift as getProgramMap, keyed on the reply's model type.
			switch(reply.getModelType()) {
			case 0:
				tableDescriptor.setTag((byte) 1);
				break;
			case 1:
				tableDescriptor.setTag((byte) 2);
				break;
			case 2:
				tableDescriptor.setTag((byte) 3);
				break;
			}
			return tableDescriptor;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the program map information", exception1);
        } finally {
        	request = null;
        	tableDescriptor = null;
        	reply = null;
        	option = null;
        }
	}

	public final void modifyProgramMap(byte b, byte b1, TableDescriptor tableDescriptor) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		EntryCommand request = null;
		
		try {
			option = (Integer)settings.get(150995026);
			if(option == null) {
				throw new CommandException(6);
			}
			request = new EntryCommand(option.intValue(), b, b1, tableDescriptor);
			exchange(request, connection, true);
        } catch (CommandException ce) {
        	LOGGER.error((new StringBuilder("Error in command modifying the program ")).append(tableDescriptor.getName()).toString(), ce);
        	throw new NetException(ce.getMessage() + (new StringBuilder("\nError in command modifying the program ")).append(tableDescriptor.getName()).toString(), ce);
        } catch (NetException ne) {
        	LOGGER.error((new StringBuilder("Error modifying the program ")).append(tableDescriptor.getName()).toString(), ne);
        	throw new NetException(ne.getMessage() + (new StringBuilder("Error modifying the program ")).append(tableDescriptor.getName()).toString(), ne);
        } catch (Exception exception1) {
        	LOGGER.error((new StringBuilder("Unknown error modifying the program ")).append(tableDescriptor.getName()).toString(), exception1);
        	throw new NetException("Error modifying the program map of service " + tableDescriptor.getName(), exception1);
        } finally {
        	option = null;
        	request = null;
        }
	}

	public final byte addExternalComponent(byte b, DataBlock srcAddress) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		SubCommand request = null;
		ByteReply reply = null;
		
		try {
			option = (Integer) settings.get(150995040);
			if (option == null) {
				throw new CommandException(6);
			}
			request = new SubCommand(b, srcAddress, option.intValue());
			reply = (ByteReply) exchange(request, connection, true);
			return reply.getValue();
        } catch (CommandException ce) {
            LOGGER.error("Error in command adding external component.", ce);
            throw new NetException(ce.getMessage() + "\n" + "Error in command adding external component.", ce);
        } catch (NetException ne) {
            LOGGER.error("Error adding external component.", ne);
            throw new NetException(ne.getMessage() + "Error adding external component.", ne);
        } catch (Exception exception1) {
            LOGGER.error("Unknown error adding external component.", exception1);
            throw new NetException("Unknown error adding external component.", exception1);
        } finally {
        	option = null;
        	request = null;
        	reply = null;
        }
	}

	public final DataBlock getExternalComponentInfo(byte b, byte b1) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		FlagIndexCommand request = null;
		DataBlock dataBlock = null;
		ObjectCommand reply = null;
		
		try {
			option = (Integer) settings.get(150995041);
			if(option == null) {
				throw new CommandException(6);
			}
			request = new FlagIndexCommand(b, b1, option.intValue());
			reply = (ObjectCommand) exchange(request, connection, true);
			dataBlock = reply.getBody();
			// Applies the same 0/1/2 to 1/2/3 shift, this time to the reply's suffix.
			switch(reply.getSuffix()) {
			case 0:
				dataBlock.setExtra((byte) 1);
				break;
			case 1:
				dataBlock.setExtra((byte) 2);
				break;
			case 2:
				dataBlock.setExtra((byte) 3);
				break;
			}
			return dataBlock;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the external component.");
        } finally {
        	option = null;
        	request = null;
        	dataBlock = null;
        	reply = null;
        }
	}

	public final void modifyExternalComponent(byte b, byte b1, DataBlock dataBlock) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		Integer option = null;
		ConfigCommand request = null;
		
		try {
			option = (Integer)settings.get(150995042);
			if(option == null) {
				throw new CommandException(6);
			}
			// Sends both bytes, the block and the stored value; no data is read from the reply.
			// sendTable forwards here.
			request = new ConfigCommand(b, b1, dataBlock, option.intValue());
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error modifying the external component.");
        } finally {
        	option = null;
        	request = null;
        }
	}

	public final byte addTableSection(EntryRecord entryRecord, byte tableId) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		AddTableSectionCommand request = null;
		OptionalByteResponse reply = null;
		
		try {
			// Returns the id the device gives the new section; allocateSlot forwards here.
			request = new AddTableSectionCommand(entryRecord, tableId);
			reply = (OptionalByteResponse) exchange(request, connection, true);
			return reply.getValue();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error adding new Table Section.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void modifyTableSection(EntryRecord entryRecord, byte tableId, byte sectionId) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		ParamCommand request = null;
		
		try {
			// Sends the record with both ids; sendCommandTo forwards here.
			request = new ParamCommand(entryRecord, tableId, sectionId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error modifying table section.");
        } finally {
        	request = null;
        }
	}

	public final EntryRecord getTableSection(byte tableId, byte sectionId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		FlagsCommand request = null;
		TableSectionResponse reply = null;
		
		try {
			// Returns the EntryRecord carried in the reply, unchanged.
			request = new FlagsCommand(tableId, sectionId);
			reply = (TableSectionResponse) exchange(request, connection, true);
			return reply.getPayload();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting table section information.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void removeTableSection(byte tableId, byte sectionId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		PairCommand request = null;
		
		try {
			// releaseSlot forwards here.
			request = new PairCommand(tableId, sectionId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing table section.");
        } finally {
        	request = null;
        }
	}

	public final Vector getTableSectionList(byte tableId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		TableSectionListCommand request = null;
		OptionalByteListResponse reply = null;
		
		try {
			// listSectionIds and getStreamSlots both forward here.
			request = new TableSectionListCommand(tableId);
			reply = (OptionalByteListResponse) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting table section list.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void addScramblingGroup(IpAddressInfo ipAddressInfo) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		AddScramblingGroupCommand request = null;
		
		try {
			// addRecord forwards here.
			request = new AddScramblingGroupCommand(ipAddressInfo);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error adding new Scrambling Control Group.");
        } finally {
        	request = null;
        }
	}

	public final IpAddressInfo getScramblingGroup(short pid) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ShortParamCommand request = null;
		PayloadResponse reply = null;
		
		try {
			// Returns the IpAddressInfo held in the reply; getRecord forwards here.
			request = new ShortParamCommand(pid);
			reply = (PayloadResponse) exchange(request, connection, true);
			return reply.getPayload();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting information of Scrambling Control Group.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void modifyScramblingGroup(IpAddressInfo ipAddressInfo) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		WrapperCommand request = null;
		
		try {
			request = new WrapperCommand(ipAddressInfo);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error modifying information of Scrambling Control Group.");
        } finally {
        	request = null;
        }
	}

	public final void removeScramblingGroup(short pid) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ShortCommand request = null;
		
		try {
			request = new ShortCommand(pid);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing information of Scrambling Control Group.");
        } finally {
        	request = null;
        }
	}

	public final Vector getScramblingGroups() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		ShortListResponse reply = null;
		
		try {
			// The 500 is the size sent with the request. The reply's short values are returned,
			// and listRecordPids forwards here.
			request = new Command(150995108, 500);
			reply = (ShortListResponse) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting list of Scrambling Control Groups.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	/**
	 * Runs a one-shot section filter on the given pid. It arms the filter once, then reads up to 20
	 * blocks until one carries that pid and its first expLength bytes after the header match filter
	 * under mask. It returns the block from the header offset onwards. If no block matches within
	 * 20 reads, it returns null. expLength must not exceed filter.length, mask.length or the data
	 * left after the header.
	 */
	public final byte[] filterTable(short pid, byte[] filter, byte[] mask, byte expLength, int readTimeout) throws NetException {
		int index = 0;
		boolean filterSet = false;
		byte[] bytes = null;
		byte[] readBlock = null;
		int packetOffset = 0;
		
		try {
			// Runs outside the main try, so a failure here skips the cleanup in the finally block
			// below; nothing has been set on the pid at that point.
			startFiltering();
		} catch (Exception exception) {
			LOGGER.debug((new StringBuilder("Mpeg Resume - Error: ")).append(exception.toString()).toString(), exception);
			throw new NetException("ERROR filtering table: start filtering module.");
		}
		try {
			try {
				// Filter type 15 is set with 2 and 1 here and set back with 0 and 0 in the finally
				// block, so it is reset whether or not a block matched.
				setFilterType((byte) 15, (byte) 2, (short)1);
			} catch (Exception exception) {
				LOGGER.debug((new StringBuilder("Mpeg Type Set - Error: ")).append(exception.toString()).toString());
				throw new NetException("ERROR filtering table: setting filter type.");
			}

			for(int retries = 0; retries < 20; retries++) {
				// filterSet makes the filter setup, pid assignment and resume happen only on the
				// first pass; later passes only read again.
				if (!filterSet) {
					LOGGER.debug("Set Filters to table...");
					try {
						setFilter((byte) 15, filter, mask);
					} catch (Exception exception) {
						throw new NetException("ERROR filtering table: setting filter.");
					}
					
					try {
						// The pid is removed before filter type 15 is assigned to it. A failure at
						// any of these setup steps throws out of the loop, so setup is not
						// retried.
						removePidFilter(pid);
					} catch (Exception exception) {
						throw new NetException("ERROR filtering table: removing Pid.");
					}
					LOGGER.debug("Set PID with the new filter created...");
					try {
						byte[] filterType = new byte[1];
						filterType[0] = 15;
						// The pid is tied to the one-element filter type list holding 15, matching
						// the filter set just above.
						setPidFilter(pid, filterType);
					} catch (Exception exception) {
						throw new NetException("ERROR filtering table: setting pid filter.");
					}
					try {
						// filterSet becomes true only after the resume succeeds.
						resumePidFilter(pid);
						filterSet = true;
					} catch (Exception exception) {
						throw new NetException("ERROR filtering table: start filtering by PID.");
					}
				}
				// The device reading timeout is swapped to readTimeout only for the single read and
				// restored right after. setTimeout adds its own margin on the client side, so the
				// client waits longer than the device does.
				int savedTimeout = getReadingTimeout();
				LOGGER.debug("Get Data...");
				// Example: with readTimeout 2000 and a saved 4000, the device waits 2000 and the
				// client 7000 for this read; afterwards they go back to 4000 and 9000.
				setReadingTimeout(readTimeout);
				setTimeout(readTimeout);
				try {
					// The 5500 is the size sent with the read. readData throws when the block's
					// first byte is 0, which ends the whole call rather than counting as a retry.
					readBlock = readData(5500);
				} finally {
					setReadingTimeout(savedTimeout);
					setTimeout(savedTimeout);
				}
				if (readBlock == null) {
					throw new NetException("ERROR filtering table: reading data.");
				}
				// first 3 bits: header length in 4-byte units, next 13 bits: PID
				packetOffset = ByteUtils.readBits(readBlock, 0, 0, 3) * 4;
				index = ByteUtils.readBits(readBlock, 0, 3, 13);
				
				// The 13-bit value is compared after a cast to short. A block for another pid is
				// skipped and uses up one of the 20 passes.
				if (pid != (short) index) {
					LOGGER.error("ERROR in the value of the PID: The configured point is different than the read point.");
					continue;
				}
				boolean matches = true;
				// Each of the expLength bytes is compared under its mask, so a zero mask byte
				// accepts any value there. With expLength 0, the first block carrying the pid
				// matches.
				for (int j = 0; j < expLength; j++) {
					if ((readBlock[packetOffset + j] & mask[j]) != (filter[j] & mask[j])) {
						matches = false;
					}
				}
				if (matches) {
					// The copy drops the header: a 100-byte block with offset 8 returns 92 bytes.
					bytes = new byte[readBlock.length - packetOffset];
					System.arraycopy(readBlock, packetOffset, bytes, 0, bytes.length);
					return bytes;
				}
				LOGGER.debug("ERROR int the header of the table: doesn't follow the filter & mask.");
			}
			return bytes;
		} catch (NetException ne) {
			LOGGER.debug(ne.toString());
			throw ne;
		} finally {
			// Cleanup errors are swallowed so that they do not replace the returned bytes or the
			// exception already leaving.
			try {
				removePidFilter(pid);
			} catch (NetException exception) {
			}
			try {
				setFilterType((byte) 15, (byte) 0, (short)0);
			} catch (Exception exception) {
			}
		}
	}
	
	private void startFiltering() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command query = null;
		
		try {
			// A bare command with no size; filterTable calls this before any filter is set.
			query = new Command(-251592703);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting Mpeg Level.");
        } finally {
        	query = null;
        }
	}
	
	private byte[] readData(int codeport) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		PayloadMessage cmd = null;
		Packet packet = null;
		RpcSession rpcSession = null;
		RpcResponse rpcResponse = null;
		ResponseHeader responseHeader = null;
		DataBlockResponse dataBlock = null;
		byte[] data = null;
		int len = 0;
		
		try {
			// The read goes out as packet kind 2 around a PayloadMessage, without the SizedMessage
			// layer, so only checkReply validates it. The size comes from the caller; filterTable
			// passes 5500.
			cmd = new PayloadMessage(codeport);
			packet = new Packet(2, cmd.getLength(), cmd);
			rpcSession = new RpcSession(packet);
			rpcResponse = connection.invoke(rpcSession, true);
			responseHeader = rpcResponse.getResult();
			checkReply(packet, responseHeader);
			dataBlock = (DataBlockResponse) responseHeader.getBody();
			len = dataBlock.getLength();
			data = dataBlock.getData();
			LOGGER.debug("ADAPTER_CMDID_READ RetLength: " + len);
			// A first byte of 0 is taken to mean no data. An empty array fails on this index
			// instead and is reported as a read error.
			if(data[0] == 0)
				throw new NetException("No data.");
			return data;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error reading data from device.");
        } finally {
        	cmd = null;
        	packet = null;
        	rpcSession = null;
        	rpcResponse = null;
        	responseHeader = null;
        	dataBlock = null;
        	// Nulling data here does not touch the array already being returned.
        	data = null;
        }
	}
	
	private void setFilter(byte type, byte[] filter, byte[] mask) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		ArrayCommand query = null;
		
		try {
			// ArrayCommand carries the filter type together with the filter and mask arrays; their
			// lengths are not compared here.
			query = new ArrayCommand(type, filter, mask);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting Mpeg Level.");
        } finally {
        	query = null;
        }
	}
	
	private void setPidFilter(int pid, byte[] filterType) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		ByteArrayCommand query = null;
		
		try {
			// The pid is passed as an int and the filter types as an array; filterTable passes a
			// single type, 15.
			query = new ByteArrayCommand(pid, filterType);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting Mpeg Level.");
        } finally {
        	query = null;
        }		
	}
	
	private void removePidFilter(int pid) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		PortCommand query = null;
		
		try {
			// Removing and resuming a pid differ only in the code given to PortCommand.
			query = new PortCommand(-251592691, pid);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing a PID from filtering.");
        } finally {
        	query = null;
        }		
	}
	private void resumePidFilter(int pid) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		PortCommand query = null;
		
		try {
			query = new PortCommand(-251592693, pid);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error resuming filtering to a PID.");
        } finally {
        	query = null;
        }		
	}
	
	private void setFilterType(byte b, byte b1, short s) throws NetException {
		if(!opened) 
			throw new CommandException(5);

		HighLowShortCommand query = null;
		
		try {
			// Packs the two bytes and the short into one command. filterTable calls it with (15,
			// 2, 1) to arm the filter and with (15, 0, 0) to reset it.
			query = new HighLowShortCommand(b, b1, s);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the type of the services for filtering.");
        } finally {
        	query = null;
        }		
	}

	public final byte setStreamingService(byte[] serviceRecord, short pmtPid, short streamId, short networkId, byte mode, byte outputMode, Vector children, int serviceNumber, short extraFlags, byte category) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ExtendedQuery request = null;
		ModeResponse reply = null;
		
		try {
			// All ten parameters go into one ExtendedQuery, and the mode byte from the reply is
			// returned.
			request = new ExtendedQuery(serviceRecord, pmtPid, streamId, networkId, mode, outputMode, children, serviceNumber, extraFlags, category);
			reply = (ModeResponse) exchange(request, connection, true);
			return reply.getMode();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting Streaming Service.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final byte setStreamingServiceConfig(NamedRecord namedRecord) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		StreamingServiceConfigCommand request = null;
		ModeResponse reply = null;
		
		try {
			// The NamedRecord form of setStreamingService; getStreamingConfig reads such a record
			// back.
			request = new StreamingServiceConfigCommand(namedRecord);
			reply = (ModeResponse) exchange(request, connection, true);
			return reply.getMode();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting Streaming Service");
        } finally {
        	request = null;
        	reply = null;
        }		
	}

	public final void removeStreamingItem(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SimpleCommand request = null;
		
		try {
			// Removes one streaming item by id. disableService and deleteService both forward
			// here, with the short id cut to a byte.
			request = new SimpleCommand(-251527161, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing Streaming Item.");
        } finally {
        	request = null;
        }
	}

	public final Vector getStreamingHandlers() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		ByteListReply reply = null;
		
		try {
			// The 40 is the size sent with the request; the reply's byte list is returned.
			request = new Command(-251527160, 40);
			reply = (ByteListReply) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting streaming handlers.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final ServiceEntry getStreamingInformation(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SimpleCommand request = null;
		DetailedResponse reply = null;
		ServiceEntry serviceEntry = null;
		Vector vector = null;
		Iterator iterator = null;
		Byte option = null;
		PmtTable pmtTable = null;
		Iterator streamIterator = null;
		Attribute attribute = null;
		ElementaryStream elementaryStream = null;
		Vector tags = null;
		
		try {
			request = new SimpleCommand(-251527159, 5500, serviceId);
			reply = (DetailedResponse) exchange(request, connection, true);
			// The service record is built from the reply's data. The fields the record does not
			// hold are then set from the reply and from the requested id.
			serviceEntry = new ServiceEntry(reply.getData());
			serviceEntry.setCode(reply.getCode());
			serviceEntry.setSlotIndex(serviceId);
			// The record's service id is the stream id it was set with; the service's id is the one
			// the device gave it, which it is read under.
			serviceEntry.setStreamId(serviceEntry.getStreamId());
			serviceEntry.setServiceId(serviceId);
			serviceEntry.setHidden(reply.isFlag());
			// Trailers 0, 1 and 2 map to status 1, 2 and 3, and anything else maps to 5, each with
			// 2 as the second argument; trailer 2 gives setStatus(3, 2).
			if(reply.getTrailer() == 0) {
				serviceEntry.setStatus(1, (byte) 2);
			} else
			if(reply.getTrailer() == 2) {
				serviceEntry.setStatus(3, (byte) 2);
			} else
			if(reply.getTrailer() == 1) {
				serviceEntry.setStatus(2, (byte) 2);
			} else {
				serviceEntry.setStatus(5, (byte) 2);
			}
			vector = reply.getOptions();
			// The options decide the category: none gives 0, a single -1 gives 1, and anything
			// else gives 2 with every -1 removed. For [3, -1, 7] the children become [3, 7]; [-1,
			// -1] gives category 2 with no children.
			if(vector.size() == 0) {
				serviceEntry.setCategory((byte) 0);
			} else
			if(vector.size() != 1 || ((Byte)vector.get(0)).byteValue() != -1) {
				serviceEntry.setCategory((byte) 2);
				iterator = vector.iterator();
				do {
					if(!iterator.hasNext()) {
						break;
					}
					option = (Byte)iterator.next();
					if(option.byteValue() == -1) {
						// Removing through the iterator lets the Vector change during the loop.
						// The reply's own vector is edited and then handed to the entry.
						iterator.remove();
					}
				} while(true);
				serviceEntry.setChildren(vector);
			} else {
				serviceEntry.setCategory((byte) 1);
			}
			serviceEntry.setTimestamp(reply.getTimestamp());
			serviceEntry.setType(reply.getCount());
			serviceEntry.setTag(reply.getKind());
			tags = new Vector(0);
			// The enabled tags always start with 72, followed by the program descriptor tags and
			// then each stream's descriptor tags in stream order.
			tags.add(Byte.valueOf((byte) 72));
			// With no table bytes in the reply, the PCR pid, descriptors and stream entries stay
			// unset, and the tag list is just 72.
			if(reply.getExtra().length != 0) {
				pmtTable = new PmtTable(reply.getExtra());
				serviceEntry.setPcrPid(pmtTable.getPcrPid());
				serviceEntry.setDescriptors(pmtTable.getProgramDescriptors());
				tags.addAll(pmtTable.getProgramDescriptors().getTags());
				// The update clause runs after each body, so each stream's tags are added right
				// after its pid entry is set.
				for(streamIterator = pmtTable.getStreams().iterator(); streamIterator.hasNext(); tags.addAll(attribute.getDescriptors().getTags())) {
					attribute = (Attribute)streamIterator.next();
					elementaryStream = new ElementaryStream(attribute);
					serviceEntry.setPidEntry(elementaryStream.getId(), elementaryStream);
				}
			}
			serviceEntry.setEnabledTypes(tags);
			return serviceEntry;
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting streaming information.");
        } finally {
        	request = null;
        	reply = null;
        	serviceEntry = null;
        	vector = null;
        	iterator = null;
        	option = null;
        	pmtTable = null;
        	streamIterator = null;
        	attribute = null;
        	elementaryStream = null;
        	tags = null;
        }
	}

	public final NamedRecord getStreamingConfig(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		TypedByteCommand request = null;
		StateReply reply = null;
		
		try {
			// Uses its own code and a TypedByteCommand, with the same 5500 size as
			// getStreamingInformation, and returns the NamedRecord from the reply.
			request = new TypedByteCommand(33554434, 5500, serviceId);
			reply = (StateReply) exchange(request, connection, true);
			return reply.getState();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting streaming information.");
        } finally {
        	request = null;
        	reply = null;
        }
	}

	public final void stopStreamingService(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SimpleCommand request = null;
		
		try {
			// Stop and resume differ only in their codes, -251527158 and -251527157; enableService
			// forwards to resume.
			request = new SimpleCommand(-251527158, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stopping Streaming Service.");
        } finally {
        	request = null;
        }
	}

	public final void resumeStreamingService(byte serviceId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SimpleCommand request = null;
		
		try {
			request = new SimpleCommand(-251527157, serviceId);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error resuming Streaming Service.");
        } finally {
        	request = null;
        }
	}

	public final void removeAllStreamingServices() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command query = null;
		
		try {
			// removeAllStreamingServicesRemote sends this same code to another address.
			query = new Command(-251527155);
			exchange(query, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error removing ALL Streaming Services.");
        } finally {
        	query = null;
        }		
	}

	public final void removeAllStreamingServicesRemote(InetAddress address, byte[] uuid) throws NetException {
		if (!opened)
			throw new CommandException(5);

		FragmentingRpcClient rpcClient = null;
		try {
			// Builds a separate client on port 16384 for the given address. No open is sent to it;
			// the local opened flag is what gates the call. The client is released in finally
			// whether or not the exchange succeeded.
			rpcClient = new FragmentingRpcClient(address, 16384, uuid);
			Command query = new Command(-251527155);
			exchange(query, rpcClient, true);
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error removing ALL Streaming Services.");
		} finally {
			if(rpcClient != null)
				rpcClient.releaseResources();
		}
	}

	public final byte getBridgeRights() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		CodeResponse reply = null;
		
		try {
			// Size 1; returns the single code byte. getRights forwards here.
			request = new Command(-251527151, 1);
			reply = (CodeResponse) exchange(request, connection, true);
			return reply.getCode();
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error Getting the BRIDGE Rights.");
		} finally {
			request = null;
			reply = null;
		}
	}

	public final byte[] getBridgeConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		RawDataResponse reply = null;
		
		try {
			// Size 30; the raw bytes are returned. getConfiguration forwards here, and
			// setBridgeConfiguration sends such bytes back.
			request = new Command(-251527149, 30);
			reply = (RawDataResponse) exchange(request, connection, true);
			return reply.getData();
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error Getting the BRIDGE Configuration.");
		} finally {
			request = null;
			reply = null;
		}
	}

	public final void setBridgeConfiguration(byte[] config) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		PayloadCommand request = null;
		
		try {
			// The bytes are wrapped as given; setConfiguration(byte[]) forwards here.
			request = new PayloadCommand(config);
			exchange(request, connection, true);
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error Setting the BRIDGE Configuration.");
		} finally {
			request = null;
		}
	}

	public final byte getActiveBridgeInput() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		LevelResponse reply = null;
		
		try {
			// Size 1; returns the level byte. getSlotState forwards here.
			request = new Command(-251527147, 1);
			reply = (LevelResponse) exchange(request, connection, true);
			return reply.getLevel();
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error getting the active input in BRIDGE with redundancy.");
		} finally {
			request = null;
			reply = null;
		}
	}

	public final void switchBridgeInput(byte slot) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ByteCommand request = null;
		
		try {
			// The slot goes out as one byte; setOutputMode forwards here.
			request = new ByteCommand(slot);
			exchange(request, connection, true);
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error switching the input source of BRIDGE.");
		} finally {
			request = null;
		}
	}

	public final void setCofdmConfiguration(MultiplexBridgeConfig multiplexBridgeConfig, InetAddress sourceAddress) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		try	{
			// This catches Exception, so even a NetException or CommandException from exchange is
			// replaced by this fixed message.
			exchange(new BridgeConfigCommand(multiplexBridgeConfig, sourceAddress), connection, true);
		} catch (Exception exception) {
			throw new NetException("Error setting the configuration to BRIDGE-COFDM");
		}
	}

	public final MultiplexBridgeConfig getCofdmConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		try	{
			// The reply is cast directly. A reply of another class ends in the same fixed message,
			// as does any failed check.
			BridgeInfo bridgeInfo = (BridgeInfo)exchange(new Command(-251527145, 50), connection, true);
			return bridgeInfo.getSettings();
		} catch (Exception exception) {
			throw new NetException("Error getting the configuration of BRIDGE-COFDM");
		}
	}

	public final byte[] getIpConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		IpConfigurationResponse reply = null;
		
		try {
			// Size 57; the payload bytes are returned as received.
			request = new Command(-251330560, 57);
			reply = (IpConfigurationResponse) exchange(request, connection, true);
			return reply.getPayload();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting IP configuration.");
        } finally {
        	request = null;
        	reply = null;
        }		
	}

	public final void setIpConfiguration(byte[] data, boolean awaitReply) throws NetException {
		// With awaitReply false, the call returns without waiting for a reply.
		if(!opened) 
			throw new CommandException(5);
		
		RawBytesCommand request = null;
		
		try {
			request = new RawBytesCommand(data);
			exchange(request, connection, awaitReply);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting IP configuration.");
        } finally {
        	request = null;
        }		
	}

	/**
	 * With awaitReply false, the call returns without waiting for a reply.
	 */
	public final void updateIpSettings(boolean awaitReply) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		
		try {
			request = new Command(-251330558, 57);
			exchange(request, connection, awaitReply);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error updating IP Settings of Device.");
        } finally {
        	request = null;
        }		
	}

	public final synchronized void stopServiceInformation() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		
		try {
			// The log shows true when a stop will be sent, and false when it is skipped because
			// service information is already stopped.
			LOGGER.debug("Stop Service Information = " + !serviceInfoStopped);
			if(serviceInfoStopped)
				return;
			request = new Command(-251265023);
			exchange(request, connection, true);
			// The flag changes only after the device accepts. On failure it is set back to false,
			// so the next call sends the stop again.
			serviceInfoStopped = true;
        } catch (NetException ne) {
        	serviceInfoStopped = false;
			throw ne;
        } catch (Exception exception1) {
        	serviceInfoStopped = false;
			throw new NetException("Error stopping the service information process.");
        } finally {
        	request = null;
        }		
	}

	public final synchronized void startServiceInformation() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		
		try {
			LOGGER.debug("Start Service Information = " + serviceInfoStopped);
			if(!serviceInfoStopped)
				return;
			request = new Command(-251265024);
			exchange(request, connection, true);
			// Mirrors the stop: the flag clears only on success and returns to true on failure, so
			// a failed start can be repeated.
			serviceInfoStopped = false;
        } catch (NetException ne) {
			serviceInfoStopped = true;
			throw ne;
        } catch (Exception exception1) {
        	serviceInfoStopped = true;
			throw new NetException("Error starting the service information process.");
        } finally {
        	request = null;
        }		
	}

	/**
	 * Slots are 0-based here but 1-based in the error text. For example, slot = 0 reports "Slot 1".
	 * The slot is truncated to a byte before sending.
	 */
	public final byte[] getSlotStatus(int slot) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ByteValueCommand request = null;
		FixedLengthBlobResponse reply = null;
		
		try {
			// The cast keeps only the low byte, so slot 300 is sent as 44 while the error text
			// still reports Slot 301.
			request = new ByteValueCommand((byte)slot);
			reply = (FixedLengthBlobResponse) exchange(request, connection, true);
			return reply.getData();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the Slot " + Integer.toString(slot + 1) + " status.");
        } finally {
        	request = null;
        	reply = null;
        }	
	}

	public final void sendSlotCommand(int slot, int command) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		TwoByteCommand request = null;
		
		try {
			// Both values are cut to bytes, so command 200 is sent as -56.
			request = new TwoByteCommand((byte)slot, (byte)command);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error sending a command to slot " + Integer.toString(slot + 1));
        } finally {
        	request = null;
        }	
	}

	/**
	 * The reply is read only when awaitReply is true; without one (CLOSE_MMI) the frame sent is returned,
	 * as the older driver gives it back. A disabled flag in the reply means the fragment was
	 * refused.
	 */
	public final ApduFrame sendMmiCommand(ApduFrame apduFrame, boolean awaitReply) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		BlockCommand request = null;
		BooleanDataResponse reply = null;
		
		try {
			request = new BlockCommand(true, apduFrame.toBytes());
			// When awaitReply is false, exchange returns null and the cast and the flag test below
			// are skipped.
			reply = (BooleanDataResponse) exchange(request, connection, awaitReply);
			if(!awaitReply) return apduFrame;
			if(!reply.isEnabled()) {
				throw new NetException("Error!! The SPDU fragment isn't supported.");
			}
			// The reply data is parsed as a new frame starting at offset 0.
			return new ApduFrame(reply.getData(), 0);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			// The error text uses the frame's status value as the slot number.
			throw new NetException("Error sending a MMI Command to SLOT " + apduFrame.getStatus());
        } finally {
        	request = null;
        	reply = null;
        }	
	}

	public final void setBissControlWord(byte streamId, boolean active, byte[] cw) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		FlagCommand request = null;
		
		try {
			// The control word array is passed as given, together with the stream id and the
			// active flag.
			request = new FlagCommand(streamId, active, cw);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the BISS control word.");
        } finally {
        	request = null;
        }	
	}

	public final byte[] getBissControlWord(byte streamId) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		BissControlWordCommand request = null;
		ByteArrayResponse reply = null;
		
		try {
			// Returns the reply's bytes as received.
			request = new BissControlWordCommand(streamId);
			reply = (ByteArrayResponse) exchange(request, connection, true);
			return reply.getData();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting BISS Control Word information.");
        } finally {
        	request = null;
        	reply = null;
        }	
	}

	public final byte[] getSapSettings() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		RawDataReply reply = null;
		
		try {
			// Size 7. The raw bytes are returned, unlike getSapConfiguration, which splits its
			// reply into a Vector.
			request = new Command(-251326463, 7);
			reply = (RawDataReply) exchange(request, connection, true);
			return reply.getData();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting the SAP configuration.");
        } finally {
        	request = null;
        	reply = null;
        }	
	}

	public final void setSapConfigurationAddress(byte flags, InetAddress interfaceAddress, int port) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		AddressCommand request = null;
		
		try {
			// Values 0 and 1 send the short form, and interfaceAddress and port are ignored.
			if(flags == 1 || flags == 0) {
				request = new AddressCommand(flags);
			}
			else {
				request = new AddressCommand(flags, interfaceAddress, port);
			}
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting the SAP configuration.");
        } finally {
        	request = null;
        }		
	}
	
	public final Vector getCipherConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		ShortListResponse reply = null;
		
		try {
			// Size 128; returns the short values from the reply.
			request = new Command(-251133950, 128);
			reply = (ShortListResponse) exchange(request, connection, true);
			return reply.getValues();
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error getting cipher/descipher configuration.");
        } finally {
        	request = null;
        	reply = null;
        }	
	}

	public final void setCipherConfiguration(Vector vector) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		ShortListCommand request = null;
		
		try {
			// The vector is passed whole to ShortListCommand; the reply is only checked.
			request = new ShortListCommand(vector);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error setting cipher/descipher configuration.");
        } finally {
        	request = null;
        }	
	}

	public final void stopCipherProcess() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		
		try {
			// Stop uses -251133952 and start is one higher. disableAsiLoop and enableAsiLoop
			// forward to them.
			request = new Command(-251133952);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error stoping the cipher/decipher process.");
        } finally {
        	request = null;
        }	
	}

	public final void startCipherProcess() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		Command request = null;
		
		try {
			request = new Command(-251133951);
			exchange(request, connection, true);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error starting the cipher/decipher process.");
        } finally {
        	request = null;
        }	
	}
	
	public final void tuneTuner(byte[] data) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		RawPayloadCommand request = null;
		FlagResponse reply = null;
		
		try {
			request = new RawPayloadCommand(data);
			reply = (FlagResponse) exchange(request, connection, true);
			// A false enabled flag in the reply becomes the fixed 'Can not tune.' NetException.
			if(reply.getEnabled()) {
				LOGGER.debug("tunerTune: Tuner OK");
				return;
			} else {
				LOGGER.debug("tunerTune: Unexpected error");
				throw new Exception();
			}
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Can not tune.");
        } finally {
        	request = null;
        	reply = null;
        }	
	}
	
	public final void setTunerConfiguration(byte[] config) throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		TunerConfigurationCommand request = null;
		
		try {
			request = new TunerConfigurationCommand(config);
			exchange(request, connection, true);
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error setting configuration of tuner.");
		} finally {
			request = null;
		}
	}
	
	public final void setTunerConfigurationSlave(InetAddress address, byte[] config, byte[] uuid) throws NetException {
		if (!opened)
			throw new CommandException(5);

		FragmentingRpcClient rpcClient = null;

		try {
			// Same temporary-client pattern as removeAllStreamingServicesRemote: port 16384, no
			// open sent, and the client released in finally.
			rpcClient = new FragmentingRpcClient(address, 16384, uuid);
			TunerConfigurationCommand request = new TunerConfigurationCommand(config);
			exchange(request, rpcClient, true);
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error setting configuration of tuner in SLAVE device.");
		} finally {
			if(rpcClient != null)
				rpcClient.releaseResources();
		}
	}
	
	public final byte[] getTunerConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		FixedLengthDataResponse reply = null;
		LOGGER.debug("Get Tuner Configuration");
		try {
			// Size 32; the bytes are returned as read. setTunerConfigurationSlave(address, uuid)
			// sends these bytes on to another device.
			reply = (FixedLengthDataResponse) exchange(new Command(-251396092, 32), connection, true);
			return reply.getData();
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error getting configuration of tuner.");
		} finally {
			reply = null;
		}
	}
	
	public final byte[] resetTunerConfiguration() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		CopiedDataResponse reply = null;
		LOGGER.debug("Set Default Tuner Configuration");
		try {
			// Same code layout and size as getTunerConfiguration, but a different code, and the
			// result is read as a CopiedDataResponse.
			reply = (CopiedDataResponse) exchange(new Command(-251396090, 32), connection, true);
			return reply.getData();
		} catch (NetException ne) {
			throw ne;
		} catch (Exception exception1) {
			throw new NetException("Error setting default configuration of tuner.");
		} finally {
			reply = null;
		}
	}

	public static int getApiVersion() throws NetException {
		// Fixed at 0. Nothing here contacts the device, despite the throws clause.
		int apiVersionNumber = 0;
		
		return apiVersionNumber;
	}

	/*
	 * The names the device managers (vegamux, muxmod, simulcrypt, bridge) and DeviceController
	 * call; each is the operation above with the same command.
	 */
	public final void connect() throws NetException {
		// Same as open: a second call after success returns without sending anything.
		open();
	}

	public final int getTimeout() throws NetException {
		return getReadingTimeout();
	}

	public final void setDeviceTimeout(int timeout) throws NetException {
		setReadingTimeout(timeout);
	}

	public final DeviceId[] getIdentifiers() throws NetException {
		return getProductIds();
	}

	/**
	 * Keeps resetDevice's behaviour: no open check and no reply.
	 */
	public final void restart() throws NetException {
		resetDevice();
	}

	public final void beginScan() throws NetException {
		// Because the stop is skipped when service information is already stopped, a second
		// beginScan sends nothing until endScan runs.
		stopServiceInformation();
	}

	public final void endScan() throws NetException {
		startServiceInformation();
	}

	public final void enableAsiLoop() throws NetException {
		startCipherProcess();
	}

	public final void disableAsiLoop() throws NetException {
		stopCipherProcess();
	}

	public final Vector getLiteServiceIds() throws NetException {
		return getServiceList();
	}

	public final InetAddress getAddress() {
		return getConnectionAddress();
	}

	public final byte getRights() throws NetException {
		return getBridgeRights();
	}

	public final byte[] getConfiguration() throws NetException {
		return getBridgeConfiguration();
	}

	public final void setConfiguration(byte[] config) throws NetException {
		setBridgeConfiguration(config);
	}

	public final byte getSlotState() throws NetException {
		return getActiveBridgeInput();
	}

	public final void setOutputMode(byte slot) throws NetException {
		switchBridgeInput(slot);
	}

	public final Vector findDevices(Vector items) throws NetException {
		return getAvailableFiles(items);
	}

	public final Vector getConfigurations(Vector files) throws NetException {
		return getFiles(files);
	}

	public final void setConfiguration(Vector files) throws NetException {
		uploadFiles(files);
	}

	public final void startSimulcrypt(byte byte0) throws NetException {
		startDevice(byte0);
	}

	public final void stopSimulcrypt() throws NetException {
		stopDevice();
	}

	public final Vector readGeneralSettings() throws NetException {
		return getGeneralConfiguration();
	}

	public final Vector readGeneralConfigValues() throws NetException {
		return getGeneralConfiguration();
	}

	public final void writeGeneralSettings(String name, boolean enabled, InetAddress interfaceAddress, Vector descriptor, boolean response) throws NetException {
		setGeneralConfiguration(name, enabled, interfaceAddress, descriptor, response);
	}

	public final void writeGeneralConfig(String name, boolean enabled, InetAddress interfaceAddress, Vector descriptor, boolean response) throws NetException {
		setGeneralConfiguration(name, enabled, interfaceAddress, descriptor, response);
	}

	public final Vector readSapConfig() throws NetException {
		return getSapConfiguration();
	}

	public final Vector readSapValues() throws NetException {
		return getSapConfiguration();
	}

	/**
	 * Sends only the SAP id, using the one-argument ConnectionCommand form.
	 */
	public final void clearDestinations(int sapId) throws NetException {
		setSapId(sapId);
	}

	public final void writeDestinations(int sapId, byte flags, InetAddress interfaceAddress, int port) throws NetException {
		setSapConfiguration(sapId, flags, interfaceAddress, port);
	}

	/**
	 * beginTransaction and lock both stop the announce, and endTransaction and unlock both start
	 * it. No flag tracks this state, so each call sends a command.
	 */
	public final void beginTransaction() throws NetException {
		stopAnnounce();
	}

	public final void endTransaction() throws NetException {
		startAnnounce();
	}

	public final void lock() throws NetException {
		stopAnnounce();
	}

	public final void unlock() throws NetException {
		startAnnounce();
	}

	public final void clearAll() throws NetException {
		removeAllServices();
	}

	public final void resetDriver() throws NetException {
		removeAllServices();
	}

	public final byte writeSocketInfo(SocketAddressInfo output) throws NetException {
		return setOutput(output);
	}

	public final SocketAddressInfo readSocketInfo(byte b) throws NetException {
		return getVegaMuxInput(b);
	}

	public final Hashtable readServiceVectors(byte b) throws NetException {
		return getServiceInformation(b);
	}

	public final Hashtable readServiceTables(byte b) throws NetException {
		return getServiceInformation(b);
	}

	public final void writeTables(byte b, Vector vector) throws NetException {
		setServiceInformation(b, vector);
	}

	public final void writeEntries(byte b, Vector vector) throws NetException {
		setServiceInformation(b, vector);
	}

	public final void activateSlot(byte b) throws NetException {
		stopInput(b);
	}

	public final void start(byte b) throws NetException {
		startInput(b);
	}

	public final void deactivateSlot(byte b) throws NetException {
		removeInput(b);
	}

	public final void stop(byte b) throws NetException {
		stopInput(b);
	}

	public final void removeSlot(byte b) throws NetException {
		startInput(b);
	}

	public final void release(byte b) throws NetException {
		removeInput(b);
	}

	public final Vector listSlotIds() throws NetException {
		return getVegaMuxInputs();
	}

	public final Vector getStreamingServiceIds() throws NetException {
		return getVegaMuxInputs();
	}

	public final PeerAddress readPeerAddress(byte b) throws NetException {
		return getInputDescriptor(b);
	}

	public final byte writePeerAddress(PeerAddress peerAddress) throws NetException {
		return setInputDescriptor(peerAddress);
	}

	public final void deleteSlot(byte b) throws NetException {
		deleteInput(b);
	}

	public final void disable(byte b) throws NetException {
		deleteInput(b);
	}

	public final Vector listDeviceIds() throws NetException {
		return getInputList();
	}

	public final Vector getEndpointIds() throws NetException {
		return getInputList();
	}

	public final Vector listServiceRefs(byte b) throws NetException {
		return getProgramMapList(b);
	}

	public final Vector getTableIds(byte b) throws NetException {
		return getProgramMapList(b);
	}

	public final TableDescriptor readTableDescriptor(byte b, byte programId) throws NetException {
		return getProgramMap(b, programId);
	}

	public final byte writeTableDescriptor(byte b, TableDescriptor tableDescriptor) throws NetException {
		return setProgramMap(b, tableDescriptor);
	}

	public final Vector readChannelIds(byte b) throws NetException {
		return getExternalComponentList(b);
	}

	public final Vector getServiceIdList(byte b) throws NetException {
		return getExternalComponentList(b);
	}

	public final DataBlock readChannelGroup(byte b, byte b1) throws NetException {
		// A table that allows 150995041 (MultiplexOutputBuilder and later, which write groups with
		// 150995040) reads them with it; the older MultiplexManager writes and reads with
		// 150994962 and 150994963.
		if (settings != null && settings.containsKey(150995041))
			return getExternalComponentInfo(b, b1);
		// Without the key, or before any settings table is set, the older get command is used.
		return getExternalComponent(b, b1);
	}

	public final byte writeChannelGroup(byte b, DataBlock dataBlock) throws NetException {
		return setExternalComponent(b, dataBlock);
	}

	public final void deleteChannelGroup(byte b, byte b1) throws NetException {
		removeExternalComponent(b, b1);
	}

	public final void setPriority(byte b, byte b1) throws NetException {
		removeExternalComponent(b, b1);
	}

	public final byte addPeerAddress(PeerAddress peerAddress) throws NetException {
		return setInputDescriptor(peerAddress);
	}

	public final SocketAddressInfo readAddressInfo(byte b) throws NetException {
		return getVegaMuxInput(b);
	}

	public final byte writeAddressInfo(SocketAddressInfo output) throws NetException {
		return setOutput(output);
	}

	public final TableDescriptor readTableEntry(byte b, byte b1) throws NetException {
		return getProgramMapInfo(b, b1);
	}

	public final byte writeTableEntry(byte b, TableDescriptor tableDescriptor) throws NetException {
		return setProgramMapId(b, tableDescriptor);
	}

	public final DataBlock readDataBlock(byte b, byte b1) throws NetException {
		return getExternalComponentInfo(b, b1);
	}

	public final byte writeDataBlock(byte b, DataBlock dataBlock) throws NetException {
		return addExternalComponent(b, dataBlock);
	}

	public final void setAllowedIds(Hashtable hashtable) {
		setSettings(hashtable);
	}

	public final void applyTo(MultiplexBridgeConfig multiplexBridgeConfig, InetAddress sourceAddress) throws NetException {
		setCofdmConfiguration(multiplexBridgeConfig, sourceAddress);
	}

	public final MultiplexBridgeConfig getConfig() throws NetException {
		return getCofdmConfiguration();
	}

	public final InetAddress getDeviceAddress() {
		return getConnectionAddress();
	}

	public final void restartTranscodedService(short serviceId) throws NetException {
		// The short is cut to a byte, so 300 is sent as 44 and 200 as -56. The other short-id
		// methods below cut in the same way.
		restartTranscodedService((byte) serviceId);
	}

	public final void enableService(short serviceId) throws NetException {
		resumeStreamingService((byte) serviceId);
	}

	/** Removes the service (AbstractDevice.deleteService); a stop is DeviceController.stopService. */
	public final void disableService(short serviceId) throws NetException {
		removeStreamingItem((byte) serviceId);
	}

	public final void deleteService(short serviceId) throws NetException {
		removeStreamingItem((byte) serviceId);
	}

	public final void enableLiteService(short serviceId) throws NetException {
		restartTranscodedService((byte) serviceId);
	}

	/** Removes the transcoded service (AbstractDevice.deleteService), as disableService does; a stop is DeviceController.stopService. */
	public final void disableLiteService(short serviceId) throws NetException {
		removeTranscodedService((byte) serviceId);
	}

	public final void setTunerConfigurationSlave(InetAddress address, byte[] uuid) throws NetException {
		// Reads the local tuner configuration first; if that read fails, nothing is sent to the
		// slave.
		setTunerConfigurationSlave(address, getTunerConfiguration(), uuid);
	}

	public final SocketAddressInfo getRawDescriptor(byte b) throws NetException {
		return getInputConfiguration(b);
	}

	public final byte storeDescriptor(SocketAddressInfo output) throws NetException {
		return addOutput(output);
	}

	public final void sendCommand(SocketAddressInfo socketAddressInfo, byte outputId) throws NetException {
		modifyOutput(socketAddressInfo, outputId);
	}

	public final PeerAddress getSocketDescriptor(byte b) throws NetException {
		return getInputInfo(b);
	}

	public final byte registerSocket(PeerAddress peerAddress) throws NetException {
		return addInputInfo(peerAddress);
	}

	public final void sendSocketTarget(PeerAddress peerAddress, byte inputId) throws NetException {
		modifyInput(peerAddress, inputId);
	}

	public final byte allocateSlot(EntryRecord entryRecord, byte tableId) throws NetException {
		return addTableSection(entryRecord, tableId);
	}

	public final void sendCommandTo(EntryRecord entryRecord, byte tableId, byte sectionId) throws NetException {
		modifyTableSection(entryRecord, tableId, sectionId);
	}

	public final void releaseSlot(byte tableId, byte sectionId) throws NetException {
		removeTableSection(tableId, sectionId);
	}

	public final Vector getStreamSlots(byte tableId) throws NetException {
		return getTableSectionList(tableId);
	}

	public final byte storeMessage(byte b, TableDescriptor tableDescriptor) throws NetException {
		return setProgramMapId(b, tableDescriptor);
	}

	public final TableDescriptor readMessage(byte b, byte b1) throws NetException {
		return getProgramMapInfo(b, b1);
	}

	public final void sendServiceCommand(byte b, byte b1, TableDescriptor tableDescriptor) throws NetException {
		modifyProgramMap(b, b1, tableDescriptor);
	}

	public final byte storeChannelGroup(byte b, DataBlock dataBlock) throws NetException {
		return addExternalComponent(b, dataBlock);
	}

	public final DataBlock fetchChannelGroup(byte b, byte b1) throws NetException {
		return getExternalComponentInfo(b, b1);
	}

	public final void sendTable(byte b, byte b1, DataBlock dataBlock) throws NetException {
		modifyExternalComponent(b, b1, dataBlock);
	}

	public final void addRecord(IpAddressInfo ipAddressInfo) throws NetException {
		addScramblingGroup(ipAddressInfo);
	}

	public final IpAddressInfo getRecord(short pid) throws NetException {
		return getScramblingGroup(pid);
	}

	public final void removeRecord(IpAddressInfo ipAddressInfo) throws NetException {
		modifyScramblingGroup(ipAddressInfo);
	}

	public final void deleteRecord(short pid) throws NetException {
		removeScramblingGroup(pid);
	}

	public final Vector listRecordPids() throws NetException {
		return getScramblingGroups();
	}

	public final Vector listSectionIds(byte tableId) throws NetException {
		return getTableSectionList(tableId);
	}

	/** The component groups of an output (MuxConfigurator.modify keeps those its components hold). */
	public final Vector getSlotIds(byte b) throws NetException {
		return getExternalComponentList(b);
	}

	public final void removeSlot(byte b, byte b1) throws NetException {
		removeExternalComponent(b, b1);
	}

	public final void setSlotActive(byte b, byte b1) throws NetException {
		startProgramMap(b, b1);
	}

	/** The program maps of an output (MuxConfigurator.modify keeps those its services hold). */
	public final Vector getComponentSlots(byte b) throws NetException {
		return getProgramMapList(b);
	}

	public final void removeComponentSlot(byte b, Byte b1) throws NetException {
		// b1 is unboxed, so a null Byte throws NullPointerException before any request is sent.
		removeProgramMap(b, b1.byteValue());
	}

	public final void clearEcmEntries(byte b, byte b1) throws NetException {
		removeExternalComponent(b, b1);
	}

	public final void removeEcmEntry(byte b, byte b1) throws NetException {
		removeExternalComponent(b, b1);
	}

	public final Vector listServiceIds() throws NetException {
		return getVegaMuxInputs();
	}

	public final Vector listStreamingServiceIds() throws NetException {
		return getVegaMuxInputs();
	}

	public final Vector listSocketIds() throws NetException {
		return getInputList();
	}

	public final Vector listTableIds(byte b) throws NetException {
		return getProgramMapList(b);
	}

	public final void setFilters(Hashtable hashtable) {
		// setAllowedIds, setFilters and setMapping all replace the same single settings table.
		setSettings(hashtable);
	}

	public final void setMapping(Hashtable hashtable) {
		setSettings(hashtable);
	}

	/**
	 * Like resetDevice, with request 520; the reply carries no data.
	 */
	public final void flush() throws NetException {
		if(!opened) 
			throw new CommandException(5);
		
		SizedMessage request = null;
		Packet packet = null;
		RpcSession session = null;
		RpcResponse response = null;
		ResponseHeader header = null;
		
		try {
			request = new SizedMessage(520, 0);
			packet = new Packet(4, request.getLength(), request);
			session = new RpcSession(packet);
			response = connection.invoke(session, true);
			header = response.getResult();
			checkReply(packet, header);
			// The result body is only checked; no data is taken from it.
			checkReplyHeader(request, (ResultResponse) header.getBody());
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error flushing the device buffers.");
        } finally {
        	packet = null;
        	request = null;
        	session = null;
        	response = null;
        	header = null;
        }
	}

	/**
	 * Restart of the lite (transcoder) device, request 521. Like resetDevice it does not require
	 * open() and is sent without waiting for a reply.
	 */
	public final void restartLite() throws NetException {
		SizedMessage query = null;
		Packet packet = null;
		RpcSession session = null;
		
		try {
			// Request 521 goes straight into a kind 4 packet, as resetDevice's 519 does, and
			// invoke is told not to wait.
			query = new SizedMessage(521, 0);
			packet = new Packet(4, query.getLength(), query);
			session = new RpcSession(packet);
			connection.invoke(session, false);
        } catch (NetException ne) {
			throw ne;
        } catch (Exception exception1) {
			throw new NetException("Error restarting the device.");
        } finally {
        	packet = null;
        	query = null;
        	session = null;
        }
	}
}
