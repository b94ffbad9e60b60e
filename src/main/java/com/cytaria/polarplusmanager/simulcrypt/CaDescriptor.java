package com.cytaria.polarplusmanager.simulcrypt;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;

/**
 * This class represents a CA mapping entry.
 */
public final class CaDescriptor
{
    private short serviceId;
    private int timeout;
    private boolean enabled;
    private String algorithm;
    private boolean active;
    private long keyValue;
    private short version;
    private SimulcryptDevice record = null;
    private int keyIndex;
    private boolean valid = false;
    
    /**
     * Other defaults: keyValue and keyIndex are 0, there is no record, and valid is false.
     */
    public CaDescriptor(final short _serviceId)
    {
        serviceId = _serviceId;
        
        timeout   = 100;
        enabled   = true;
        algorithm = "CSA";
        active    = false;
        version   = 1;
    }

    /** Gets the flag that copyFrom sets once it finds differing values. */
    public final boolean isValid()
    {
        return valid;
    }
    
    /** Sets the flag that copyFrom sets once it finds differing values. */
    public final void setValid(final boolean _valid)
    {
        valid = _valid;
    }

    /** Returns service id. */
    public final short getServiceId()
    {
        return serviceId;
    }
    
    /** Returns CA timeout. */
    public final int getTimeout()
    {
        return timeout;
    }

    /** Returns value that indicates if CA is enabled or disabled. */
    public final boolean isEnabled()
    {
        return enabled;
    }

    /** Returns algorithm name. */
    public final String getAlgorithm()
    {
        return algorithm;
    }

    /** Returns value that indicates if service is currently active. */
    public final boolean isActive()
    {
        return active;
    }

    /** Returns current key value for this service. */
    public final long getKeyValue()
    {
        return keyValue;
    }

    /** Decode keyValue to control words. */
    public final long decodeKeyValue()
    {
        // Returns 0 if anything throws, because the exception is swallowed.
        long l = 0;
        
        try
        {
            // The key is a 64 bit value formed this way:
            // Two 24 bit words, each followed by a byte holding the sum of its three bytes mod 256
            byte[] keyBytes = ByteUtils.longToBytes(keyValue);
            // Uses bytes 2 to 7 of the array from longToBytes, which is 48 bits; bytes 0 and 1 are
            // ignored.
            byte[] key      = new byte[8];

            key[0] = keyBytes[2];
            key[1] = keyBytes[3];
            key[2] = keyBytes[4];
            // The cast keeps the low 8 bits, so summing signed bytes gives the same byte as an
            // unsigned sum. For example, 0x80, 0x80, 0x01 sum to -255 signed and to 257 unsigned,
            // and both give 0x01.
            key[3] = (byte)((keyBytes[2] + keyBytes[3] + keyBytes[4]) % 256);

            key[4] = keyBytes[5];
            key[5] = keyBytes[6];
            key[6] = keyBytes[7];
            key[7] = (byte)((keyBytes[5] + keyBytes[6] + keyBytes[7]) % 256);

            l = ByteUtils.readLongBits(key, 0, 0, 64);
        }
        
        catch(Exception e)
        {
        }
        
        return l;
    }

    /** Returns version of this config. */
    public final short getVersion()
    {
        return version;
    }

    /** Returns current record. */
    public final SimulcryptDevice getRecord()
    {
        return record;
    }

    /** Returns current key index. */
    public final int getKeyIndex()
    {
        return keyIndex;
    }

    /** Sets CA timeout. */
    public final void setTimeout(final int _timeout)
    {
        timeout = _timeout;
    }

    /** Sets CA enabled status. */
    public final void setEnabled(final boolean _enabled)
    {
        enabled = _enabled;
    }

    /** Sets CA algorithm used by this service. */
    public final void setAlgorithm(final String _algorithm)
    {
        algorithm = _algorithm;
    }

    /** Sets active service status. */
    public final void setActive(final boolean _active)
    {
        active = _active;
    }

    /** Sets current key value for this service. */
    public final void setKeyValue(final long _keyValue)
    {
        keyValue = _keyValue;
    }

    /** Encode control words to key value. */
    public final void encodeKeyValue(final long _k) {
        try
        {
            // Takes the positions that decodeKeyValue fills with data (0-2 and 4-6) and drops its
            // checksum positions 3 and 7. If anything throws, keyValue is left unchanged.
            byte[] keyBytes = ByteUtils.longToBytes(_k);
            byte[] key      = new byte[6];

            key[0] = keyBytes[0];
            key[1] = keyBytes[1];
            key[2] = keyBytes[2];

            key[3] = keyBytes[4];
            key[4] = keyBytes[5];
            key[5] = keyBytes[6];

            keyValue = ByteUtils.readLongBits(key, 0, 0, 48);
        }
        
        catch(Exception e)
        {
        }
    }

    /** Sets current CA version. */
    public final void setVersion(final short _version)
    {
        version = _version;
    }

    /** Sets record for this CA. */
    public final void setRecord(final SimulcryptDevice _record)
    {
        record = _record;
    }

    /** Sets current key index. */
    public final void setKeyIndex(final int _keyIndex)
    {
        keyIndex = _keyIndex;
    }
    
    /** Textual description of the CA entry. */
    @Override
    public final String toString()
    {
        // Gives only the service id, for example "42".
        return Integer.toString(serviceId);
    }

    /** Makes a copy of the CA entry; the record is shared. */
    @Override
    public final CaDescriptor clone()
    {
        // The service id goes through the constructor. The record is shared, and the valid flag is
        // not copied, so the copy starts with valid false.
        CaDescriptor ca = new CaDescriptor(serviceId);

        ca.setTimeout(timeout);
        ca.setEnabled(enabled);
        ca.setAlgorithm(algorithm);
        ca.setActive(active);
        ca.setKeyValue(keyValue);
        ca.setVersion(version);
        ca.setRecord(record);
        ca.setKeyIndex(keyIndex);

        return ca;
   }
    
    /** Copies the values from provided CA instance into this one. */
    public final void copyFrom(final CaDescriptor _source)
    {
        /* The flag is set when the source differs from this instance; once set it stays set. */
        setValid(isValid() || !isSameAs(_source));

        setTimeout(_source.getTimeout());
        setEnabled(_source.isEnabled());
        setAlgorithm(_source.getAlgorithm());
        setActive(_source.isActive());
        setKeyValue(_source.getKeyValue());
        setVersion(_source.getVersion());
        setRecord(_source.getRecord());
        setKeyIndex(_source.getKeyIndex());
    }

    /** Tests whether the properties of this instance match those of the _source instance. */
    public final boolean isSameAs(final CaDescriptor _source)
    {
        // Non-short-circuit &= evaluates every comparison.
        boolean valid = true;
        
        valid &= (getTimeout() == _source.getTimeout());
        valid &= (isEnabled() == _source.isEnabled());
        // This instance's algorithm must not be null; a null algorithm on the source simply
        // compares false.
        valid &= (getAlgorithm().equals(_source.getAlgorithm()));
        valid &= (isActive() == _source.isActive());
        valid &= (getKeyValue() == _source.getKeyValue());
        valid &= (getVersion() == _source.getVersion());
        // The record is compared by reference.
        valid &= (getRecord() == _source.getRecord());
        valid &= (getKeyIndex() == _source.getKeyIndex());
        
        return valid;
    }
}
