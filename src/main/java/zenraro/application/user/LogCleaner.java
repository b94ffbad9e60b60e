package zenraro.application.user;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LogCleaner
extends Thread {

    // Milliseconds between passes, five minutes unless setPollInterval changes it.
    private long pollInterval = 300000;

    public final void
    setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    /**
     * Infinite loop of this thread to check the logs and delete those that are too old.
     */
    public final void
    run() {
        // The loop ends only on interruption. Other throwables are swallowed so the cleaner keeps
        // running.
        while(( !this.isInterrupted()) ) {
            try {
                // Delete old log files.
                deleteOldLogs(DeviceManager.getInstance().getSystemSettings().getLogDays());
                // The log panel keeps its entries in memory, so it needs no reload here (its
                // refreshData asks the user to clear the log and must not run from this thread).
                // pollInterval ms between passes.
                sleep( pollInterval ); // In miliseconds
            }
            catch( InterruptedException ie ) {
                // Catching the interruption clears the flag, so it is set again to let the loop
                // condition see it.
                this.interrupt();
            }
            catch( Throwable t ) {
                // Cleaner should not stop with an exception.
            }
        }
    }


    public static void
    deleteOldLogs(int days) {
        try {
            // The current date in milliseconds since 'The Epoch'.
            Date d = new Date(System.currentTimeMillis());
            // To build the data from the string.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss");
            // Parse the log data.
            Date fileDate;

            File curDir = new File("."); // Current directory.
            // If the directory cannot be listed, list() returns null and the outer catch ends the
            // pass.
            String[] logFiles = curDir.list(); // List of files in the current dir.
            int lifeTime;
            long diff;

            for(int k=0;k<logFiles.length;k++) {
                try {
                    String fileName = logFiles[k];

                    if( !fileName.endsWith("log"))
                        continue; // Skip other files.

                    // log files format: name_yyyy_MM_dd_HH_mm_ss.log
                    int firstIndex = 1+fileName.indexOf("_");
                    if( firstIndex == 0 ) // firstIndex = (-1+1)
                        continue; // Skip files without '_'.

                    // The date runs from after the first '_' to the first '.'. Names that do not
                    // parse are skipped by the inner catch.
                    fileDate = formatter.parse(fileName.substring(firstIndex,fileName.indexOf(".")));

                    // Calculate he log age in mimliseconds.
                    diff=d.getTime()-fileDate.getTime();

                    Calendar ca = Calendar.getInstance();
                    // The life time is the age in whole days plus one: 3 days 2 hours gives 4.
                    ca.setTimeInMillis(diff); // 1 day: 86400000 miliseconds.
                    if( (lifeTime = (int)(diff / 86400000L) + 1) > days ) {
                        File f = new File(fileName);
                        // The delete result is not checked.
                        f.delete(); // Delete the old log file.
                    }
                }
                catch( Exception ee ) {
                    continue;
                }
            }
        }
        catch( Exception e ) {
        }
    }
}
