/*
 * Stores four numeric parameters of a multiplexer as tags in its table holder's label and converts
 * them to and from a FieldLimits object. The label is split on "_"; tags starting with pw:, cr:,
 * fr: or bw: carry a number that ends at the tag's first space or at its end. readParams parses
 * these tags, writeParams rewrites them or appends any that are absent, and setDescription strips
 * them from an incoming description before writing back the limits read earlier. clone rebuilds
 * the mux's maps for a new instance, cloning their values.
 */
package com.cytaria.polarplusmanager.muxmod;

import zenraro.tables.Table;

import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.FieldLimits;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The parameter tags are held only in tableHolder's label, so every read and write of the limits
 * goes through that holder.
 */
public final class MuxConfig extends MultiInputMux {

	/**
	 * Drops each parameter tag but keeps its text from the first space on, and re-joins other tags
	 * with "_"; for example "Mux A_pw:50 x_bw:8" gives "Mux A x".
	 */
	private static String stripParamValues (String description) {
		String strippedDescription;
		String[] tags = description.split("_");
		strippedDescription = tags[0];
		for (int ti = 1; ti < tags.length; ti++) {
			if (tags[ti].startsWith("pw:")) { // power
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) strippedDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("cr:")) { // coderate flag
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) strippedDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("fr:")) {
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) strippedDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("bw:")) { // bandwidth
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) strippedDescription += tags[ti].substring(lastSpace);
			} else strippedDescription += "_" + tags[ti];
		}
		return strippedDescription;
	}
	
	@Override
	public final void setDescription(String description, String encoding) {
		// The limits are read before the super call, so the values taken are those in the label as
		// it stands on entry.
		FieldLimits limits = readParams();
		// An unparsable or invalid label yields null, so default limits are written instead.
		if (limits == null) limits = new FieldLimits();
		// Tags in the incoming text are removed so that writeParams can add exactly one copy of
		// each from the saved limits.
		description = stripParamValues(description);
		super.setDescription(description, encoding);
		this.writeParams(limits);
	}
	
	public final FieldLimits readParams() {
		FieldLimits limits = new FieldLimits();
		try {
			// Unlike the other loops, this one also inspects tag 0, and when a tag appears twice
			// the later one wins.
			String[] tags = this.tableHolder.getLabel().split("_");
			for (int ti = 0; ti < tags.length; ti++) {
				if (tags[ti].startsWith("pw:")) { // power
					int value;
					int lastSpace;
					// A tag such as "pw:50 " ends its number at the first space, so substring(3,
					// 5) gives "50".
					if ((lastSpace = tags[ti].indexOf(" ")) == -1) value = Integer.parseInt(tags[ti].substring(3));
					else value = Integer.parseInt(tags[ti].substring(3, lastSpace));
					// An invalid value throws at once and is caught below, so the whole call
					// returns null rather than partial limits.
					if (FieldLimits.isValidLimit(value)) limits.setFirstLimit(value);
					else throw new Exception();
				}
				else if (tags[ti].startsWith("cr:")) { // coderate flag
					byte value;
					int lastSpace;
					// Byte.parseByte accepts only -128 to 127; anything outside fails the whole
					// read.
					if ((lastSpace = tags[ti].indexOf(" ")) == -1) value = Byte.parseByte(tags[ti].substring(3));
					else value = Byte.parseByte(tags[ti].substring(3, lastSpace));
					if (FieldLimits.isValidFlag(value)) limits.setFlag(value);
					else throw new Exception();
				}
				else if (tags[ti].startsWith("fr:")) {
					int value;
					int lastSpace;
					// The value is divided by 1000 with integer division, so "fr:474500" stores
					// 474, and writeParams writes it back as 474000.
					if ((lastSpace = tags[ti].indexOf(" ")) == -1) value = Integer.parseInt(tags[ti].substring(3)) / 1000;
					else value = Integer.parseInt(tags[ti].substring(3, lastSpace)) / 1000;
					limits.setSecondLimit(value);
				}
				else if (tags[ti].startsWith("bw:")) { // bandwidth
					int value;
					int lastSpace;
					if ((lastSpace = tags[ti].indexOf(" ")) == -1) value = Integer.parseInt(tags[ti].substring(3));
					else value = Integer.parseInt(tags[ti].substring(3, lastSpace));
					if (FieldLimits.isValidMode(value)) limits.setThirdLimit(value);
					else throw new Exception();
				}
			}
			return limits;
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Puts the given limits in the description, as writeParams.
	 */
	public final void addFieldLimits(FieldLimits limits) {
		writeParams(limits);
	}

	public final void writeParams(FieldLimits limits) {
		String newDescription;
		String[] tags = this.tableHolder.getLabel().split("_");
		// Tag 0 is copied as it is, so a parameter tag in that position is not rewritten.
		newDescription = tags[0];
		for (int ti = 1; ti < tags.length; ti++) {
			if (tags[ti].startsWith("pw:")) { // power
				newDescription += "_pw:" + Integer.toString(limits.getFirstLimit());
				int lastSpace;
				// Text from the first space onward is kept after the new value, so the label's
				// other words survive the rewrite.
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) newDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("cr:")) { // coderate flag
				newDescription += "_cr:" + Byte.toString(limits.getFlag());
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) newDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("fr:")) {
				newDescription += "_fr:" + Integer.toString(limits.getSecondLimit() * 1000);
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) newDescription += tags[ti].substring(lastSpace);
			}
			else if (tags[ti].startsWith("bw:")) { // bandwidth
				newDescription += "_bw:" + Integer.toString(limits.getThirdLimit());
				int lastSpace;
				if ((lastSpace = tags[ti].indexOf(" ")) != -1) newDescription += tags[ti].substring(lastSpace);
			} else newDescription += "_" + tags[ti];
		}
		// Missing tags are appended with a leading space, so a label "Mux A" becomes "Mux A _pw:50
		// _cr:3 _fr:474000 _bw:8"; splitting this on "_" gives tags such as "pw:50 ", whose
		// trailing space readParams cuts off.
		if (newDescription.indexOf("_pw:") == -1) newDescription += " _pw:" + Integer.toString(limits.getFirstLimit());
		if (newDescription.indexOf("_cr:") == -1) newDescription += " _cr:" + Byte.toString(limits.getFlag());
		if (newDescription.indexOf("_fr:") == -1) newDescription += " _fr:" + Integer.toString(limits.getSecondLimit() * 1000);
		if (newDescription.indexOf("_bw:") == -1) newDescription += " _bw:" + Integer.toString(limits.getThirdLimit());
		this.tableHolder.setLabelAndEncoding(newDescription, this.tableHolder.getEncoding());
	}
	
	@Override
	public final MuxConfig clone () {
		MuxConfig copy = new MuxConfig();
		copy.setFlags(this.flags);
		// setDescription runs against the new object's own holder; tableHolder is replaced two
		// lines below, so the copy ends with the cloned holder's label.
		copy.setDescription(this.description, this.charset);
		copy.setStatus(getStatus(), (byte) 2);
		copy.setEnabled(this.enabled);
		// This must come before tableStates is rebuilt, because the copy's tables are looked up
		// through the cloned holder's owner.
		copy.tableHolder = this.tableHolder.clone();
		Hashtable newEntries = new Hashtable(0);
		Enumeration entryKeys = this.serviceInfos.keys();
		while (entryKeys.hasMoreElements()) {
			Short servId = (Short) entryKeys.nextElement();
			newEntries.put(servId, ((MuxEntry) this.serviceInfos.get(servId)).clone());
		}
		copy.serviceInfos = newEntries;
		newEntries = new Hashtable(0);
		entryKeys = this.componentInfos.keys();
		while (entryKeys.hasMoreElements()) {
			ChannelTiming encodingInfo = (ChannelTiming) entryKeys.nextElement();
			MuxEntry entry = (MuxEntry) this.componentInfos.get(encodingInfo);
			// Both the ChannelTiming keys and the entries are cloned, whereas the Short keys above
			// are reused.
			newEntries.put(encodingInfo.clone(), entry.clone());
		}
		copy.componentInfos = newEntries;
		ServiceTableCache newTables = (ServiceTableCache) copy.getTableHolder().getOwner();
		newEntries = new Hashtable(0);
		entryKeys = this.tableStates.keys();
		while (entryKeys.hasMoreElements()) {
			Table tag = (Table) entryKeys.nextElement();
			ServiceRef ref = (ServiceRef) this.tableStates.get(tag);
			// Each key is swapped for the table with the same type and identifier in the copy's
			// cache, so the copy's keys point at its own tables and not at the source's.
			newEntries.put(newTables.getTableByIdAndId(tag.getType(), tag.getIdentifier()), ref.clone());
		}
		copy.tableStates = newEntries;
		Hashtable newTables1 = new Hashtable(0);
		entryKeys = this.simulcryptServices.keys();
		while (entryKeys.hasMoreElements()) {
			Short key = (Short) entryKeys.nextElement();
			RoutingTable ref = (RoutingTable) this.simulcryptServices.get(key);
			newTables1.put(key, ref.clone());
		}
		copy.simulcryptServices = newTables1;
		Hashtable newConnections = new Hashtable(0);
		entryKeys = this.ecmRoutes.keys();
		while (entryKeys.hasMoreElements()) {
			// ServiceDescriptor keys are reused; only the vectors and their ConnectionConfig
			// elements are rebuilt.
			ServiceDescriptor servId = (ServiceDescriptor) entryKeys.nextElement();
			Vector connections = (Vector) this.ecmRoutes.get(servId);
			Vector connections1 = new Vector(0);
			Enumeration eli = connections.elements();
			while (eli.hasMoreElements()) {
				connections1.add(((ConnectionConfig) eli.nextElement()).clone());
			}
			newConnections.put(servId, connections1);
		}
		copy.setEcmRoutes(newConnections);
		entryKeys = this.tableSections.keys();
		while (entryKeys.hasMoreElements()) {
			Byte key = (Byte) entryKeys.nextElement();
			EntryList route = (EntryList) this.tableSections.get(key);
			// Each EntryList is handed to addSectionOwner as the same object, without being cloned
			// here.
			copy.addSectionOwner(key.byteValue(), route);
		}
		copy.setVersion(this.version);
		return copy;
	}

}
