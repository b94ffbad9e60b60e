package com.cytaria.polarplusmanager.bridge;

import zenraro.NetException;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.ServiceManager;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <pre>
 *  Classe que conte la informacio de 
 *  la configuracio local i dels servicis
 *  de un receiver.
 * </pre>
 * 
 */
public class BridgeManager extends DeviceController {

	/**
	 * Contructor.
	 */
	public BridgeManager( AbstractDevice device, int controlPort ) throws NoPermissionException, LicenceException2 {
		super (device, controlPort);
	}

	/**
	 * Retorna los permisos que tiene el usuario
	 */
	public final byte getRights() throws NetException {
		// When newDriver exists it always takes priority over legacyDriver, and every method here
		// makes the same choice. NetException passes through unchanged; anything else becomes a
		// NetException with a fixed message.
		try {
			if ( newDriver != null )
				return newDriver.getRights();
			return legacyDriver.getRights();
		} catch (NetException e) { throw e;
		} catch (Exception e) {
			throw new NetException("General Error getting the rights of the Bridge");
		}
	}	

	/**
	 * Aplica una configuración.
	 */
	public void applyConfiguration(BridgeConfig newConf, final String version, final InetAddress targetAddr, final ProgressDialog pd) throws LicenceException, UserActionAbortException {
		try {
			if (pd != null) pd.reportProgress("Init Configuration...", 10.0F);
			byte[] msg = newConf.serialize(targetAddr, ByteUtils.compareVersions(version, "v1.0.6.2") >= 0);

			if (pd != null)	{
				// A program number of 0 only changes the progress label.
				if (newConf.getProgramNumber() == 0) pd.reportProgress("Calculating bit rate...", 40.0F);
				else pd.reportProgress("Set New Configuration...", 40.0F);
			}

			if ( newDriver != null )
				// Nou protocol
				newDriver.setConfiguration(msg);
			else {
				if (ByteUtils.compareVersions(version, "v1.0.6") < 0)
					legacyDriver.setConfigurationOld(msg);
				else
					legacyDriver.setConfiguration(msg);
			}

			if (pd != null) pd.reportProgress("Finish..", 47.0F);
		} catch (UserActionAbortException e) {
			// A user abort is kept as is. Network errors become a LicenceException with their
			// message, and anything else a LicenceException with fixed text.
			throw e;
		} catch (NetException e2) {
			throw new LicenceException(e2.getMessage());
		} catch(Exception e3) {
			throw new LicenceException("General Error setting the configuration of the Bridge.");
		}
	}

	/**
	 * Pide la configuracion del Bridge.
	 */
	public BridgeConfig getConfiguration(final String version) throws NetException {

		BridgeConfig conf = null;
		try {
			// The layout flag follows the version even with newDriver, so the version must match
			// the device for deserialize to read the right fields.
			boolean isConfigLong = ByteUtils.compareVersions(version, "v1.0.6.2") >= 0;
			byte[] configBytes = null;
			if ( newDriver != null ) {
				configBytes = newDriver.getConfiguration();
			}
			else {
				if (isConfigLong) {
					configBytes = legacyDriver.getLongConfiguration();
				}
				else{
					configBytes = legacyDriver.getConfiguration();
				}
			}
			conf = new BridgeConfig();
			conf.deserialize(configBytes, isConfigLong);
			
			// serialize writes zeros when the bridge address equals the device's own, so a zero
			// address read back is replaced by the driver's address.
			if (conf.getAddressString().equals("0.0.0.0")) {
				if ( newDriver != null )
					conf.setAddress(newDriver.getAddress());
				else
					conf.setAddress(legacyDriver.getAddress());
			}
			// Outside mode 2 a configured slot is cleared to 0. Through setSlot this also resets
			// delay, buffer, source address, source port and flags.
			if (conf.getMode() != 2 && conf.getSlot() != -1)
				conf.setSlot((byte)0);
		} catch (NetException e) { throw e;
		} catch (Exception e) {
			throw new NetException("General Error getting the configuration of the Bridge");
		}
		return conf;
	}

	/**
	 * Assigna el slot que conte la conversio 
	 * 
	 * */
	public final void setOutputMode(byte slot, final String softVersion) throws NetException {
		try {
			boolean isConfigLong = ByteUtils.compareVersions(softVersion, "v1.0.6.2") >= 0;
			if ( newDriver != null )
				newDriver.setOutputMode(slot);
			else 
				legacyDriver.setOutputMode(slot, isConfigLong);
		} catch ( NetException e ) {
			throw e;		
		} catch ( Exception e ) {
			throw new NetException ("General Error", e);
		}
	}

	/**
	 * Devuelve el estado de los slot
	 */
	public final byte getSlotState() throws NetException {
		try {
			if ( newDriver != null )
				return newDriver.getSlotState();
			return legacyDriver.getSlotState();
		} catch ( NetException e ) { 
			throw e;
		} catch ( Exception e ) {
			throw new NetException("General Error.");
		}
	}

	/**
	 * Indica si el texto contiene la direccion completa, no como parte de otra.
	 */
	private static boolean containsAddress(String text, String ip) {
		for (int p = text.indexOf(ip); p != -1; p = text.indexOf(ip, p + 1)) {
			int end = p + ip.length();
			boolean startOk = p == 0 || !(Character.isDigit(text.charAt(p - 1)) || text.charAt(p - 1) == '.');
			boolean endOk = end == text.length() || !(Character.isDigit(text.charAt(end)) || text.charAt(end) == '.');
			if (startOk && endOk) return true;
		}
		return false;
	}

	/**
	 * Carga los servicios streamings configurados.
	 */
	public final Vector loadStreamingServices(int bridgeMode, final String version, int vtd) throws Exception {
		Enumeration enTmp = null;
		
		try {
			Vector tsServices = new Vector(0);
			// Recogemos la configuracion.
			BridgeConfig newBridgeConf = this.getConfiguration(version);
			// Obtenemos el rango de puertos utilizados por los servicios a partir de la configuracion UDP.
			int bandwidth = newBridgeConf.getBandwidth();

			// Services take every second port from the base port, with lport = fport +
			// 2*(bandwidth-1). Example: port 50000 and bandwidth 3 give 50000, 50002 and 50004. A
			// bandwidth of 0 skips all of this and returns an empty vector.
			int fport = newBridgeConf.getPort();
			int lport = fport + (2*(bandwidth - 1));
			String ip = newBridgeConf.getAddressString();

			// Cargamos los servicios segun la configuracion udp que tiene el device.
			if (bandwidth != 0) {
				// bridgeMode 1 gives service type 2 and modes 2 and 3 give 3; any other mode
				// leaves 0.
				int serviceType = 0;
				switch(bridgeMode) {
				case 1:
					serviceType = 2;
					break;
				case 2:
					serviceType = 3;
					break;
				case 3:
					serviceType = 3;
					break;
				}

				RowItem si = null;
				StreamInfo streamInfo = null;
				int index = 0;

				ServiceManager streamManager = new ServiceManager();

				// Recuperamos los servicios que pertenecen a este Bridge.
				DeviceManager.getInstance();
				for (enTmp = DeviceManager.getDevices().elements(); enTmp.hasMoreElements(); ) {
					AbstractDevice device = (AbstractDevice)enTmp.nextElement();

					for (Enumeration selServices = device.getServices().elements(); selServices.hasMoreElements(); )	{
						streamInfo = (StreamInfo)selServices.nextElement();

						// A known service belongs to this bridge when its address text contains
						// the whole bridge IP and its first PID lies in the port range. index numbers
						// such services in discovery order.
						if (containsAddress(streamInfo.getAddressPorts(), ip) && (streamInfo.getFirstPid() >= fport && streamInfo.getFirstPid() <= lport)) {
							si = new ServiceEntry2(streamInfo, index);
							streamManager.addConnection(si);
							index++;
						}
					}
				}

				// Si no hemos encontrado todos los streams del bridge, creamos una entrada por los que faltan.
				if (bandwidth != streamManager.getCount()) {
					// Each port in the range not already found gets an "Unknown" placeholder whose
					// flags hold the running index.
					for (int i = fport; i <= lport; i+=2) {
						if ((si = streamManager.findByModeAndKey(ip, i, vtd)) == null) {
							si = new ServiceEntry2(ip, i);
							si.setFlags((byte)(index++));
							si.setDescription("Unknown", "ISO-8859-1");
							streamManager.addConnection(si);
						}
					}
				}
				// Solo lo utilizamos si le hemos configurado un slot.
				if (newBridgeConf.getSlot() != -1 && newBridgeConf.getSlot() != 0) {
					// With a slot configured, one more entry is added for the source "ip:port".
					// The first device that knows it wins; otherwise an "Unknown" placeholder is
					// made. The source address must not be null here.
					boolean found = false;
					int sourcePort = newBridgeConf.getSourcePort();
					String sourceIp = newBridgeConf.getSourceAddress().getHostAddress();
					String dest = sourceIp.concat(":" + Integer.toString(sourcePort));

					//Buscamos el icono en el resto de dispositivos.
					DeviceManager.getInstance();
					for (enTmp = DeviceManager.getDevices().elements(); enTmp.hasMoreElements(); ) {
						AbstractDevice device = (AbstractDevice)enTmp.nextElement();
						if ((streamInfo = device.getService(dest)) != null) {
							si = new ServiceEntry2(streamInfo, index);
							found = true;
							break;
						}
					}
					//Si no esta creamos el icono vacio.
					if (!found) {
						si = new ServiceEntry2(sourceIp, sourcePort);
						si.setFlags((byte) index);
						si.setDescription("Unknown", "ISO-8859-1");
					}
					streamManager.addConnection(si);

					// Recuperamos el estado de los slots.
					byte slotState = this.getSlotState();
					newBridgeConf.setFlags(slotState);
					// The first connection and the source entry share the slot. State 0 gives the
					// first entry the service type and the source status 4, state 1 the reverse,
					// and any other state gives both 4. Action 2 forces these statuses rather than
					// passing them through the state machine.
					RowItem pi = (RowItem)streamManager.getConnections().get(0);

					if (slotState == 0) {
						pi.setStatus(serviceType, (byte)2);
						si.setStatus(4, (byte)2);
					} else if (slotState == 1) {
						pi.setStatus(4, (byte)2);
						si.setStatus(serviceType, (byte)2);
					} else {
						pi.setStatus(4, (byte)2);
						si.setStatus(4, (byte)2);
					}
				} else  { // Si no lo utilizamos todos los servicios reciben el mismo estado.
					// Without a slot every entry gets the service-type status, forced with action
					// 2.
					for(Enumeration cItems = streamManager.getConnections().elements(); cItems.hasMoreElements(); )
						((RowItem)cItems.nextElement()).setStatus(serviceType, (byte)2);
				}

				tsServices = streamManager.getConnections();
			} 
			return tsServices;
		} catch ( Exception e ) {
			// Logged here and rethrown unchanged to the caller.
			LOGGER.error("Error loading the streaming services configured : " + e.toString());
			throw e;
		}	
	}
}
