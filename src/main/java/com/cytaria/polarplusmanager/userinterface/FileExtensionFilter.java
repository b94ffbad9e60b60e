/*
 * Filters a Swing file chooser by one file type. The type is held as a code from 1000 to 1008,
 * which the constructors set from a number or from an extension. accept always lets directories
 * through so the user can browse, and it accepts a file when the text after the last dot of its
 * path matches the type's extension; type 1000 matches both upd and bin. getDescription and
 * getExtensions give the label and the extension list for the same code, and both return an empty
 * string for any other code.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class FileExtensionFilter extends FileFilter
{
    /**
     * The codes are 1000 for upd or bin, 1001 exe, 1002 ofx, 1003 pupd, 1004 stm, 1005 dat, 1006
     * xml, 1007 log and 1008 si. Any other value matches no file.
     */
    private int filterType;

    /**
     * The code is stored as given, without checking its range.
     */
    public FileExtensionFilter(int filterType) { this.filterType = filterType; }

    public FileExtensionFilter(String fileExtension)
    {
        // Matching is case-sensitive, so UPD maps to no code. An unknown extension leaves the code
        // at 0, which accepts only directories.
        if(fileExtension.equals("upd") ||
           fileExtension.equals("bin")) filterType = 1000;
        else if(fileExtension.equals("exe")) filterType = 1001;
            else if(fileExtension.equals("ofx")) filterType = 1002;
                else if(fileExtension.equals("pupd")) filterType = 1003;
                    else if(fileExtension.equals("stm")) filterType = 1004;
                        else if(fileExtension.equals("dat")) filterType = 1005;
                            else if(fileExtension.equals("xml")) filterType = 1006;
                                else if(fileExtension.equals("log")) filterType = 1007;
                                    else if(fileExtension.equals("si")) filterType = 1008;
    }

    public final boolean accept(File file)
    {
        boolean accepted = false;
        if(file.isDirectory()) accepted = true;
        else
        {
            String absPath;
            String fileExt;
            absPath = file.getAbsolutePath();
            // The suffix is the text after the last dot of the full path, so /fw/main.upd gives
            // upd and main.tar.bin gives bin. With no dot, lastIndexOf returns -1 and the whole
            // path is used, which matches no extension.
            String suffix = absPath.substring(absPath.lastIndexOf(".") + 1);
            if((fileExt = suffix) != null)
            {
                // The comparison is exact and case-sensitive, so main.UPD is not accepted.
                switch(filterType)
                {
                    case 1000:
                        if(fileExt.equals("upd") ||
                           fileExt.equals("bin")) accepted = true;
                        break;
                    case 1001:
                        if(fileExt.equals("exe")) accepted = true;
                        break;
                    case 1002:
                        if(fileExt != null)
                            if(fileExt.equals("ofx")) accepted = true;
                        break;
                    case 1003:
                        if(fileExt != null)
                            if(fileExt.equals("pupd")) accepted = true;
                        break;
                    case 1004:
                        if(fileExt != null)
                            if(fileExt.equals("stm")) accepted = true;
                        break;
                    case 1005:
                        if(fileExt != null)
                            if(fileExt.equals("dat")) accepted = true;
                        break;
                    case 1006:
                        if(fileExt != null)
                            if(fileExt.equals("xml")) accepted = true;
                        break;
                    case 1007:
                        if(fileExt != null)
                            if(fileExt.equals("log")) accepted = true;
                        break;
                    case 1008:
                        if(fileExt != null)
                            if(fileExt.equals("si")) accepted = true;
                        break;
                    default:
                }
            }
        }
        return accepted;
    }

    public final String getDescription()
    {
        // The description is the label the chooser shows for this filter.
        String description = "";
        switch(filterType)
        {
            case 1000:
                description = description + "Firmware Files (*.upd,*.bin)";
                break;
            case 1001:
                description = description + "Firmware Files (*.exe)";
                break;
            case 1002:
                description = description + "Deluxe Firmware Files (*.ofx)";
                break;
            case 1003:
                description = description + "Packed Firmware Files (*.pupd)";
                break;
            case 1004:
                description = description + "Streaming Configuration Files (*.stm)";
                break;
            case 1005:
                description = description + "Licence/Prelicence Files (*.dat)";
                break;
            case 1006:
                description = description + "Database Files (*.xml)";
                break;
            case 1007:
                description = description + "Log Files (*.log)";
                break;
            case 1008:
                description = description + "Service Information Files (*.si)";
                break;
            default:
        }
        return description;
    }

    public final String getExtensions()
    {
        // Extensions are listed without dots, and comma-separated for code 1000.
        String extensions = "";
        switch(filterType)
        {
            case 1000:
                extensions = extensions + "upd, bin";
                break;
            case 1001:
                extensions = extensions + "exe";
                break;
            case 1002:
                extensions = extensions + "ofx";
                break;
            case 1003:
                extensions = extensions + "pupd";
                break;
            case 1004:
                extensions = extensions + "stm";
                break;
            case 1005:
                extensions = extensions + "dat";
                break;
            case 1006:
                extensions = extensions + "xml";
                break;
            case 1007:
                extensions = extensions + "log";
                break;
            case 1008:
                extensions = extensions + "si";
                break;
            default:
        }
        return extensions;
    }
}
