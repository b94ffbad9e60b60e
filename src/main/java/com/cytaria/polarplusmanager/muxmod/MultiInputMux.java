/*
 * A multiplexer output with several inputs that extends VegaMuxService, with a deep-copying clone
 * and an extra validation rule. clone copies the scalar settings, then the table holder, then
 * rebuilds each keyed map (services, components, table states, simulcrypt routes, ECM routes) with
 * cloned values. Table-state keys are looked up in the clone's own table cache, so the holder must
 * be cloned before that loop. validate rejects any configuration whose inputs do not share one
 * host address, and otherwise defers to the base validation.
 */
package com.cytaria.polarplusmanager.muxmod;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import zenraro.tables.Table;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MultiInputMux extends VegaMuxService {
    
    @Override
    public MultiInputMux clone() {
        MultiInputMux mux = new MultiInputMux();
        mux.setFilters(this.filters);
        mux.setLabelAndEncoding(this.label, this.charset);
        mux.setMode(getStatus(), (byte) 2);
        mux.setEnabled(this.enabled);
        // Cloned before the table-state loop, because that loop finds its tables through this
        // copy's owner rather than the original's.
        mux.tableHolder = this.tableHolder.clone();
        java.util.Hashtable new_srv_infos = new java.util.Hashtable(0);
        java.util.Enumeration keys = serviceInfos.keys();
        while (keys.hasMoreElements()) {
            Short key = (Short) keys.nextElement();
            MuxEntry meinfo = (MuxEntry) serviceInfos.get(key);
            new_srv_infos.put(key, meinfo.clone());
        }
        mux.serviceInfos = new_srv_infos;
        java.util.Hashtable new_es_infos = new java.util.Hashtable(0);
        keys = componentInfos.keys();
        while (keys.hasMoreElements()) {
            ChannelTiming key = (ChannelTiming) keys.nextElement();
            MuxEntry entry = (MuxEntry) componentInfos.get(key);
            // Component keys are cloned as well as their entries, while the Short service keys
            // above are immutable and reused as they are.
            new_es_infos.put(key.clone(), entry.clone());
        }
        mux.componentInfos = new_es_infos;
        ServiceTableCache sdt = (ServiceTableCache) mux.getTableHolder().getOwner();
        java.util.Hashtable new_tabs = new java.util.Hashtable(0);
        keys = tableStates.keys();
        while (keys.hasMoreElements()) {
            Table tbl = (Table) keys.nextElement();
            ServiceRef sinfo = (ServiceRef) tableStates.get(tbl);
            // Re-keys each state onto the table in the clone's cache with the same tag and
            // identifier, so the copy's map refers to the copy's tables and not this object's.
            Table newtbl = sdt.getTableByIdAndId(tbl.getTag(), tbl.getIdentifier());
            new_tabs.put(newtbl, sinfo.clone());
        }
        mux.tableStates = new_tabs;
        java.util.Hashtable new_sc_services = new java.util.Hashtable(0);
        keys = simulcryptServices.keys();
        while (keys.hasMoreElements()) {
            Short key = (Short) keys.nextElement();
            RoutingTable route = (RoutingTable) simulcryptServices.get(key);
            new_sc_services.put(key, route.clone());
        }
        mux.simulcryptServices = new_sc_services;
        java.util.Hashtable new_ecm_routes = new java.util.Hashtable(0);
        keys = ecmRoutes.keys();
        while (keys.hasMoreElements()) {
            // Descriptor keys are shared with the original, but every ConnectionConfig in each
            // route list is cloned into a new Vector.
            ServiceDescriptor desc = (ServiceDescriptor) keys.nextElement();
            Vector routes = (Vector) ecmRoutes.get(desc);
            Vector new_routes = new Vector(0);
            java.util.Enumeration enum2 = routes.elements();
            while (enum2.hasMoreElements()) {
                ConnectionConfig config = (ConnectionConfig) enum2.nextElement();
                new_routes.add(config.clone());
            }
            new_ecm_routes.put(desc, new_routes);
        }
        mux.setEcmRoutes(new_ecm_routes);
        keys = tableSections.keys();
        while (keys.hasMoreElements()) {
            Byte tblId = (Byte) keys.nextElement();
            EntryList toc = (EntryList) tableSections.get(tblId);
            // Each original EntryList is passed to addSectionOwner as it is, with no clone made
            // here.
            mux.addSectionOwner(tblId.byteValue(), toc);
        }
        mux.setVersion(this.version);
        return mux;
    }
    @Override
    public final String validate(boolean strict) {
        Enumeration elements = serviceInfos.keys();
        while (elements.hasMoreElements()){
            Short tsId = (Short)elements.nextElement();
            MuxEntry muxEntry = (MuxEntry)serviceInfos.get(tsId);
            AddressRange range = (AddressRange)muxEntry.getHost().getFirstEntry();
            Enumeration elementsInternal = serviceInfos.keys();
            while (elementsInternal.hasMoreElements()){
                Short tsId2 = (Short)elementsInternal.nextElement();
                MuxEntry muxEntry2 = (MuxEntry)serviceInfos.get(tsId2);
                AddressRange range2 = (AddressRange)muxEntry2.getHost().getFirstEntry();
                if (!range.getAddress().equals(range2.getAddress())){
                    return "IP address must be the same for all the inputs";
                }
            }
        }

        return super.validate(strict);
    }
}
