package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.BaseStream;

import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;

/**
 * A row under an output in the output trees: one configured service, i.e. the entry list that
 * feeds it (dao) and its program record (record). Its description and label are the program
 * name.
 */
public class ConfigNode extends BaseStream {

    private final EntryList dao;
    private final Multiplex record;

    public ConfigNode(EntryList dao, Multiplex record) {
        super();
        this.dao = dao;
        this.record = record;
        setDescription(record.getName(), record.getNameCharset());
        setLabelAndEncoding(record.getName(), record.getNameCharset());
    }

    public final EntryList getDao() {
        return dao;
    }

    public final Multiplex getRecord() {
        return record;
    }

    public final short getServiceId() {
        return record.getServiceId();
    }

    /**
     * Keeps the entry's position in the output's list and its state (0 enabled, 1 disabled, 2
     * running).
     */
    public final void setEntry(int index, byte state) {
        setNumber(index);
        setState(state);
    }

    @Override
    public String getLabel() {
        return record.getName();
    }

    @Override
    public ConfigNode clone() {
        ConfigNode copy = new ConfigNode(dao, record);
        copy.setStatus(getStatus(), (byte) 2);
        copy.setEntry(getNumber(), (byte) getState());
        copy.setPriority(getPriority());
        return copy;
    }

    /** Two nodes are the same row when they hold the same entry list and program. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConfigNode)) {
            return false;
        }
        ConfigNode other = (ConfigNode) o;
        return dao.equals(other.dao) && record.equals(other.record);
    }

    @Override
    public int hashCode() {
        return record.getServiceId();
    }
}
