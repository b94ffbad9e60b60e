package com.cytaria.polarplusmanager.xml;

/**
 * One firmware image of a PUPD package: the unit it is for, its file name, and where it lies in
 * the package after the header.
 */
public final class PupdEntry
{
    private int unitId;
    private String fileName;
    private int offset;
    private int size;

    public PupdEntry (int unitId, String fileName, int offset, int size)
    {
        this.unitId = unitId;
        this.fileName = fileName;
        this.offset = offset;
        this.size = size;
    }

    public final int getUnitId ()
    {
        return unitId;
    }

    public final String getFileName ()
    {
        return fileName;
    }

    /**
     * Offset of the image from the end of the header.
     */
    public final int getOffset ()
    {
        return offset;
    }

    public final int getSize ()
    {
        return size;
    }
}
