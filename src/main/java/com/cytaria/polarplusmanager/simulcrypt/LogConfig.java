/*
 * Holds logging settings: a default level, a name, a maximum file size, an output pattern and a
 * table from component ids to level names. The static componentName and parseComponent convert
 * between component ids 0 to 5 and their names in both directions. For example,
 * parseComponent("SCG") gives 4 and componentName(4) gives "SCG", so a caller can look up that
 * component's level with getLevelName. clone copies every setting and every table entry into a new
 * instance.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public final class LogConfig
{
    private String  level;
    private String  name;
    private int     maxFileSize;
    private String  pattern;

    /**
     * Keys are Integer component ids and values are level names. The int keys put in the
     * constructor are boxed to Integer, so lookups with the Integer from parseComponent find them.
     */
    private Hashtable levelNames;

    public LogConfig()
    {
        this("");
    }

    public LogConfig(final String _name)
    {
        level          = "WARN"; 
        name           = _name;
        maxFileSize    = 1000000;
        pattern        = "[%d{%Y-%m-%d %H:%M:%S}] %7c %-6p %m%n";
        levelNames     = new Hashtable(0);

        // Each of the six component ids gets a starting level; for example, 4 (SCG) starts at
        // INFO.
        levelNames.put(0, "INFO");
        levelNames.put(1, "NOTICE");
        levelNames.put(2, "NOTICE");
        levelNames.put(3, "WARN");
        levelNames.put(4, "INFO");
        levelNames.put(5, "WARN");
    }

    public final String getLevel()
    {
        return level;
    }
    
    public final void setLevel(final String _level)
    {
        level = _level;
    }

    public final String getName()
    {
        return name;
    }
    
    public final void setName(final String _name)
    {
        name = _name;
    }
    
    public final int getMaxFileSize()
    {
        return maxFileSize;
    }
    
    public final void setMaxFileSize(final int _size)
    {
        maxFileSize = _size;
    }
    
    public final String getPattern()
    {
        return pattern;
    }
    
    public final void setPattern(final String _pattern)
    {
        pattern = _pattern;
    }
    
    /**
     * Returns the table's key view, so removing through it removes entries from this config.
     */
    public final Set getLevelIds()
    {
        return levelNames.keySet();
    }

    public static String componentName(final int _id)
    {
        // Ids outside 0 to 5 fall through the switch and return the empty string.
        String name = "";

        switch(_id)
        {
            case 0:
                name = "APP";
                break;
                
            case 1:
                name = "COMMS";
                break;
                
            case 2:
                name = "CHANNEL";
                break;
                
            case 3:
                name = "STREAM";
                break;
                
            case 4:
                name = "SCG";
                break;
                
            case 5:
                name = "ECM";
                break;
        }

        return name;
    }
    
    public static Integer parseComponent(final String _name)
    {
        // Unknown names return -1; a null name throws NullPointerException on the first equals.
        Integer id = new Integer(-1);

        if(_name.equals("APP")) id = new Integer(0);
        else if(_name.equals("COMMS")) id = new Integer(1);
        else if(_name.equals("CHANNEL")) id = new Integer(2);
        else if(_name.equals("STREAM")) id = new Integer(3);
        else if(_name.equals("SCG")) id = new Integer(4);
        else if(_name.equals("ECM")) id = new Integer(5);

        return id;
    }

    public final String getLevelName(final Integer _id)
    {
        // Returns null for an id with no entry.
        return (String)levelNames.get(_id);
    }

    public final void setLevelName(final Integer _id, final String _level)
    {
        levelNames.put(_id, _level);
    }

    public final void removeLevelName(final Integer _id)
    {
        levelNames.remove(_id);
    }

    public final void clearLevelNames()
    {
        levelNames.clear();
    }

    @Override
    public final LogConfig clone()
    {
        LogConfig clone = new LogConfig();

        clone.setLevel(getLevel());
        clone.setName(getName());
        clone.setMaxFileSize(getMaxFileSize());
        clone.setPattern(getPattern());
        // The new instance starts with the six default entries. Clearing them first leaves the
        // clone with exactly this table's entries, including any that were removed or added here.
        clone.clearLevelNames();

        for(Iterator i = levelNames.keySet().iterator(); i.hasNext();)
        {
            Integer level = (Integer)i.next();

            clone.setLevelName(level, getLevelName(level));
        }
        
        return clone;
    }
}
