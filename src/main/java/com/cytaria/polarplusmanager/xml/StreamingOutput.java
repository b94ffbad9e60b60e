/*
 * Models one streaming output: transport mode, destination address and port, bit rate, the
 * programs it carries as ProgramConfig objects, ghost components, and a list of PID filter
 * records. The constructor seeds default values and two filter records. getLabel validates each
 * program, then checks every pair of programs and every program against every ghost input for PID
 * clashes. It returns the first problem as text, or null. clone copies the programs, ghosts and
 * filters deeply through their own clone methods.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.application.user.BaseStream;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.tables.EntrySection;
import zenraro.tables.PatTable;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

final class StreamingOutput extends BaseStream {
	
	private byte transportMode;
	private InetAddress outputAddress;
	private int initialPort;
	private int bitRate;
	private byte outputEnabled;
	private Vector programs;
	private Vector ghostComponents;
	private short serviceId;
	private short pmtPid;
	private Vector pidFilters;
	private short networkId;
	private String pcrMode = "";
	
	/**
	 * By default serviceId is 1, RTP transport (mode 1) is used, the output is enabled, and
	 * bitRate is -1. A bitRate of -1 passes getLabel, which rejects only 0.
	 */
	public StreamingOutput() {
		
		this.serviceId = 1;
		this.transportMode = 1;
		this.bitRate = -1;
		this.outputEnabled = 1;
		this.programs = new Vector(0);
		this.ghostComponents = new Vector(0);
		
		// Both records are built with the initial serviceId of 1. A later setServiceId changes
		// only the field and does not rebuild them.
		EntryRecord pat = new EntryRecord((byte)0, 50, (short)0, (byte)0);
		pat.setPayload(new PatTable(this.serviceId));
		EntryRecord sdt = new EntryRecord((byte)66, 50, (short)17, (byte)0);
		sdt.setPayload(new EntrySection(this.serviceId));
		this.pidFilters = new Vector(0);
		this.pidFilters.add(pat);
		this.pidFilters.add(sdt);

	}

	/**
	 * The method throws on the first clash and returns normally when there is none. The "pmtPid"
	 * locals hold the getPcrPid values of the two programs, and the messages keep their PMT
	 * wording.
	 */
	private static void checkProgramPidCollision(ProgramConfig program1, ProgramConfig program2, boolean lax) throws Exception {
		
		short pmtPid1 = program1.getPcrPid();
		short pmtPid2 = program2.getPcrPid();
			
		Vector list1 = new Vector(program1.getPidMap().values());
		Vector list2 = new Vector(program2.getPidMap().values());
			
		// Equal values throw at once. Next, any pidMap value of program2 equal to program1's value
		// throws; 8191 is not skipped in this loop.
		if (pmtPid1 == pmtPid2) {
			throw new Exception("The program " + program1.getServiceName() + " and the program " + program2.getServiceName() + " have the same PMT PID");
		} else {
			Enumeration enumeration = list2.elements();
			while (enumeration.hasMoreElements()) {
				Short pid = (Short)enumeration.nextElement();
				if (pmtPid1 == pid.shortValue()) {
					throw new Exception("The PMT PID of the program " + program1.getServiceName() + " has the same value as other PID in program " + program2.getServiceName() + ".");
				}
			}
						
			enumeration = list1.elements();
			while (enumeration.hasMoreElements()) {
				Short pid = (Short)enumeration.nextElement();
				// 8191 is the null PID
				if (pid.shortValue() == 8191)
					continue;
				
				if (pid.shortValue() == pmtPid2)
					throw new Exception("The PMT PID of the program " + program2.getServiceName() + " has the same value as other PID in program " + program1.getServiceName() + ".");
				
				Enumeration enumeration2 = list2.elements();
				while (enumeration2.hasMoreElements()) {
					Short pid2 = (Short)enumeration2.nextElement();
					if (pid.shortValue() == pid2.shortValue()) {
						// Two programs may share a PID only when lax is true, their outputType is
						// the same object, and findPidKey maps the PID back to the same key in
						// both. Key 300 mapped to 500 in both is allowed, while keys 300 and 301
						// both mapped to 500 still throw.
						boolean collision = true;
						// a shared pid is allowed when both take it from the same input and source pid
						if (lax) {
							if (program1.getOutputType() == program2.getOutputType()) {
								if (program1.findPidKey(pid.shortValue()) == program2.findPidKey(pid.shortValue()))
									collision = false;
							} 
						}						
						if (collision)
							throw new Exception("There are collision pids between " + program1.getServiceName() + " and " + program2.getServiceName());
					}
				}
			}
		}
						
	}
	
	/**
	 * This works like the program check, but against the ghost's PID keys, using getComponentPid
	 * as the source PID and getListener as the input to compare.
	 */
	private static void checkGhostPidCollision(ProgramConfig program1, GhostInput ghost, boolean lax) throws Exception {
				
		short pmtPid1 = program1.getPcrPid();
		
		Vector list1 = new Vector(program1.getPidMap().values());
		Enumeration enumeration = ghost.getPidKeys();
			
		while (enumeration.hasMoreElements()) {
				if (pmtPid1 == ((Short)enumeration.nextElement()).shortValue()) 
						throw new Exception("The PMT PID of the program " + program1.getServiceName() + " has the same value as a Ghost Component.");
		}
			
		enumeration = list1.elements();
		while (enumeration.hasMoreElements()) {
			Short pid = (Short)enumeration.nextElement();
			if (pid.shortValue() == 8191)
				continue;
							
			Enumeration enumeration2 = ghost.getPidKeys();
			while (enumeration2.hasMoreElements()) {
				Short pid2 = (Short)enumeration2.nextElement();
				if (pid.shortValue() == pid2.shortValue()) {
					boolean collision = true;
					if (lax) {
						if (program1.getOutputType() == ghost.getListener()) {
							if (program1.findPidKey(pid.shortValue()) == ghost.getComponentPid(pid.shortValue()))
								collision = false;
						} 
					}						
							
					if (collision)
						throw new Exception("There are collision pids between " + program1.getServiceName() + " and some ghost components of the input " + ghost.getListener().getAddress().getHostAddress() + ":" + ghost.getListener().getPort() + ".");
				}
			}
						
		}
					
	}
	
	public final byte getTransportMode() {
		return transportMode;
	}
	public final InetAddress getOutputAddress() {
		return outputAddress;
	}
	public final void setOutputAddress(InetAddress outputAddress) {
		this.outputAddress = outputAddress;
	}
	public final int getInitialPort() {
		return initialPort;
	}
	public final void setInitialPort(int initialPort) {
		// Only the low 16 bits are kept, so 70000 is stored as 4464.
		this.initialPort = (0xFFFF & initialPort);
	}
	public final int getBitRate() {
		return bitRate;
	}
	public final void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}
	/**
	 * Only the exact text "ON" enables the output; "on" or any other text disables it, and a null
	 * argument throws NullPointerException.
	 */
	public final void setEnabledFromText(String status) {
		this.outputEnabled = 0;
		if (status.equals("ON"))
			this.outputEnabled = 1;
	}
	public final Vector getPrograms() {
		return programs;
	}
	public final void setPrograms(Vector programs) {
		this.programs = programs;
	}
	public final Vector getGhostComponents() {
		return ghostComponents;
	}
	public final void setGhostComponents(Vector ghostComponents) {
		this.ghostComponents = ghostComponents;
	}
	public final void setServiceId(short serviceId) {
		this.serviceId = serviceId;
	}
	public final void setPmtPid(short pmtPid) {
		this.pmtPid = pmtPid;
	}
	public final void setNetworkId(short networkId) {
		this.networkId = networkId;
	}
	public final void setPcrMode(String pcrMode) {
		this.pcrMode = pcrMode;
	}
	public final Vector getPidFilters() {
		return pidFilters;
	}
	public final void setPidFilters(Vector pidFilters) {
		this.pidFilters = pidFilters;
	}

	@Override
	public final String getLabel() {

		// A bitRate of 0 is the only value rejected here, and the check runs before any program is
		// examined.
		if (getBitRate() == 0)
			return "Please, introduce a valid value for output Bit Rate.";
			
		// Each pair of programs is checked once, because j starts at i + 1. Every program is
		// checked against all ghosts, always with lax set to true.
		for (int i=0; i<getPrograms().size(); i++) {
			try {
				ProgramConfig program = (ProgramConfig)getPrograms().get(i);
				String label = program.getLabel();
				if (label != null)
					return "In '" + program.getServiceName() + "' Program " + label;
				for (int j=i+1; j<getPrograms().size(); j++) {
					ProgramConfig program2 = (ProgramConfig)getPrograms().get(j);
					checkProgramPidCollision(program, program2, true);
				}
				Vector ghosts = getGhostComponents(); 
				for (int j=0; j<ghosts.size(); j++) {
					GhostInput ghost = (GhostInput)ghosts.get(j);
					checkGhostPidCollision(program, ghost, true);
				}
			} catch (Exception e) {
				// Any exception in the body, including the detailed collision messages, collapses
				// into this one generic text.
				return "In this output there are duplicated pids.";
			}
		}
		
		return null;

	}
	
	/**
	 * The kind and flags are copied with the flags forced to 2, as in ProgramConfig.clone. The
	 * programs, ghosts and filter records are cloned one by one, while outputAddress is shared by
	 * reference.
	 */
	private StreamingOutput copyConfig() {
		
		StreamingOutput config = new StreamingOutput();
		config.setIdentifier(getIdentifier());
		config.setLabelAndEncoding(label, getEncoding());
		config.setKindAndFlags(getKind(), (byte) 2);
		config.setEnabled(isEnabled());
		
		config.transportMode = this.transportMode;
		config.setOutputAddress(this.outputAddress);
		config.setInitialPort(this.initialPort);
		config.setBitRate(this.bitRate);
		config.outputEnabled = this.outputEnabled;
		config.setServiceId(this.serviceId);
		config.setPmtPid(this.pmtPid);
		config.setNetworkId(this.networkId);
		config.setPcrMode(this.pcrMode);
		
		Vector services = new Vector(this.programs.size());
		Enumeration enumeration = this.programs.elements();
		while (enumeration.hasMoreElements()) {
			ProgramConfig program = (ProgramConfig)enumeration.nextElement();
			services.add(program.clone());
		}
		config.setPrograms(services);
		
		Vector ghost = new Vector(this.ghostComponents.size());
		enumeration = this.ghostComponents.elements();
		while (enumeration.hasMoreElements()) {
			GhostInput input = (GhostInput)enumeration.nextElement();
			ghost.add(input.clone());
		}
		config.setGhostComponents(ghost);
		
		Vector pids = new Vector(this.pidFilters.size());
		enumeration = this.pidFilters.elements();		
		while (enumeration.hasMoreElements()) {
			EntryRecord command = (EntryRecord)enumeration.nextElement();
			pids.add(command.clone());
		}
		config.setPidFilters(pids);
		
		return config;
		
	}
	
	/**
	 * Unknown mode text leaves transportMode unchanged instead of resetting it.
	 */
	public final void setTransportMode(String mode) {
		if (mode.equals("SPTS-UDP")) {
			this.transportMode = 0;
		} else if (mode.equals("SPTS-RTP")) {
			this.transportMode = 1;
		}
	}

	@Override
	public final BaseStream clone() {
		return copyConfig();
	}

}
