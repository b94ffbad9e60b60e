/*
 * Builds a DOM document rooted at ManagerInfo from a vector of devices: a Date element comes
 * first, then one POLARplusDevice element per device, in vector order. Each device goes down one
 * of two paths: AbstractCluster instances get network-style attributes, and every other device
 * gets generic attributes. Both paths attach SapListener children when isEnabled is true.
 * Streaming services hang below as StreamingService elements, each holding Component elements
 * directly or Program elements that wrap them. Every create method builds nodes from the inherited
 * document field, so they only work after buildDocument has assigned it.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.ByteCodec;
import zenraro.application.user.SatelliteTuning;
import zenraro.application.user.StreamAddress;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.StreamInfo2;
import zenraro.application.user.UserStream;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.OrionReceiver;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class ManagerInfoWriter extends XmlDocumentWriter {
	
	/**
	 * Every element must be an AbstractDevice, because buildDocument casts each one. The writer
	 * keeps the caller's vector itself, so later changes to it show up in the next build.
	 */
	private Vector devices;

	public ManagerInfoWriter(Vector devices) {
		// The output name is fixed here, unlike StreamingConfigWriter, which takes its path from
		// the caller.
		super("ManagerInfo.xml");
		this.devices = devices;
	}

	@Override
	protected final void buildDocument() throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The document has an empty namespace and no doctype. Because the Date element is appended
		// before the loop, it is always the root's first child.
		document = builder.getDOMImplementation().createDocument("", "ManagerInfo", null);
		
		Element rootElement = document.getDocumentElement();
		rootElement.appendChild(createDateElement());

		// An empty vector yields a document holding only the Date element.
		Enumeration enumeration = devices.elements();
		while (enumeration.hasMoreElements()) {
			AbstractDevice device = (AbstractDevice)enumeration.nextElement();
			rootElement.appendChild(createDeviceElement(device));
		}
		
	} 

	private Element createDateElement() {
		
		Element element = document.createElement("Date");
		// The value is zero-padded, uses a 24-hour clock and follows the JVM's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		element.setAttribute("value", dateFormat.format(new Date(System.currentTimeMillis())));
		return element;
		
	}
	
	private Element createDeviceElement(AbstractDevice device) {
	
		// Only the runtime type decides the path. Any AbstractCluster, OrionReceiver included,
		// goes to the network builder, and everything else goes to the generic one.
		Element deviceElement;
		if (device instanceof AbstractCluster)
			deviceElement = createNetworkDeviceElement((AbstractCluster)device);
		else
			deviceElement = createGenericDeviceElement(device);
		return deviceElement;
		
	}
	
	private Element createNetworkDeviceElement(AbstractCluster device) {
		
		Element deviceElement = document.createElement("POLARplusDevice");
		deviceElement.setAttribute("Name", device.getName());

		// Host addresses are joined with ", ", so two addresses give "A, B" and one gives just
		// "A". An empty vector leaves the IP attribute as an empty string.
		String address = "";
		Vector addresses = device.getAddresses();
		Enumeration enumeration = addresses.elements();
		while (enumeration.hasMoreElements()) {
			InetAddress single = (InetAddress)enumeration.nextElement();
			if (!address.equals(""))
				address = address.concat(", ");
			address = address.concat(single.getHostAddress());
		}
		
		deviceElement.setAttribute("IP", address);
		// Long.toHexString gives lowercase digits without padding, so a product id of 255 becomes
		// "0xff". A negative id prints all 16 hex digits.
		deviceElement.setAttribute("ProductId", "0x" + Long.toHexString(device.getSecondaryUnit().getProductId()));
		deviceElement.setAttribute("Type", Integer.toString(device.getDeviceType()));
		deviceElement.setAttribute("Querier", Boolean.toString(device.isActive()));
		// Only the version goes here, while the generic path writes "version(build)".
		deviceElement.setAttribute("fwInformation", device.getNameFormat().getVersion());

		String strStatus;
		// Status codes map as follows: 1 is UP, 0 is DOWN, 2 and 5 are WAIT, 4 is SAP NOT DETECTED
		// and 3 is TUNE. Any other value, such as 7, falls to the default "--- DEVICE OFF ---".
		switch (device.getStatus()) {
			case 1 :
				strStatus = "UP";
				break;
			case 0 :
				strStatus = "DOWN";
				break;
			case 5:
			case 2:
				strStatus = "WAIT";
				break;
			case 4 : 
				strStatus = "SAP NOT DETECTED";
				break;
			case 3 :
				strStatus = "TUNE";
				break;
			default :
				strStatus = "--- DEVICE OFF ---";
		}
		deviceElement.setAttribute("Level", strStatus);

		// Only OrionReceiver clusters get tuner, mode and StreamingService children. Other
		// clusters carry just attributes and listeners.
		if (device instanceof OrionReceiver) {
		
			// This requires encoder 0 to be a DvbsDevice; any other type throws ClassCastException
			// and aborts the whole build.
			DvbsDevice encoder = (DvbsDevice)((OrionReceiver)device).getEncoder(0);
			SatelliteTuning receiver = encoder.getReceiver().getTuning();
			deviceElement.setAttribute("InfoTuner", receiver.toString());
			
		    String strMode = Integer.toString(((OrionReceiver)device).getMode());
			deviceElement.setAttribute("Mode", strMode);
			
			enumeration = device.getServices().elements();
			while (enumeration.hasMoreElements()) {
				StreamInfo streamingService = (StreamInfo)enumeration.nextElement();
				deviceElement.appendChild(createStreamingServiceElement(streamingService));
			}
			
		}

		/* SYSTEM LISTENERS */
		boolean isRemote = device.isEnabled(); 
		// RemoteDevice is written only when true, so a disabled device simply lacks the attribute
		// and has no SapListener children.
		if (isRemote) {
			deviceElement.setAttribute("RemoteDevice", Boolean.toString(isRemote));
			enumeration = device.getServiceList().elements();
			while (enumeration.hasMoreElements()) {
				Endpoint listener = (Endpoint)enumeration.nextElement();
				deviceElement.appendChild(createSapListenerElement(listener));
			}
		}
		/* END SYSTEM LISTENERS */

		return deviceElement;
		
	}
	
	/**
	 * Unlike the network path, this path always appends StreamingService children, placing them
	 * after any SapListener children.
	 */
	private Element createGenericDeviceElement(AbstractDevice device) {
		
		Element deviceElement = document.createElement("POLARplusDevice");
		deviceElement.setAttribute("Name", device.getName());
		deviceElement.setAttribute("IP", device.getAddress().getHostAddress());
		deviceElement.setAttribute("MacAddress", ByteCodec.bytesToHexColon(device.getMacAddress()));
		deviceElement.setAttribute("Type", Integer.toString(device.getDeviceType()));
		deviceElement.setAttribute("Querier", Boolean.toString(device.isActive()));
		
		// CI stays false for any device that is not a FirmwareDeviceBase, whatever its firmware
		// state.
		boolean isCI = false;
		if (device instanceof FirmwareDeviceBase)
			isCI = ((FirmwareDeviceBase)device).hasFirmware();
		deviceElement.setAttribute("CI", Boolean.toString(isCI));

		// A version of "2.1" with build "7" yields "2.1(7)".
		String firmwareVersion = device.getNameFormat().getVersion() + "(" + device.getNameFormat().getBuild() + ")"; 
		deviceElement.setAttribute("fwInformation", firmwareVersion);

		String strStatus = null;
		// This is the same status-to-text mapping as in createNetworkDeviceElement, so the two
		// switches must be changed together.
		switch (device.getStatus()) {
			case 1 :
				strStatus = "UP";
				break;
			case 0 :
				strStatus = "DOWN";
				break;
			case 5:
			case 2:
				strStatus = "WAIT";
				break;
			case 4 : 
				strStatus = "SAP NOT DETECTED";
				break;
			case 3 :
				strStatus = "TUNE";
				break;
			default :
				strStatus = "--- DEVICE OFF ---";
		}
		deviceElement.setAttribute("Level", strStatus);
		// MasterAddress reads "MASTER" unless the device is a DvbsDevice whose getAddress3 is
		// non-null, in which case that host address replaces it.
		String strAddress = "MASTER";
		if (device instanceof DvbsDevice) {
			InetAddress iaddress = ((DvbsDevice)device).getAddress3();
			if (iaddress != null)
				strAddress = iaddress.getHostAddress();
		}
		
		deviceElement.setAttribute("MasterAddress", strAddress);

		// Devices that are not DVB-S, DVB-T or DVB-C, and devices whose tuning is null, get an
		// empty InfoTuner attribute rather than none at all.
		SatelliteTuning receiver = null;
		if (device instanceof DvbsDevice) {
			receiver = ((DvbsDevice)device).getReceiver().getTuning();
		} else if (device instanceof DvbtDevice) {
			receiver = ((DvbtDevice)device).getReceiver().getTuning();
		} else if (device instanceof DvbcDevice) {
			receiver = ((DvbcDevice)device).getReceiver().getTuning();
		} 

		if (receiver == null) {
			deviceElement.setAttribute("InfoTuner", "");
		} else {
			deviceElement.setAttribute("InfoTuner", receiver.toString());
		}


		// -1 marks a device that is not a BridgeDevice. For a bridge, getSetup must return a
		// DeviceSlot, or the cast throws.
		int intMode = -1;
		if (device instanceof BridgeDevice) {
			DeviceSlot currentSlot = (DeviceSlot)((BridgeDevice)device).getSetup();
			intMode = currentSlot.getType2();
		}
		
		deviceElement.setAttribute("ModeAllowed", Integer.toString(intMode));

		/* SYSTEM LISTENERS */
		boolean isRemote = device.isEnabled(); 
		if (isRemote) {
			deviceElement.setAttribute("RemoteDevice", Boolean.toString(isRemote));
			Enumeration enumeration = device.getServiceList().elements();
			while (enumeration.hasMoreElements()) {
				Endpoint listener = (Endpoint)enumeration.nextElement();
				deviceElement.appendChild(createSapListenerElement(listener));
			}
		}
		/* END SYSTEM LISTENERS */
		
		Enumeration enumeration = device.getServices().elements();
		// Services come from getServices in the order its Enumeration yields them, and each
		// element must be a StreamInfo.
		while (enumeration.hasMoreElements()) {
			StreamInfo streamingService = (StreamInfo)enumeration.nextElement();
			deviceElement.appendChild(createStreamingServiceElement(streamingService));
		}
		
		return deviceElement;
		
	}
	
	/**
	 * Each listener becomes one leaf element with its type, host address and port as decimal text.
	 */
	private Element createSapListenerElement(Endpoint listener) {
		
		Element systemListener = document.createElement("SapListener");
		systemListener.setAttribute("Type", Integer.toString(listener.getType()));
		systemListener.setAttribute("IP", listener.getAddress().getHostAddress());
		systemListener.setAttribute("Port", Integer.toString(listener.getPort()));
		return systemListener;
		
	}
	
	/**
	 * The six attributes are filled from StreamInfo's own name getters, so the text in them is
	 * whatever those getters produce.
	 */
	private Element createStreamingServiceElement(StreamInfo streamingService) {
		
		Element serviceElement = document.createElement("StreamingService");
		serviceElement.setAttribute("Name", streamingService.getName());
		serviceElement.setAttribute("IP_Port", streamingService.getAddressPorts());
		serviceElement.setAttribute("Level", streamingService.getLevelName());
		serviceElement.setAttribute("Type", streamingService.getTypeName());
		serviceElement.setAttribute("Slot", streamingService.getSlotName());
		serviceElement.setAttribute("Scrambled", streamingService.getScramblingName());
		
		// A UserStream nests Program elements from its components, while any other StreamInfo
		// lists its filters directly as Component elements.
		if (streamingService instanceof UserStream) {
		
			Enumeration enumeration = ((UserStream)streamingService).getComponents().elements();
			while (enumeration.hasMoreElements()) {
				StreamInfo2 component = (StreamInfo2)enumeration.nextElement();
				serviceElement.appendChild(createProgramElement(component));
			}
			
		} else {
		
			Enumeration enumeration = streamingService.getFilters().elements();
			while (enumeration.hasMoreElements()) {
				StreamAddress filter = (StreamAddress)enumeration.nextElement();
				serviceElement.appendChild(createComponentElement(filter));
			}
		
		}
		
		return serviceElement;
		
	}
	
	private Element createComponentElement(StreamAddress component) {
		
		Element componentElement = document.createElement("Component");
		
		// The stream type is written as a readable label, not as a number, so an unknown code
		// cannot be told apart from another unknown code in the output.
		componentElement.setAttribute("Type", componentTypeName(component.getStreamType()));
		componentElement.setAttribute("Identifier", Integer.toString(component.getPid()));
		componentElement.setAttribute("IPTarget", component.getAddress());
		return componentElement;
		
	}

	/**
	 * Unlisted codes keep the default "Component". For example, 0x61 (97) becomes "Audio MPEG4",
	 * and 0x60 becomes the label with the two spaces exactly as written.
	 */
	private static String componentTypeName(int type) {
		
		String strType = "Component";
		switch (type) {
			case 2 : strType = "Video PID"; break;
			case 1 : strType = "Audio PID"; break;
			case 3 : strType = "PCR PID"; break;
			case 4 : strType = "Data PID"; break;
			case 0x61 : strType = "Audio MPEG4"; break;
			case 0x60 : strType = "Video  H264"; break;
			case 0x05 : strType = "DVB-H Carrier"; break;
		}
		return strType;
		
	}
	
	/**
	 * Each PID from getPids becomes a Component child, so a program with no PIDs becomes an empty
	 * Program element.
	 */
	private Element createProgramElement(StreamInfo2 program) {
	
		Element programElement = document.createElement("Program");
		programElement.setAttribute("Name", program.getName());
		programElement.setAttribute("Level", program.getLevelName());
		
		Vector filters = program.getPids();
		Enumeration enumeration = filters.elements();
		while (enumeration.hasMoreElements()) {
			StreamAddress component = (StreamAddress)enumeration.nextElement();
			programElement.appendChild(createComponentElement(component));
		}
		
		return programElement;
		
	}
	
}
