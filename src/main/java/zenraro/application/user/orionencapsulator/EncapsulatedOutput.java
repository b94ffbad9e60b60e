package zenraro.application.user.orionencapsulator;

import zenraro.application.user.BaseStream;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.tables.EntrySection;
import zenraro.tables.PagedSection;
import zenraro.tables.PatTable;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Exclusive representation of an encapsulated stream.
 */
public final class EncapsulatedOutput extends BaseStream {
	/**
	 * Information about the encapsulating stream.
	 */
	private AbstractDevice sourceConfig = null;
	
	/**
	 * The unit where the stream is injected for the input.
	 */
	private AbstractDevice hostSource = null;
	
	/**
	 * Ip configuration for the output stream.
	 */
	private AbstractDevice addressSource = null;
	
	/**
	 * The output profile.
	 */
	private ServiceConfig output = null;
	
	/**
	 * The multiplexer of the stream.
	 */
	private VegaMuxService multiplexer = null;
	
	
	/**
	 * Main constructor.
	 * @param sourceConfig Information about the encapsulating stream.
	 * @param hostSource The unit where the stream is injected for the input.
	 * @param addressSource Ip configuration for the output stream.
	 */
	public EncapsulatedOutput(AbstractDevice sourceConfig, AbstractDevice hostSource, AbstractDevice addressSource){
		super();
		
		// The label and charset must be set before initMultiplexer, which copies them into the
		// multiplexer.
		this.label = "Encapsulated Output";
		this.charset = "ISO-8859-1";
		this.sourceConfig = sourceConfig;
		this.hostSource = hostSource;
		this.addressSource = addressSource;
		
		initMultiplexer();
	}
	
	/**
	 * Main constructor.
	 * @param o The mainEntry of the encapsulated units.
	 */
	public EncapsulatedOutput(OrionEncapsulatorDevice o){
		super();

		this.label = "Encapsulated Output";
		this.charset = "ISO-8859-1";
		// Devices 0, 1 and 2 map to source, host and address, in the same order as the other
		// constructor.
		this.sourceConfig = o.getEncoder(0);
		this.hostSource = o.getEncoder(1);
		this.addressSource = o.getEncoder(2);
		
		initMultiplexer();
	}
	
	
	/**
	 * Prepares the EncapsulatedOutput to process the output.
	 */
	private void configureOutput() {
		// A secondary unit that reports itself as secondary selects the ServiceEntry variant;
		// otherwise a plain ServiceConfig is used.
		if(sourceConfig.getSecondaryUnit()!=null && sourceConfig.getSecondaryUnit().isSecondary()){
			output = new ServiceEntry();
		}
		else {
			output = new ServiceConfig();
		}
		
		output.setLabelAndEncoding("ASI_MPTS", "ISO-8859-1");
		// The output profile takes the host unit's address, while the multiplexer's address range
		// uses addressSource.
		output.setIpAddress(hostSource.getAddress().getHostAddress());
		output.setPmtPid((short)0x64);
		output.setSource(new zenraro.satdata.TuningParams());
		output.setVersion(200);
		output.setServiceId((short)1);
		output.setTransportId((short)2);
		output.setName("TEMP", "ISO-8859-1");
		output.setStreamType((byte) 4);
	}
	
	/**
	 * Initialize the multiplexer.
	 */
	private void initMultiplexer() {
		try {
			multiplexer = new VegaMuxService();
			multiplexer.setLabelAndEncoding(label, charset);
			EntryList mainEntry = multiplexer.getTableHolder();
			mainEntry.getOwner().setValue(0);
			
			
			PatTable pat = new PatTable((short) 1);
			// The transport stream id matches the table id extension of the section added next;
			// both are 50.
			pat.setTransportStreamId((short) 50);
			multiplexer.addTable(pat);
		
			EntrySection ntk = new EntrySection((short) 1);
			ntk.setSectionFlags((short) 1);
			ntk.setTableIdExtension((short) 50);
			multiplexer.addTable(ntk);
			
			PagedSection pmt = new PagedSection((short) 1);
			pmt.addService(new zenraro.tables.TransportStreamEntry((short) 50, (short) 1));
			pmt.setTableType((short) 100);
			multiplexer.addTable(pmt);	
	
			// The address range pairs the addressSource address with 50000.
			AddressRange ip = new AddressRange(addressSource.getAddress(), 50000);
			mainEntry.addEntry(ip);
		}
		catch(Exception e){	}
	}
	
	
	/************************ GETTERS Y SETTERS ************************/
	public final ServiceConfig getOutput() {
		return output;
	}
	public final void setOutput(ServiceConfig output) {
		this.output = output;
	}
	public final VegaMuxService getMultiplexer() {
		return multiplexer;
	}
	public final void setMultiplexer(VegaMuxService multiplexer) {
		this.multiplexer = multiplexer;
	}



	/************************ ENTRADAS ************************/
/**
	 * Adds a service to be deencapsulated.
	 * @param input The service to deencapsulate.
	 * @throws LicenceException 
	 */
	public final void addService(EntryList input) throws LicenceException, Exception{		
		// The type of the first entry decides the path. A UnitValue means the default output,
		// which is rebuilt on every call and replaces any previous one. An AddressRange is passed
		// through as is, and any other type throws before the stream is enabled.
		DataItem cursor = input.getFirstEntry();
		if(cursor instanceof UnitValue){
			configureOutput();
			multiplexer.addService(output.buildDaoQuery());
		}
		else if(cursor instanceof AddressRange){
			multiplexer.addService(input);
		}
		else throw new Exception();
	
		setEnabled(true);
	}

	/**
	 * Removes the given service from the multiplexer.
	 * @param input The service to remove.
	 */
	public final void removeService(EntryList input){
		Multiplex removed = null;
		DataItem cursor = input.getFirstEntry();
		// This path uses the existing output, if any, since its query identifies the service. The output
		// is cleared even when the multiplexer holds no matching service.
		if(cursor instanceof UnitValue) {
			if(output!=null) removed = multiplexer.findServiceFor(output.buildDaoQuery());
			output = null;
		}
		else 
			removed = multiplexer.findServiceFor(input);

		// The stream is re-enabled only when a service was actually found and removed.
		if(removed!=null){
			multiplexer.removeServiceIfInput(removed.getServiceId());
			setEnabled(true);
		}
	}
	
	/**
	 * Returns all the inputs of the stream.
	 */
	public final Vector listServices(){
		Vector final_list = new Vector(0);
		
		EntryList outputKey = null;
		// The output is listed first as a placeholder, and its own multiplexer entry is skipped
		// below so it does not appear twice.
		if(output!=null){
			final_list.add(ServiceConfig.createServiceDao());
			outputKey = output.buildDaoQuery();
		}
		
		Enumeration enu=multiplexer.getEntries().elements();
		while(enu.hasMoreElements()){
			EntryList current = (EntryList) enu.nextElement();
			if(outputKey!=null && current.equals(outputKey)) continue;
			final_list.add(current);
		}
		return final_list;
	}


	

	
	
	/************************ METODOS DE INTERFAZ ************************/
	/**
	 * Returns if this thread has output or not.
	 * @return True if this thread has output. False in other case.
	 */
	public final boolean hasOutput(){
		if(output!=null) return true;
		return false;
	}
	
	/**
	 * Add a output with the default values.
	 * @throws LicenceException 
	 */
	public final void addOutput() throws LicenceException, Exception{
		EntryList input = new EntryList();
		// A list whose first entry is a UnitValue routes addService to the default output path.
		input.addEntry(new UnitValue());
		addService(input);
	}
	
	/**
	 * Removes the only output.
	 */
	public final void removeOutput(){
		EntryList input = new EntryList(new ServiceTableCache());
		input.addEntry(new UnitValue());
		removeService(input);
	}
	
	
	
	
	
	
	
	/************************ METODOS DE MULTIPLEXOR LIGERO ************************/
	
//Method invokations to the VegaMuxService object
	public final void addTable(short type, Multiplex input){
		multiplexer.updateServiceFromMultiplex(type, input);
	}
	
	public final RoutingTable getTable(short type){
		return multiplexer.getSimulcryptService(type);
	}
	
	public final void setTable(short type, RoutingTable table){
		multiplexer.setSimulcryptService(type, table);
	}

	public final void resolveMode(SimulcryptConfig config){
		multiplexer.setSimulcryptConfig(config);
	}

	/** Applies the simulcrypt configuration to this output's multiplexer (= resolveMode). */
	public final void addSimulcryptConfig(SimulcryptConfig config){
		resolveMode(config);
	}

	public final void clearEntries() {
		multiplexer.removeAllSimulcryptServices();
	}

	public final Vector getEntries(){
		return multiplexer.getSimulcryptServiceIds();
	}
	
	public final Vector getSections() {
		return multiplexer.getAllEcmRoutes();
	}

	public final void setParameters(Hashtable conf) {
		multiplexer.setParameters(conf);	
	}
	
	
	public final EntryList getMainEntry() {
		return multiplexer.getTableHolder();
	}
	
	
	public final Multiplex getTableFor(EntryList in) {
		DataItem local = in.getFirstEntry();
		Multiplex found = null;
		// As in removeService, a UnitValue entry uses the existing output, if any.
		if(local instanceof UnitValue) {
			if(output!=null) found = multiplexer.findServiceFor(output.buildDaoQuery());
		}
		else {
			found = multiplexer.findServiceFor(in);
		}
		return found;
	}
	
	public final EntryList findServiceFor(Multiplex input) {
		if(input==null) return null;
		
		Enumeration enu = listServices().elements();
		
		// The first listed service whose multiplexer entry has the same service id as input is
		// returned.
		while(enu.hasMoreElements()) {
			EntryList current = (EntryList) enu.nextElement();
			DataItem local = current.getFirstEntry();
			Multiplex found = null;
			if(local instanceof UnitValue) {
				found = multiplexer.findServiceFor(output.buildDaoQuery());
			}
			else {
				found = multiplexer.findServiceFor(current);
			}
			if(found!=null && input.getServiceId()==found.getServiceId()) {
				return current;
			}
		}
		
		return null;
	}
	
	
	public final Vector getAllServices() {
		return multiplexer.getSimulcryptComponents();
	}
	
	
	
	
	
	
	
	/************************ METODOS DE INERMITTENT ************************/

	/**
	 * Returns a description of what is wrong with the encapsulated output,
	 * or null if the encapsulated output is coherent.
	 */
	@Override
	public final String getLabel(){
		String error = null;
		
		// Multiplexer errors come before this stream's own error, joined by a newline. The method
		// returns null only when there are inputs and neither check reports anything.
		if(listServices().size()==0) {
			error = "The encapsulated service "+getName()+" hasn't any input.";
		}
		else {
			// A non-null label on the output is treated as an error on the input.
			if(hasOutput() && output.getLabel()!=null) {
				error = "General error checking the information of input.";
			}
			String multiError = multiplexer.getLabel(); 
			if(multiError!=null) {
				if(error==null)	error = multiError;
				else error = multiError + "\n" + error;
			}
		}
		
		return error;
	}
	
	/**
	 * Returns a clone of this stream.
	 * @return The cloned stream.
	 */
	@Override
	public final EncapsulatedOutput clone(){
		// The constructor builds a fresh multiplexer, which is then replaced by the clone set
		// below. The owner is shared with this stream, not copied.
		EncapsulatedOutput clon = new EncapsulatedOutput(sourceConfig, hostSource, addressSource);
		clon.setOwner(getOwner());
		clon.setLabelAndEncoding( getName(), getCharset());
		clon.setStatusByName(getStatusName(), (byte) 2);
		clon.setEnabled(isEnabled());
		
		// The output is cloned only when one exists, so a stream without output gives a clone
		// without output.
		if(hasOutput()) clon.setOutput(output.clone());
		clon.setMultiplexer(multiplexer.clone());

		return clon;
	}
	
	/**
	 * Makes a copy of the given encapsulated output in this object.
	 * @param source The encapsulated output to copy.
	 */
	public final void copyFrom(EncapsulatedOutput source) {
		// The output and the multiplexer are taken by reference, not copied, so this object and
		// the source share and modify the same instances. Enabled is always set to true, whatever
		// the state of the source.
		setOwner(source.getOwner());
		setLabelAndEncoding( source.getName(), source.getCharset());
		setStatusByName(source.getStatusName(), (byte) 2);
		setOutput(source.getOutput());
		setMultiplexer(source.getMultiplexer());
		setEnabled(true);
	}
}
