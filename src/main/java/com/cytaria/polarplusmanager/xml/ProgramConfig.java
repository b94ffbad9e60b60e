/*
 * Holds the settings of one program placed into a streaming output: its ids, PIDs, service and
 * provider names with encodings, a source-to-output PID map, PID types and a driver command. The
 * overridden getLabel acts as a validator that returns an error text or null. findPidKey and
 * getPidMap feed StreamingOutput's collision checks, which compare PIDs across programs. clone
 * builds an independent copy with fresh maps and a cloned command, but keeps the same outputType
 * object.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.application.user.BaseStream;
import zenraro.newDriver.commands.EntryRecord;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

final class ProgramConfig extends BaseStream {

	/**
	 * StreamingOutput compares this field by reference (==) when deciding whether a shared PID is
	 * allowed, so the identity of the object matters, not just its contents.
	 */
	private StreamListener outputType;
	private short programId;
	private short pmtPid;
	private short audioPid;
	private short pcrPid;
	private short dataPid;
	private boolean scrambled;
	private byte streamType;
	private boolean selected;
	private String serviceName = "";
	private String encoding = "ISO-8859-1";
	private byte transport;
	/**
	 * Keys and values are Short. findPidKey and StreamingOutput treat the values as the PIDs to
	 * compare and the keys as the PIDs they come from.
	 */
	private Hashtable pidMap = new Hashtable();
	// note hashmap can contains null values
	private HashMap pidTypes = new HashMap();
	private EntryRecord command;
	private short inputProgramId;
	/**
	 * This starts at 8191, the value the checks in this class and in StreamingOutput skip as the
	 * null PID.
	 */
	private short inputPmtPid = 8191;
	private String provider = "";
	private String providerEncoding = "ISO-8859-1";
	private boolean separatedPcr;
	
	public ProgramConfig() {
	}

	public final short getInputProgramId() {
		return inputProgramId;
	}
	public final void setInputProgramId(short inputProgramId) {
		this.inputProgramId = inputProgramId;
	}
	public final short getInputPmtPid() {
		return inputPmtPid;
	}
	public final void setInputPmtPid(short inputPmtPid) {
		this.inputPmtPid = inputPmtPid;
	}
	public final void setProvider(String provider, String encoding) {
		this.provider = provider;
		this.providerEncoding = encoding;
	}
	/**
	 * True when the PCR is carried on a PID of its own.
	 */
	public final void setSeparatedPcr(boolean separatedPcr) {
		this.separatedPcr = separatedPcr;
	}
	
	public final StreamListener getOutputType() {
		return outputType;
	}
	public final void setOutputType(StreamListener outputType) {
		this.outputType = outputType;
	}
	public final short getProgramId() {
		return programId;
	}
	public final void setProgramId(short programId) {
		this.programId = programId;
	}
	public final short getPmtPid() {
		return pmtPid;
	}
	public final void setPmtPid(short pmtPid) {
		if (this.pmtPid != pmtPid) {
			this.pmtPid = pmtPid;
		}
	}
	public final short getAudioPid() {
		return audioPid;
	}
	public final void setAudioPid(short audioPid) {
		if (this.audioPid != audioPid) {
			this.audioPid = audioPid;
		}
	}
	public final short getPcrPid() {
		return pcrPid;
	}
	public final void setPcrPid(short pcrPid) {
		this.pcrPid = pcrPid;
	}
	public final void setDataPid(short dataPid) {
		this.dataPid = dataPid;
	}
	public final void setScrambled(boolean scrambled) {
		this.scrambled = scrambled;
	}
	public final void setStreamType(byte streamType) {
		if (this.streamType != streamType) {
			this.streamType = streamType;
		}
	}
	@Override
	public final boolean isScrambled() {
		return scrambled;
	}
	public final void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
		}
	}
	
	/**
	 * Whatever the branch, serviceName ends up equal to the argument, null included, and the
	 * encoding is always replaced.
	 */
	public final void setNameAndEncoding(String serviceName, String encoding) {
		if (this.serviceName == null) {
			this.serviceName = serviceName;
		} else {
			if (!this.serviceName.equals(serviceName)) {
				this.serviceName = serviceName;
			}
		}
		this.encoding = encoding;
	}
	
	public final Hashtable getPidMap() {
		return pidMap;
	}
	
	public final void setPidMap(Hashtable map) {
		pidMap = map;
	}
	
	/**
	 * This is a linear reverse lookup. It returns the first key whose value equals the argument,
	 * in Hashtable enumeration order, or -1 when there is none. If two keys share a value, which
	 * one is returned is not fixed.
	 */
	public final short findPidKey(short value) {
		
		short key = -1;
		Enumeration enumeration = pidMap.keys();
		while (enumeration.hasMoreElements()) {
			Short component_key = (Short)enumeration.nextElement();
			Short component_value = (Short)pidMap.get(component_key);
			if (component_value.shortValue() == value) {
				key = component_key.shortValue();
				break;
			}
		}
		return key;
		
	}
	
	public final void setPidTypes(HashMap hash) {
		pidTypes = hash;
	}
	
	public final EntryRecord getCommand() {
		return command;
	}
	public final void setCommand(EntryRecord command) {
		this.command = command;
	}

	/**
	 * The method returns null when the program is valid, otherwise a message fragment meant to
	 * follow "Program ". An empty pidMap is an error in itself.
	 */
	@Override
	public final String getLabel() {
		
		if (pidMap.size() == 0)
			return "there isn't any PID checked in the service " + label + ".";
		else {
			Vector components = new Vector(0);
			Enumeration enumeration = pidMap.elements();
			while (enumeration.hasMoreElements()) {
				Short pid = (Short)enumeration.nextElement();
				// 8191 is the null PID
				if (pid.shortValue() == 8191)
					continue;
				if (components.contains(pid))
					return "there are duplicated pids.";
				else
					components.add(pid);
			}
			// dataPid is added to the compared list only when it is not 8191 and is not itself a
			// key of pidMap. It is never checked against the values already collected.
			Short pid = new Short(dataPid);
			if (pid.shortValue() != 8191) {
				if (!pidMap.containsKey(pid))
					components.add(pid);
			}
			// Values {256, 257} with pcrPid 256 report a duplicate, and so does a pcrPid equal to
			// an added dataPid. A pcrPid of 8191 is never checked.
			pid = new Short(pcrPid);
			if (pid.shortValue() != 8191) {
				if (components.contains(pid))
					return "there are duplicated pids.";
			}
		}
		
		return null;
		
	}
	
	@Override
	public final ProgramConfig clone() {
		
		ProgramConfig config = new ProgramConfig();
		config.setIdentifier(getIdentifier());
		config.setLabelAndEncoding(label, getEncoding());
		config.setKindAndFlags(getKind(), (byte) 2);
		config.transport = this.transport;
		// outputType is shared, not copied, so a clone still passes the reference-equality test in
		// StreamingOutput's lax collision checks.
		config.setOutputType(this.outputType);
		config.setProgramId(this.programId);
		config.setPmtPid(this.pmtPid);
		config.setAudioPid(this.audioPid);
		config.setPcrPid(this.pcrPid);
		config.setDataPid(this.dataPid);
		config.setScrambled(this.scrambled);
		config.setStreamType(this.streamType);
		config.setSelected(this.selected);
		config.setNameAndEncoding(this.serviceName, this.encoding);
		config.setInputProgramId(this.inputProgramId);
		config.setInputPmtPid(this.inputPmtPid);
		config.setProvider(this.provider, this.providerEncoding);
		config.setSeparatedPcr(this.separatedPcr);
		
		// New Short objects fill fresh maps, so editing the clone's maps leaves the original
		// untouched. Null type values stay null in the copy.
		Hashtable map = new Hashtable(this.pidMap.size());
		Enumeration enumeration = pidMap.keys();
		while (enumeration.hasMoreElements()) {
			Short key = (Short)enumeration.nextElement();
			Short value = (Short)pidMap.get(key);
			map.put(new Short(key.shortValue()), new Short(value.shortValue()));
		}
		config.setPidMap(map);

		HashMap hash = new HashMap(this.pidTypes.size());
		Iterator iterator = this.pidTypes.keySet().iterator();
		while (iterator.hasNext()) {
			Short key = (Short)iterator.next();
			Byte value = (Byte)this.pidTypes.get(key);
			if (value == null)
				hash.put(new Short(key.shortValue()), null);
			else 
				hash.put(new Short(key.shortValue()), new Byte(value.byteValue()));
		}
		config.setPidTypes(hash);
		
		config.setCommand(this.command.clone());
		
		return config;
		
	}

}
