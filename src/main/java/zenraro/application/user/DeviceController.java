package zenraro.application.user;

import zenraro.NetException;
import zenraro.ByteCodec;
import zenraro.driver.BridgeDriver;
import zenraro.driver.rpc.RpcConnectionException;
import zenraro.newDriver.commands.FileTransfer;
import zenraro.newDriver.commands.DescriptorBlock2;
import zenraro.newDriver.commands.NamedRecord;
import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.AddressPairDescriptor;
import zenraro.newDriver.descriptors.AddressRangeDescriptor;
import zenraro.newDriver.descriptors.ComplexDescriptor;
import zenraro.newDriver.descriptors.PolicyDescriptor;
import zenraro.newDriver.descriptors.IpAddressDescriptor;
import zenraro.newDriver.descriptors.NameDescriptor;
import zenraro.newDriver.descriptors.RangeDescriptor;
import zenraro.newDriver.descriptors.FlowSpecDescriptor;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.tables.ServiceEntry;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.TextCodec;
import zenraro.tables.Attribute;
import zenraro.tables.DescriptorTable;
import zenraro.tables.IdPair;
import zenraro.tables.TableEntry;
import zenraro.tables.Table;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.PagedSection;
import zenraro.tables.EntrySection;
import zenraro.tables.SectionPacket;

import com.cytaria.polarcommons.AesCipher;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.TunerReinitException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.Options;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DeviceController implements TraceLog{
	/** The shared trace logger, under the name this class uses. */
	protected static final org.apache.log4j.Logger logger = LOGGER;
	/**
	 * Set by the device constructor when the type is not 5, 7 or 64 and the driver options do not
	 * ask for the new protocol; otherwise null. It is used only on branches where newDriver is
	 * null.
	 */
	protected BridgeDriver legacyDriver;	
	/**
	 * The RPC driver. After the device constructor, exactly one of newDriver and legacyDriver is
	 * non-null. getTimeoutValue, readSlotData, getStreamingServices, createStructures,
	 * createStreamingServices and every deviceType 5 branch call it without a null check, so they
	 * need a device on the RPC protocol.
	 */
	protected RpcManager newDriver;
	/**
	 * Read from the device by the constructor; it stays 0 with the no-argument constructor. Value
	 * 5 selects separate paths for configuration, services, SAP and reset, and 2, 12 and 18 give
	 * streaming services a placeholder name and version.
	 */
	protected int deviceType;
	/**
	 * Built by initTuner for the requested tuner type. It is null before initTuner runs or for an
	 * unknown type, and the tuner methods then fall back to neutral results: no tuning, a null
	 * configuration, or true from matchesTransponder.
	 */
	protected TunerBase tuner;
	
	// Constructor
	public DeviceController() {
	}
	
	/**
	 * Constructor with a Device as parameter
	 * @param device
	 * @param licence
	 * @throws NoPermissionException
	 */
	public DeviceController(AbstractDevice device, int licence) throws NoPermissionException, LicenceException2 {
		// A licence of 0 builds the driver with a null password. Any other licence must have an
		// entry in LicenceManager; otherwise NoPermissionException stops construction before any
		// driver is made.
		byte[] password = null;
		
		if (licence != 0){
			password = LicenceManager.getInstance().readEntry(licence);
			
			if (password == null && licence != 0){
				throw new NoPermissionException();
			}
		}
		
		deviceType = device.getDeviceType();
		// Types 5, 7 and 64 always get the RPC driver. Any other type uses it only when its driver
		// options exist and ask for the new protocol, and gets the legacy bridge driver otherwise.
		switch(deviceType){
			case 5:
			case 7:
			case 64:
							newDriver = new RpcManager(device.getAddress(), device.getPort(), password);
				break;
			default:
						if (device.getDriverOptions() != null && device.getDriverOptions().isNewProtocol()){
								newDriver = new RpcManager(device.getAddress(), device.getPort(), password);
						}else{
							legacyDriver = new BridgeDriver(device.getAddress(), device.getPort(), password);
						}
		}
	}
	
	// Other methods	
	private void filterTables(Table table) throws NetException{
		// Reads every section of one table through the driver in use and hands them to table.parse
		// in section-number order. It waits for section 0, which carries the last section number,
		// and then keeps only the next expected number, reading again after any other section. The
		// loop ends only by a break after the last section, a null read, or an exception from the
		// driver. For example, with a last section number of 2 it collects sections 0, 1 and 2 and
		// stops; with 0 it stops right after section 0.
		boolean curSectFound = false; //tell, me if I've found the section I was expecting yet
		byte nextSectToFind = 0;
		byte lastSect = 0;
		Vector sections= new Vector(4);
		
		// header array (1 byte) PLUS prefix array (7 bytes)
		// mask array (1 byte) PLUS prefix array (7 bytes)
		byte headerFilter[];
		byte headerMask[];	
	
		// Get Tables Filter Headers
		headerFilter = new byte[8];
		headerMask = new byte[8];
		
		// The table fills the 8-byte filter and mask with its own match values before the service
		// id and the section bytes below are added.
		table.writeHeader(headerFilter, headerMask);
		
		// service ID specification (PMT)
		short servId = table.getServiceId();
		// A service id of -1 means the table is not tied to one service. Otherwise bytes 3 and 4
		// must match exactly, high byte first: 0x1234 sets byte 3 to 0x12 and byte 4 to 0x34.
		if( servId != -1 ) {
			headerFilter[3] = (byte)((servId >> 8) & 0xFF);
			headerMask[3] = (byte)0xFF;
			headerFilter[4] = (byte)(servId & 0xFF);
			headerMask[4] = (byte)0xFF;
		}
	
		try {
			byte[] curSectRead = null;
			SectionPacket sp = null;
			
			do {
				// Byte 6 of the filter is incremented before every read, including the first;
				// whether the device matches on it depends on the mask the table wrote for that
				// byte.
				headerFilter[6]++;
				
				if (newDriver != null)
					curSectRead = newDriver.filterTable(table.getPid(), headerFilter, headerMask, (byte) 8, table.getMaxSize());
				else
					curSectRead = legacyDriver.readSectionTable(table.getPid(), headerFilter, headerMask, (byte) 8, table.getMaxSize());
				
				// A null read counts as a failed filter and ends the whole table read, so the
				// do-while condition never becomes false on its own.
				if( curSectRead == null )
					throw new NetException("Error filtering tables." );
	
				sp = new SectionPacket(curSectRead, 0);
	
				// Section 0 starts the collection, and anything read before it is dropped. Its
				// header then pins later reads to the table id and to bytes 3 to 5 as they arrived
				// in section 0, so the remaining sections must come from the same table instance.
				if( !curSectFound && sp.getSectionNumber() == 0 ){
					curSectFound = true;
					nextSectToFind = 1;
					lastSect = sp.getLastSectionNumber();
					sections.addElement(sp);
	
					// Update the header filters for future reads
					headerFilter[5] = (byte)(curSectRead[5] & 0x3F);//store version; ignore next indicator
					headerMask[5] = 0x3F;
						
					headerFilter[0] = table.getTableId();
					headerMask[0] = (byte) 0xFF;
					
					headerFilter[3] = curSectRead[3];
					headerMask[3] = (byte) 0xFF;
					headerFilter[4] = curSectRead[4];
					headerMask[4] = (byte) 0xFF;
				}
				else if( curSectFound && sp.getSectionNumber() == nextSectToFind ) {
					nextSectToFind++;
					sections.addElement(sp);
				}
				
				// Once section lastSect is stored, nextSectToFind is one past it and the
				// collection is complete.
				if( curSectFound && nextSectToFind > lastSect )
					break;
			} while( curSectRead != null );
		}
		catch(NetException f){
			throw f;
		}
	
		// parse receives the sections in ascending order, starting at 0.
		table.parse(sections);
	}

	/**
	 * isTuneAllowed (Method used to check the polarization and band of the transponder 
	 * @param params TuningParams
	 * @return boolean
	 * @throws LicenceMessageException
	 * @throws NetException
	 */
	private boolean isTuneAllowed(TuningParams params) throws LicenceMessageException, NetException{
		// Returns true unless the tuner has device type 0, is used as a SatelliteTuner whose
		// config is not an unspecified host, and sits on a different polarization or on a band
		// other than the one it would select for the requested frequency. If that tuner reports -1
		// for its polarization or band, the values cannot be compared and LicenceMessageException
		// is thrown instead of returning false. Any other tuner, or no tuner at all, allows
		// tuning.
		SatelliteTuner master = null;
		boolean result = true;
		
		if (tuner != null && tuner.getDeviceType() == 0){
			master = (SatelliteTuner) tuner;
			if (!master.getConfig().isUnspecifiedHost()){
				if (master.getPolarization() == -1 ||
					master.getBand() == -1){
						throw new LicenceMessageException("Cannot tune: cannot check the polarization of the MASTER.");
				}else{
					if ((master.getPolarization() != params.getPolarization() ||
						 master.getBand() != master.selectBand(params.getFrequency()))){
						result = false;
					}
				}
			}
		}
		
		return result; 
	}


	/**
	 * Decides whether a PAT entry gets its PMT read. Id 0 is always rejected, and a null SDT entry
	 * is accepted. Otherwise the coding type of the descriptor with tag 72 decides: types 0 to 3
	 * accept, and any other value leaves the result false. A missing descriptor or a failed cast
	 * is caught and counts as supported, so only id 0 or an unknown coding type excludes a
	 * service.
	 */
	private static boolean isServiceSupported(short id, TableEntry desc) {
		boolean retVal = false;
		byte serviceType = 0;
		
		if (id == 0){
			retVal = false;
		}else{
			if (desc == null){
				retVal = true;	
			}else{
				try{
					ServiceDescriptor serviceDescriptor = (ServiceDescriptor)desc.getAttributes().findDescriptor((byte) 72);
					serviceType = serviceDescriptor.getServiceType();
				
					switch(ServiceDescriptor.getCodingType(serviceType)){
					case 0:
							retVal = true;
						break;
					
					case 1:
							retVal = true;
						break;
					
					case 2:
							retVal = true;
						break;
					
					case 3:
							retVal = true;
						break;
					}
				}catch(Exception e){
					retVal = true;
				}
			}
		}
		return retVal;
	}


	private static boolean isValidFirmwareFile(File file) throws LicenceException {
		boolean retval = false;
		
		try{
			int lastPoint = file.getName().lastIndexOf(46);
			int lastUnder = file.getName().lastIndexOf(95);
			String extension = file.getName().substring(lastPoint + 1);
			long fileChecksum = Long.parseLong(file.getName().substring(lastUnder + 1, lastPoint).toUpperCase(), 16);
			int firstUnder = file.getName().lastIndexOf('_', lastUnder - 1);
			long nameChecksum = Long.parseLong(file.getName().substring(firstUnder + 1, lastUnder).toUpperCase(), 16);
			String fileName = file.getName().substring(0, firstUnder);
			
			byte[] allData = null;
			
			// Files with the extension ofx are decrypted by AesCipher and their plaintext is
			// checked; any other extension is read as it is.
			if (extension.equals("ofx")) {
				try {
					AesCipher aes = new AesCipher(false);
						
					allData = aes.readFirmware(file.getAbsolutePath());
				}
				catch(Exception e) {
					throw new NetException(e.getMessage());
				}
			}
			else {
	       	FileInputStream rawData = new FileInputStream(file);
			
			try {
				allData = new byte[rawData.available()];
				rawData.read(allData);
			} finally {
				rawData.close();
			}
			}
			
			// The base name is zero-padded to a multiple of four bytes before the XOR checksum:
			// "fw" gives 4 bytes, a 6-character name gives 8, and a length already divisible by
			// four is left as it is.
			int numBytes = fileName.length();            
            if ((numBytes % 4) != 0)
            	numBytes += 4 - (numBytes % 4);
            
            byte[] tmpData = new byte[numBytes];            
            System.arraycopy(fileName.getBytes(), 0, tmpData, 0, fileName.length());
	            
			int name_checksum = ByteCodec.xorChecksum(tmpData, numBytes);            
			
			ByteCodec.initCrcTable();
			int file_checksum = ByteCodec.crc32(allData, allData.length);
						
			// Both parsed checksums are cast to int before comparing, so only the low 32 bits of
			// each count.
			retval = (name_checksum == (int) nameChecksum) && (file_checksum == (int) fileChecksum);
		}
		catch(Exception e){
			throw new LicenceException("Error checking the file to upload.");
		}
		return retval;
	}
	
	/**
	 * Builds one TStream. It can tune first, then reads the PAT, where a failure is fatal, and the
	 * SDT, where a failure is only logged. It then reads the PMT of each supported PAT entry and
	 * adds a Service for it. A PMT failure usually skips just that service. A user abort during a
	 * PMT read returns what has been collected so far, and a failed tuner reset returns null.
	 */
	private TStream scanServices(TuningParams transponder, PagedSection nit, int slot, ProgressDialog progress, boolean isInitialized, byte priority) throws LicenceMessageException, NetException{
		PatTable patInfo = new PatTable();
		DescriptorTable topLevelInfo = new DescriptorTable();  
		EntrySection sdtInfo = new EntrySection();
		
		TStream stream = null;
		try{
			int auxpos = 0;
			int step = 0;
			IdPair service = null;
			Service network_service = null;
			
			if (progress != null)
				progress.setStatus(null);
			
			// With a null transponder the stream is read on whatever is already tuned; scanMux and
			// scanMuxes pass null after tuning themselves.
			if (transponder != null && tuner != null) {
				if (progress != null)
					progress.reportProgress("Tuning Transport Stream", 10);
				
				this.tune(transponder, slot, priority, isInitialized);
			}
			else {
				if (progress != null)
					progress.reportProgress("", 10);
			}
					
			// Filter PAT
			if (progress != null)
				progress.reportProgress("Filtering PAT", 10);
			
			try{
				logger.debug("Filetering PAT -----");
				this.filterTables(patInfo);
			}catch(NetException f){
				logger.debug("Error filtering PAT " + f.getMessage());
				throw new NetException("Error in PAT:" + f.getMessage());
			}
			
			int total = patInfo.getEntryCount();
			// The PAT entries, plus two shares for tuning and the SDT, split 80 progress units.
			// This is integer division, so 6 entries give 80 / 8 = 10 per step and an empty PAT
			// gives 40.
			step = 80 / (total + 2);
			int current = 0;
			
			// Filter SDT
			if (progress != null)
				progress.reportProgress("Filtering SDT", step);
			
			try{
				logger.debug("Filtering SDT -----");
				this.filterTables(sdtInfo);
			}catch(Exception e){
				logger.error("Error filtering SDT " + e.getMessage());
			}
					
			if (progress != null) 
				progress.setStatus(Integer.toString(current) + " / " + Integer.toString(total) + " found");
			
			stream = new TStream(nit, patInfo, topLevelInfo, sdtInfo);
			
			// If TStream did not get a range from the tables, the transponder that was tuned is
			// used, when one was given.
			if (stream.getRange() == null && transponder != null)
			  stream.setRange(transponder);
			  
			// for each pid in the PAT, create a Network.Service
			for (auxpos = 0; auxpos < patInfo.getEntries().size(); ++auxpos) {				
				// Each PAT entry pairs a service id (primary) with the PID its PMT is read on
				// (secondary).
				service = (IdPair) patInfo.getEntries().elementAt(auxpos);
				short sid = service.getPrimaryId();
				
				TableEntry sdtService = sdtInfo.findEntry(sid);
				// The SDT entry is null when the SDT was not read or does not list this service,
				// and isServiceSupported accepts such services.
				if (isServiceSupported(sid, sdtService)){
					PmtTable pmtInfo = new PmtTable(service.getSecondaryId(), sid);
		
					try {
						if (progress != null)
							  progress.reportProgress("Filtering PMT " + Integer.toString(sid & 0xFFFF), step);
			
						logger.debug("Filtering PMT -----");
						this.filterTables(pmtInfo);
		
						// create a new Service object from this pair, and add it to the list
						network_service = new Service(sdtService, pmtInfo);
						network_service.setActive(true);
						network_service.setHierarchy(priority);
						stream.addEntry(network_service);
		
						current ++;
						if (progress != null)
							progress.setStatus(Integer.toString(current) + " / " + Integer.toString(total) + " found");
					}
					catch(UserActionAbortException e) {
						return stream;
					}catch (NetException f) {
						logger.error("Error filtering PMT " + f.getMessage());
		
						// An RPC timeout triggers a retune only when this call was given no
						// transponder. It takes the tuner's current tuning and tunes again;
						// because transponder is then set, later timeouts in the same scan do not
						// retune. If the retune fails, the original error is rethrown. An error
						// that mentions an open connection is always rethrown.
						if (f instanceof RpcConnectionException){
							String message = f.getMessage();
							
							if (message.indexOf("Timeout") != -1){
								logger.debug("Is a RpcSocket Exception: TIMEOUT.");
								if (tuner != null && transponder == null) {
									try{
										transponder = tuner.getTuning();
										this.tune(transponder, slot, priority, isInitialized);
									}catch(Exception g){
										throw f;
									}
								}
							}
							
							if (message.indexOf("Open") != -1){
								logger.debug("Is a RpcSocket Exception: OPEN CONNECTION.");
								throw f;
							}
						}
						
						// Other PMT failures skip only this service. If there is no current
						// device, or its SAP state is -1, the scan stops with the error instead.
						AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
						if (device == null ||
							(device != null && device.getSapState() == -1))
								throw f;
					}
				}
			}
			
			if (progress != null) 
				progress.setStatus(null);
		}
		catch(TunerReinitException e) {
			// A tuner that could not be reinitialised ends the scan with null, which callers treat
			// as no stream.
			return null;
		}
		catch(LicenceMessageException g) {
			throw g;
		}
		catch(NetException f) {
			throw f;
		}
		catch(Exception g) {
			// Anything other than the exceptions listed above, such as a runtime failure while
			// building services, becomes a generic NetException.
			throw new NetException("Unexpected Error.");
		}
		
		return stream;
	}
	
	/**
	 * Follows NIT links across transponders. It returns the last NIT on the first chain of links
	 * along which each NIT lists more services than the one before, or the starting NIT when no
	 * link leads to a larger one. Each level tunes (nothing is tuned for a null transponder) and
	 * reads the NIT. For each tag 74 descriptor with stream type 4 that does not point back to the
	 * previous stream, it takes the linked entry's tag 67 delivery descriptor and recurses. Errors
	 * inside a branch are ignored, and the next branch is tried.
	 */
	private PagedSection scanNetwork(PagedSection prevNit, TuningParams transponder, short prevTsId, int slot, ProgressDialog progress) throws LicenceMessageException, NetException {
		PagedSection retNetwork;
		
		// Tune to the transponder and extract its NIT
		try {			
			this.tune(transponder, slot, (byte) 0, true);
		}
		catch(TunerReinitException e) {
			return null;
		}
		
		PagedSection newNit = new PagedSection();
		
		logger.debug("Filtering NIT -----");
		this.filterTables(newNit);
				
		// Stop when this NIT does not list more services than the previous one
		if (prevNit != null && (newNit.getServiceCount() <= prevNit.getServiceCount())) {
			return null;
		}
		// follow each transport stream linked from this NIT
		Vector epmDescriptors = newNit.getDescriptors().findDescriptors((byte) 74);
		Iterator it = epmDescriptors.iterator();
		BaseDescriptor epm = null;
		ExtendedEsDescriptor extEpm = null;
		ServiceEntry nitService = null;
		SatelliteDeliveryDescriptor satDesc = null;
		PagedSection completeNit = null;
		short pid = 0;
		
		while (it.hasNext()) {
			epm = (BaseDescriptor) it.next();
			
			extEpm = (ExtendedEsDescriptor) epm;
			
			if (extEpm.getStreamType() == 4) {
				// Links back to the transport stream just scanned are skipped, so the search does
				// not return to the transponder it came from.
				if (extEpm.getEsId() == prevTsId) {
					continue;
				}
				pid = extEpm.getEsId();
				 
				nitService = newNit.findService(pid, extEpm.getDependsId());

				satDesc = (SatelliteDeliveryDescriptor) nitService.getDescriptors().findDescriptor((byte) 67);
	
				// A linked entry without a delivery descriptor has no tuning parameters and is
				// skipped.
				if (satDesc == null)
					continue;
				try{
					if ((completeNit = scanNetwork(newNit, satDesc.toSatelliteInfo(), pid, slot, progress)) != null)
						return completeNit;
				}
				catch(LicenceMessageException f){
				}
				catch(Exception g){
				}
			}
		}
		
		retNetwork = newNit;
		
		return retNetwork;
	}
	
	/**
	 * Adds to uncompMux the tuning parameters of each NIT entry that has a delivery descriptor
	 * (tag 67) and is neither pending nor visited. The key is the frequency in decimal followed by
	 * the polarization name, so one frequency in two polarizations gives two keys. A key already
	 * seen, in this NIT or earlier, is not added again.
	 */
	private static void collectUnvisitedMuxes(PagedSection nit, Hashtable uncompMux, Hashtable visitedMux) {
		ServiceEntry service = null;
		SatelliteDeliveryDescriptor satDesc = null;
				
		for (Iterator it = nit.getServices().iterator(); it.hasNext();) {
			service = (ServiceEntry) it.next();
			
			satDesc = (SatelliteDeliveryDescriptor) service.getDescriptors().findDescriptor((byte) 67);
			if (satDesc == null)
				continue;
			
			TuningParams p = satDesc.toSatelliteInfo();
			String key = Integer.toString(p.getFrequency()) + p.polarizationName();
			
			if (!uncompMux.containsKey(key) && !visitedMux.containsKey(key)){
				uncompMux.put(key, p);
			}
		}
	}

	
	// Getters & Setters

	public final RpcManager getNewDriver() {
		return newDriver;
	}

	public final BridgeDriver getDriver() {
		return legacyDriver;
	}
	
	/**
	 * Return the current transponder.
	 * @return TuningParams object.
	 */
	public TuningParams getTransponder(){
		// buildService and buildServiceLegacy store this value as the source of every service they
		// read; it is null when there is no tuner.
		TuningParams transponder = null;
		
		if (tuner != null){
			transponder = tuner.getTuning();
		}
		
		return transponder;
	}	
	
	/**
	 * getTunerMode
	 * @return byte Mode of the tuner (if any).
	 */
	public final byte getTunerMode(){
		// Only a TunerDevice, made for tuner type 1, has a hierarchy; every other tuner, and no
		// tuner, reports 0. buildServiceLegacy stores this value as the encryption type.
		byte mode = 0;
		
		if (tuner != null){
			if (tuner instanceof TunerDevice) {
				mode = ((TunerDevice)tuner).getHierarchy();					
			}
		}
		
		return mode; 
	}
	
	/**
	 * getSlaveConfig 
	 * @return Config of the slaves (if applies).
	 */
	public SatelliteLink getSlaveConfig(){
		// Only a SatelliteTuner, made for tuner types 0 and 16, carries this configuration;
		// otherwise the result is null.
		SatelliteLink config = null;
		
		if (tuner != null){
			if (tuner instanceof SatelliteTuner)
				config = ((SatelliteTuner)tuner).getConfig();					
		}

				
		return config ;
	}

	/**
	 * configureTuner
	 * @param tunerconfig
	 * @param transponder
	 * @param conf_timeout
	 * @param hierarchy
	 * @throws NetException
	 */
	public void configureTuner(SatelliteLink tunerconfig,TuningParams transponder, int conf_timeout,byte hierarchy) throws NetException {
		if (tuner != null){
			tuner.setConfiguration(tunerconfig, transponder,conf_timeout,hierarchy);
		}
	}
	
	/**
	 * readConfigFromAddress 
	 * @param addr_id
	 * @return
	 */
	public SatelliteLink readConfigFromAddress(InetAddress addr_id) throws LicenceException2, NoPermissionException {
		// When a tuner exists it is cast to SatelliteTuner, so this call needs tuner type 0 or 16;
		// for any other tuner the cast throws ClassCastException.
		SatelliteLink config = null;		

		if (tuner != null){
			config = ((SatelliteTuner)tuner).fetchConfiguration(addr_id);
		}
		
		return config;
	}

	public SatelliteLink readTunerConfig() throws NetException {
		SatelliteLink config = null;		

		if (tuner != null){
				config = tuner.getConfiguration();
		}
		
		return config;
	}

	public void resetTuner() throws TunerReinitException {
		if (tuner != null){
			// Any failure while reinitialising becomes TunerReinitException, which the scan
			// methods turn into a null result rather than an error.
			try{
				tuner.initialize();
			}catch(Exception e){
				throw new TunerReinitException();
			}
		}		
	}


	/**
	 * tune
	 * @param transponder
	 * @param timeout
	 * @param hierarchy
	 * @param initialized
	 * @throws LicenceMessageException
	 * @throws TunerReinitException
	 * @throws NetException
	 */
	public void tune(TuningParams transponder, int timeout, byte hierarchy, boolean initialized) throws LicenceMessageException,  TunerReinitException, NetException {
		// Tuning is skipped when either the transponder or the tuner is null. The master check
		// runs first, so an incompatible polarization or band fails without the tuner being
		// touched.
		try{
			if (transponder != null && tuner != null){
				if (!isTuneAllowed(transponder)){
					logger.error("Cannot Tune this polarization / frequency. It's incompatible with the MASTER's settings." + transponder.toString());
					throw new LicenceMessageException("Cannot Tune this polarization / frequency. It's incompatible with the MASTER's settings.");
				}
				tuner.tune(transponder, timeout, hierarchy);
			}

		}
		catch(LicenceMessageException e) {
			throw e;
		}
		catch(NetException f){
			// After a NetException, an initialised session resets the tuner and tries once more. A
			// failure of that second attempt propagates as it is, and a failed reset surfaces as
			// TunerReinitException. Uninitialised callers, such as the channel scans, get the
			// first error.
			if (initialized){
				resetTuner();
				tuner.tune(transponder, timeout, hierarchy);
			}else
				throw f;
		}
		catch(Exception f){
			// Anything else thrown while checking or tuning is reported only as a generic
			// NetException.
			throw new NetException("Cannot Tune.");
		}
	}


	/**
	 * matchesTransponder Method used to check what's the transponder the device is tuned in.
	 * @param transponder Transponder of the required transport stream
	 * @return boolean TRUE if the current tuned transponder is the same as the one specified in the given transponder.
 	 */
	public final boolean matchesTransponder(TuningParams transponder) { 		
		// Without a tuner, every transponder counts as a match.
		boolean retVal = true;
		if (tuner != null){
				retVal = tuner.isFrequencyValid(transponder); 
		}
		return retVal;
	}
	
	/**
	* initTuner
	* @param tunerType
	* @throws NetException
	*/
	public final void initTuner(int tunerType) throws NetException {
		
		// The RPC driver connects first. A device timeout of 0 is replaced by the system timeout,
		// which is also written to the device, and the resulting value becomes the local timeout.
		// The legacy driver only gets the system timeout as its read timeout.
		if( newDriver != null ) {
			newDriver.connect();
			
			int timeout;
			if ((timeout = newDriver.getTimeout()) == 0) {
				timeout = DeviceManager.getInstance().getSystemSettings().getTimeout();
				newDriver.setDeviceTimeout(timeout);
			}

			newDriver.setTimeout(timeout);
		}
		else
	 	{
			legacyDriver.setReadTimeout(DeviceManager.getInstance().getSystemSettings().getTimeout());
		}
	
		// Types 0 and 16 share SatelliteTuner, 1 gives TunerDevice and 3 gives GenericTuner. Any
		// other type leaves tuner null, and the tuner methods then do nothing.
		switch (tunerType) {
			case 0:		
			case 16:
				if (newDriver != null)
					tuner = new SatelliteTuner(newDriver);
				else
					tuner = new SatelliteTuner(legacyDriver);
				break;
			case 1:
				if (newDriver != null)
					tuner = new TunerDevice(newDriver);
				else
					tuner = new TunerDevice(legacyDriver);
				break;
			case 3:
				if (newDriver != null)
					tuner = new GenericTuner(newDriver);
				else
					tuner = new GenericTuner(legacyDriver);
				break;
			default:
				tuner = null;
		}
		
		// The LNB configuration and the last tuning are read from the unit, so a new run knows the
		// transponder its services were set on (getTransponder) before anything tunes.
		if (tuner != null) {
			tuner.initialize();
			tuner.reloadConfiguration();
		}
	}	

	// Controlling methods	
	/**
	 * start 
	 * @throws NetException
	 */
	public void start() throws NetException{
		if (newDriver != null){
			newDriver.closeDevice();
		} else {
			legacyDriver.start();	
		}
	}
	
	/**
	 * stop 
	 */
	public void stop() throws NetException{
		if (newDriver != null){
			newDriver.close();	
		}else{
			legacyDriver.stop();
		}
	}	
	
	/**
	 * disconnect 
	 */
	public void disconnect(){
		// A type 5 device keeps its RPC connection open on disconnect.
		if (newDriver != null){
			if (deviceType != 5)
				newDriver.disconnect();
		}else{
			legacyDriver.disconnect();
		}
	}
	
	/**
	 * readDeviceData 
	 * @return The raw data read from the device.
	 * @throws NetException 
	 */
	public final byte[] readDeviceData() throws NetException{
		byte[] retVal = null;
		// The RPC driver answers with the MAC address, and the legacy driver with its own device
		// data block.
		if (newDriver != null){
			retVal = newDriver.getMacAddress();
		}else{
			retVal = legacyDriver.readDeviceData();
		}
		return retVal;
	}

	/**
	 * getFirmwareVersion
	 * @return String
	 * @throws NetException
	 */
	public String getFirmwareVersion() throws NetException {
		String version = null;
		if (newDriver != null){
			// Type 5 devices report an empty version string instead of a product name.
			if (deviceType != 5)
				version = newDriver.getProductName();
			else
				version = "";
		}else{
			version = legacyDriver.getFirmwareVersion();
		}
			
		return version;
	}

	/**
	 * getSlotInfos 
	 * @return
	 * @throws NetException 
	 */
	public DeviceId[] getSlotInfos() throws NetException{
		DeviceId[] info = null;
		if (newDriver != null){
			info = newDriver.getIdentifiers();
		}else{
			info = legacyDriver.getSlotInfos();
		}
		
		return info;
	}
	
	/**
	 * readGeneralConfig
	 * @return AddressConfig
	 * @throws NetException
	 */
	public AddressConfig readGeneralConfig() throws NetException {
		AddressConfig config = null;
		// Devices other than type 5 return a raw byte block that AddressConfig parses, and parse
		// errors become NetException. Type 5 answers with a vector holding, in this order, the
		// name (String), the active flag (Boolean), the server address (AddressDescriptor) and a
		// Vector of AddressPairDescriptor host pairs.
		if (deviceType != 5){
			byte[] values = null;

			if (newDriver != null){
				values = newDriver.getIpConfiguration();			
			}else{
				values = legacyDriver.getIpConfiguration();
			}

			try{
				config = new AddressConfig(values);
			}catch(Exception e){
				logger.error("Error getting the ip values from device: " + e.toString());
				throw new NetException("Error getting the ip values from device.");
			}
		}
		else{
			try {
				Vector response = newDriver.getGeneralConfiguration();
				AddressPairDescriptor addrPair;
				
				config = new AddressConfig();
				config.setName((String) response.get(0));
				config.setActive(((Boolean) response.get(1)).booleanValue());
				config.setServerAddress(((AddressDescriptor) response.get(2)).getAddress());
				
				Vector addrArray = (Vector) response.get(3);
				for (int i = 0; i < addrArray.size(); i++) {
					addrPair = (AddressPairDescriptor) addrArray.get(i);
					config.addHostPair(addrPair.getFirstAddress(), addrPair.getSecondAddress());
				}
			} catch (NetException f) {
				throw f;
			} catch (Exception e) {
				throw new NetException("Error getting the Device General Configuration");
			}
		}
		
		return config;
	}

	/**
	 * writeGeneralConfig
	 * @param config
	 * @param safeFlag 
	 * @throws NetException
	 */
	public void writeGeneralConfig(AddressConfig config, boolean safeFlag) throws NetException {
		// Mirrors readGeneralConfig. Other types send config.toBytes(), while type 5 sends the
		// fields with one AddressPairDescriptor per local and remote host pair. safeFlag reaches
		// the driver on both paths.
		if (deviceType != 5){
			byte[] values = config.toBytes();
		
			if (newDriver != null){
				newDriver.setIpConfiguration(values, safeFlag);
			}else{
				legacyDriver.setIpConfiguration(values, safeFlag);
			}
		}
		else {
			try {
				Vector addrArray = new Vector(1);
				
				AddressPairDescriptor addressPair;
				
				for (int i = 0; i < config.getAddressCount(); i++) {
					addressPair = new AddressPairDescriptor(config.getLocalHostAddress(i), config.getRemoteHostAddress(i));
					addrArray.add(addressPair);
				}
	
				newDriver.setGeneralConfiguration(config.getName(), config.isActive(), config.getServerAddress(), addrArray, safeFlag);
			} catch (NetException f) {
				throw f;
			} catch (Exception e) {
				throw new NetException("Error setting the Device General Configuration");
			}
		}
	}

	/**
	 * getStatus
	 * @return int
	 * @throws NetException
	 */
	public final int getStatus() throws NetException{
		int retval = 0;
		// On the RPC driver this only refreshes the IP settings, and the method returns 0; only
		// the legacy driver returns a status value.
		if (newDriver != null) {
			newDriver.updateIpSettings(false);
		}
		else {
			retval = legacyDriver.getStatus();
		}
		
		return retval;
	}
	
	/**
	 * Return the current timeout value of the device
	 * @return integer Timeout of the device
	 * @throws NetException
	 */
	public final int getTimeoutValue() throws NetException{
		// Needs the RPC driver, since newDriver is used without a null check.
		return (newDriver.getTimeout());
	}
	
	/**
	 * Sets the timeout of the device connection.
	 * @throws NetException 
	 */
	public final void setTimeout(int timeout) throws NetException{
		// The RPC path writes the timeout to the device first and then to the local driver. On the
		// legacy path, any failure that is not a NetException becomes one.
		if (newDriver != null){
			newDriver.setDeviceTimeout(timeout);
			newDriver.setTimeout(timeout);
		}else{
			try{
				legacyDriver.setTimeout(timeout, true);
			}
			catch(NetException f){
				throw f;
			}catch(Exception g){
				throw new NetException("Timeout Not Set.");
			}
		}
	}
	
	/**
	 * flushBuffer
	 * @throws NetException
	 */
	public final void flushBuffer() throws NetException {
		if (newDriver != null){
			newDriver.flush();
		}
	}
	
	/**
	 * Restores the device's default general (IP) configuration: the IP settings reset, request
	 * 0xF1050002 on the RPC driver and ioctl 0x01050002 on the legacy one; neither waits for a reply.
	 */
	public void setDefaultGeneralConfig() throws NetException {
		if (newDriver != null) newDriver.updateIpSettings(false);
		else legacyDriver.getDeviceSettingsCode();
	}

	/**
	 * Brings the session back in step with the device after the SAP state was reset: stale
	 * replies are dropped and the device must answer a status request (a NetException says it
	 * does not, and DeviceManager then resets the device instead). A cluster's controller, which has
	 * no connection of its own, resyncs its units.
	 */
	public void resync() throws NetException {
		flushBuffer();
		getStatus();
	}

	/**
	 * The encoder settings kept by FirmwareDevice: the ids (Byte) of the streaming handlers
	 * configured on the device, read with the driver in use.
	 */
	public final Vector readEncoderSettings() throws NetException {
		java.util.List ids;
		if (newDriver != null) {
			ids = newDriver.getStreamingHandlers();
		} else {
			ids = legacyDriver.getStreamingHandlers();
		}
		// A null list from the driver becomes an empty Vector; otherwise the ids are copied into a
		// new Vector.
		return (ids == null) ? new Vector(0) : new Vector(ids);
	}

	/** Language the MMI menus of this device's CA slots are shown in (the system language). */
	private String mmiLanguage;

	/**
	 * Records the language for the MMI sessions of this device. Neither driver has a command
	 * that sets an MMI language on the device, so nothing is sent; getMmiLanguage returns it.
	 */
	public final void setMmiLanguage(String language) {
		mmiLanguage = language;
	}

	public final String getMmiLanguage() {
		return mmiLanguage;
	}

	/**
	 * Ends the scan/tuning session opened on the device (beginScan), before it is tuned anew.
	 */
	public final void stopTuning() throws NetException {
		// With neither driver set, the call does nothing.
		if (newDriver != null) {
			newDriver.endScan();
		} else if (legacyDriver != null) {
			legacyDriver.endScan();
		}
	}

	// File Methods
	/**
	 * sendFiles 
	 * @param data
	 * @param info
	 * @throws NetException
	 */
	public final void sendFiles(Vector data, AbstractDevice info, ProgressDialog progress) throws NetException {
		// If the RPC driver is already connected to this device's address, the files go through
		// it. In every other case, including a controller on the legacy driver, a temporary RPC
		// connection is opened with the device's licence password, used for the upload, and closed
		// in finally.
		if (newDriver != null && newDriver.getConnectionAddress().equals(info.getAddress())){
			if (progress != null) progress.reportProgress("Transfering files..",60);
			newDriver.uploadFiles(data);
		}else{
			Options options = null;
			byte[] password = null;
			int licence = 0;
			RpcManager tmpDriver = null;

			try {
				if ((options = info.getOptions()) != null){
					licence = options.getLicence();
				}
				
				try {
					// Licence 0 uploads without a password, and a licence with no stored entry is
					// refused with NoPermissionException. Any other failure in the licence lookup
					// shows an error dialog and exits the application.
					if (licence != 0){
						password = LicenceManager.getInstance().readEntry(licence);
						
						if (password == null && licence != 0){
							throw new NoPermissionException();
						}
					}
				}
				catch (NoPermissionException f) {
					throw f;
				}
				catch (Exception g) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								g.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
					                        
					PolarPlusManagerApplication.getInstance().exit();
				}

				if (progress != null) progress.setProgress("Creating connection..",20);
				tmpDriver = new RpcManager(info.getAddress(), info.getPort(), password);

				tmpDriver.connect();
				if (progress != null) progress.reportProgress("Transfering files..",60);
				tmpDriver.uploadFiles(data);
				if (progress != null) progress.reportProgress("Waiting confirmation..",60);
			}
			catch(NetException g){
				logger.error("SendData : " + g.toString());
				throw g;
			}
			catch(Exception f){
				logger.error("General Error Uploading firmware : " + f.toString());
				throw new NetException("General Error Uploading firmware.");
			}finally{
				// Only the temporary connection is closed here, whether or not the upload worked;
				// the shared newDriver is left open.
				if (tmpDriver != null) tmpDriver.close();
			} 
		}
	}
	
	/**
	 * Uploads a firmware file to the device after checking its checksum.
	 * @param path String with the path of the file
	 * @throws LicenceException
	 */
	public final void uploadFile(String path, AbstractDevice info, ProgressDialog progress) throws LicenceException{
		File file = new File(path);
		
		// A file whose checksums do not match is not uploaded, and no error is raised. Only a file
		// that cannot be parsed or read raises a LicenceException, thrown by isValidFirmwareFile.
		if (isValidFirmwareFile(file)){
			
			Vector items = new Vector(1);
			
			try{
				if (progress != null) progress.setProgress("Reading data to upload..",4);
				// The file goes out as a single transfer of type 1 through sendFiles.
				items.add(new FileTransfer((byte) 1, file));
				
				sendFiles(items, info, progress);
			}
			catch(UserActionAbortException c){
			}catch(NetException f){
				throw new LicenceException(f.getMessage());
			}catch(Exception e){
				throw new LicenceException("Error getting the data from the file " + file.getName());
			}catch(Error er){
				// Any Error, such as running out of memory on a large file, is reported as a
				// file-too-big LicenceException.
				throw new LicenceException("The selected file is too big.\nTry with a newer version of the application.");
			}finally{
				items.clear();
			}
	
		}
	}
	
	// Configure and Slave
	
	/**
	 * configureSlave 
	 * @param device
	 * @param config
	 * @param overwrite
	 * @param changeInfo
	 * @throws NetException
	 * @throws LicenceException2
	 */
	public void configureSlave(AbstractDevice device, SatelliteLink config, boolean overwrite, boolean changeInfo) throws NetException, LicenceException2{
		// The slave's licence decides the password. readEntry is also called for licence 0, but
		// only a non-zero licence without an entry is refused.
		int lic = 0;
		byte[] password = null;
		
		if (device == null) throw new NetException("Error in the communication with the slave device.");
		
		if (device.getOptions() != null){
			lic =device.getOptions().getLicence();
		}

		password = LicenceManager.getInstance().readEntry(lic);
			
		if (password == null && lic != 0){
			throw new NoPermissionException();
		}
		
		// With overwrite, a slave configuration is sent for the slave's address: the RPC driver
		// does it in one call, and the legacy path passes its own payload to the static
		// BridgeDriver call. Any failure becomes a NetException carrying the cause's message.
		if (overwrite) {
			try{
				if (newDriver != null) newDriver.setTunerConfigurationSlave(device.getAddress(), password);
				else BridgeDriver.setSlaveConfiguration(device.getAddress(), legacyDriver.readPayload(), password); 
			}
			catch(Exception e) {
				throw new NetException("Error setting Slave Configuration: " + e.getMessage());
			}
		}
		
		// With changeInfo, config is then sent to the slave through the tuner, which must be a
		// SatelliteTuner.
		if (changeInfo && tuner != null) {			
			((SatelliteTuner)tuner).sendConfiguration(device, config);
		}
	}
	
	// Scanning
	/**
	 * scanPmt adquires the required PMT and SDT PIDs, and adds them to our local hashtable of Services.
	 * @param transponder TuningParams. If null, no tuning will performed before the scan.
	 * @param sid short.
	 * @param pid short.
	 * @param slot int. Will be used only if the transponder param is not null.
	 * @param progress Progress Dialog.
	 * @param hierarchy byte. Will be used only if the transponder param is not null.
	 * @return Service Object.
	 * @throws LicenceMessageException
	 * @throws NetException
	 */
	public final Service scanPmt(TuningParams transponder, short sid, short pid, int slot, ProgressDialog progress, byte hierarchy) throws LicenceMessageException, NetException {		
		Service service = null;
		
		// progress is used without null checks here and in scanWithPriority, scanMux and
		// scanTransponder. The scan session opened here is closed in finally, and an endScan
		// failure is ignored so it cannot replace the scan's own result or error.
		if (newDriver != null){
			newDriver.beginScan();
		}else{
			legacyDriver.beginScan();
		}
		try {
			progress.reportProgress("Tuning Transport Stream",0);
			this.tune(transponder, slot, hierarchy, true);
			
			progress.reportProgress("Filtering SDT",20);
			EntrySection sdtInfo = new EntrySection();
			// An SDT failure is only logged, so the service may be built with a null SDT entry; a
			// PMT failure ends the scan.
			try{
				logger.debug("Filtering SDT -----");
				this.filterTables(sdtInfo);
			}
			catch(Exception e){
				logger.error("Error filtering SDT: " + e.getMessage());
			}
	
			progress.reportProgress("Filtering PMT",40);
			
			PmtTable pmtInfo = new PmtTable(pid, sid);
			try{
				logger.debug("Filtering PMT -----");
				this.filterTables(pmtInfo);
			}
			catch (NetException f){
				logger.error("Error filtering PMT: " + f.getMessage());
				throw f;
			}
	
			TableEntry sdtService = sdtInfo.findEntry( sid );
			service = new Service( sdtService, pmtInfo );
		}
		catch(TunerReinitException f){
			return null;
		}finally{
			try{
				if (newDriver != null){
					newDriver.endScan();
				}else{
					legacyDriver.endScan();
				}
			}catch(Exception g){
			}
		}
			
		return service;
	}

	/**
	 * scanWithPriority Scans a transponder in the high priority, the low priority or both 
	 * @param transponder TuningParams
	 * @param slot int
	 * @param progress ProgressDialog
	 * @param isInitialized boolean
	 * @param hierarchy byte
	 * @return TStream object with the Services found.
	 * @throws LicenceMessageException
	 * @throws NetException
	 */
	public final TStream scanWithPriority(TuningParams transponder, int slot, ProgressDialog progress, boolean isInitialized, byte hierarchy) throws LicenceMessageException, NetException {
		TStream high = null;
		TStream low = null;
		TStream stream = null;
		String failMsg = "";
		
		// Hierarchy 17 scans the transponder twice, first at priority 0 and then at 1, after the
		// progress scale is set to 0.5. Any other value runs a single scanMux with that hierarchy.
		// Each pass's errors are collected in failMsg and shown together, except network errors
		// raised after the user aborted.
		if (hierarchy == 17) {
			//Scan High
			progress.setScale(0.5f);
			try {
				high = this.scanMux(transponder, slot, progress, isInitialized, (byte) 0);
			}
			catch(UserActionAbortException f) {
				throw f;
			}
			catch(LicenceMessageException e){
				failMsg += "ERROR in High Priority: " + e.getMessage() + "\n";
			}
			catch(NetException g) {
				if(!progress.isAborted())
					failMsg += "ERROR in High Priority: " + g.getMessage() + "\n";
			}
			//Scan Low
			try {
				low = this.scanMux(transponder, slot, progress, isInitialized, (byte) 1);
			}
			catch(UserActionAbortException f) {
				throw f;
			}
			catch(LicenceMessageException e){
				failMsg += "ERROR in Low Priority: " + e.getMessage() + "\n";
			}
			catch(NetException g) {
				if(!progress.isAborted())
					failMsg += "ERROR in Low Priority: " + g.getMessage() + "\n";
			}
			
			// A dialog appears when both passes failed with a message, and also whenever exactly
			// one of them returned nothing.
			if (high == null && low == null) {
				if (!failMsg.equals(""))
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							failMsg, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
			else {
				//Copy High Entries
				if (high != null) {
					// The result keeps the stream id of the high-priority pass when it succeeded,
					// and the low-priority services are added to that copy. When only the low pass
					// succeeded, its stream is copied instead.
					stream = new TStream(high.getStreamId());
					stream.copyFrom(high);
				}
				else
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								failMsg, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
								null, UiConstants.okOptions, UiConstants.okOptions[0]);
				
				//Add Low Entries
				if (low != null) {
					if (stream != null) {
						Service ent = null;
						
						Enumeration en = low.getAllEntries().elements();
						
						while (en.hasMoreElements()) {
							ent = (Service)en.nextElement();
							
							stream.addEntry(ent);					
						}
					}
					else {
						stream = new TStream(low.getStreamId());
						stream.copyFrom(low);
					}
				}
				else
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							failMsg, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
		else {
			stream = this.scanMux(transponder, slot, progress, isInitialized, hierarchy);
		}
		
		return stream;
	}
	
	/**
	 * scanMux Tunes a transponder and scans the services of its transport stream 
	 * @param transponder TuningParams
	 * @param slot int
	 * @param progress ProgressDialog
	 * @param isInitialized boolean
	 * @param hierarchy byte
	 * @return TStream object, without de extra parameters.
	 * @throws LicenceMessageException
	 * @throws NetException
	 */
	public TStream scanMux(TuningParams transponder, int slot, ProgressDialog progress, boolean isInitialized, byte hierarchy) throws LicenceMessageException, NetException {
		TStream stream= null;

		if (newDriver != null){
			newDriver.beginScan();
		}else{
			legacyDriver.beginScan();
		}
		// scale is the share of the progress bar this call may use, set by the caller (0.5 for the
		// first pass in scanWithPriority). Each progress value below is multiplied by it, so with
		// 0.5 the call reports 5, 5 and finishes at 50.
		float scale = progress.getScale();
		
		try {
			progress.reportProgress("Tuning Transport Stream", scale * 10);
			this.tune(transponder, slot, hierarchy, true);
			
			progress.reportProgress("Filter NIT", scale * 10);
			
			PagedSection nit = new PagedSection();
		
			// An initialised scan reads the NIT (best effort) and checks the scan licence.
			// Otherwise only the channel licence is checked, and the NIT stays empty. A licence
			// that cannot be read, or that fails its check, shows an error dialog and exits the
			// application.
			if (isInitialized) {
				try{
					logger.debug("Filtering NIT -----");
					this.filterTables(nit);
				}
				catch(Exception e){
					logger.error("Error filtering NIT: " + e.getMessage());
				}
				
				byte[] password = null;
		
				try{
					password = LicenceManager.getInstance().getScanPassword();
				}catch(Exception g){
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							g.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
					                        
					PolarPlusManagerApplication.getInstance().exit();
				}
		
				try {
					if (password != null)
						LicenceManager.getInstance().checkScanPassword(password);
				}
				catch( Exception h ) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							h.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
					                        
					PolarPlusManagerApplication.getInstance().exit();
				}		
			}
			else {
				byte[] password = null;
		
				try{
					password = LicenceManager.getInstance().getChannelPassword();
				}catch(Exception g){
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							g.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
					                        
					PolarPlusManagerApplication.getInstance().exit();
				}
				
				try {
					if (password != null)
						LicenceManager.getInstance().checkChannelPassword(password);
				}
				catch( Exception h ) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							h.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
							null, UiConstants.okOptions, UiConstants.okOptions[0]);
					                        
					PolarPlusManagerApplication.getInstance().exit();
				}			
			}
	
			// The service scan gets 80% of this call's share and does not tune again, since the
			// transponder was tuned above. The lowered scale stays set after the call returns.
			progress.setScale((float) (0.8 * scale));
			
			if ((stream = this.scanServices(null, nit, slot, progress, true, hierarchy)) != null) {		
	
				// The stream's range is set to the tuned transponder whenever it is missing or
				// does not match; with no transponder, an empty TuningParams is stored.
				if (transponder != null){
					if (stream.getRange() == null) {
						stream.setRange(transponder);
					}
					else if (!stream.getRange().matches(transponder)){
							stream.setRange(transponder);
					}
				}else{
					stream.setRange(new TuningParams());
				}
			}
			progress.setProgress("Finished", scale * 100);
		}
		catch(UserActionAbortException c){
			// An abort that reaches this point returns the stream only if scanServices had already
			// returned it, and null otherwise.
			return stream;
		}catch(TunerReinitException f){
			return null;
		}finally{
			try{
				if (newDriver != null){
					newDriver.endScan();
				}else{
					legacyDriver.endScan();
				}
			}catch(Exception g){
			}
		}
		
		return stream;
	}
	
	/**
	 * Scans a whole network from one transponder. After the PAT gives the transport stream id,
	 * scanNetwork follows NIT links from what is tuned, and each NIT entry with a delivery
	 * descriptor is then tuned and scanned into the returned Network. Failures of single entries
	 * are skipped. A NIT without a table id extension gives a Network whose only linkage is the
	 * given transponder.
	 */
	public Network scanTransponder(TuningParams transponder, int slot, ProgressDialog progress) throws LicenceMessageException,NetException {
		Network retval = null;
		
		if (newDriver != null){
			newDriver.beginScan();
		}else{
			legacyDriver.beginScan();
		}
				
		try {
			progress.reportProgress("Tuning Transport Stream",5);
			this.tune(transponder, slot, (byte) 0, true);
			
			PatTable auxPat = new PatTable();
			progress.reportProgress("Filtering PAT",5);
			try{
				logger.debug("Filtering PAT -----");
				filterTables(auxPat);
			}
			catch(NetException f){
				logger.error("Error filtering PAT: " + f.getMessage());
				throw new NetException("Error in PAT:" + f.getMessage());
			}
			
			progress.reportProgress("Filtering NIT",10);
			
			PagedSection nit = null;
			try {
				// scanNetwork starts with no previous NIT and no transponder, so it first reads
				// the NIT of what is already tuned; any failure falls back to a new empty section.
				nit = scanNetwork(null,null,auxPat.getTransportStreamId(),slot, progress);
			}
			catch(Exception e) {
				nit = new PagedSection();
				logger.error("Error Filtering NIT: ", e);
			}

			if (nit.getOptionalTableIdExtension() != null) {
				retval = new Network(nit);
				retval.setNetworkType(deviceType);
				
				if (retval.getLinkage() == null)
					retval.setLinkage(transponder);
				
				SatelliteDeliveryDescriptor delivery = null;
				int nitServiceCount = nit.getServiceCount();
				int nitLoopCount = 0;
				
				// A NIT without services still counts as one, so the step below never divides by
				// zero.
				if (nitServiceCount == 0)
					nitServiceCount = 1;
				
				// 70 / nitServiceCount is integer division done before the float conversion. With
				// 3 services it gives 23, so progress after each entry is 20 + 23 times the entry
				// number, ending at 89.
				float step = 70 / nitServiceCount;
				//Start the NIT Loop: the services share 70% of the progress, the offset is forced to 20%
				progress.setScale(step / 100);
				
				TStream info = null;
				ServiceEntry service = null;
				
				for (Iterator it = nit.getServices().iterator(); it.hasNext();) {
					nitLoopCount++;
					
					service = (ServiceEntry) it.next();
					delivery = (SatelliteDeliveryDescriptor) service.getDescriptors().findDescriptor((byte) 67);
					
					if (delivery != null) {
						info = null;
						TuningParams p = delivery.toSatelliteInfo();
						
						try {
							progress.reportProgress("", 0);
							progress.setTitle("Recursing into TS " + (service.getTransportStreamId() & 0xFFFF) + " (" + nitLoopCount + "/" + nitServiceCount + ")");
						
							// scanServices tunes to each entry itself. A failed entry adds nothing
							// to the network, while a user abort ends the whole scan.
							info = this.scanServices(p,nit, slot, progress, true, (byte) 0);
							retval.addTransportStream(info);
						}
						catch(UserActionAbortException c) {
							throw c;
						}
						catch(Exception g) {
							info = null;
						}
					}
					
					progress.setProgress("", 20 + step * nitLoopCount);					
				}
			}  
			else {
				retval = new Network();
				retval.setLinkage(transponder);				
			}
						
			// If no entry produced a stream, the transport stream currently tuned is scanned
			// without tuning, on a tenth of the progress bar. It gets the starting transponder as
			// its range when it has none, and any failure here is ignored.
			if (retval.getTransportStreamCount() == 0) {
				try {
					progress.setScale((float) 0.1);
					
					TStream info = null;
					info = this.scanServices(null, nit, slot, progress, true, (byte) 0);
					
					if (info.getRange() == null)
						info.setRange(transponder);
					
					retval.addTransportStream(info);
				}
				catch(Exception f){
				}
			}
			progress.setProgress("Finished", 100);
		}
		catch(UserActionAbortException c){
			// An abort returns the network as far as it has been built.
			return retval;
		}
		catch(TunerReinitException f){
			retval = null;
			return retval;
		}finally{
			try{
				if (newDriver != null){
					newDriver.endScan();
				}else{
					legacyDriver.endScan();
				}
			}catch(Exception g){
			}
		}
		return retval;
	}
	
	/**
	 * scanMuxes 
	 * @param uncompTS
	 * @param slot
	 * @param progress
	 * @return
	 * @throws NetException
	 */
	public Hashtable scanMuxes(Hashtable uncompTS, int slot,ProgressDialog progress) throws NetException{
		// Works through a list of transponders keyed as in collectUnvisitedMuxes. Each pass
		// removes one key from uncompTS, marks it visited, tunes, reads the NIT and scans the
		// services. A NIT with a table id extension adds its unseen transponders to uncompTS, so
		// the loop runs until the list is empty or the user aborts, and the caller's table is
		// consumed. Streams are grouped into Networks keyed by network id followed by network
		// name.
		Hashtable completedNetworks = new Hashtable(0);
		Hashtable visitedTS = new Hashtable(0);
		
		Network info = null;
		PagedSection nit = null;
		TStream stream = null;
		TuningParams transponder = null;
		Network tmp = null;
		
		float initialOffset = 0;		
		
		if (newDriver != null){
			newDriver.beginScan();
		}else{
			legacyDriver.beginScan();
		}
		
		try {
			while (true) {
				if (uncompTS.size() <= 0)
					break;
				
				float initialStep = 10;
				if (progress != null) {
					initialOffset = progress.getOffset();
					// With more than two entries pending, the remaining progress is split evenly:
					// an offset of 20 with 4 entries gives 20 each. With one or two entries, a
					// fixed 10 is used.
					if (uncompTS.size() > 2)
						initialStep = (100 - initialOffset) / uncompTS.size();
					progress.setScale(initialStep / 100);
				}
				
				// The key taken is whichever the Hashtable enumerates first, so transponders are
				// not visited in insertion order.
				String key = (String) uncompTS.keys().nextElement();
				transponder = (TuningParams) uncompTS.remove(key);
				// Marking the key visited before tuning keeps a transponder that fails from being
				// queued again by a later NIT.
				visitedTS.put(key, transponder);
				
				if (tuner != null) {			
					if (progress != null) 
					    progress.reportProgress("Tuning Transport Stream", 10);
					try {
						this.tune(transponder, slot, (byte) 0, true);
					}
					catch(LicenceMessageException f) {
						if (progress != null)
							progress.setProgress("", initialOffset + initialStep);
						continue; 
					}
					catch(TunerReinitException f) {
						if (progress != null)
							progress.setProgress("", initialOffset + initialStep);
						continue;
					}
					catch(NetException f){
						if (progress != null)
						    progress.setProgress("", initialOffset + initialStep);
						continue;
					}
				}
				
				if (progress != null)
					progress.reportProgress("Filtering NIT", 10);
				
				nit = new PagedSection();
				
				try {
					logger.debug("Filtering NIT -----");
					this.filterTables(nit);
				}
				catch (Exception f){
					logger.error("Error filtering NIT: " +  f.getMessage());
				}

				if (progress != null)
					progress.setScale((float) (0.8 * initialStep / 100));
								
				try {										
					if ((stream  = this.scanServices(null, nit, slot, progress, true, (byte) 0)) != null) {				
						if (stream.getRange() == null)
							stream.setRange(transponder);
							
						if (progress != null)
							progress.setScale(initialStep / 100);
					}
				}
				catch(UserActionAbortException c) {
					throw c;
				}
				catch(Exception e) {
				}
				
				if (stream != null) {				
					// Only a NIT with a table id extension adds new transponders and names the
					// network. Otherwise the stream goes into a Network built without a NIT and is
					// keyed by that Network's id and name.
					if (nit.getOptionalTableIdExtension() != null) {
						collectUnvisitedMuxes(nit, uncompTS, visitedTS);
						info = new Network(nit);
					}
					else {
						info = new Network();
					}
					
					if (info.getLinkage() == null)
						info.setLinkage(transponder);
					
					tmp = null;
					// Streams whose network gives the same key are merged into the first Network
					// stored for it; network id 1 with name "A" gives the key "1A".
					String id = Integer.toString(info.getNetworkId()) + info.getNetworkName();
					
					if ((tmp = (Network) completedNetworks.get(id)) != null)
						tmp.addTransportStream(stream);
					else {
						info.addTransportStream(stream);
						completedNetworks.put(id, info);
					}
				}
				
				if (progress != null)
					progress.setProgress("", initialOffset + initialStep);
								
				// These are cleared so that, if scanServices fails on the next pass, that pass
				// cannot reuse this pass's stream or network.
				info = null;
				nit = null;
				stream = null;
				transponder = null;
				tmp = null;
			}
		}
		catch(UserActionAbortException c){
			return completedNetworks;
		}finally{
			try{
				if (newDriver != null){
					newDriver.endScan();
				}else{
					legacyDriver.endScan();
				}
			}catch(Exception g){
			}
		}
		
		return completedNetworks;
	}

	/**
	 * scanChannels
	 * @param modulation int
	 * @param frequencies Vector of FrequencyRange with the Channels to be tuned separated into single Transponders
	 * @param info Network
	 * @param progress ProgressDialog
	 * @param hierarchy byte
	 * @return
	 * @throws NetException
	 */
	public final Network scanChannels(int modulation, Vector frequencies, Network info, ProgressDialog progress, byte hierarchy) throws NetException {
				
		// The channel licence is checked before anything is tuned, and a failure shows an error
		// dialog and exits the application.
		byte[] password = null;
		
		try{
			password = LicenceManager.getInstance().getChannelPassword();
			if (password != null)
				LicenceManager.getInstance().checkChannelPassword(password);
		}catch(Exception g){
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					g.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, UiConstants.okOptions, UiConstants.okOptions[0]);
			                        
			PolarPlusManagerApplication.getInstance().exit();
		}

		if (progress != null) progress.reportProgress("Searching Frequencies...", 2);
		
		if (newDriver != null){
			newDriver.beginScan();
		}else{
			legacyDriver.beginScan();
		}
					
		TStream freqInfo = null;
		TStream freqInfoH = null;
		TStream freqInfoL = null;
		
		TuningParams trans = null;
		FrequencyRange channel = null;
		
		Vector transponders = null;
		
		// Each FrequencyRange is split into single transponders, each scanned with the given
		// modulation; count numbers them from the range's base index for the progress titles.
		for (Iterator it = frequencies.iterator(); it.hasNext();) {
			channel = (FrequencyRange) it.next();
			
			try{
				transponders = channel.toEntries();
				
				float initialOffset = 0;
				int count = channel.getBaseIndex();
				
				for (int i = 0; i < transponders.size(); i++){
					trans = (TuningParams) transponders.get(i);
				
					trans.setModulation((byte) modulation);
				
					float initialStep = 10;
					
					if (progress != null) {
						initialOffset = progress.getOffset();
						// With more than one transponder, what remains up to 90 is split into two
						// shares per transponder: an offset of 10 with 4 transponders gives (90 -
						// 10) / 8 = 10. A single transponder uses 10.
						if (transponders.size() * 2 > 2)
							initialStep = (90 - initialOffset) / (transponders.size() * 2);
						progress.setScale(initialStep / 100);
					}
				
					// Hierarchy 0 scans only high priority, 1 only low and 17 both. Any other
					// value scans neither, so the transponder adds no stream. Each pass tunes by
					// itself with an empty NIT and does not reset the tuner on failure.
					if (hierarchy == 17 || hierarchy == 0) {
						try{
							if (progress != null) progress.setTitle("Recursing into Channel " + count + " High Priority");
							freqInfoH = this.scanServices(trans, new PagedSection(), modulation, progress, false, (byte) 0);
							freqInfoH.setType(channel.getSlot());
						}
						catch(Exception g){
						}
						finally {
							if (progress != null) progress.setProgress("", initialOffset + initialStep);
						}
					}
					if (hierarchy == 17 || hierarchy == 1) {
						try{
							if (progress != null) progress.setTitle("Recursing into Channel " + count + " Low Priority");
							freqInfoL = this.scanServices(trans,new PagedSection(),modulation, progress, false, (byte) 1);
							freqInfoL.setType(channel.getSlot());
						}
						catch(Exception g){
						}finally{
							if (progress != null) progress.setProgress("", initialOffset + 2*initialStep);
						}
					}
					
					try {
						// When neither pass gave a stream, an exception is thrown so that the
						// catch below clears the three variables. Otherwise the low-priority
						// services are added to the copy of the high-priority stream, as in
						// scanWithPriority.
						if (freqInfoH == null && freqInfoL == null){
							throw new Exception();
						}else {
							if (freqInfoH != null){
								freqInfo = new TStream(freqInfoH.getStreamId());
								freqInfo.copyFrom(freqInfoH);
							}
							
							if (freqInfoL != null) {
								if (freqInfo != null) {
									Service ent = null;
									
									Enumeration en = freqInfoL.getAllEntries().elements();
									
									while (en.hasMoreElements()) {
										ent = (Service)en.nextElement();
										
										freqInfo.addEntry(ent);					
									}
								}
								else {
									freqInfo = new TStream(freqInfoL.getStreamId());
									freqInfo.copyFrom(freqInfoL);
								}
							}
						}
						
						if (freqInfo.getRange() == null)
							freqInfo.setRange(trans);
						
						info.addTransportStream(freqInfo);
				
						freqInfoH = null;
						freqInfoL = null;
						freqInfo = null;
					}
					catch(Exception f){
						freqInfoH = null;
						freqInfoL = null;
						freqInfo = null;
					}
					
					count++;
				}
			}
			catch(UserActionAbortException g){
				// An abort that reaches this level stops the remaining channels, and the network
				// is returned with what was already added.
				break;
			}
		}

		// The scan session is closed once, after all channels, and an endScan failure is ignored.
		try{
			if (newDriver != null){
				newDriver.endScan();
			}else{
				legacyDriver.endScan();
			}
		}catch(Exception e){
		}

		return info;
	}
	
	/**
	 * getStreamingServices
	 * @return
	 * @throws Exception
	 */
	public final Vector getStreamingServices() throws Exception{
		// Needs the RPC driver. Each configured handler id is read with buildService, and any
		// failure is logged and rethrown, so one unreadable service fails the whole list.
		try{
			Vector services = new Vector(0);
			
			List ids = newDriver.getStreamingHandlers();
			int len = ids.size();
			for (int i = 0; i < len; i++){
				Byte id = (Byte)ids.get(i);
				services.add(this.buildService(id.byteValue()));
			}
			return services;
		}catch(Exception e){
			logger.error("Error loading the streaming services configured", e);
			throw e;
		}
	}
	
	/**
	 * getServices 
	 * @return
	 * @throws Exception
	 */
	public Vector getServices() throws Exception{
		try{			
			Vector services = new Vector(0);
			List ids = null;
			
			// Type 5 lists its lite service ids and builds each with buildStreamingService. Every
			// other type lists the streaming handlers and uses buildServiceLegacy, whatever its
			// firmware version.
			switch(deviceType){
				case 5:
					ids = newDriver.getLiteServiceIds();
					int len = ids.size();
					for (int i = 0; i < len; i++){
						Byte id = (Byte)ids.get(i);
						services.add(buildStreamingService(id.byteValue()));
					}
					break;
				default:
					if (newDriver != null){
						ids = newDriver.getStreamingHandlers();
					}else{
						ids = legacyDriver.getStreamingHandlers();
					}
					int size = ids.size();
					for (int i = 0; i < size; i++){
						Byte id = (Byte)ids.get(i);
						services.add(this.buildServiceLegacy(id.byteValue()));
					}
					break;
			}
			return services;
		}catch(Exception e){
			logger.error("Error loading the streaming services configured", e);
			throw e;
		}
	}
	
	/**
	 * getService 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public final BaseStream getService(byte id) throws Exception{
		BaseStream service = null;
		
		// Firmware v3.8.12 or later is read through buildService, and older firmware through
		// buildServiceLegacy; a current device must be set.
		String version = DeviceManager.getInstance().getCurrentDevice().getNameFormat().getVersion();
		
		if (ByteUtils.compareVersions(version, "v3.8.12") >= 0)
			service = buildService(id);
		else {
				service = buildServiceLegacy(id);
		}
		
		return service;
	}
	
	/**
	 * buildServiceLegacy
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private BaseStream buildServiceLegacy(byte id) throws Exception{
		// Reads one streaming service. Without the RPC driver, the raw block is parsed into a
		// ServiceConfig, and the PMT embedded in it supplies the PIDs, descriptors and enabled
		// types. With the RPC driver, the service object comes straight from the driver. Both
		// paths then add the control-word state and a network name and version.
		ServiceConfig service = null;

		TuningParams transponder = getTransponder();
		
		if (newDriver == null) {
			// legacy driver: parse the raw service data
			byte data[] = legacyDriver.readStreamingService(id);

			ServiceConfig config = new ServiceConfig(data);
			config.setEncryptionType(getTunerMode());
			
			// For example, a description encoded in 5 bytes gives 8 + 5 + 1 = 14, and with IPv4
			// the offset becomes 18.
			int offset = 8 + TextCodec.encodedLength(config.getDescription(), config.getDescriptionEncoding()) + 1;
			
		// IPv4 addresses take 4 bytes, otherwise 16
		if (config.getIpVersion() == 1)
				offset += 4;
		else
				offset += 16;
			// The PMT lies between the computed offset and the last 6 bytes: a 60-byte block with
			// offset 18 gives a 36-byte PMT, bytes 18 to 53.
			int pmtsize = data.length - offset - 6;
			
			byte[] temp = new byte[pmtsize];
			System.arraycopy(data, offset, temp, 0, pmtsize);
			PmtTable pmt = new PmtTable(temp);
			config.setPmtPid(pmt.getProgramNumber());
			config.setPcrPid(pmt.getPcrPid());
			config.setDescriptors(pmt.getProgramDescriptors());
			
			// The enabled types are the descriptor tags of the program, followed by those of each
			// elementary stream, with duplicates kept.
			Vector types = new Vector(0);
			
			types.addAll(pmt.getProgramDescriptors().getTags());
			
			Attribute stream = null;
			ElementaryStream elem = null;
			for (int i = 0; i < pmt.getStreams().size(); i++){
				stream = (Attribute) pmt.getStreams().get(i);
				elem = new ElementaryStream(stream);
				config.setPid(elem.getId(), elem);
				
				types.addAll(stream.getDescriptors().getTags());
				
			}
			config.setEnabledTypes(types);
			config.setStreamId(config.getStreamId());
			config.setServiceId(id);
			config.setSource(transponder);
			
			service = config;
		}
		else {
			//GO THE NEW RPC WAY
			service = newDriver.getStreamingInformation(id);
			service.setEncryptionType(getTunerMode());
			service.setSource(transponder);

		}
		
		// For a ServiceEntry, byte 0 of the control word gives the active flag and bytes 1 to 6
		// become the payload. If the control word cannot be read, the service keeps its defaults.
		if (service instanceof zenraro.application.user.ServiceEntry){
			try{
				zenraro.application.user.ServiceEntry net = (zenraro.application.user.ServiceEntry) service;
				byte[] data = getControlWord(id);
				
				byte[] mac = new byte[6];
				System.arraycopy(data, 1, mac, 0, mac.length);
				net.setPayload(mac);
				
				if (data[0] == 0x00)
					net.setActive(false);
				else
					net.setActive(true);
			}catch(Exception e){
			}
		}
		
		// these device types get a placeholder name and version
		if (deviceType == 2 || deviceType == 18 || deviceType == 12) {
			service.setVersion(200);
			service.setName("TEMP", "ISO-8859-1");
		}
		else {
			TStream bStream = null;
			
			boolean exists = false;
			Network actualNetwork = null;
			// Otherwise the name and version come from the first known network with the same
			// network id that holds a stream with the same stream id on this transponder. On a
			// network of type 1 an equal frequency is enough; otherwise the range must match the
			// transponder.
			for(Enumeration e = DeviceManager.getInstance().getSystemData().getNetworks(deviceType); e.hasMoreElements(); ){
				actualNetwork = (Network) e.nextElement();
				if (actualNetwork.getNetworkId() == service.getNetworkId()){
					for(Enumeration s = actualNetwork.getTransportStreams(); s.hasMoreElements(); ){
						bStream =  (TStream) s.nextElement();
						if (bStream.getStreamId() == service.getStreamId() && ((actualNetwork.getNetworkType() == 1 && bStream.getRange().getFrequency() == transponder.getFrequency()) || bStream.getRange().matches(transponder))){
							exists = true;
							service.setName(actualNetwork.getNetworkName(), actualNetwork.getNameEncoding());
							service.setVersion(actualNetwork.getVersion());
							break;
						}
					}
					
					if (exists)
						break;
				}
			}
		}
		
		return service;
	}
	
	/**
	 * Reads one streaming service from its RPC configuration record, using the reverse of
	 * createStructures' tables. The 0x1FFF (8191) PIDs and 0xFF children that createStructures
	 * writes as filler are dropped here, and the protocol codes map back one to one. A service
	 * with a flow spec also takes its PCR PID, enabled types and descriptors from a second
	 * getStreamingInformation call.
	 */
	private BaseStream buildService(byte id) throws Exception {
		TuningParams transponder = getTransponder();
		
		//GO THE NEW RPC WAY
		NamedRecord config = newDriver.getStreamingConfig(id);
		
		zenraro.application.user.ServiceEntry net = new zenraro.application.user.ServiceEntry();
		net.setServiceId(id);
		net.setSource(transponder);
		
		// Classifications 0, 1 and 2 give status 1, 2 and 3, and any other value gives 5, the same
		// scheme buildStreamingService applies to its flags.
		switch (config.getClassification()) {
			case 0:
				net.setStatus(1, (byte) 2);
				break;
			case 1:
				net.setStatus(2, (byte) 2);
				break;
			case 2:
				net.setStatus(3, (byte) 2);
				break;
			default:
				net.setStatus(5, (byte) 2);
		}
		
		net.setServiceName(config.getName(), config.getEncoding());
		net.setHidden(config.isHidden());
		
		// Processing 0 carries only the network and stream ids. Processing 1 adds the PMT PID,
		// service number, PID mode and PID list. Any other value sets none of these.
		switch (config.getProcessing()) {
			case 0:
				net.setNetworkId(config.getNetworkId());
				net.setStreamId(config.getStreamId());
				break;
			case 1:
				net.setNetworkId(config.getNetworkId());
				net.setStreamId(config.getStreamId());
				net.setPmtPid(config.getPmtPid());
				net.setServiceNumber(config.getServiceNumber());
				switch (config.getPidMode()) {
					case 0:
						net.setTag((byte) 0);
						break;
					case 1:
						// PID mode 1 with an empty PID list is read as mode 0.
						if (config.getPids().size() == 0)
							net.setTag((byte) 0);
						else
							net.setTag((byte) 1);
						
						break;
					case 2:
						net.setTag((byte) 2);
						break;
				}
			
				Vector pids = config.getPids();
				Short pid;
				
				for (Iterator it = pids.iterator(); it.hasNext();){
					pid = (Short)it.next();
					if (pid.shortValue() != 0x1FFF) {
						ElementaryStream elem = new ElementaryStream(pid.shortValue());						
						net.setPid(pid.shortValue(), elem);
					}
				}
				break;
			default:
				break;
		}
		
		if (deviceType == 2 || deviceType == 18 || deviceType == 12) {
			net.setVersion(200);
			net.setName("TEMP", "ISO-8859-1");
		}
		else {
			boolean exists = false;
			Network actualNetwork = null;
			for(Enumeration e = DeviceManager.getInstance().getSystemData().getNetworks(deviceType); e.hasMoreElements(); ){
				actualNetwork = (Network) e.nextElement();
				if (actualNetwork.getNetworkId() == net.getNetworkId()){
					for(Enumeration s = actualNetwork.getTransportStreams(); s.hasMoreElements(); ){
						TStream bStream =  (TStream) s.nextElement();
						if (bStream.getStreamId() == net.getStreamId() && ((actualNetwork.getNetworkType() == 1 && bStream.getRange().getFrequency() == transponder.getFrequency()) || bStream.getRange().matches(transponder))){
							exists = true;
							net.setName(actualNetwork.getNetworkName(), actualNetwork.getNameEncoding());
							net.setVersion(actualNetwork.getVersion());
							break;
						}
					}
					
					if (exists)
						break;
				}
			}
		}
		
		PolicyDescriptor flow = config.getFlowSpec();

		// No flow spec means protocol 8, which createStructures writes back as a record without
		// one. Otherwise only the first address range is read.
		if (flow == null)
			net.setProtocol((byte) 8);
		else {
			AddressRangeDescriptor addressRange = (AddressRangeDescriptor) flow.getAddressRanges().firstElement();
			IpAddressDescriptor addr = addressRange.getAddressInfo();
			// The address descriptor holds address, priority and a flag only: the TTL and TOS
			// of the output keep their defaults.
			net.setAddressType((int) addr.getType());
			net.setDestinationAddress(addr.getAddress());
			net.setDestinationPort(addressRange.getPort());
			net.setSecondaryPort(addressRange.getSecondaryPort());
			net.setOutputMode(flow.getSlotAssociation());
			net.setType((short) 1);
			
			boolean UDP = false;
			// Device protocol 0 gives 2, 1 gives 0, 2 gives 1, 5 gives 3 and 6 gives 4; any other
			// code sets no protocol. Only codes 1 and 2 carry a packet count, an index mode and a
			// PID map.
			switch(flow.getProtocol()) {
				case 0:
					net.setProtocol((byte) 2);
					break;
				case 1:
					UDP = true;
					net.setProtocol((byte) 0);
					break;
				case 2:
					UDP = true;
					net.setProtocol((byte) 1);
					break;
				case 5:
					net.setProtocol((byte) 3);
					break;
				case 6:
					net.setProtocol((byte) 4);
					break;
			}
			
			if (UDP) {
				net.setPacketCount(flow.getPacketCount());
				
				switch(flow.getIndexMode()) {
					case 0:
						net.setIndexMode((byte) 0);
						break;
					case 1:
						net.setIndexMode((byte) 1);
						break;
					case 2:
						net.setIndexMode((byte) 2);
						break;
				}

				Hashtable PAT = new Hashtable(0);
				short In;
				
				Vector PID = flow.getPidMappings();
				
				for (Iterator it = PID.iterator(); it.hasNext();) {
					RangeDescriptor r = (RangeDescriptor) it.next();
					In = r.getInput();
					if (In != 0x1FFF) {
						PAT.put(new Short(In), new Short(r.getOutput()));
					}
				}
				
				net.setIndexMap(PAT);
			}
			
			// Category 0 stays 0 and any value other than 0 or 1 becomes 1. Category 1 becomes 2,
			// or 0 when the child list received is empty, and the 0xFF filler ids are removed from
			// that list.
			switch(flow.getCategory()) {
				case 0:
					net.setCategory((byte) 0);
					break;
				case 1:
					net.setCategory((byte) 2);
					Vector children = flow.getChildren();
				
					if (children.size() == 0)
						net.setCategory((byte) 0);
					
					Byte _serviceId;
					
					for (Iterator it = children.iterator(); it.hasNext();) {
						_serviceId = (Byte) it.next();
						
						if (_serviceId.byteValue() == (byte)0xFF)	
							it.remove();
					}
					
					net.setChildren(children);
					break;
				default:
					net.setCategory((byte) 1);
			}
			
			zenraro.application.user.ServiceEntry auxilary = newDriver.getStreamingInformation(id);
			
			net.setPcrPid(auxilary.getPcrPid());
			net.setEnabledTypes(auxilary.getEnabledTypes());
			
			net.setDescriptors(auxilary.getDescriptors());
		}
		
		try{
			// As in buildServiceLegacy, a control word that cannot be read leaves the active flag
			// and payload unset.
			byte[] data = getControlWord(id);
			
			byte[] mac = new byte[6];
			System.arraycopy(data, 1, mac, 0, mac.length);
			net.setPayload(mac);
			
			if (data[0] == 0x00)
				net.setActive(false);
			else
				net.setActive(true);
		}catch(Exception e){
		}
		return net;
	}
	
	/**
	 * Reads one lite service from its transcoded-service record, using the reverse of
	 * createStreamingServices' tables: device kind 3 becomes 2, and transport mode 4 becomes 6.
	 * Unknown codes give kind and option 0 and transport mode -1. Only the first item of the
	 * record is read.
	 */
	private BaseStream buildStreamingService(byte id) throws Exception{
		MultiInputService serviceInfo = null;
		serviceInfo = new MultiInputService();
		serviceInfo.setServiceId(id);
		
		DescriptorBlock2 liteConf = null;
		liteConf = newDriver.getTranscodedServiceData(id);
		
		// Only format 5 carries a source address, taken from the first entry as a NameDescriptor.
		switch(liteConf.getFormat()){
			case 5:
				NameDescriptor name = (NameDescriptor) liteConf.getEntries().get(0);
				serviceInfo.setSourceAddress(name.getAddressInfo().getAddress(), name.getPort());
				break;
			default:
				break;
		}
		
		serviceInfo.setServiceName(liteConf.getName(), liteConf.getLabel());
		
		FlowSpecDescriptor serviceSpec = liteConf.getHeader();
	 	
	 	int kind = 0;
		switch(serviceSpec.getKind()){
			case 2:
				kind = 1;
				break;
			case 3:
				kind = 2;
				break;
			case 4:
				kind = 3;
				break;
		}
	 	
		int option = 0;
		switch(serviceSpec.getOption()){
			case 2:
				option = 1;
				break;
			case 3:
				option = 2;
				break;
			case 4:
				option = 3;
				break;
		}
		
		serviceInfo.setTranscodeSettings(new StreamFormat((byte)kind,
				serviceSpec.getRateLimit(),serviceSpec.getPeakLimit(),
				serviceSpec.getBucketSize(), serviceSpec.getClassCode(),
				serviceSpec.getSubCode(), serviceSpec.getPolicy(),(byte)option,serviceSpec.getDelay()));		
 
		Vector services = liteConf.getItems();
		ComplexDescriptor complexDescritor = (ComplexDescriptor) services.get(0);
		
		serviceInfo.setCode(complexDescritor.getCode());
		
		byte mode = -1;
		switch(complexDescritor.getMode()){
			case 1:
				mode = 0;
				break;
			case 2:
				mode = 1;
				break;
			case 4:
				mode = 6;
				break;
			case 5:
				mode = 7;
				break;
		}
		
		serviceInfo.setTransportMode(mode);
		ElementaryStream streams[] = null;
		// The remap modes 0 and 1 take the PID mapping and list its input PIDs as streams; other
		// modes carry a filter instead. A complex descriptor of kind 2 replaces those streams with
		// its plain PID list. With neither source, no streams are set.
		if (mode == 0 || mode == 1){
			serviceInfo.setRemap(complexDescritor.getRemap());
			if (complexDescritor.getPidMappings() != null){
				streams = new ElementaryStream[complexDescritor.getPidMappings().size()];
				RangeDescriptor range = null;
				int pos = 0;
				for (Enumeration en = complexDescritor.getPidMappings().elements(); en.hasMoreElements();){
					range = (RangeDescriptor) en.nextElement();
					serviceInfo.addPidMapping(range.getInput(), range.getOutput());
					streams[pos] = new ElementaryStream(range.getInput(), (byte) -1);
					pos++;
				}
			}
		}else{
			serviceInfo.setFilter(complexDescritor.getFilter());
		}
		
		if (complexDescritor.getKind() == 2){
			streams = new ElementaryStream[complexDescritor.getPids().size()];
			
			int pos = 0;
			for (Enumeration en = complexDescritor.getPids().elements(); en.hasMoreElements();){
				streams[pos] = new ElementaryStream(((Short) en.nextElement()).shortValue(), (byte) -1);
				pos++;
			}
		}
		if (streams != null){
			serviceInfo.setStreams(streams);
		}
		
		Address address = null;
		for (Enumeration addr = complexDescritor.getAddressRanges().elements(); addr.hasMoreElements();){
			AddressRangeDescriptor ipRange = null;
			ipRange = (AddressRangeDescriptor) addr.nextElement();
			IpAddressDescriptor addressInfo = ipRange.getAddressInfo();
			address = new Address(addressInfo.getAddress(), ipRange.getPort(), 50000);
			serviceInfo.addAddress(address);
		}
		
		int type = 0;
		
		// Flags 0, 1 and 2 give status 1, 2 and 3, and anything else gives 5, as in buildService.
		switch(liteConf.getFlags()){
			case 0:
				type = 1;
				break;
			case 1:
				type = 2;
				break;
			case 2:
				type = 3;
				break;
			default:
				type = 5;
				break;
		}
		serviceInfo.setStatus(type, (byte) 2);
		
		return serviceInfo;
	}	
	
	/**
	 * createPmt
	 * @param service
	 * @param progress
	 * @throws NetException
	 */
	public void createPmt(BaseStream service, ProgressDialog progress) throws NetException{
		ServiceConfig config = null;
		// The cast requires a ServiceConfig; the payload read next is sent only by the legacy
		// driver.
		config = (ServiceConfig) service;
		
		PmtTable pmt = null;
		if (progress != null) progress.reportProgress("Creating Pmt",20);
		byte[] data = config.getPayload();
		if (progress != null) progress.reportProgress("Setting Streaming Service",40);
		byte status = 0;
		byte mode = 16;
		if (config.getOutputType() == 25 || config.getOutputType() == 17)
			mode = 32;
		// The PMT is built on both paths but only sent by the legacy driver; the RPC path sends
		// the fields directly.
		// Program number = the PMT PID field (the program's number), as the read-back takes it; the
		// table is sent on the service's PMT PID.
		pmt = new PmtTable(config.getPmtPid(), config.getPcrPid(), config.getDescriptors(), config.getElementaryStreams());
		pmt.setPid(Short.valueOf(config.getPmtPid()));
		if (newDriver != null){
			// The service record (address, ports, name), not an entry's own control-word payload.
			status = newDriver.setStreamingService(config.toBytes(),config.getPmtPid(),config.getStreamId(),config.getNetworkId(),mode,
				config.getOutputMode(), config.getChildren(), config.getServiceNumber(), config.getExtraFlags(), config.getCategory());
		}else{
			logger.debug("PMT: " + ByteCodec.bytesToHexColon(pmt.toBytes())); 
			status = legacyDriver.setStreamingService(data,pmt.toBytes(),config.getStreamId(),config.getNetworkId(), mode, config.getOutputMode());
		}
		
		// The byte returned by the device becomes the service id used by enable, disable and
		// delete; the stream id is kept apart.
		config.setStreamId(config.getStreamId());
		config.setServiceId(status);
		config.setStatus(3, (byte) 2);
		config.setModified(false);
	}

	/**
	 * createStructures
	 * @param service
	 * @param progress
	 * @throws NetException
	 */
	public final void createStructures(zenraro.application.user.ServiceEntry service, ProgressDialog progress) throws NetException{
		// Builds the RPC configuration record for a ServiceEntry and sends it; buildService reads
		// the same record back. Protocol 8 sends only the name and ids. A pass-through service
		// sends a short record with a flow spec but no PID data. Any other service sends the full
		// record, with PID list, PID map and children.
		if (progress != null) progress.reportProgress("Creating structures..",20);
				
		NamedRecord item = null;
		Vector de;
		int x;
		if (service.getProtocol() != 8){
			if (!service.isPassThrough()) {
				item = new NamedRecord(service.getServiceName(), service.getServiceNameEncoding(), service.isHidden(), service.getNetworkId(),
						service.getStreamId(), service.getPmtPid(), service.getServiceNumber());
				
				de = new Vector(0);
				
				// Tags 1 and 2 send the service's PID list, while tag 0 sends only fillers; three
				// PIDs are followed by eleven 8191 entries.
				switch(service.getTag()){
					case 0:
						item.setPidMode((byte) 0);
						break;
					case 1:
						item.setPidMode((byte) 1);
						de.addAll(service.getPidList());
						break;
					case 2:
						item.setPidMode((byte) 2);
						de.addAll(service.getPidList());
						break;
				}
				
				// fill up to the 14 PID entries of the record
				for(x = de.size(); x < 14; x++)
					de.add(new Short((short) 8191));
				
				item.setPids(de);
			}
			else {
				item = new NamedRecord(service.getServiceName(), service.getServiceNameEncoding(), service.getNetworkId(), service.getStreamId());
			}
			
			int mode = 2;
			// The reverse of buildService's protocol table. An unknown protocol is sent as code 2,
			// which reads back as 1.
			switch(service.getProtocol()){
			case 0:
					mode = 1;
				break;
			case 1:
					mode = 2;
				break;
			case 2:
					mode = 0;
				break;
			case 3:
					mode = 5;
					break;
			case 4:
					mode = 6;
					break;
			}
			
			PolicyDescriptor spec = new PolicyDescriptor((byte) 0x02, (byte) mode);
			spec.setSlotAssociation(service.getOutputMode());
			
			spec.addAddressRange(new AddressRangeDescriptor(service.getDestinationAddress(),false,(byte) 0,service.getDestinationPort(),service.getSecondaryPort()));
			
			// Each index-map entry is sent as one range, and 8191/8191 pairs then pad the list to
			// 14: five entries get nine fillers. A map with more than 14 entries is sent whole,
			// with no padding.
			if (!service.isPassThrough()) {
				Hashtable pids = null;
				Short key; Short value;
				
				switch(service.getIndexMode()){
				case 0:
					spec.setIndexMode((byte) 0);
					break;
				case 1:
					spec.setIndexMode((byte) 1);
					break;
				case 2:
					spec.setIndexMode((byte) 2);
					break;
				}
				
				spec.setPacketCount(service.getPacketCount());
				pids = service.getIndexMap();
				Enumeration keys = pids.keys();
				RangeDescriptor rangeDescr = null;
				
				while(keys.hasMoreElements()){
					key = (Short)keys.nextElement();
					value = (Short)pids.get(key);
					rangeDescr = new RangeDescriptor(key.shortValue(),value.shortValue());
					spec.addPidMapping(rangeDescr);
				}
				
				for(x = pids.size(); x < 14; x++)
					spec.addPidMapping(new RangeDescriptor((short) 8191, (short) 8191));
			}

			de = new Vector(0);
			
			// Each of these categories is sent as 1, and only category 2 sends the service's
			// children. The child count is taken before the list is padded with -1 up to 31
			// entries.
			switch(service.getCategory()){
			case 0:
				spec.setCategory((byte) 1);
				break;
			case 1:
				spec.setCategory((byte) 1);
				break;
			case 2:
				spec.setCategory((byte) 1);
				de = service.getChildren();
				break;
			}
			
			spec.setChildCount(de.size());
			// fill up to the 31 child entries of the descriptor
			for(x = de.size(); x < 31; x++)
				de.add(new Byte((byte) -1));
			spec.setChildren(de);
			
			item.setFlowSpec(spec);
		} else {
			item = new NamedRecord(service.getServiceName(), service.getServiceNameEncoding(), service.getNetworkId(), service.getStreamId());
		}
		
		if (progress != null) progress.reportProgress("Setting Streaming Service",40);
		// Needs the RPC driver; the returned byte becomes the service id, the stream id is kept apart.
		service.setStreamId(service.getStreamId());
		service.setServiceId(newDriver.setStreamingServiceConfig(item));
		service.setStatus(3, (byte) 2);
		service.setModified(false);
	}

	/**
	 * createStreamingServices 
	 * @param service
	 * @param progress
	 * @throws NetException
	 */
	public final void createStreamingServices(MultiInputService service, ProgressDialog progress) throws NetException{
		// Creates a lite service from a MultiInputService. The first address becomes the name
		// descriptor, the transcode settings a FlowSpecDescriptor, and the addresses and PID data
		// one ComplexDescriptor. The kind and option codes go 1 to 2, 2 to 3 and 3 to 4, and the
		// transport modes 0 to 1, 1 to 2, 6 to 4 and 7 to 5; this is the reverse of
		// buildStreamingService.
		if (progress != null) progress.reportProgress("Creating Streaming Services",20);
		
		Vector nameDescriptor = new Vector(1);
		Address address = service.getFirstAddress();
		nameDescriptor.add(new NameDescriptor(address.getAddress(), false, (byte) 0, address.getPort()));
		
		StreamFormat transcode = service.getTranscodeSettings();
		short peakLimit = transcode.getPeakLimit();
		short bucketSize = transcode.getBucketSize();
		
		int kind = 0;
		switch(transcode.getKind()){
			case 1:
				kind = 2;
				break;
			case 2:
				kind = 3;
				break;
			case 3:
				kind = 4;
				break;
		}
		
		int option = 0;
		switch(transcode.getOption()){
			case 1:
				option = 2;
				break;
			case 2:
				option = 3;
				break;
			case 3:
				option = 4;
				break;
		}
		
		// its last field is the audio bit rate (StreamFormat total bit rate), as buildStreamingService reads it back
		FlowSpecDescriptor transcodeSpec = new FlowSpecDescriptor((byte)kind,transcode.getRateLimit(),peakLimit,bucketSize,transcode.getClassCode(),transcode.getSubCode(),transcode.getPolicy(),(byte)option,transcode.getTotalBitrate());
		int mode = -1;
		switch(service.getTransportMode()){
			case 0:
				mode = 1;
				break;
			case 1:
				mode = 2;
				break;
			case 6:
				mode = 4;
				break;
			case 7:
				mode = 5;
				break;
		}
		ComplexDescriptor payload = new ComplexDescriptor(service.getCode(),(byte) mode);
		Vector payLoads = new Vector(1);
		
		// Without addresses, no payload is sent at all.
		if (service.getAddresses() != null){
			Vector addresses = service.getAddresses();
			Address addr = null;
			for (Enumeration en = addresses.elements(); en.hasMoreElements();){
				addr = (Address) en.nextElement();
				payload.addAddressRange(new AddressRangeDescriptor(addr.getAddress(), false, (byte) 0, addr.getPort(), addr.getRate()));
			}
			// Modes other than the remap codes 1 and 2, including an unknown transport mode left
			// at -1, send a filter and a PID list, and an empty list is sent as the single PID
			// 0x1FFF. The remap modes send the remap flag and one range per mapped PID.
			if (mode != 1 && mode != 2){
				payload.setFilter(service.getFilter());
				Vector elem = service.getPidList();
				if (elem != null){
					if (elem.size() == 0){
						elem.add(new Short((short) 0x1FFF));
					}
					payload.setPids(elem);
				}
			}else{
				payload.setRemap(service.getRemap());
				Hashtable pidReindex = service.getPidMappings();
				if (pidReindex != null){
					Enumeration keys = pidReindex.keys();
					Short key;
					while(keys.hasMoreElements()){
						key = (Short) keys.nextElement();
						payload.addPidMapping(new RangeDescriptor(key.shortValue(),service.getMappedPid(key)));
					}
				}
			}
			payLoads.add(payload);
		}
		
		byte status = newDriver.setTranscodedServiceData(nameDescriptor,service.getName(),service.getEncoding(),transcodeSpec,payLoads);
		// The byte returned by the device becomes the service id. The status is 1 until
		// restartTranscodedService returns and 3 afterwards.
		service.setServiceId(status);
		service.setStatus(1, (byte) 2);
		service.setModified(false);
	
		if (progress != null) progress.reportProgress("Starting Streaming Services",40);
		newDriver.restartTranscodedService(status);
		service.setStatus(3, (byte) 2);
		
	}
	
	// License Manager
	
	/**
	 * uploadLicenseFile 
	 * @param data
	 * @throws NetException
	 */
	public void uploadLicenseFile(File data) throws NetException{
		// Only the RPC driver takes the file, sent as transfer type 3 under the name licenses.dat.
		// With the legacy driver nothing is sent and no error is raised.
		if (newDriver != null){
			try{
				Vector files = new Vector(1);
				FileTransfer file = null;
				file = new FileTransfer((byte) 3, data);
				file.setName("licenses.dat");
				files.add(file);
				
				newDriver.uploadFiles(files);
			}catch(NetException f){
				throw f;
			}catch(Exception e){
				throw new NetException("Error setting the Device File.");
			}
		}
	}

	/**
	 * readSlotData
	 * @param slot
	 * @return
	 * @throws NetException
	 */
	public final byte[] readSlotData(byte slot) throws NetException{
		// Needs the RPC driver.
		return newDriver.getSdp(slot);
	}

	/**
	 * savePrelicence 
	 * @param data
	 * @throws NetException
	 */
	public void savePrelicence(File data) throws NetException{
		// Asks the device which files of mode 2 it has, downloads them and writes the first one to
		// data. An empty list is reported as a missing prelicence, and with the legacy driver
		// nothing happens.
		if (newDriver != null){
			FileTransfer file = null;
			Vector response = null;
			
			try {
				Vector modes = new Vector(1);
				modes.add(new Byte((byte) 2));
				response = newDriver.getAvailableFiles(modes);
				
				if (response.size() == 0)
					throw new NetException("ERROR: the prelicence file has not been found.");
			}
			catch(NetException f){
				throw f;
			}
			catch(Exception g){
				throw new NetException("ERROR: the prelicence file has not been found.");
			}
			
			try{
				response = newDriver.getFiles(response);
				file = (FileTransfer) response.get(0);
				FileOutputStream out = new FileOutputStream(data);
				try {
					out.write(file.getData());
				} finally {
					out.close();
				}
			}catch(NetException f){
				throw f;
			}catch(Exception e){
				throw new NetException("Error getting the prelicence from a Device.");
			}
		}	
	}
	/**
	 * saveLog 
	 * @param data
	 * @throws NetException
	 */
	public final void saveLog(File data) throws NetException{
		// The same two steps as savePrelicence, with file mode 4.
		if (newDriver != null){
			FileTransfer file = null;
			Vector response = null;
			
			try {
				Vector modes = new Vector(1);
				modes.add(new Byte((byte) 4));
				response = newDriver.getAvailableFiles(modes);
				
				if (response.size() == 0)
					throw new NetException("ERROR: the log file doesn't exit in the device.");
			}
			catch(NetException f){
				throw f;
			}
			catch(Exception g){
				throw new NetException("ERROR: the log file doesn't exit in the device.");
			}
			
			try{
				response = newDriver.getFiles(response);
				file = (FileTransfer) response.get(0);
				FileOutputStream out = new FileOutputStream(data);
				try {
					out.write(file.getData());
				} finally {
					out.close();
				}
			}catch(NetException f){
				throw f;
			}catch(Exception e){
				throw new NetException("Error getting the log from the device.");
			}
		}
	}

	// Streaming Service
	/**
	 * Creates the stream on the device (see createPmt); drivers of other devices override it.
	 */
	public void createService(BaseStream stream, ProgressDialog progress) throws UserActionAbortException, NetException{
		createPmt(stream, progress);
	}

	/**
	 * Starts the stream on the device (see enableService).
	 */
	public void startService(BaseStream stream) throws NetException{
		enableService(stream);
	}

	/**
	 * Stops the stream on the device; it stays there (disableService removes it).
	 */
	public void stopService(BaseStream stream) throws NetException{
		// Type 5 stops its transcoded service, and other types stop the streaming service; the
		// stored status is not changed.
		switch(deviceType){
			case 5:
				newDriver.stopTranscodedService((byte) stream.getServiceId());
				break;
			default:
				if (newDriver != null) newDriver.stopStreamingService((byte) stream.getServiceId());
				else legacyDriver.stopStreamingService((byte) stream.getServiceId());
				break;
		}
	}

	/**
	 * enableService 
	 * @param service
	 * @throws NetException
	 */
	public void enableService(BaseStream service) throws NetException{
		// The status becomes 1 only after the device accepts; a failure leaves it unchanged.
		switch(deviceType){
			case 5:
				newDriver.enableLiteService(service.getServiceId());
				break;
			default:
				if (newDriver != null) newDriver.enableService(service.getServiceId());
				else legacyDriver.enableService(service.getServiceId());
				break;
		}
		
		service.setStatus(1, (byte) 2);
	}
	/**
	 * disableService 
	 * @param service
	 * @throws NetException
	 */
	public void disableService(BaseStream service) throws NetException{
		// Unlike enable and delete, disabling leaves the stored status unchanged.
		switch(deviceType){
			case 5:
				newDriver.disableLiteService(service.getServiceId());
				break;
			default:
				if (newDriver != null) newDriver.disableService(service.getServiceId());
				else legacyDriver.disableService(service.getServiceId());
				break;
		}
	}
	/**
	 * deleteService 
	 * @param service
	 * @throws NetException
	 */
	public void deleteService(BaseStream service) throws NetException{
		// Type 5 issues restartTranscodedService for the id instead of a delete. Every type then
		// sets status 3.
		switch(deviceType){
			case 5:
				newDriver.restartTranscodedService(service.getServiceId());
				break;
			default:
				if (newDriver != null) newDriver.deleteService(service.getServiceId());
				else legacyDriver.deleteService(service.getServiceId());
				break;
		}
		
		service.setStatus(3, (byte) 2);
	}

	// Controlling
	public void reset() throws NetException{
		// Type 5 restarts through restartLite; other types use the driver's restart.
		switch(deviceType){
			case 5:
				newDriver.restartLite();
				break;
			default:
				if (newDriver != null){
					newDriver.restart();
				}else{
					legacyDriver.restart();
				}
		}
	}
	
	/**
	 * getSlotInfo
	 * @param id
	 * @return
	 */
	public CamSlotInfo getSlotInfo(int id){
		// Any failure, including a result CamSlotInfo cannot parse, is logged and returns null
		// instead of throwing.
		CamSlotInfo config = null;
		byte[] results = null;
		try{
			if (newDriver != null) results = newDriver.getSlotStatus(id);
			else results = legacyDriver.getSlotStatus(id);
			
			config = new CamSlotInfo(results, id);
		}catch(NetException f){
			config = null;
			logger.error("Error loading the slot  " + id + " information. " + f.toString());
		}catch(Exception e){
			config = null;
			logger.error("Error loading the slot " + id + " information. " + e.toString());
		}
		return config;
	}

	/**
	 * sendCommand
	 * @param slot Integer with the slot of the CI.
	 * @param command Integer with the command of the CI
	 * @throws NetException
	 */
	public void sendCommand(int slot, int command) throws NetException{
		// Errors are logged. A failure that is not a NetException is rethrown as one naming the
		// slot counted from 1, so slot 0 appears as slot 1.
		try{
			if (newDriver != null) newDriver.sendSlotCommand(slot, command);
			else legacyDriver.sendSlotCommand(slot, command);
		}catch(NetException f){
			logger.error("Error sending the command " + command + " to the slot " + slot + " : " + f.toString());
			throw f;
		}catch(Exception g){
			logger.error("Error sending the command " + command + " to the slot " + slot + " : " + g.toString());
			throw new NetException("General error sending command to the slot " + Integer.toString(slot+1));
		}
	}


	/**
	 * enableAsiLoop
	 * @throws NetException
	 */
	public final void enableAsiLoop() throws NetException {
		// A NetException is logged and rethrown unchanged, and anything else is logged and
		// replaced by a generic NetException; the ASI loop and control-word methods below follow
		// the same pattern.
		try{
			if (newDriver != null) newDriver.enableAsiLoop();
			else legacyDriver.enableAsiLoop();
		}
		catch(NetException e){
			logger.error("Error enabling the AsiLoop device: " + e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error enabling the AsiLoop device: " + f);
			throw new NetException("General error starting the device");
		}
	}
	
	/**
	 * disableAsiLoop
	 * @throws NetException
	 */
	public final void disableAsiLoop() throws NetException{
		try{
			if (newDriver != null)	newDriver.disableAsiLoop();
			else legacyDriver.disableAsiLoop();
		}
		catch(NetException e){
			logger.error("Error disabling the AsiLoop device: " + e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error disabling the AsiLoop device: " + f);
			throw new NetException("General error disabling the device");
		}
	}
	
	/**
	 * getAsiLoopConfig
	 * @return
	 * @throws NetException
	 */
	public final Vector getAsiLoopConfig() throws NetException{
		Vector config = null;
		
		try{
			if (newDriver != null) config = newDriver.getCipherConfiguration();
			else config = legacyDriver.getCipherConfiguration();
		}
		catch(NetException e){
			logger.error("Error getting the configuration of the AsiLoop device: " + e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error getting the configuration of the AsiLoop device: " + f);
			throw new NetException("General error getting the configuration of the device");
		}
		
		return config;
	}
	
	/**
	 * setAsiLoopConfig
	 * @param config
	 * @throws NetException
	 */
	public final void setAsiLoopConfig(Vector config) throws NetException{
		try{
			if (newDriver != null) newDriver.setCipherConfiguration(config);
			else legacyDriver.setCipherConfiguration(config);
		}
		catch(NetException e){
			logger.error("Error setting the configuration of the AsiLoop device: " + e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error setting the configuration of the AsiLoop device: " + f);
			throw new NetException("General error setting the configuration of the device");
		}
	}
	
	/**
	 * setControlWord
	 * @param position
	 * @param ecm
	 * @param word
	 * @throws NetException
	 */
	public final void setControlWord(byte position, boolean ecm, byte[] word) throws NetException{
		try{
			if (newDriver != null) newDriver.setBissControlWord(position, ecm, word);
			else legacyDriver.setBissControlWord(position, ecm, word);
		}
		catch(NetException e){
			logger.error("Error setting the control word information:", e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error setting the control word information:", f);
			throw new NetException("General error setting the control word information.");
		}
	}
	
	/**
	 * getControlWord
	 * @throws NetException
	 */
	public final byte[] getControlWord(byte pos) throws NetException{
		byte[] config = null;
		try{
			// buildService and buildServiceLegacy read byte 0 of this array as the active flag and
			// bytes 1 to 6 as the payload.
			if (newDriver != null) config = newDriver.getBissControlWord(pos);
			else config = legacyDriver.getBissControlWord(pos);
		}
		catch(NetException e){
			logger.error("Error getting the control word information:", e);
			throw e;
		}
		catch(Exception f){
			logger.error("Error getting the control word information:", f);
			throw new NetException("General error getting the control word information.");
		}
		return config;
	}
	
	/**
	 * setDestinations
	 * @param id
	 * @param endpoints
	 * @throws NetException
	 */
	public void setDestinations(int id, Vector endpoints) throws NetException{
		// The flags are the OR of all endpoint types, and the address and port come from the last
		// endpoint whose type is not 1. Endpoints of types 1 and 4 give flags 5 and the type 4
		// endpoint's address. Null or empty endpoints leave flags at 0 and no address.
		byte flags = 0;
		InetAddress multicast = null;
		int port = 0;
		
		if (endpoints != null){
			Enumeration en =  endpoints.elements();
			Endpoint point = null;
			while(en.hasMoreElements()){
				point = (Endpoint) en.nextElement();
				flags |= point.getType();
				if (point.getType() != 1){
					multicast = point.getAddress();
					port = point.getPort();
				}
			}
		}

		// Type 5 stops announcements, stores either just the id (for null endpoints) or the full
		// configuration, and starts announcements again in finally, so they resume even when the
		// update fails. Other types do not use the id.
		switch(deviceType){
			case 5:
				newDriver.stopAnnounce();
				try{
					if (endpoints == null)
						newDriver.setSapId(id);
					else
						newDriver.setSapConfiguration(id, flags, multicast, port);
				}catch(NetException f){
					throw f;
				}finally{
					newDriver.startAnnounce();
				}
				break;
			default:
				if (newDriver != null){
					newDriver.setSapConfigurationAddress(flags, multicast, port);
				}else{
					legacyDriver.setSapConfigurationAddress(flags, multicast, port);
				}
				break;
		}
	}

	/**
	 * readDestinations
	 * @param endpoints
	 * @throws NetException
	 */
	public void readDestinations(Vector endpoints) throws NetException{
		// Fills endpoints from the device's SAP settings, the reverse of setDestinations; whatever
		// the device leaves out keeps the defaults of id 700 and flags 1.
		int id = 700;
		byte flags = 1;
		InetAddress address = null;
		int port = 0;

		switch(deviceType){
			case 5:
				try{
					Vector response = null;
					response = newDriver.getSapConfiguration();
					// Type 5 answers with a vector holding the id (Integer), then optionally the
					// flags (Byte), then the address (AddressDescriptor) and port (Integer).
					id = ((Integer) response.get(0)).intValue();
					if (response.size() > 1){
						flags = ((Byte)response.get(1)).byteValue();
						if (response.size() > 2){
							AddressDescriptor addrp = (AddressDescriptor) response.get(2);
							address = addrp.getAddress();
							port = ((Integer)response.get(3)).intValue();
						}
					}
				}catch(NetException f){
					throw f;
				}catch(Exception e){
					throw new NetException("General error getting the SAP configuration.");
				}
				break;
			default:
				try{
					byte[] response = null;
					if (newDriver != null){
						response = newDriver.getSapSettings();
					}else{
						response = legacyDriver.getSapSettings();
					}
					// Other types answer with a byte block: the flags at byte 0, an IPv4 address
					// in bytes 1 to 4, and the port read as a short at byte 5 and masked to the
					// range 0 to 65535, so a raw -1 becomes 65535. Their id stays 700.
					flags = response[0];
					byte[] ipVal = new byte[4];
					System.arraycopy(response, 1, ipVal, 0, ipVal.length);
					address = InetAddress.getByAddress(ipVal);
					port = ByteUtils.readShort(response, 5);
					port &= 0xFFFF;
				}catch(NetException f){
					throw f;
				}catch(Exception e){
					throw new NetException("General error getting the SAP configuration.");
				}
		}
		
		// One endpoint is added per set bit, in the order 1, 4, 2: flags 5 give an id-only
		// endpoint followed by a type 4 endpoint. Types 4 and 2 share the same address and port.
		if ((flags & 1) == 1)
			endpoints.add(new Endpoint(id));
		if ((flags & 4) == 4){
			Endpoint destination = new Endpoint(id);
			destination.setType((byte) 4);
			destination.setAddress(address);
			destination.setPort(port);
			endpoints.add(destination);			
		}
		if ((flags & 2) == 2){
			Endpoint destination = new Endpoint(id);
			destination.setType((byte) 2);
			destination.setAddress(address);
			destination.setPort(port);
			endpoints.add(destination);			
		}
	}
}
