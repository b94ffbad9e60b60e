package zenraro.application.user;

import zenraro.NetException;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.xml.SystemSettingsReader;
import com.cytaria.polarplusmanager.xml.SystemSettingsXmlWriter;

import java.io.File;
import java.util.Vector;

/**
 * Wraps a zenraro system settings configuration file.
 */
public final class SystemSettings implements TraceLog {

    /**
     * System file name.
     */
    private static String settingsFileName = "SystemSettings.xml";

    /**
     * Default Settings file name.
     */
    public static String defaultSettingsFileName = "DefaultSettings.xml";

    /**
     * Vector containing the language's labels supported by the application.
     */
    private Vector languages;

    /**
     * Indicates the language selected by the user.
     */
    private String language;

    /**
     * Vector containing the level labels supported by the application.
     */
    private Vector levels;

    /**
     * Indicates the level selected by the user.
     */
    private String level;

    /**
     * Time out (msec) used by the application
     * when requests are send to the server.
     */
    private int timeout;

    /**
     * Number of re-attempts until define a request
     * as unsuccessful.
     */
    private int retries;

    /**
     * Server port number.
     */
    private int port;

    /**
     * Multicast address used by the application.
     */
    private String multicastAddress;

    /**
     * Locale settings.
     */
    private DvbtTuningParams locale;

    /**
     * License Directory path.
     */
    private String licenseDirectory;

    /**
     * Firmware file repository Directory path.
     */
    private String firmwareDirectory;

    /**
     * Configuration repository Directory path.
     */
    private String configDirectory;

    /**
     * Backup files repository Directory path.
     */
    private String backupDirectory;

    /**
     * Days the event logs are kept.
     */
    private int logDays = 30;

    /**
     * Seconds without news before a device is shown as off.
     */
    private int deviceOffTimeout = 60;

    /**
     * Session mode used to reopen sessions of devices that stopped answering (0 none).
     */
    private int sessionMode = 0;

    /**
     * Seconds between refreshes of the connected devices (0 no refresh).
     */
    private int refreshInterval = 0;

    /**
     * Directory the streaming configuration was last saved to or loaded from.
     */
    private String workingDirectory = ".";

    /**
     * Directory last used in a file chooser.
     */
    private String lastDirectory = ".";

    /**
     * File last used for an import or export.
     */
    private String fileName = "";

    /**
     * Licence file of the device last licensed.
     */
    private String deviceLicencePath = "";

    /**
     * Events log file.
     */
    private String logFileName = "EventsLog.log";

    /**
     * Last cable tuning used in a manual search.
     */
    private DvbcTuningParams dvbcTuning = null;

    /**
     * Sets the language's info.
     *
     * @param newLanguages a vector containing user languages labels.
     * @param newLanguage  a language selected by the user.
     */
    public final void setLanguages(final Vector newLanguages, final String newLanguage) {
        // Stores the caller's vector itself, so later changes to it show through here.
        languages = newLanguages;
        language = newLanguage;
    }

    /**
     * Sets the language.
     *
     * @param newLanguage a string value.
     */
    public final void setLanguage(final String newLanguage) {
        language = newLanguage;
    }

    /**
     * Returns the user's selected language.
     *
     * @return the labels selected by the user as a String.
     */
    public final String getLanguage() {
        return language;
    }

    /**
     * Returns the vector of user's languages.
     *
     * @return a vector of Strings containing the labels of languages.
     */
    public final Vector getLanguages() {
        return languages;
    }

    /**
     * Sets the level of user's experience.
     *
     * @param newLevels a vector containing level labels.
     * @param newLevel  label selected by the user.
     */
    public final void setLevels(final Vector newLevels, final String newLevel) {
        levels = newLevels;
        level = newLevel;
    }

    /**
     * Sets the user's experience level.
     *
     * @param newLevel a string value.
     */
    public final void setLevel(final String newLevel) {
        level = newLevel;
    }

    /**
     * Returns the user's experience level label selected.
     *
     * @return the user's experience level vector value.
     */
    public final String getLevel() {
        return level;
    }

    /**
     * Returns a vector containing the user's experience levels configured.
     *
     * @return the user's experience levels vector value.
     */
    public final Vector getLevels() {
        return levels;
    }

    /**
     * Gets the request time out value.
     *
     * @return a number representing time out in msec.
     */
    public final int getTimeout() {
        return timeout;
    }

    /**
     * Sets a new value for time out parameter.
     *
     * @param to represents the request time out in msec.
     */
    public final void setTimeout(final int to) {
        timeout = to;
    }

    /**
     * Gets the number of retransmission attempts.
     *
     * @return a number representing the retransmission attempts.
     */
    public final int getRetries() {
        return retries;
    }

    /**
     * Sets a new value for retries parameter.
     *
     * @param rt represents the retries.
     */
    public final void setRetries(final int rt) {
        retries = rt;
    }

    /**
     * Gets the server port number.
     *
     * @return a number representing the server port.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Sets a new value for server port number parameter.
     *
     * @param p represents the server port number.
     */
    public final void setPort(final int p) {
        port = p;
    }

    /**
     * Sets a new value for multicast address.
     *
     * @param mca represents the multicast address.
     */
    public final void setMulticastAddress(final String mca) {
        multicastAddress = mca;
    }

    /**
     * Returns the string value of the multicast address.
     *
     * @return the multicast address.
     */
    public final String getMulticastAddress() {
        return multicastAddress;
    }

    /**
     * Creates a default System Settings instance.
     *
     * @return a default system settings instance.
     */
    public static SystemSettings createDefault() {
        // Every field starts as null or 0 until it is set, so this method is what gives each field
        // a value.
        SystemSettings settings = new SystemSettings();

        // Any exception is swallowed and the partly filled instance is returned, with the
        // remaining fields left unset.
        try {
            Vector languagesV = new Vector(3);
            languagesV.add("Spanish");
            languagesV.add("English");
            languagesV.add("French");
            settings.setLanguages(languagesV, "English");
            Vector showLevelsV = new Vector(2);
            showLevelsV.add("Beginner");
            showLevelsV.add("Advanced");
            settings.setLevels(showLevelsV, "Beginner");
            settings.setTimeout(10000);
            settings.setRetries(0);
            settings.setPort(5);
            settings.setLocale(new DvbtTuningParams());
            // Stored as a literal string, including the X characters; nothing here parses it.
            settings.setMulticastAddress("234.5.X.X");

            // A "/" separator selects the "./"-prefixed form. Both forms are relative to the
            // working directory. The config and backup paths share "conf".
            if (File.separator.equals("/")) { // Unix
                settings.setLicenseDirectory("." + File.separator + "licenses");
                settings.setFirmwareDirectory("." + File.separator + "firmware");
                settings.setConfigDirectory("." + File.separator + "conf");
                settings.setBackupDirectory("." + File.separator + "conf");
            } else { // Other
                settings.setLicenseDirectory("licenses");
                settings.setFirmwareDirectory("firmware");
                settings.setConfigDirectory("conf");
                settings.setBackupDirectory("conf");
            }
        } catch (final Exception ex) {
            // just ignore
        }

        return settings;
    }

    /**
     * Loads default System Settings File into a system settings instance.
     * If an error occurs loading the file, it is logged and a default
     * instance is returned instead.
     *
     * @return the configured System Settings instance.
     */
    public static SystemSettings loadDefault() {
        // Never throws. On any failure it logs and returns createDefault(). The two catch blocks
        // differ only in their log text.
        SystemSettings systemSettings = null;

        try {
            // Reads whatever defaultSettingsFileName holds at call time. Because that field is
            // public and not final, other code can reassign it.
            SystemSettingsReader rdr = new SystemSettingsReader(defaultSettingsFileName);
            rdr.read();
            systemSettings = rdr.getSettings();
        } catch (final NetException netEx) {
            systemSettings = SystemSettings.createDefault();
            LOGGER.error("Error reading default system settings file. \n " + netEx.toString());
        } catch (final Exception ex) {
            systemSettings = SystemSettings.createDefault();
            LOGGER.error("Error reading default system settings file. " + ex.toString());
        }
        return systemSettings;
    }

    /**
     * Loads the System Settings File into a system settings instance.
     *
     * @return the configured System Settings instance.
     *
     * @throws Exception if an error occurs loading the file.
     */
    public static SystemSettings load() throws Exception {
        // Unlike loadDefault, failures are logged and then rethrown, leaving any fallback to the
        // caller.
        return loadFile(settingsFileName);
    }

    /**
     * Loads the System Settings File into a system settings instance.
     *
     * @param fileName file name.
     *
     * @return the configured System Settings instance.
     *
     * @throws Exception if an error occurs loading the file.
     */
    private static SystemSettings loadFile(final String fileName) throws Exception {
        SystemSettings sysSettings = null;

        try {
            SystemSettingsReader rdr = new SystemSettingsReader(fileName);
            rdr.read();
            sysSettings = rdr.getSettings();
        } catch (final NetException netEx) {
            LOGGER.error("Error reading system settings file.\n" + netEx.toString());
            // The same exception object is rethrown after logging, so callers can still catch
            // NetException specifically.
            throw netEx;
        } catch (final Exception ex) {
            LOGGER.error("Error reading system settings file. " + ex.toString());
            throw ex;
        }
        return sysSettings;
    }

    /**
     * Saves the System Settings data into a file.
     *
     * @throws NetException if an error occurs .
     */
    public final void save() throws NetException {
        saveFile(settingsFileName);
    }

    /**
     * Saves the System Settings data into the specified file.
     *
     * @param fileName file name.
     *
     * @throws NetException if an error occurs .
     */
    private void saveFile(final String fileName) throws NetException {
        // Writes this whole instance to the named file.
        SystemSettingsXmlWriter sysSettingsWriter = new SystemSettingsXmlWriter(fileName, this);
        sysSettingsWriter.save();
    }

    /**
     * Sets the License directory.
     *
     * @param dirName license directory name.
     */
    public final void setLicenseDirectory(final String dirName) {
        licenseDirectory = dirName;
    }

    /**
     * Returns the License directory.
     *
     * @return the License directory path.
     */
    public final String getLicenseDirectory() {
        return licenseDirectory;
    }

    /**
     * Sets the firmware directory.
     *
     * @param dirName firmware directory name.
     */
    public final void setFirmwareDirectory(final String dirName) {
        firmwareDirectory = dirName;
    }

    /**
     * Returns the firmware directory.
     *
     * @return the firmware directory path.
     */
    public final String getFirmwareDirectory() {
        return firmwareDirectory;
    }

    /**
     * Sets the config folder path.
     *
     * @param configDir new config folder path.
     */
    public final void setConfigDirectory(final String configDir) {
        configDirectory = configDir;
    }

    /**
     * Returns the config folder path.
     *
     * @return the config folder path.
     */
    public final String getConfigDirectory() {
        return configDirectory;
    }

    /**
     * Sets the backup folder path.
     *
     * @param backupDir new backup folder path.
     */
    public final void setBackupDirectory(final String backupDir) {
        backupDirectory = backupDir;
    }

    /**
     * Returns the backup folder path.
     *
     * @return the backup folder path.
     */
    public final String getBackupDirectory() {
        return backupDirectory;
    }

    /**
     * Sets the locale settings.
     *
     * @param tuningParams tuning params settings.
     */
    public final void setLocale(final DvbtTuningParams tuningParams) {
        locale = tuningParams;
    }

    /**
     * Gets the locale settings.
     *
     * @return the tuning params settings.
     */
    public final DvbtTuningParams getLocale() {
        return locale;
    }

    /** Read (command) time out, as written in the settings file. */
    public final int getReadTimeout() {
        return timeout;
    }

    public final int getCommandTimeout() {
        return timeout;
    }

    public final void setCommandTimeout(final int to) {
        timeout = to;
    }

    public final String getSelectedLanguage() {
        return language;
    }

    /** Position of the selected language in the language list (-1 if not there). */
    public final int getLanguageIndex() {
        return (languages == null) ? -1 : languages.indexOf(language);
    }

    public final Vector getLanguageList() {
        return languages;
    }

    /** The user profiles are the experience levels. */
    public final String getSelectedLevel() {
        return level;
    }

    public final String getProfile() {
        return level;
    }

    public final void setProfile(final String newLevel) {
        level = newLevel;
    }

    public final Vector getProfiles() {
        return levels;
    }

    /** The multicast address pattern (with X for the free bytes), e.g. 234.5.X.X. */
    public final String getNetmask() {
        return multicastAddress;
    }

    public final int getLogDays() {
        return logDays;
    }

    public final void setLogDays(final int days) {
        logDays = days;
    }

    public final int getDaysLogConfig() {
        return logDays;
    }

    public final void setDaysLogConfig(final int days) {
        logDays = days;
    }

    public final int getDeviceOffTimeout() {
        return deviceOffTimeout;
    }

    public final void setDeviceOffTimeout(final int seconds) {
        deviceOffTimeout = seconds;
    }

    public final int getSessionMode() {
        return sessionMode;
    }

    public final int getRefreshInterval() {
        return refreshInterval;
    }

    public final String getConfigurationDirectory() {
        return configDirectory;
    }

    /** The database path of the settings file is kept as the backup directory. */
    public final String getDatabaseDirectory() {
        return backupDirectory;
    }

    public final String getLicencePath() {
        return licenseDirectory;
    }

    public final void setLicencePath(final String path) {
        licenseDirectory = path;
    }

    public final String getDeviceLicencePath() {
        return deviceLicencePath;
    }

    public final void setDeviceLicencePath(final String path) {
        deviceLicencePath = path;
    }

    /** The last manual search is kept as the locale tuning. */
    public final DvbtTuningParams getLastManualSearch() {
        return locale;
    }

    public final void setLastManualSearch(final DvbtTuningParams tuningParams) {
        locale = tuningParams;
    }

    public final DvbtTuningParams getDvbtTuning() {
        return locale;
    }

    public final void setDvbtTuning(final DvbtTuningParams tuningParams) {
        locale = tuningParams;
    }

    public final DvbtTuningParams getDefaultDvbtParams() {
        return locale;
    }

    public final DvbcTuningParams getDvbcTuning() {
        return dvbcTuning;
    }

    public final void setDvbcTuning(final DvbcTuningParams tuningParams) {
        dvbcTuning = tuningParams;
    }

    public final void setWorkingDirectory(final String dir) {
        workingDirectory = dir;
    }

    /** Where the streaming configuration file chooser starts. */
    public final String getStreamingConfigPath() {
        return workingDirectory;
    }

    public final String getLastDirectory() {
        return lastDirectory;
    }

    public final void setLastDirectory(final String dir) {
        lastDirectory = dir;
    }

    public final String getDirectory() {
        return lastDirectory;
    }

    public final void setDirectory(final String dir) {
        lastDirectory = dir;
    }

    public final String getLastPath() {
        return lastDirectory;
    }

    public final void setLastPath(final String dir) {
        lastDirectory = dir;
    }

    public final String getDefaultDirectory() {
        return lastDirectory;
    }

    public final String getFilePath() {
        return lastDirectory;
    }

    public final DvbtTuningParams getTuningParams() {
        return locale;
    }

    public final void setTuningParams(final DvbtTuningParams params) {
        locale = params;
    }

    public final String getLastFile() {
        return fileName;
    }

    public final void setLastFile(final String name) {
        fileName = name;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(final String name) {
        fileName = name;
    }

    public final String getLogFileName() {
        return logFileName;
    }

    public final String getEventsLogPath() {
        return logFileName;
    }

    /**
     * Clones the current instance.
     */
    @Override
    public final SystemSettings clone() {
        // Languages and levels must be non-null, because copying a null vector throws
        // NullPointerException. The vectors are new but share their elements. The locale object is
        // shared, not copied, so changes to it affect both instances.
        SystemSettings clone = new SystemSettings();
        clone.setLanguages(new Vector(getLanguages()), getLanguage());
        clone.setLevels(new Vector(getLevels()), getLevel());
        clone.setTimeout(getTimeout());
        clone.setRetries(getRetries());
        clone.setPort(getPort());
        clone.setMulticastAddress(getMulticastAddress());
        clone.setLocale(getLocale());
        clone.setLicenseDirectory(getLicenseDirectory());
        clone.setFirmwareDirectory(getFirmwareDirectory());
        clone.setConfigDirectory(getConfigDirectory());
        clone.setBackupDirectory(getBackupDirectory());
        clone.logDays = logDays;
        clone.deviceOffTimeout = deviceOffTimeout;
        clone.sessionMode = sessionMode;
        clone.refreshInterval = refreshInterval;
        clone.workingDirectory = workingDirectory;
        clone.lastDirectory = lastDirectory;
        clone.fileName = fileName;
        clone.deviceLicencePath = deviceLicencePath;
        clone.logFileName = logFileName;
        clone.dvbcTuning = dvbcTuning;
        return clone;
    }
}
