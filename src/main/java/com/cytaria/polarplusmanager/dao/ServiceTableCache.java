/*
 * Keeps one transport stream's tables (PAT, CAT, PMTs, NIT, SDT and others) together with separate
 * registries of conditional-access pids, and edits both in step as services are loaded, added,
 * changed, renamed or deleted. loadTables fills the cache from a PacketDemuxer and records every
 * CA descriptor pid it finds in the PMTs. getServices and getService rebuild Multiplex views from
 * the PAT, PMT and SDT on each call and fold the registered program pids in as type-0 streams. The
 * ECM and CAT methods change the descriptors in the cached tables in place and update the
 * registries to match. Tables are found by a linear scan on table id, or on table id plus subtable
 * id, and equals compares serialized sections plus the registries.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.tables.Attribute;
import zenraro.tables.DescriptorTable;
import zenraro.tables.EntrySection;
import zenraro.tables.IdPair;
import zenraro.tables.PagedSection;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.SectionPacket;
import zenraro.tables.Table;
import zenraro.tables.TableEntry;
import zenraro.tables.TransportStreamEntry;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.ServiceListDescriptor;
import zenraro.tables.descriptor.ValuePair;
import com.cytaria.polarcommons.PacketDemuxer;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class ServiceTableCache extends Priority {
  /**
   * Only the keys matter: addTable always stores 0 as the value, and every lookup scans the keys.
   */
  private Hashtable tables = new Hashtable();
  /**
   * Short service id to a Vector of Short program-level CA pids; addServicePid never stores the
   * same pid twice in one list.
   */
  private Hashtable servicePids = new Hashtable(0);
  /**
   * Integer key with the service id in the high 16 bits and the stream pid in the low 16 bits,
   * mapped to a Vector of Short CA pids for that stream; service 3 with stream 0x0100 gives key
   * 0x00030100.
   */
  private Hashtable componentPids = new Hashtable(0);
  /**
   * Flat lists with no per-service link; their add methods do not check for duplicates, so a pid
   * can occur more than once.
   */
  private Vector ecmPids = new Vector(0);
  private Vector emmPids = new Vector(0);

  /**
   * Built from getServices, so each service adds its PMT pid, its PCR pid and every stream pid,
   * including the type-0 descrambler pids that getServices merges in. ECM and EMM pids follow at
   * the end. Nothing is deduplicated: a PCR pid that is also a video pid appears twice.
   * Stream-level CA pids held in componentPids are not added here.
   */
  public final Vector getAllPids() {
    Vector v = new Vector(0);
    Iterator i = getServices().iterator();
    Multiplex svc;

    while (i.hasNext()) {
      svc = (Multiplex) i.next();
      v.add(new Short(svc.getPmtPid()));
      v.add(new Short(svc.getPcrPid()));

      Iterator j = svc.getStreams().iterator();
      ChannelKey key;

      while (j.hasNext()) {
        key = (ChannelKey) j.next();
        v.add(new Short(key.getPid()));
      }
    }

    v.addAll(ecmPids);
    v.addAll(emmPids);
    return v;
  }

  /**
   * Returns the service's program-level pids followed by the CA pids of each of its streams,
   * skipping any stream pid already collected; an unknown service yields an empty Vector.
   */
  public final Vector getServicePids(short serviceId) {
    Vector v = new Vector(0);

    if (servicePids.containsKey(new Short(serviceId))) {
      v.addAll((Collection) servicePids.get(new Short(serviceId)));
    }

    Iterator i = componentPids.keySet().iterator();
    Integer k;
    short s;
    Vector l;
    Iterator j;

    while (i.hasNext()) {
      k = (Integer) i.next();
      // Recovers the service id from the packed key and casts it to short so the signed comparison
      // with serviceId works: key 0x80010100 shifts to 0xFFFF8001, the mask gives 0x8001 and the
      // cast gives -32767, which matches a serviceId of (short) 0x8001.
      s = (short) (((k).intValue() >> 16) & 0xffff);
      if (s == serviceId) {
        l = (Vector) componentPids.get(k);
        j = l.iterator();

        while (j.hasNext()) {
          Short st = (Short) j.next();
          if (!v.contains(st)) {
            v.add(st);
          }
        }
      }
    }

    return v;
  }

  /**
   * Total number of pid entries across both registries; equals uses it as a quick size check
   * before comparing each list.
   */
  private int countPids() {
    int count = 0;
    Vector v;
    Iterator i = servicePids.values().iterator();

    while (i.hasNext()) {
      v = (Vector) i.next();
      count += v.size();
    }

    i = componentPids.values().iterator();
    while (i.hasNext()) {
      v = (Vector) i.next();
      count += v.size();
    }

    return count;
  }

  public final Vector getPids() {
    return getAllPids();
  }

  /**
   * Registers a program-level CA pid of the service.
   */
  public final void addEcmPid(short serviceId, short pid) {
    addServicePid(serviceId, pid);
  }

  /**
   * Registers a CA pid of one stream of the service.
   */
  public final void addStreamEcmPid(short serviceId, short pid, short elementPid) {
    addComponentPid(serviceId, pid, elementPid);
  }

  /**
   * The pids of the cache's components that belong to no service, as addComponentMapping records
   * them: the EMM pids.
   */
  public final Vector getComponentPids() {
    return getEmmPids();
  }

  public final void addServicePid(short serviceId, short pid) {
    // 8191 is 0x1FFF, the MPEG null-packet pid, so it is never registered; the per-service list is
    // created on first use.
    if (pid != 8191) {
      Vector v = (Vector) servicePids.get(new Short(serviceId));
      if (v == null) {
        v = new Vector(0);
        servicePids.put(new Short(serviceId), v);
      }

      if (!v.contains(new Short(pid))) {
        v.add(new Short(pid));
      }
    }
  }

  public final void addComponentPid(short serviceId, short pid, short elementPid) {
    // The guard is on the CA pid (elementPid), not on the stream pid that forms part of the key.
    if (elementPid != 8191) {
      // Masking pid with 0xffff stops a negative short from sign-extending into the service half:
      // stream pid (short) 0x8100 widens to 0xFFFF8100, and the mask leaves 0x8100.
      int k = ((serviceId << 16) & 0xffff0000) | (pid & 0xffff);
      Vector v = (Vector) componentPids.get(new Integer(k));
      if (v == null) {
        v = new Vector(0);
        componentPids.put(new Integer(k), v);
      }

      if (!v.contains(new Short(elementPid))) {
        v.add(new Short(elementPid));
      }
    }
  }

  /**
   * Removes the pid from this service's program list and from the stream lists of every service,
   * not only serviceId; a list that becomes empty loses its key.
   */
  private void removePid(short serviceId, short pid) {
    removeServicePid(serviceId, pid);

    Iterator i = componentPids.keySet().iterator();
    Vector remove = new Vector(0);
    Integer k;
    Vector v;

    while (i.hasNext()) {
      k = (Integer) i.next();
      v = (Vector) componentPids.get(k);
      if (v.contains(new Short(pid))) {
        v.remove(new Short(pid));
        if (v.size() == 0) {
          remove.add(k);
        }
      }
    }

    // Keys are dropped after the scan because removing from the Hashtable while iterating its
    // keySet would make the fail-fast iterator throw ConcurrentModificationException.
    i = remove.iterator();
    while (i.hasNext()) {
      k = (Integer) i.next();
      componentPids.remove(k);
    }
  }

  /**
   * Drops the program list and every stream list whose packed key carries this service id; it uses
   * the same collect-then-remove pass as removePid.
   */
  public final void clearServicePids(short serviceId) {
    servicePids.remove(new Short(serviceId));

    Vector v = new Vector(0);
    Iterator i = componentPids.keySet().iterator();
    Integer k;
    short s;

    while (i.hasNext()) {
      k = (Integer) i.next();
      s = (short) (((k).intValue() >> 16) & 0xffff);
      if (s == serviceId) {
        v.add(k);
      }
    }

    i = v.iterator();
    while (i.hasNext()) {
      k = (Integer) i.next();
      componentPids.remove(k);
    }
  }

  /**
   * An emptied list is removed, so countPids and equals never see empty entries.
   */
  private void removeServicePid(short serviceId, short pid) {
    Vector v = (Vector) servicePids.get(new Short(serviceId));
    if (v != null) {
      v.remove(new Short(pid));
      if (v.size() == 0) {
        servicePids.remove(new Short(serviceId));
      }
    }
  }

  /**
   * The key must be packed exactly as in addComponentPid, or the entry is not found.
   */
  private void removeComponentPid(short serviceId, short pid, short elementPid) {
    int k = ((serviceId << 16) & 0xffff0000) | (pid & 0xffff);
    Vector v = (Vector) componentPids.get(new Integer(k));
    if (v != null) {
      v.remove(new Short(elementPid));
      if (v.size() == 0) {
        componentPids.remove(new Integer(k));
      }
    }
  }

  /**
   * Returns the field itself, so changes a caller makes show up in the cache and in equals.
   */
  public final Vector getEcmPids() {
    return ecmPids;
  }

  public final void addEcmPid(short pid) {
    ecmPids.add(new Short(pid));
  }

  private void removeEcmPid(short pid) {
    // Vector.remove(Object) drops only the first equal element, so a pid added twice stays listed
    // once.
    ecmPids.remove(new Short(pid));
  }

  public final Vector getEmmPids() {
    return emmPids;
  }

  public final void addEmmPid(short pid) {
    emmPids.add(new Short(pid));
  }

  /**
   * EMM pids are the ones the CAT lists.
   */
  public final void addCatPid(short pid) {
    addEmmPid(pid);
  }

  public final void removeEmmPid(short pid) {
    emmPids.remove(new Short(pid));
  }

  /**
   * Service ids in PAT order, and only for entries that have a cached PMT, because the list comes
   * from getServices.
   */
  public final Vector getServiceIds() {
    Vector v = new Vector(0);
    Iterator i = getServices().iterator();

    while (i.hasNext()) {
      v.add(new Short(((Multiplex) i.next()).getServiceId()));
    }

    return v;
  }

  public final void addTable(Table tab) {
    // The value is a placeholder; only the Table key is ever read back.
    tables.put(tab, new Integer(0));
  }

  public final void removeTable(Table tab) {
    tables.remove(tab);
  }

  /**
   * Returns the first table with this id, whatever its subtable id. Hashtable enumeration order is
   * unspecified, so with several PMTs (id 2) any one of them may come back. The class uses it for
   * the single-instance ids 0 (PAT), 1 (CAT), 64 (NIT), 66 (SDT) and 78.
   */
  public final Table getTable(byte id) {
    Table t = null;
    Enumeration keys = tables.keys();

    while (keys.hasMoreElements() && (t == null)) {
      Table tab = (Table) keys.nextElement();
      if (tab.getTableId() == id) {
        t = tab;
      }
    }

    return t;
  }

  /**
   * Both ids must match. PMTs are looked up here with their program number as the subtable id,
   * which is also how loadTables asks the demuxer for them.
   */
  public final Table getTableByIdAndId(byte headerId, short tableId) {
    Table t = null;
    Enumeration keys = tables.keys();

    while (keys.hasMoreElements() && (t == null)) {
      Table tab = (Table) keys.nextElement();
      if (tab.getTableId() == headerId && tab.getSubtableId() == tableId) {
        t = tab;
      }
    }

    return t;
  }

  public final Table getTable(byte headerId, short tableId) {
    return getTableByIdAndId(headerId, tableId);
  }

  public final Enumeration getTables() {
    return getTableKeys();
  }

  public final Enumeration getTableKeys() {
    return tables.keys();
  }

  public final int getTableCount() {
    return tables.size();
  }

  public final void openSource(InetAddress host, int port) {
    loadTables(host, port);
  }

  /**
   * Does nothing without a PAT. The SDT is requested with the PAT's transport stream id, and each
   * PAT entry's secondary id (the PMT pid) and primary id (the program number) select its PMT.
   * Tables already in the cache are not cleared first, and no NIT or CAT is read here.
   */
  public final void loadTables(InetAddress host, int port) {
    EntrySection sdt;
    PacketDemuxer demuxer = new PacketDemuxer(host, port);
    PmtTable pmt;
    PatTable pat = demuxer.readPat();

    if (pat != null) {
      addTable(pat);

      sdt = demuxer.readSdt(pat.getTransportStreamId());
      if (sdt != null) {
        addTable(sdt);
      }

      Iterator e = pat.getEntries().iterator();
      IdPair pid;

      while (e.hasNext()) {
        pid = (IdPair) e.next();
        pmt = demuxer.readTable(pid.getSecondaryId(), pid.getPrimaryId());
        if (pmt != null) {
          addTable(pmt);

          // Tag 0x09 is the MPEG conditional-access descriptor; its pid is recorded as a
          // program-level pid of this program number.
          Iterator<BaseDescriptor> i = pmt.getProgramDescriptors().findAll((byte) 0x09).iterator();
          while (i.hasNext()) {
            ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) i.next();
            addServicePid(pmt.getProgramNumber(), cad.getPid());
          }

          Attribute attrib;
          Iterator j = pmt.getStreams().iterator();
          while (j.hasNext()) {
            attrib = (Attribute) j.next();

            // The same descriptor on an elementary stream is recorded under the packed (program
            // number, stream pid) key instead.
            i = attrib.getDescriptors().findAll((byte) 0x09).iterator();
            while (i.hasNext()) {
              ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) i.next();
              addComponentPid(pmt.getProgramNumber(), attrib.getId(), cad.getPid());
            }
          }
        }
      }
    }
  }

  /**
   * Returns -1 when no PAT is cached.
   */
  public final short getTransportStreamId() {
    short z = -1;
    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      z = pat.getTransportStreamId();
    }
    return z;
  }

  /**
   * Read from the SDT (table id 66) through getSectionFlags; returns -1 without an SDT. Together
   * with getTransportStreamId it selects this stream's entry in the NIT.
   */
  public final short getOriginalNetworkId() {
    short z = -1;
    EntrySection sdt = (EntrySection) getTable((byte) 66);
    if (sdt != null) {
      z = sdt.getSectionFlags();
    }
    return z;
  }

  /**
   * The first argument becomes the PAT transport stream id, the NIT entry's transport stream id
   * and the SDT table id extension; the second becomes the original network id. Nothing changes
   * when no PAT is cached.
   */
  public final void renameService(short serviceId, short networkId) {
    short stsid = getTransportStreamId();
    short netid = getOriginalNetworkId();

    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      pat.setTransportStreamId(serviceId);

      PagedSection nit = (PagedSection) getTable((byte) 64);
      if (nit != null) {
        TransportStreamEntry srv = nit.findService(stsid, netid);
        if (srv != null) {
          // The NIT entry is removed under its old ids before they are changed, then added back
          // with the new ones.
          nit.removeService(stsid, netid);
          srv.setTransportStreamId(serviceId);
          srv.setOriginalNetworkId(networkId);
          nit.addService(srv);
        }
      }

      EntrySection sdt = (EntrySection) getTable((byte) 66);
      if (sdt != null) {
        sdt.setTableIdExtension(serviceId);
        sdt.setSectionFlags(networkId);
      }
    }
  }

  /**
   * Returns the PAT's entry count, or 0 when no PAT is cached.
   */
  public final int getPatVersion() {
    int z = 0;
    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      z = pat.getEntryCount();
    }
    return z;
  }

  /**
   * Builds one Multiplex per PAT entry that has a cached PMT and skips the other entries; the
   * result is empty without a PAT. The PMT pid comes from the PAT and the PCR pid from the PMT. If
   * the SDT has an entry for the service, its enabled flag sets the encrypted flag, and its
   * service descriptor (tag 72, 0x48) gives the name, the service type and the provider text.
   */
  public final Vector getServices() {
    Vector v = new Vector(0);

    PmtTable pmt;
    PatTable pat = (PatTable) getTable((byte) 0);

    if (pat != null) {
      EntrySection sdt = (EntrySection) getTable((byte) 66);

      ChannelKey key;
      TableEntry entry;
      DescriptorList attribs;
      ServiceDescriptor descr;
      Multiplex svc;
      Attribute attr;

      Iterator e = pat.getEntries().iterator();
      IdPair pid;

      while (e.hasNext()) {
        pid = (IdPair) e.next();
        pmt = (PmtTable) getTableByIdAndId((byte) 2, pid.getPrimaryId());
        if (pmt != null) {
          svc = new Multiplex(pid.getPrimaryId());
          svc.setPmtPid(pid.getSecondaryId());
          svc.setPcrPid(pmt.getPcrPid());

          if (sdt != null) {
            entry = sdt.findEntry(pid.getPrimaryId());
            if (entry != null) {
              svc.setEncrypted(entry.isEnabled());
              attribs = entry.getAttributes();
              descr = (ServiceDescriptor) attribs.findFirst((byte) 72);
              if (descr != null) {
                svc.setName(descr.getServiceName(), descr.getServiceEncoding());
                svc.setStreamType(descr.getServiceType());
                svc.setText(descr.getProviderName(), descr.getProviderEncoding());
              }
            }
          }

          // PMT streams come first, each keyed by stream type and pid. With streams 0x100 (type 2)
          // and 0x101 (type 3) and a registered program pid 0x200, the result is 0x100/2, 0x101/3,
          // 0x200/0.
          Iterator i = pmt.getStreams().iterator();
          while (i.hasNext()) {
            attr = (Attribute) i.next();
            key = new ChannelKey(attr.getType(), attr.getId());
            svc.addStream(key);
          }

          // convert descrambler fake pids into streams with type 0
          Iterator<Short> j = getServicePids(svc.getServiceId()).iterator();
          while (j.hasNext()) {
            Short st = j.next();
            ChannelKey k = svc.findStream(st.shortValue());

            // A registered pid that is already a PMT stream is given slot 0 in the Multiplex and
            // removed from the cached PMT, so this call changes the cache as well as reading it.
            if (k == null) {
              svc.addStream(new ChannelKey((byte) 0, st.shortValue()));
            } else {
              k.setSlot((byte) 0);
              pmt.removeStream(st.shortValue());
            }
          }

          v.add(svc);
        }
      }
    }

    return v;
  }

  /**
   * The stream of the cached services that carries the pid, or null when none does.
   */
  public final ChannelKey getStreamForPid(short pid) {
    ChannelKey stream = null;
    Iterator i = getServices().iterator();
    // Services are searched in PAT order, and the first service that has the pid wins.
    while (i.hasNext() && stream == null) {
      stream = ((Multiplex) i.next()).findStream(pid);
    }
    return stream;
  }

  /**
   * Same construction as getServices, limited to the first PAT entry whose program number equals
   * serviceId. Returns null without a PAT, a matching entry or a cached PMT, and it can likewise
   * remove registered pids from the cached PMT's streams.
   */
  public final Multiplex getService(short serviceId) {
    Multiplex svc = null;

    PmtTable pmt;
    PatTable pat = (PatTable) getTable((byte) 0);

    if (pat != null) {
      EntrySection sdt = (EntrySection) getTable((byte) 66);

      ChannelKey key;
      TableEntry entry;
      DescriptorList attribs;
      ServiceDescriptor descr;
      Attribute attr;

      Iterator e = pat.getEntries().iterator();
      IdPair pid;
      while (e.hasNext() && (svc == null)) {
        pid = (IdPair) e.next();
        if (pid.getPrimaryId() == serviceId) {
          pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
          if (pmt != null) {
            svc = new Multiplex(pid.getPrimaryId());
            svc.setPmtPid(pid.getSecondaryId());
            svc.setPcrPid(pmt.getPcrPid());

            if (sdt != null) {
              entry = sdt.findEntry(pid.getPrimaryId());
              if (entry != null) {
                svc.setEncrypted(entry.isEnabled());
                attribs = entry.getAttributes();
                descr = (ServiceDescriptor) attribs.findFirst((byte) 72);
                if (descr != null) {
                  svc.setName(descr.getServiceName(), descr.getServiceEncoding());
                  svc.setStreamType(descr.getServiceType());
                  svc.setText(descr.getProviderName(), descr.getProviderEncoding());
                }
              }
            }

            Iterator i = pmt.getStreams().iterator();
            while (i.hasNext()) {
              attr = (Attribute) i.next();
              key = new ChannelKey(attr.getType(), attr.getId());
              svc.addStream(key);
            }

            // convert descrambler fake pids into streams with type 0
            Iterator<Short> j = getServicePids(serviceId).iterator();
            while (j.hasNext()) {
              Short st = j.next();
              ChannelKey k = svc.findStream(st.shortValue());

              if (k == null) {
                svc.addStream(new ChannelKey((byte) 0, st.shortValue()));
              } else {
                k.setSlot((byte) 0);
                pmt.removeStream(st.shortValue());
              }
            }
          }
        }
      }
    }

    return svc;
  }

  public final void addService(Multiplex svc, PmtTable pmt) {
    saveService(svc, pmt);
  }

  /**
   * With no PMT given, one is built from the Multiplex, leaving out slot-0 streams because those
   * are registered descrambler pids, not elementary streams. With a PMT given, its program and
   * stream CA descriptors are registered instead. Either way the PMT is cached, the PAT gets an
   * entry only if it has none for the service, the NIT service list gets the service, and the SDT
   * gets an entry only if it has none. An existing SDT entry is left as it is.
   */
  public final void saveService(Multiplex svc, PmtTable pmt) {
    // default pmt if not available already
    if (pmt == null) {
      pmt = new PmtTable(svc.getPmtPid(), svc.getServiceId());
      pmt.setPcrPid(svc.getPcrPid());

      ChannelKey st;
      Iterator j = svc.getStreams().iterator();
      while (j.hasNext()) {
        st = (ChannelKey) j.next();
        if (st.getSlot() != 0) {
          pmt.addStream(new Attribute(st.getSlot(), st.getPid()));
        }
      }
    }

    // register the descrambler pids of the existing pmt
    else {
      Iterator i, j;

      i = pmt.getProgramDescriptors().findAll((byte) 0x09).iterator();
      while (i.hasNext()) {
        ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) i.next();
        addServicePid(svc.getServiceId(), cad.getPid());
      }

      Attribute attrib;
      j = pmt.getStreams().iterator();
      while (j.hasNext()) {
        attrib = (Attribute) j.next();

        i = attrib.getDescriptors().findAll((byte) 0x09).iterator();
        while (i.hasNext()) {
          ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) i.next();
          addComponentPid(svc.getServiceId(), attrib.getId(), cad.getPid());
        }
      }
    }

    // The PMT is added even when no PAT is cached, and in that case getServices will not list it.
    pmt.setMaxSize(25);
    addTable(pmt);

    PagedSection nit;
    EntrySection sdt;

    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      IdPair pid = pat.getEntry(svc.getServiceId());
      if (pid == null) {
        pid = new IdPair(svc.getServiceId(), svc.getPmtPid());
        pat.addEntry(pid);
      }
    }

    nit = (PagedSection) getTable((byte) 64);
    if (nit != null) {
      if (nit.getServiceCount() > 0) {
        TransportStreamEntry srv = nit.findService(getTransportStreamId(), getOriginalNetworkId());
        // Only the first service list descriptor (tag 65, 0x41) in this stream's NIT entry is
        // updated; nothing happens when the NIT has no entry for the current transport stream id
        // and original network id.
        ServiceListDescriptor descr = srv == null ? null : (ServiceListDescriptor)srv.getDescriptors().findFirst((byte) 65);
        if (descr != null) {
          srv.getDescriptors().remove(descr);
          descr.addEntry(svc.getServiceId(), svc.getStreamType());
          srv.getDescriptors().add(descr);
        }
      }
    }

    sdt = (EntrySection) getTable((byte) 66);
    if (sdt != null) {
      TableEntry entry = sdt.findEntry(svc.getServiceId());
      if (entry == null) {
        entry = new TableEntry();
        entry.setId(svc.getServiceId());
        // The flag is set only when a table with id 78 is cached; a new entry also gets mode 0 and
        // the service descriptor built from the Multiplex.
        entry.setReadOnly(getTable((byte) 78) != null);
        entry.setMode((byte) 0);
        entry.setEnabled(svc.isEncrypted());
        entry.addAttribute(new ServiceDescriptor(svc.getStreamType(), svc.getText(), svc.getTextCharset(), svc.getName(), svc.getNameCharset()));
        sdt.addEntry(entry);
      }
    }
  }

  /**
   * Removes the service's PMT, PAT entry, NIT service-list entry and SDT entry. The pid registries
   * are left as they are; clearServicePids drops them.
   */
  public final void deleteService(short serviceId) {
    removeTable(getTableByIdAndId((byte) 2, serviceId));

    EntrySection sdt;
    PagedSection nit;

    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      IdPair pid = pat.getEntry(serviceId);
      if (pid != null) {
        pat.removeEntry(serviceId);
      }
    }

    nit = (PagedSection) getTable((byte) 64);
    if (nit != null) {
      if (nit.getServiceCount() > 0) {
        TransportStreamEntry srv = nit.findService(getTransportStreamId(), getOriginalNetworkId());
        ServiceListDescriptor descr = srv == null ? null : (ServiceListDescriptor)srv.getDescriptors().findFirst((byte) 65);
        if (descr != null) {
          srv.getDescriptors().remove(descr);
          descr.removeEntry(serviceId);
          // The descriptor is added back only while it still lists services, so removing the last
          // service drops the whole service list descriptor.
          if (descr.getEntries().size() > 0) {
            srv.getDescriptors().add(descr);
          }
        }
      }
    }

    sdt = (EntrySection) getTable((byte) 66);
    if (sdt != null) {
      TableEntry entry = sdt.findEntry(serviceId);
      if (entry != null) {
        sdt.removeEntry(serviceId);
      }
    }
  }

  /**
   * serviceId is the service's current id, svc its new state, and streamMap maps old stream pids
   * to new ones as Short keys and values. The service must have a cached PMT and a PAT entry;
   * otherwise oldSvc or pmt is null.
   */
  public final void updateService(short serviceId, Multiplex svc, Hashtable streamMap) {
    Multiplex oldSvc = getService(serviceId);
    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    pmt.setPid(new Short(svc.getPmtPid()));
    pmt.setProgramNumber(svc.getServiceId());
    pmt.setPcrPid(svc.getPcrPid());

    // First pass over the old streams. A stream with a non-zero slot is a PMT stream: if svc no
    // longer has it, it is either moved to its mapped pid or dropped. A slot-0 stream is a
    // descrambler pid: if svc no longer has it, it leaves the registries.
    Iterator e = oldSvc.getStreams().iterator();
    ChannelKey key;
    while (e.hasNext()) {
      key = (ChannelKey) e.next();
      if (key.getSlot() != 0) {
        // PMT stream not available in new service
        if (svc.findStream(key.getPid()) == null) {
          if (streamMap != null && streamMap.containsKey(key.getPid())) {
            // keep the stream under its mapped pid
            Attribute attrib = pmt.findStream(key.getPid());
            pmt.removeStream(key.getPid());
            attrib.setId(((Short) streamMap.get(new Short(key.getPid()))).shortValue());
            pmt.addStream(attrib);
          } else {
            pmt.removeStream(key.getPid());
          }
        }
      } else {
        // Descrambler Pid not in new service
        if (svc.findStream(key.getPid()) == null) {
          // clean up descrambler pids if pid is not a real stream
          removePid(serviceId, key.getPid());
        }
      }
    }

    Attribute attrib;
    // Second pass over the new streams. A pid missing from the PMT is added when its slot is
    // non-zero; with slot 0 it is registered as a program pid of the new service id, unless the
    // old service already had it. A pid already in the PMT only has its type updated.
    e = svc.getStreams().iterator();
    while (e.hasNext()) {
      key = (ChannelKey) e.next();

      attrib = pmt.findStream(key.getPid());
      if (attrib == null) {
        if (key.getSlot() != 0) {
          attrib = new Attribute(key.getSlot(), key.getPid());
          pmt.addStream(attrib);
        } else {
          if (oldSvc.findStream(key.getPid()) == null) {
            addServicePid(svc.getServiceId(), key.getPid());
          }
        }
      } else {
        attrib.setType(key.getSlot());
      }
    }

    // Sorted after the additions, because addStream may have appended out of order.
    pmt.sortStreams();

    // map service id and pmt pid to pat
    PatTable pat = (PatTable) getTable((byte) 0);
    if (pat != null) {
      // The PAT entry is removed under the old program number before its ids change, then added
      // back, but only when the program number or the PMT pid changed.
      if (svc.getServiceId() != serviceId || svc.getPmtPid() != oldSvc.getPmtPid()) {
        IdPair pid = pat.getEntry(serviceId);
        pat.removeEntry(serviceId);
        pid.setPrimaryId(svc.getServiceId());
        pid.setSecondaryId(svc.getPmtPid());
        pat.addEntry(pid);
      }
    }

    PagedSection nit = (PagedSection) getTable((byte) 64);
    if (nit != null) {
      if (nit.getServiceCount() > 0) {
        TransportStreamEntry srv = nit.findService(getTransportStreamId(), getOriginalNetworkId());
        ServiceListDescriptor descr = srv == null ? null : (ServiceListDescriptor)srv.getDescriptors().findFirst((byte) 65);
        if (descr != null) {
          if (svc.getServiceId() != serviceId || svc.getStreamType() != oldSvc.getStreamType()) {
            descr.removeEntry(serviceId);
            descr.addEntry(svc.getServiceId(), svc.getStreamType());
          }
        }

        // Tag -125 is the signed byte 0x83. In each such list the entry for the old service id
        // gets the new id. Any exception from the lookup or the update is ignored, so a list that
        // cannot be updated is left as it is.
        Vector v = srv == null ? new Vector(0) : srv.getDescriptors().findAll((byte) -125);
        Iterator i = v.iterator();
        ValuePair vp;
        while (i.hasNext()) {
          ChannelListDescriptor clist = (ChannelListDescriptor) i.next();
          if (svc.getServiceId() != serviceId) {
            try {
              vp = clist.findEntry(serviceId);
              vp.setFirstValue(svc.getServiceId());
            } catch (Exception ex) {
            }
          }
        }
      }
    }

    EntrySection sdt = (EntrySection) getTable((byte) 66);
    if (sdt != null) {
      // A missing SDT entry is created. The service descriptor is either taken out of the entry or
      // made new, refilled from svc and added back, and the entry is removed under the old id and
      // added back under the new one.
      TableEntry entry = sdt.findEntry(serviceId);
      if (entry == null) {
        entry = new TableEntry();
      }

      entry.setId(svc.getServiceId());
      entry.setReadOnly(getTable((byte) 78) != null);
      entry.setEnabled(svc.isEncrypted());

      DescriptorList attribs = entry.getAttributes();
      ServiceDescriptor descr = (ServiceDescriptor) attribs.findFirst((byte) 72);
      if (descr != null) {
        attribs.remove(descr);
      } else {
        descr = new ServiceDescriptor();
      }

      descr.setServiceType(svc.getStreamType());
      descr.setService(svc.getName(), svc.getNameCharset());
      descr.setProvider(svc.getText(), svc.getTextCharset());

      attribs.add(descr);
      entry.setAttributes(attribs);
      sdt.removeEntry(serviceId);
      sdt.addEntry(entry);
    }
  }

  /**
   * The ChannelInfo service id is used as the ECM pid. Every program-level CA descriptor whose pid
   * matches any list entry is removed, and then each listed pid is unregistered from the service.
   * Requires a cached PMT for serviceId.
   */
  public final void removeEcmEntries(short serviceId, Vector ecmList) {
    ConditionalAccessDescriptor descr;
    Vector v;
    ChannelInfo cfg;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    DescriptorList attribs = pmt.getProgramDescriptors();

    Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
    while (iter.hasNext()) {
      ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();

      v = ecmList;
      descr = null;

      Enumeration e = v.elements();
      while (e.hasMoreElements() && descr == null) {
        cfg = (ChannelInfo) e.nextElement();
        if (cad.getPid() == cfg.getServiceId()) {
          descr = cad;
        }
      }

      if (descr != null) {
        pmt.removeProgramDescriptor(descr);
      }
    }

    Enumeration e = ecmList.elements();
    while (e.hasMoreElements()) {
      cfg = (ChannelInfo) e.nextElement();
      removeServicePid(serviceId, cfg.getServiceId());
    }
  }

  /**
   * If the pid changed, the program descriptors and the service's pid list are renamed first.
   * Then, when oldKey was disabled and newKey is enabled, descriptors with the old pid are
   * removed. When oldKey was enabled and newKey is disabled, a descriptor with the old pid is
   * added.
   */
  public final void replaceEcmPid(short serviceId, ChannelInfo oldKey, ChannelInfo newKey) {
    if (newKey.getServiceId() != oldKey.getServiceId()) {
      renameComponentPid(serviceId, oldKey.getServiceId(), newKey.getServiceId());
    }

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    if (newKey.isEnabled() && !oldKey.isEnabled()) {
      DescriptorList attribs = pmt.getProgramDescriptors();
      ConditionalAccessDescriptor descr;
      Iterator i = attribs.findAll((byte) 0x09).iterator();
      while (i.hasNext()) {
        descr = (ConditionalAccessDescriptor) i.next();
        if (descr.getPid() == oldKey.getServiceId()) {
          pmt.removeProgramDescriptor(descr);
        }
      }
    } else {
      if (!newKey.isEnabled() && oldKey.isEnabled()) {
        ConditionalAccessDescriptor descr = new ConditionalAccessDescriptor();
        // The system id is the upper 16 bits of oldKey.getId(): 0x0B000001 gives 0x0B00. The mask
        // removes the sign extension of >> for negative ids, so 0x80010000 gives 0x8001.
        descr.setSystemId((short) (0xffff & (oldKey.getId() >> 16)));
        descr.setPid(oldKey.getServiceId());
        pmt.addProgramDescriptor(descr);
      }
    }
  }

  /**
   * Each enabled entry gets a program-level CA descriptor with systemId, unless one with the same
   * pid is already present. Every entry whose pid is not 8191 is registered with the service,
   * enabled or not. Requires a cached PMT.
   */
  public final void addEcmEntries(short serviceId, short systemId, Vector ecmList) {
    ConditionalAccessDescriptor descr;
    DescriptorList attribs;
    boolean found;
    ChannelInfo cfg;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    Enumeration e = ecmList.elements();
    while (e.hasMoreElements()) {
      cfg = (ChannelInfo) e.nextElement();

      if (cfg.isEnabled()) {
        attribs = pmt.getProgramDescriptors();
        found = false;
        Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
        while (iter.hasNext()) {
          ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();
          if (cad.getPid() == cfg.getServiceId()) {
            found = true;
          }
        }
        if (!found) {
          descr = new ConditionalAccessDescriptor();
          descr.setSystemId(systemId);
          descr.setPid(cfg.getServiceId());
          pmt.addProgramDescriptor(descr);
        }
      }

      if (cfg.getServiceId() != 8191) {
        addServicePid(serviceId, cfg.getServiceId());
      }
    }
  }

  /**
   * Per-stream version of replaceEcmPid. renameStreamPid renames the pid in every stream of the
   * service and in the stream lists of all services, and then the enable change is applied to the
   * descriptors of the stream elementPid, which must exist in the PMT.
   */
  public final void replaceComponentEcmPid(short serviceId, short elementPid, ChannelInfo oldKey, ChannelInfo newKey) {
    if (newKey.getServiceId() != oldKey.getServiceId()) {
      renameStreamPid(serviceId, oldKey.getServiceId(), newKey.getServiceId());
    }

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    Attribute attrib = pmt.findStream(elementPid);
    if (newKey.isEnabled() && !oldKey.isEnabled()) {
      DescriptorList attribs = attrib.getDescriptors();
      ConditionalAccessDescriptor descr;
      Iterator i = attribs.findAll((byte) 0x09).iterator();
      while (i.hasNext()) {
        descr = (ConditionalAccessDescriptor) i.next();
        if (descr.getPid() == oldKey.getServiceId()) {
          attrib.removeDescriptor(descr);
        }
      }
    } else {
      if (!newKey.isEnabled() && oldKey.isEnabled()) {
        ConditionalAccessDescriptor descr = new ConditionalAccessDescriptor();
        descr.setSystemId((short) (0xffff & (oldKey.getId() >> 16)));
        descr.setPid(oldKey.getServiceId());
        attrib.addDescriptor(descr);
      }
    }
  }

  /**
   * Per-stream version of addEcmEntries. Descriptors go on the stream elementPid, and pids are
   * registered under the packed (service, stream) key.
   */
  public final void addComponentEcmEntries(short serviceId, short elementPid, short systemId, Vector ecmList) {
    ConditionalAccessDescriptor descr;
    DescriptorList attribs;
    boolean found;
    ChannelInfo cfg;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    Attribute attrib = pmt.findStream(elementPid);

    Enumeration e = ecmList.elements();
    while (e.hasMoreElements()) {
      cfg = (ChannelInfo) e.nextElement();

      if (cfg.isEnabled()) {
        attribs = attrib.getDescriptors();
        found = false;
        Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
        while (iter.hasNext()) {
          ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();

          if (cad.getPid() == cfg.getServiceId()) {
            found = true;
          }
        }
        if (!found) {
          descr = new ConditionalAccessDescriptor();
          descr.setSystemId(systemId);
          descr.setPid(cfg.getServiceId());
          attrib.addDescriptor(descr);
        }
      }

      if (cfg.getServiceId() != 8191) {
        addComponentPid(serviceId, elementPid, cfg.getServiceId());
      }
    }
  }

  /**
   * Per-stream version of removeEcmEntries. Matching descriptors are removed from stream
   * elementPid, and each listed pid is unregistered from that stream's list.
   */
  public final void removeComponentEcmEntries(short serviceId, short elementPid, Vector ecmList) {
    ConditionalAccessDescriptor descr;
    Vector v;
    ChannelInfo cfg;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    Attribute attrib = pmt.findStream(elementPid);

    DescriptorList attribs = attrib.getDescriptors();

    Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
    while (iter.hasNext()) {
      ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();

      v = ecmList;
      descr = null;
      Enumeration e = v.elements();
      while (e.hasMoreElements() && descr == null) {
        cfg = (ChannelInfo) e.nextElement();
        if (cad.getPid() == cfg.getServiceId()) {
          descr = cad;
        }
      }

      if (descr != null) {
        attrib.removeDescriptor(descr);
      }
    }

    Enumeration e = ecmList.elements();
    while (e.hasMoreElements()) {
      cfg = (ChannelInfo) e.nextElement();
      removeComponentPid(serviceId, elementPid, cfg.getServiceId());
    }
  }

  /**
   * Checks the service's program-level CA descriptors, not a stream's, for a descriptor whose pid
   * equals elementPid; it scans them all without stopping early and requires a cached PMT.
   */
  public final boolean hasComponentPid(short serviceId, short elementPid) {
    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);

    boolean found = false;
    DescriptorList attribs = pmt.getProgramDescriptors();

    Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
    while (iter.hasNext()) {
      ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();
      if (cad.getPid() == elementPid) {
        found = true;
      }
    }

    return found;
  }

  public final boolean isServicePidActive(short serviceId, short elementPid) {
    return hasComponentPid(serviceId, elementPid);
  }

  public final void renameService(short serviceId, short elementPid, short oldElementPid) {
    renameComponentPid(serviceId, elementPid, oldElementPid);
  }

  public final void removeServicePid(short serviceId) {
    clearServicePids(serviceId);
  }

  /**
   * elementPid is the new pid and oldElementPid the old one. Matching program-level descriptors
   * and the service's entry in servicePids are renamed, and the new pid goes to the end of the
   * list. Stream-level descriptors and componentPids are not touched.
   */
  public final void renameComponentPid(short serviceId, short elementPid, short oldElementPid) {
    Iterator i;
    DescriptorList attribs;
    ConditionalAccessDescriptor descr;
    Vector v;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    attribs = pmt.getProgramDescriptors();
    i = attribs.findAll((byte) 0x09).iterator();
    while (i.hasNext()) {
      descr = (ConditionalAccessDescriptor) i.next();
      if (descr.getPid() == oldElementPid) {
        descr.setPid(elementPid);
      }
    }

    v = (Vector) servicePids.get(new Short(serviceId));
    if (v != null && v.contains(new Short(oldElementPid))) {
      v.remove(new Short(oldElementPid));
      v.add(new Short(elementPid));
    }
  }

  /**
   * True when the stream elementPid of the service carries a CA descriptor with ecmPid; the stream
   * must exist in the cached PMT.
   */
  public final boolean hasStreamPid(short serviceId, short elementPid, short ecmPid) {
    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    Attribute attrib = pmt.findStream(elementPid);

    boolean found = false;
    DescriptorList attribs = attrib.getDescriptors();

    Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
    while (iter.hasNext()) {
      ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();
      if (cad.getPid() == ecmPid) {
        found = true;
      }
    }

    return found;
  }

  public final boolean hasComponentEcmPid(short serviceId, short elementPid, short ecmPid) {
    return hasStreamPid(serviceId, elementPid, ecmPid);
  }

  public final boolean isComponentPidActive(short serviceId, short elementPid, short ecmPid) {
    return hasStreamPid(serviceId, elementPid, ecmPid);
  }

  // renames the pid in the stream descriptors of the service and in every stream's descrambler pids
  public final void renameStreamPid(short serviceId, short elementPid, short oldElementPid) {
    Iterator i;
    Iterator j;
    Attribute attrib;
    ConditionalAccessDescriptor descr;
    Vector v;

    PmtTable pmt = (PmtTable) getTableByIdAndId((byte) 2, serviceId);
    i = pmt.getStreams().iterator();
    while (i.hasNext()) {
      attrib = (Attribute) i.next();
      j = attrib.getDescriptors().findAll((byte) 0x09).iterator();
      while (j.hasNext()) {
        descr = (ConditionalAccessDescriptor) j.next();
        if (descr.getPid() == oldElementPid) {
          descr.setPid(elementPid);
        }
      }
    }

    // Each list has only the first occurrence of the old pid replaced, and the new pid goes to its
    // end.
    i = componentPids.values().iterator();
    while (i.hasNext()) {
      v = (Vector) i.next();
      if (v.contains(new Short(oldElementPid))) {
        v.remove(new Short(oldElementPid));
        v.add(new Short(elementPid));
      }
    }
  }

  /**
   * ConnectionConfig.getAudioPid supplies the pid. Each enabled config adds a CA descriptor with
   * systemId to the CAT (table id 1) when a CAT is cached, and every config's pid is appended to
   * ecmPids, enabled or not and with or without a CAT.
   */
  public final void addCatEntries(short systemId, Vector ecmList) {
    DescriptorTable cat = (DescriptorTable) getTable((byte) 1);
    Enumeration e = ecmList.elements();
    ConnectionConfig cfg;
    ConditionalAccessDescriptor descr;
    while (e.hasMoreElements()) {
      cfg = (ConnectionConfig) e.nextElement();

      if (cfg.isEnabled()) {
        descr = new ConditionalAccessDescriptor();
        descr.setSystemId(systemId);
        descr.setPid(cfg.getAudioPid());
        if (cat != null) {
          cat.addDescriptor(descr);
        }
      }

      addEcmPid(cfg.getAudioPid());
    }
  }

  /**
   * CAT descriptors whose pid matches any config are removed when a CAT is cached; one occurrence
   * of each config's pid is removed from ecmPids even when no CAT is cached.
   */
  public final void removeCatEntries(Vector ecmList) {
    DescriptorTable cat = (DescriptorTable) getTable((byte) 1);

    if (cat != null) {
      ConditionalAccessDescriptor cad;
      ConditionalAccessDescriptor descr;
      ConnectionConfig cfg;

      Iterator<BaseDescriptor> iter = cat.getDescriptors().findAll((byte) 0x09).iterator();
      while (iter.hasNext()) {
        cad = (ConditionalAccessDescriptor) iter.next();

        descr = null;
        Enumeration e = ecmList.elements();
        while (e.hasMoreElements() && descr == null) {
          cfg = (ConnectionConfig) e.nextElement();
          if (cad.getPid() == cfg.getAudioPid()) {
            descr = cad;
          }
        }

        if (descr != null) {
          cat.removeDescriptor(descr);
        }
      }
    }

    Enumeration e = ecmList.elements();
    while (e.hasMoreElements()) {
      ConnectionConfig cfg = (ConnectionConfig) e.nextElement();
      removeEcmPid(cfg.getAudioPid());
    }
  }

  /**
   * Finds the first CAT descriptor with oldId. If none exists, one is added only when cfg is
   * enabled; if one exists, it takes cfg's pid when enabled and is removed when disabled. ecmPids
   * is not updated, and nothing happens without a CAT.
   */
  public final void updateCatEntry(short systemId, ConnectionConfig cfg, short oldId) {
    DescriptorTable cat = (DescriptorTable) getTable((byte) 1);
    ConditionalAccessDescriptor descr;
    Vector v;
    Iterator i;

    if (cat != null) {
      v = cat.getDescriptors().findAll((byte) 0x09);
      descr = null;
      i = v.iterator();

      while (i.hasNext() && descr == null) {
        ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) i.next();
        if (cad.getPid() == oldId)
          descr = cad;
      }

      if (descr == null) {
        if (cfg.isEnabled()) {
          descr = new ConditionalAccessDescriptor();
          descr.setSystemId(systemId);
          descr.setPid(cfg.getAudioPid());
          cat.addDescriptor(descr);
        }
      } else {
        if (cfg.isEnabled())
          descr.setPid(cfg.getAudioPid());
        else
          cat.removeDescriptor(descr);
      }
    }
  }

  /**
   * True when any CA descriptor in the cached CAT has this pid; false without a CAT.
   */
  public final boolean hasCatEntry(short elementPid) {
    boolean z = false;
    DescriptorTable cat = (DescriptorTable) getTable((byte) 1);

    if (cat != null) {
      DescriptorList attribs = cat.getDescriptors();

      Iterator<BaseDescriptor> iter = attribs.findAll((byte) 0x09).iterator();
      while (iter.hasNext()) {
        ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) iter.next();
        if (cad.getPid() == elementPid) {
          z = true;
        }
      }
    }

    return z;
  }

  /**
   * Adds this stream's channel lists to networks in place. The NetworkTable whose id equals the
   * NIT's table id extension is reused, or created with the name from the network name descriptor
   * (tag 64, 0x40) and appended. Nothing happens without a NIT or without a NIT entry for this
   * stream.
   */
  public final void collectEcmInfo(Vector networks) {
    PagedSection nit = (PagedSection) getTable((byte) 64);
    if (nit != null) {
      TransportStreamEntry svc = nit.findService(getTransportStreamId(), getOriginalNetworkId());
      if (svc != null) {
        Iterator i = networks.iterator();
        NetworkTable network = null;

        while (i.hasNext() && network == null) {
          NetworkTable tmp = (NetworkTable) i.next();
          if (tmp.getId() == nit.getOptionalTableIdExtension().shortValue()) {
            network = tmp;
          }
        }

        if (network == null) {
          network = new NetworkTable(nit.getOptionalTableIdExtension().shortValue());
          NamedDescriptor n = (NamedDescriptor)nit.getDescriptors().findFirst((byte) 64);
          if (n != null)
            network.setName(n.getName());

          networks.add(network);
        }

        Iterator j;
        ChannelListDescriptor clist;
        ServiceEntry entry;
        Multiplex multiplex;
        ValuePair vp;
        Vector v = svc.getDescriptors().findAll((byte) -125);

        i = v.iterator();
        while (i.hasNext()) {
          clist = (ChannelListDescriptor) i.next();

          j = clist.getEntries().iterator();
          while (j.hasNext()) {
            vp = (ValuePair) j.next();
            entry = new ServiceEntry();
            // The first value of each pair becomes both the service id and the PMT pid, the second
            // the PCR pid and the flag the encrypted state. The network id is set to the transport
            // stream id, and the name is taken from getService when the service is cached.
            entry.setServiceId(vp.getFirstValue());
            entry.setPmtPid(vp.getFirstValue());
            entry.setPcrPid(vp.getSecondValue());
            entry.setEncrypted(vp.isFlag());
            entry.setNetworkId(getTransportStreamId());

            multiplex = getService(vp.getFirstValue());
            if (multiplex != null) {
              entry.setName(multiplex.getName(), multiplex.getNameCharset());
            }

            network.addService(entry);
          }
        }
      }
    }
  }

  /**
   * Compares the inherited value, the tables, the pid registries and the ECM and EMM lists; any
   * mismatch makes the result false, and a non-ServiceTableCache argument gives false.
   */
  @Override
  public final boolean equals(Object obj) {
    boolean z = true;

    if (obj instanceof ServiceTableCache) {
      ServiceTableCache svc = (ServiceTableCache) obj;

      if (value != svc.getValue()) {
        z = false;
      }

      if (tables.size() == svc.getTableCount()) {
        try {
          Enumeration keys = tables.keys();
          Table tab1, tab2;
          Enumeration packets;
          ByteArrayOutputStream buf1, buf2;

          while (keys.hasMoreElements()) {
            tab1 = (Table) keys.nextElement();

            // A table with subtable id -1 is matched by table id alone, any other by both ids; the
            // section bytes of both tables are then compared.
            if (tab1.getSubtableId() == -1)
              tab2 = svc.getTable(tab1.getTableId());
            else
              tab2 = svc.getTableByIdAndId(tab1.getTableId(), tab1.getSubtableId());

            buf1 = new ByteArrayOutputStream();
            packets = tab1.getNested().elements();
            while (packets.hasMoreElements())
              buf1.write(((SectionPacket)packets.nextElement()).toBytes());

            buf2 = new ByteArrayOutputStream();
            packets = tab2.getNested().elements();
            while (packets.hasMoreElements())
              buf2.write(((SectionPacket)packets.nextElement()).toBytes());

            z = z && Arrays.equals(buf1.toByteArray(), buf2.toByteArray());
          }
        }

        catch (Exception e) {
          z = false;
        }
      } else {
        z = false;
      }

      if (countPids() == svc.countPids()) {
        Iterator i1;
        Vector v1, v2;

        for (i1 = servicePids.keySet().iterator(); i1.hasNext();) {
          Short k = (Short) i1.next();
          v1 = (Vector) servicePids.get(k);
          v2 = (Vector) svc.servicePids.get(k);
          // Lists are compared as sets with containsAll in both directions, so order and
          // duplicates do not matter; the equal totals from countPids guard against extra keys on
          // the other side.
          if (v2 == null || !v1.containsAll(v2) || !v2.containsAll(v1)) {
            z = false;
          }
        }

        for (i1 = componentPids.keySet().iterator(); i1.hasNext();) {
          Integer k = (Integer) i1.next();
          v1 = (Vector) componentPids.get(k);
          v2 = (Vector) svc.componentPids.get(k);

          if (v2 == null || !v1.containsAll(v2) || !v2.containsAll(v1)) {
            z = false;
          }
        }
      } else {
        z = false;
      }

      Vector v2 = svc.getEcmPids();
      if (!ecmPids.containsAll(v2) || !v2.containsAll(ecmPids)) {
        z = false;
      }

      v2 = svc.getEmmPids();
      if (!emmPids.containsAll(v2) || !v2.containsAll(emmPids)) {
        z = false;
      }
    } else {
      z = false;
    }

    return z;
  }

  /**
   * Deep copy: each table is cloned, and the registries are rebuilt through the add methods. Those
   * drop 8191 and duplicates from the service and stream lists but keep duplicates in the ECM and
   * EMM lists.
   */
  private ServiceTableCache copyTables() {
    ServiceTableCache clone = new ServiceTableCache();
    clone.setValue(value);

    Enumeration e = tables.keys();
    while (e.hasMoreElements()) {
      clone.addTable(((Table) e.nextElement()).clone());
    }

    Iterator i = servicePids.keySet().iterator();
    while (i.hasNext()) {
      Short k = (Short) i.next();
      Vector v = (Vector) servicePids.get(k);

      Iterator j = v.iterator();
      while (j.hasNext()) {
        Short st = (Short) j.next();
        clone.addServicePid(k.shortValue(), st.shortValue());
      }
    }

    i = componentPids.keySet().iterator();
    while (i.hasNext()) {
      Integer k = (Integer) i.next();
      int k1 = k.intValue();
      short stsid = (short) ((k1 >> 16) & 0xffff);
      // The short cast keeps the low 16 bits, the stream pid, while stsid holds the service id
      // from the high half: key 0x00030100 gives 3 and 0x0100.
      short pid = (short) k1;
      Vector v = (Vector) componentPids.get(k);

      Iterator j = v.iterator();
      while (j.hasNext()) {
        Short st = (Short) j.next();
        clone.addComponentPid(stsid, pid, st.shortValue());
      }
    }

    e = ecmPids.elements();
    while (e.hasMoreElements()) {
      Short st1 = (Short) e.nextElement();
      clone.addEcmPid(st1.shortValue());
    }

    e = emmPids.elements();
    while (e.hasMoreElements()) {
      Short st2 = (Short) e.nextElement();
      clone.addEmmPid(st2.shortValue());
    }

    return clone;
  }

  @Override
  public final Priority clone() {
    // Returns a new cache built by copyTables, typed as Priority.
    return copyTables();
  }
}
