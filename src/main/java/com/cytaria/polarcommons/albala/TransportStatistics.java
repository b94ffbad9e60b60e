/*
 * Turns two stored registers, a ConfigRecord of alarm settings and a Status of current readings,
 * into a report for display. The setters replace either register, and buildReport reads both,
 * together with the primary and secondary Threshold objects of the status register, adding a
 * "Main" and a "Reserve" DeviceProperties entry for each check in a fixed order. Null-packet and
 * traffic entries also carry scaled limits, a reading and a unit label; the remaining entries
 * carry only an enabled flag from the matching alarm switch and a value from the Threshold.
 */
package com.cytaria.polarcommons.albala;

import com.cytaria.polarplusmanager.dao.DeviceProperties;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds a transport statistic informator.
 */
public final class TransportStatistics extends BaseModule
{
    /**
     * The control register values
     */
    private ConfigRecord controlRegister;
    
    /**
     * The status register values
     */
    private Status statusRegister;

    /**
     * Constructor
     */
    public TransportStatistics() 
    {
        super((byte) 2);
        // Both registers start as new objects so that buildReport can run before any reading has
        // been stored; a setter given null would make buildReport fail with a
        // NullPointerException.
        controlRegister=new ConfigRecord();
        statusRegister=new Status();
    }

    /**
     * Getter method
     * @return The ConfigRecord with the control register values.
     */
    public final ConfigRecord getControlRegister() {
        return controlRegister;
    }

    /**
     * Getter method
     * @return The Status with the status register values.
     */
    public final Status getStatusRegister() {
        return statusRegister;
    }

    /**
     * Setter method
     * @param controlRegister ConfigRecord with the control register values.
     */
    public final void setControlRegister(ConfigRecord controlRegister) {
        // The reference is kept as given, so later changes the caller makes to the same object
        // show up in the next report.
        this.controlRegister = controlRegister;
    }

    /**
     * Setter method
     *
     * @param statusRegister Status with the status register values.
     */
    public final void setStatusRegister(Status statusRegister) {
        this.statusRegister = statusRegister;
    }

    /**
     * Build a report of the transport statistics.
     *
     * @return The enumeration of the report entries
     */
    public final Enumeration buildReport() {
        // Entries are added in the order written below, Main before Reserve for each check, and
        // the returned enumeration keeps that order.
        Vector report=new Vector(0);

        final int percentageScale=100;

        DeviceProperties entry=new DeviceProperties("Main null packets");
        Threshold primary=statusRegister.getPrimary();

        // Masking with 0xFF keeps the low eight bits as an unsigned value from 0 to 255, which is
        // then scaled to a whole percentage with integer division: a raw 0x80 gives 128, and
        // 128*100/255 = 50, while 255 maps to 100.
        entry.setOwner(new Integer(((controlRegister.getMaxNullRatio()&0xFF)*percentageScale)/255));
        entry.setTag(new Integer(((controlRegister.getMinNullRatio()&0xFF)*percentageScale)/255));
        // The reading uses the same percentage scaling as the limits, but it is taken from the
        // status register rather than from the Threshold.
        entry.setPayload(new Integer((statusRegister.getMode()&0xFF)*percentageScale/255));
        entry.setLabel("%");
        entry.setEnabled(controlRegister.isNullPacketsAlarm());
        entry.setOwner(primary.getNullPackets());
        report.add(entry);

        entry=new DeviceProperties("Reserve null packets");
        Threshold secondary=statusRegister.getSecondary();

        entry.setOwner(new Integer(((controlRegister.getMaxNullRatio()&0xFF)*percentageScale)/255));
        entry.setTag(new Integer(((controlRegister.getMinNullRatio()&0xFF)*percentageScale)/255));
        entry.setPayload(new Integer((statusRegister.getLevel()&0xFF)*percentageScale/255));
        entry.setLabel("%");
        entry.setEnabled(controlRegister.isNullPacketsAlarm());
        entry.setOwner(secondary.getNullPackets());
        report.add(entry);

        final int trafficScale=2;

        entry=new DeviceProperties("Main traffic");
        // Traffic values are read as unsigned 16-bit numbers (0 to 65535) and doubled, so the
        // figure reported in Kbps ranges from 0 to 131070; a raw 0x1F40 (8000) is reported as
        // 16000.
        entry.setOwner(new Integer((controlRegister.getMaxTraffic()&0xFFFF)*trafficScale));
        entry.setTag(new Integer((controlRegister.getMinTraffic()&0xFFFF)*trafficScale));
        entry.setPayload(new Integer((statusRegister.getCount()&0xFFFF)*trafficScale));
        entry.setLabel("Kbps");
        entry.setEnabled(controlRegister.isTrafficAlarm());
        entry.setOwner(primary.getTraffic());
        report.add(entry);

        entry=new DeviceProperties("Reserve traffic");
        entry.setOwner(new Integer((controlRegister.getMaxTraffic()&0xFFFF)*trafficScale));
        entry.setTag(new Integer((controlRegister.getMinTraffic()&0xFFFF)*trafficScale));
        entry.setPayload(new Integer((statusRegister.getLimit()&0xFFFF)*trafficScale));
        entry.setLabel("Kbps");
        entry.setEnabled(controlRegister.isTrafficAlarm());
        entry.setOwner(secondary.getTraffic());
        report.add(entry);

        // From here on each check has no limits, reading or unit, only the alarm switch and the
        // Threshold value, and one switch enables both the Main and the Reserve entry.
        entry=new DeviceProperties("Main PAT CC");
        entry.setEnabled(controlRegister.isPatContinuityAlarm());
        entry.setOwner(primary.getPatCc());
        report.add(entry);

        entry=new DeviceProperties("Reserve PAT CC");
        entry.setEnabled(controlRegister.isPatContinuityAlarm());
        entry.setOwner(secondary.getPatCc());
        report.add(entry);

        entry=new DeviceProperties("Main PAT");
        entry.setEnabled(controlRegister.isPatPresenceAlarm());
        entry.setOwner(primary.getPat());
        report.add(entry);

        entry=new DeviceProperties("Reserve PAT");
        entry.setEnabled(controlRegister.isPatPresenceAlarm());
        entry.setOwner(secondary.getPat());
        report.add(entry);

        entry=new DeviceProperties("Main TS synchronization word");
        entry.setEnabled(controlRegister.isSyncWordAlarm());
        entry.setOwner(primary.getSyncWord());
        report.add(entry);

        entry=new DeviceProperties("Reserve TS synchronization word");
        entry.setEnabled(controlRegister.isSyncWordAlarm());
        entry.setOwner(secondary.getSyncWord());
        report.add(entry);

        entry=new DeviceProperties("Main TS packet synchronization");
        entry.setEnabled(controlRegister.isPacketSyncAlarm());
        entry.setOwner(primary.getPacketSync());
        report.add(entry);

        entry=new DeviceProperties("Reserve TS packet synchronization");
        entry.setEnabled(controlRegister.isPacketSyncAlarm());
        entry.setOwner(secondary.getPacketSync());
        report.add(entry);

        entry=new DeviceProperties("Main signal");
        entry.setEnabled(controlRegister.isSignalAlarm());
        entry.setOwner(primary.getSignal());
        report.add(entry);

        entry=new DeviceProperties("Reserve signal");
        entry.setEnabled(controlRegister.isSignalAlarm());
        entry.setOwner(secondary.getSignal());
        report.add(entry);

        // Only the enumeration is returned and the Vector is not kept, so each call builds a fresh
        // report from the current registers.
        return report.elements();
    }

}
