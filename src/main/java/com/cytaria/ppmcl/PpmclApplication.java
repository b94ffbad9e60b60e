/*
 * Gates the command-line tool behind a licence check and a marker file at ./bin/setup, then runs a
 * list, scan or configure command picked by the first argument. main checks the licence, writes
 * the marker, runs the command and calls exitApplication, which deletes the marker and ends the
 * JVM. checkLicence reads the marker's presence as a sign of another running instance, so creating
 * and removing it must stay paired around the command.
 */
package com.cytaria.ppmcl;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * PPMCL main class.<br>
 */
public class PpmclApplication implements TraceLog
{
  // Path to PPMC bookmark
  private static final String bookmarkPath = "."+ File.separator + "bin"+ File.separator + "setup";

  /**
   * Check PPMC bookmark.
   *
   * @return true if the file was found, false otherwise
   */
  private static boolean hasBookmark()
  {
    // Any exception while probing the file is logged and counted as no bookmark.
    boolean found = false;
    try
    {
      LOGGER.debug("Checking bookmark...");
      File f = new File(bookmarkPath);
      if (f.exists())
      {
        LOGGER.debug("FILE EXISTS !!!!");
        found = true;
      }
    }
    catch (Exception e)
    {
      LOGGER.debug("ERROR checking bookmark: " + e.toString());
    }
    return found;
  }

  /**
   * Create PPMC bookmark.
   */
  private static void createBookmark()
  {
    try
    {
      LOGGER.debug("Creating bookmark...");
      File f = new File(bookmarkPath);
      try (FileOutputStream fos = new FileOutputStream(f))
      {
        // hasBookmark looks only at whether the file exists, never at this content.
        fos.write( "8.4.1".getBytes() );
      }
    }
    catch (Exception e)
    {
      LOGGER.debug("ERROR creating bookmark: " + e.toString());
    }
  }

  /**
   * Removes PPMC bookmark.
   */
  private static void removeBookmark()
  {
    try
    {
      File f = new File(bookmarkPath);
      if (!f.exists())
      {
        return;
      }
      else
      {
        // The result of delete is not checked, so a marker that stays in place makes the next
        // start fail the check on systems using "/" separators.
        f.delete();
      }
    }
    catch (Exception e)
    {
      LOGGER.debug("ERROR removing bookmark: " + e.toString());
    }
  }

  /**
   * Check licence method.
   *
   * @return boolean
   */
  private static boolean checkLicence()
  {
    boolean valid = true;
    LOGGER.debug("Check Licence ....");
    LicenceManager lm = LicenceManager.getInstance();
    // Check if LicenceManager was successfully started
    if (lm == null)
    {
      // Both branches fail the check; the marker only decides which message is logged.
      if (hasBookmark())
      {
        LOGGER.debug("There is another " + ThemeManager.productName + " v" + "8.4.1" + " running.");
      }
      else
      {
        LOGGER.debug("There is an inconsistency in the installation.");
      }
      valid = false;
    }
    // Check bookmark (only on UNIX systems)
    else if (File.separator.equals("/") && hasBookmark())
    {
      LOGGER.debug("There is another " + ThemeManager.productName + " v" + "8.4.1" + " running.");
      valid = false;
    }
    else
    {
      try
      {
        lm.validateLicence(lm.readLicence());
      }
      catch (LicenceException e)
      {
        LOGGER.debug("Licence ERROR = " + e.toString());
        // Only error code 2 makes the licence invalid
        if (e.getErrorCode() == 2)
        {
          valid = false;
        }
      }
    }
    return valid;
  }

  /**
   * Main entry-point for PPMCL
   *
   * @param args main-method args
   */
  public static void main(String[] args)
  {
    // If no valid licence don't start the application
    if (!checkLicence())
    {
      // Returning here skips createBookmark and exitApplication, so the marker is neither written
      // nor removed.
      return;
    }

    // Create PPMC bookmark
    createBookmark();

    // Command line args
    try
    {
    // With fewer than two arguments no command runs and the application goes straight to
    // exitApplication.
    if (args.length > 1)
    {
      if (args[0].equals("-list"))
      {
        ListCommand _listCmd;
        _listCmd = new ListCommand(args[2]);
        _listCmd.execute();
      }
      else if (args[0].equals("-scan"))
      {
        int deviceId = 0;
        String xmlDevicesPath = "";
        int broadcasterId = 0;
        String outputPath = "";
        // Options may come in any order and unknown tokens are skipped. Each recognised option
        // reads the next argument, so a trailing option with no value throws
        // ArrayIndexOutOfBoundsException and a non-numeric id throws NumberFormatException. Both
        // are caught and logged below. Options left out keep the defaults 0 and "".
        for (int i = 1; i < args.length; i++)
        {
          if (args[i].equals("-device"))
          {
            deviceId = Integer.parseInt(args[i + 1]);
          }
          else if (args[i].equals("-xmlDevices"))
          {
            xmlDevicesPath = args[i + 1];
          }
          else if (args[i].equals("-broadcaster"))
          {
            broadcasterId = Integer.parseInt(args[i + 1]);
          }
          else if (args[i].equals("-o"))
          {
            outputPath = args[i + 1];
          }
        }
        ScanCommand _scanCmd;
        _scanCmd = new ScanCommand(deviceId, xmlDevicesPath, broadcasterId, outputPath);
        _scanCmd.execute();
      }
      else if (args[0].equals("-configure"))
      {
        int deviceId = 0;
        String xmlDevicesPath = "";
        String xmlScanDataPath = "";
        String xmlServicesPath = "";
        // Same scan as for -scan: "-configure -device 5 -xmlDevices d.xml" leaves both other paths
        // as "".
        for (int i = 1; i < args.length; i++)
        {
          if (args[i].equals("-device"))
          {
            deviceId = Integer.parseInt(args[i + 1]);
          }
          else if (args[i].equals("-xmlDevices"))
          {
            xmlDevicesPath = args[i + 1];
          }
          else if (args[i].equals("-xmlScanData"))
          {
            xmlScanDataPath = args[i + 1];
          }
          else if (args[i].equals("-xmlServices"))
          {
            xmlServicesPath = args[i + 1];
          }

        }
        ConfigureCommand _configCmd;
        // The constructor takes the scan data path before the services path.
        _configCmd = new ConfigureCommand(deviceId, xmlDevicesPath, xmlScanDataPath, xmlServicesPath);
        _configCmd.execute();
      }
    }
    }
    catch (RuntimeException e)
    {
      LOGGER.debug("ERROR running command: " + e.toString());
    }
    // Reached after a command finishes or after a runtime error is logged, so the marker is
    // removed in both cases.
    exitApplication();
  }

  /**
   * Exiting application
   */
  public static void exitApplication()
  {
    // Remove PPMC bookmark
    removeBookmark();
    // The exit status is 0 whatever the command's outcome.
    System.exit(0);
  }

}
