/*
 * Keeps the program's look in static fields and swaps it as a whole. setTheme picks one of four
 * branches by number. Each branch writes Swing UIManager defaults, loads icons from the images
 * folder, chooses fonts, colour and product strings, installs a look and feel and sets the
 * language. After the switch, shareThemeFields copies those values to a second set of public names
 * that the rest of the program reads, and only then are observers told. The one shared instance
 * from getInstance holds the theme number, the current language's resource bundle and a flag that
 * holds back the language change's own notification while a theme is being applied.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.notification.HelloNotification;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;
import java.util.Observable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Observers registered through the inherited addObserver get update called with a
 * HelloNotification after a completed theme change, or after a language change made outside
 * setTheme.
 */
public class ThemeManager extends Observable {

    /**
     * Each theme branch writes the fields it covers, and a later theme overwrites them. Until the
     * first setTheme they are all null, and fields a branch skips keep whatever an earlier theme
     * left.
     */
    public static ImageIcon appIcon = null;
    public static ImageIcon logoIcon = null;
    public static ImageIcon cytariaIcon = null;
    public static ImageIcon cytariaSmallIcon = null;
    public static ImageIcon noTuneIcon = null;
    public static ImageIcon noTuneConfigIcon = null;
    public static ImageIcon redSemaIcon = null;
    public static ImageIcon redConfigIcon = null;
    public static ImageIcon yellowSemaIcon = null;
    public static ImageIcon yellowConfigIcon = null;
    public static ImageIcon greenSemaIcon = null;
    public static ImageIcon greenConfigIcon = null;
    public static ImageIcon outSemaIcon = null;
    public static ImageIcon outConfigIcon = null;
    public static ImageIcon blueStatIcon = null;
    public static ImageIcon blueConfigIcon = null;
    public static ImageIcon nullIcon = null;
    public static ImageIcon nullConfigIcon = null;
    public static ImageIcon warningIcon = null;
    public static ImageIcon badConnectedIcon = null;
    public static ImageIcon redStatIcon = null;
    public static ImageIcon blueStatPlainIcon = null;
    public static ImageIcon greenStatIcon = null;
    public static ImageIcon yellowStatIcon = null;
    public static ImageIcon switchIcon = null;
    public static ImageIcon importDbIcon = null;
    public static ImageIcon exportDbIcon = null;
    public static ImageIcon connectIcon = null;
    public static ImageIcon disconnectIcon = null;
    public static ImageIcon resetIcon = null;
    public static ImageIcon refreshIcon = null;
    public static ImageIcon newIcon = null;
    public static ImageIcon copyIcon = null;
    public static ImageIcon removeIcon = null;
    public static ImageIcon loadConfigIcon = null;
    public static ImageIcon saveConfigIcon = null;
    public static ImageIcon manualSearchIcon = null;
    public static ImageIcon searchIcon = null;
    public static ImageIcon settingsIcon = null;
    public static ImageIcon modeIcon = null;
    public static ImageIcon infoIcon = null;
    /**
     * Written from RGB components by theme 1, theme 2 and the default branch; theme 3 leaves it as
     * it was.
     */
    public static Color themeColor = null;
    public static Font defaultFont = null;
    public static Font boldFont = null;
    public static Font monoFont = null;
    public static Font monoAltFont = null;
    public static Font smallMonoFont = null;
    public static Font titleFont = null;
    public static Font largeMonoFont = null;
    /**
     * The three strings are plain text set per branch and reach callers as appName,
     * applicationName, titleText and subtitleText.
     */
    public static String productName = null;
    public static String supportEmail = null;
    public static String websiteUrl = null;

    /**
     * Names under which callers read the theme's icons, fonts, colour and strings. They are
     * copied from the fields above by shareThemeFields at the end of each setTheme.
     */
    public static final String appVersion = "8.4.1";
    /**
     * Both constants are compile-time String constants, so classes that read them get the value
     * inlined when compiled, and a change here only reaches them once they are recompiled too.
     */
    public static final String DEVICE_LABEL = "Device";
    public static String appName = null;
    public static String applicationName = null;
    public static String titleText = null;
    public static String subtitleText = null;
    public static ImageIcon logoText = null;
    public static ImageIcon applicationIcon = null;
    public static Color backgroundColor = null;
    public static Color menuBackground = null;
    public static Font plainFont = null;
    public static Font selectedFont = null;
    public static Font treeFont = null;
    public static Font serviceFont = null;
    public static Font streamFont = null;
    public static Font streamAddressFont = null;
    public static Font streamInfoFont = null;
    public static Font streamInfo2Font = null;
    /**
     * Names on one line get the same ImageIcon object, so a change made to the icon through one
     * name, for example with setImage, shows under all of them.
     */
    public static ImageIcon addIcon = null, ADD_ICON = null, ADD_PID_ICON = null;
    public static ImageIcon deleteIcon = null, deleteOutputIcon = null;
    public static ImageIcon saveIcon = null, SAVE_ICON = null, saveMultiplexIcon = null, saveOrionIcon = null;
    public static ImageIcon loadIcon = null, loadConfigurationIcon = null;
    public static ImageIcon CONNECT_ICON = null, REFRESH_ICON = null, REFRESH_MULTIPLEXING_ICON = null;
    public static ImageIcon DEVICE_SETTINGS_ICON = null, automaticSearchIcon = null, moreInfoIcon = null;
    public static ImageIcon importIcon = null, exportIcon = null;
    public static ImageIcon idleIcon = null, idleSelectedIcon = null, runningIcon = null, runningSelectedIcon = null;
    public static ImageIcon activeIcon = null, activeSelectedIcon = null, inactiveIcon = null;
    public static ImageIcon errorIcon = null, errorSelectedIcon = null, connectingIcon = null, connectingSelectedIcon = null;
    public static ImageIcon configuredIcon = null, configuredSelectedIcon = null;
    public static ImageIcon unconfiguredIcon = null, unconfiguredSelectedIcon = null;
    public static ImageIcon unknownIcon = null, unknownSelectedIcon = null;
    public static ImageIcon noConfigStateIcon = null, stopStateIcon = null, waitStateIcon = null, unknownStateIcon = null;
    public static ImageIcon idleIcon0 = null, idleIcon1 = null, idleIcon2 = null, idleIcon3NoSetup = null, idleIcon3Setup = null;
    public static ImageIcon idleIcon4 = null, idleIcon5 = null, idleIconDefault = null;
    public static ImageIcon selectedIcon0 = null, selectedIcon1 = null, selectedIcon2 = null, selectedIcon3NoSetup = null;
    public static ImageIcon selectedIcon3Setup = null, selectedIcon4 = null, selectedIcon5 = null, selectedIconDefault = null;
    public static ImageIcon streamIcon0 = null, streamIcon1 = null, streamIcon2 = null, streamIconDefault = null;
    public static ImageIcon serviceIdleIcon = null, serviceRunningIcon = null, serviceWarningIcon = null, serviceUnknownIcon = null;

    /**
     * Being private, it leaves getInstance as the only way to get an instance.
     */
    private ThemeManager() {
        // Empty on purpose
    }
    /**
     * Stays 0 until a setTheme call gets through its branch and the field sharing; a call that
     * throws leaves the previous number here.
     */
    private int currentTheme;
    /**
     * Built lazily by getInstance on first use and then returned for every later call.
     */
    private static ThemeManager instance = null;
    /**
     * Null until the first setLanguage or setTheme loads a bundle; the getters hand out this same
     * reference.
     */
    private ResourceBundle resourceBundle;
    /** While setTheme runs, the notification waits until the theme is in place. */
    private boolean themeChanging;

    /**
     * Maps a language name to its locale; anything other than "Spanish"
     * falls back to US English.
     */
    private static Locale createLocale(String i_language) {
    	// Matching is exact and case-sensitive: "Spanish" gives es_ES, while "spanish", "French"
    	// or "" give en_US. A null name fails on the equals call.
    	Locale auxLocale = null;
    	
        if (i_language.equals("Spanish")) {
            auxLocale = new Locale("es", "ES");
        } else {
            auxLocale = new Locale("en", "US");
        }
        return auxLocale;
    }

    /**
     * Sets the JVM default locale and Swing's default for components created from now on, then
     * loads the bundle for that locale.
     */
    private void applyLocale(Locale locale) {
        // The default is set before getBundle runs because the standard lookup falls back to the
        // default locale's bundles when the requested one is missing. With both equal, a Spanish
        // request tries the es_ES bundle, then es, then the base bundle, and never the English
        // one.
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
        // The base name is resolved against the class path, so for es_ES a resource named
        // PolarPlusResources_es_ES or PolarPlusResources_es in this package is used if present. If
        // not even the base bundle exists, MissingResourceException comes out of this line.
        resourceBundle = ResourceBundle.getBundle("com.cytaria.polarplusmanager.userinterface.PolarPlusResources", locale);
        // Inside setTheme the flag is true, so the notification is left to setTheme, which sends
        // it once the fields are shared and currentTheme is set.
        if (!themeChanging) {
            notifyThemeChanged();
        }
    }

    /**
     * setChanged is required first because Observable.notifyObservers does nothing unless the
     * changed flag is set, and it clears the flag again after calling every observer. Observers
     * run synchronously on the calling thread, each getting the same new HelloNotification.
     */
    private void notifyThemeChanged() {
        setChanged();
        notifyObservers(new HelloNotification());
    }

    /**
     * Not synchronized: two threads making the first call at the same time could each build an
     * instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Fills the theme fields for the given number, shares them, records the number and then
     * notifies. Numbers other than 1, 2 and 3, including 0 and negatives, take the default branch.
     * Any exception stops the sequence where it occurs and is only printed, so the caller gets no
     * signal.
     */
    public final void setTheme(int theme) {
        try {
            // Set before the switch so the setLanguage call in each branch loads the bundle
            // without notifying observers halfway through.
            themeChanging = true;
            switch (theme) {
                // UIManager.put writes the developer defaults layer, which takes precedence over
                // look-and-feel defaults and survives later setLookAndFeel calls. The keys set
                // here therefore stay in force for later themes unless those themes write the same
                // key.
                case 1:
                    // New values for tabbed panes
                    UIManager.put("TabbedPane.contentAreaColor", Color.white);
                    UIManager.put("TabbedPane.selected", Color.white);
                    // New values for comboboxes
                    UIManager.put("ComboBox.background", Color.white);
                    UIManager.put("ComboBox.foreground", Color.black);
                    UIManager.put("ComboBox.selectionForeground", Color.white);
                    // Every selection background in this branch uses UiConstants.blueColor, paired
                    // with a white selection foreground.
                    UIManager.put("ComboBox.selectionBackground", UiConstants.blueColor);
                    // New Values for the JList
                    UIManager.put("List.selectionBackground", UiConstants.blueColor);
                    // New Values for the JTree
                    UIManager.put("Tree.selectionBackground", UiConstants.blueColor);
                    UIManager.put("Tree.selectionForeground", Color.white);
                    UIManager.put("Table.selectionBackground", UiConstants.blueColor);
                    UIManager.put("Table.selectionForeground", Color.white);
                    UIManager.put("TitledBorder.titleColor", Color.white);
                    UIManager.put("List.selectionForeground", Color.white);
                    UIManager.put("TextArea.selectionForeground", Color.white);
                    UIManager.put("TextPane.selectionForeground", Color.white);
                    UIManager.put("TextField.selectionForeground", Color.white);
                    UIManager.put("EditorPane.selectionForeground", Color.white);
                    UIManager.put("TextArea.selectionBackground", UiConstants.blueColor);
                    UIManager.put("TextPane.selectionBackground", UiConstants.blueColor);
                    UIManager.put("EditorPane.selectionBackground", UiConstants.blueColor);
                    UIManager.put("TextField.selectionBackground", UiConstants.blueColor);
                    // A matte border with insets top 0, left 0, bottom 1, right 0 draws only a
                    // one-pixel white line under the menu bar.
                    UIManager.put("MenuBar.border", BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
                    UIManager.put("Menu.opaque", true);
                    UIManager.put("Menu.foreground", Color.black);
                    UIManager.put("Menu.background", Color.white);
                    UIManager.put("Menu.selectionForeground", Color.white);
                    UIManager.put("Menu.selectionBackground", UiConstants.blueColor);
                    UIManager.put("MenuItem.foreground", Color.black);
                    UIManager.put("MenuItem.background", Color.white);
                    UIManager.put("MenuItem.selectionForeground", Color.white);
                    UIManager.put("MenuItem.selectionBackground", UiConstants.blueColor);
                    UIManager.put("CheckBoxMenuItem.background", Color.white);
                    UIManager.put("CheckBoxMenuItem.selectionBackground", UiConstants.blueColor);
                    UIManager.put("CheckBoxMenuItem.selectionForeground", Color.white);
                    UIManager.put("CheckBox.foreground", Color.white);
                    UIManager.put("Viewport.foreground", Color.white);
                    UIManager.put("TabbedPane.foreground", Color.white);
                    UIManager.put("RadioButton.foreground", Color.white);
                    UIManager.put("Spinner.foreground", Color.white);
                    UIManager.put("Slider.foreground", Color.white);
                    UIManager.put("CheckBoxMenuItem.font", UiConstants.tahomaPlainFont);
                    UIManager.put("MenuBar.font", UiConstants.tahomaPlainFont);
                    UIManager.put("MenuItem.font", UiConstants.tahomaPlainFont);
                    UIManager.put("Menu.font", UiConstants.tahomaPlainFont);
                    UIManager.put("List.font", UiConstants.tahomaPlainFont);
                    UIManager.put("TextArea.font", UiConstants.tahomaPlainFont);
                    UIManager.put("ToggleButton.font", UiConstants.tahomaPlainFont);
                    UIManager.put("ComboBox.font", UiConstants.tahomaPlainFont);
                    UIManager.put("OptionPane.font", UiConstants.tahomaPlainFont);
                    UIManager.put("ToolBar.font", UiConstants.tahomaPlainFont);
                    UIManager.put("Table.font", UiConstants.tahomaPlainFont);
                    UIManager.put("PopupMenu.font", UiConstants.tahomaPlainFont);
                    UIManager.put("TextField.font", UiConstants.tahomaPlainFont);
                    UIManager.put("ToolTip.font", UiConstants.tahomaPlainFont);
                    UIManager.put("Button.font", UiConstants.tahomaPlainFont);
                    UIManager.put("RadioButton.font", UiConstants.tahomaBoldFont);
                    UIManager.put("TabbedPane.font", UiConstants.tahomaBoldFont);
                    UIManager.put("Label.font", UiConstants.tahomaBoldFont);
                    UIManager.put("CheckBox.font", UiConstants.tahomaBoldFont);
                    UIManager.put("TitledBorder.font", UiConstants.tahomaBoldFont);

                    // MainFrame2 and ThemeManager are named here without import, so they share
                    // this package, and both getResource calls resolve "images/..." against the
                    // same package folder. getResource returns null for a file not on the class
                    // path.
                    appIcon = new ImageIcon(MainFrame2.class.getResource("images/polarplus_icono.gif"));
                    logoIcon = new ImageIcon(MainFrame2.class.getResource("images/logo.gif"));
                    cytariaIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon.gif"));
                    cytariaSmallIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon1.gif"));
                    noTuneIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.png"));
                    // This loads the same file as noTuneIcon. In this theme every plain and
                    // configuration icon pair up to nullConfigIcon uses one image, so plain and
                    // selected tree nodes look alike.
                    noTuneConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.png"));
                    redSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledRojo.png"));
                    redConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledRojo.png"));
                    yellowSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledAmarillo.png"));
                    yellowConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledAmarillo.png"));
                    greenSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledVerde.png"));
                    greenConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledVerde.png"));
                    outSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledNada.png"));
                    outConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledNada.png"));
                    blueStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blueDeluxe.gif"));
                    blueConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blueDeluxe.gif"));
                    nullIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    nullConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    badConnectedIcon = new ImageIcon(MainFrame2.class.getResource("images/badConnected.PNG"));
                    warningIcon = new ImageIcon(MainFrame2.class.getResource("images/red_warning.png"));
                    redStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_red.gif"));
                    blueStatPlainIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    greenStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_green.gif"));
                    yellowStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_yellow.gif"));
                    switchIcon = new ImageIcon(MainFrame2.class.getResource("images/switch.png"));
                    importDbIcon = new ImageIcon(ThemeManager.class.getResource("images/importDB.png"));
                    exportDbIcon = new ImageIcon(ThemeManager.class.getResource("images/exportDB.png"));
                    connectIcon = new ImageIcon(ThemeManager.class.getResource("images/connect.png"));
                    disconnectIcon = new ImageIcon(ThemeManager.class.getResource("images/disconnect.png"));
                    resetIcon = new ImageIcon(ThemeManager.class.getResource("images/reset.png"));
                    refreshIcon = new ImageIcon(ThemeManager.class.getResource("images/refresh.png"));
                    newIcon = new ImageIcon(ThemeManager.class.getResource("images/new.png"));
                    copyIcon = new ImageIcon(ThemeManager.class.getResource("images/copy.png"));
                    removeIcon = new ImageIcon(ThemeManager.class.getResource("images/remove.png"));
                    loadConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/load_stm_config.png"));
                    saveConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/save_stm_config.png"));
                    manualSearchIcon = new ImageIcon(ThemeManager.class.getResource("images/manual_search.png"));
                    searchIcon = new ImageIcon(ThemeManager.class.getResource("images/search.gif"));
                    settingsIcon = new ImageIcon(ThemeManager.class.getResource("images/settings.png"));
                    infoIcon = new ImageIcon(ThemeManager.class.getResource("images/info.png"));
                    modeIcon = new ImageIcon(ThemeManager.class.getResource("images/mode_mode.png"));


                    // Red 22, green 176, blue 211; the default branch uses the same colour.
                    themeColor = new Color(22, 176, 211);
                    defaultFont = UiConstants.courierPlainLargeFont;
                    boldFont = UiConstants.courierBoldLargeFont;
                    monoFont = UiConstants.courierPlainSmallFont;
                    monoAltFont = UiConstants.courierPlainSmallFont;
                    smallMonoFont = UiConstants.courierPlainSmallFont;
                    titleFont = UiConstants.courierPlainLargeFont;
                    largeMonoFont = UiConstants.courierPlainSmallFont;
                    productName = "POLARplus Manager";
                    supportEmail = "support@maker.example";
                    websiteUrl = "www.maker.example";
                    // The look and feel is installed after the puts. Swing components already on
                    // screen keep their old UI until they are updated. A look-and-feel class that
                    // cannot be loaded or used throws a checked exception, which the catch below
                    // takes.
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    // This forces English whatever language was set before. The observer
                    // notification is sent after the switch, once the shared fields and
                    // currentTheme are updated.
                    setLanguage("English");
                    break;
                // Only TitledBorder.titleColor is written here, so every other UIManager key keeps
                // the value a previous theme put, if any.
                case 2:
                	
                    UIManager.put("TitledBorder.titleColor", Color.white);
                    appIcon = new ImageIcon(MainFrame2.class.getResource("images/fteApplicationLogo.png"));
                    logoIcon = new ImageIcon(MainFrame2.class.getResource("images/fteBigLogo.png"));
                    cytariaIcon = new ImageIcon(MainFrame2.class.getResource("images/fteMediumLogo.png"));
                    cytariaSmallIcon = new ImageIcon(MainFrame2.class.getResource("images/fteSmallLogo.png"));
                    // Unlike themes 1 and 3, each configuration icon here has its own config_*.gif
                    // file, so selected tree nodes differ from plain ones.
                    noTuneIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.gif"));
                    noTuneConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_noTune.gif"));
                    redSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_red.gif"));
                    redConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_red.gif"));
                    yellowSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_yellow.gif"));
                    yellowConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_yellow.gif"));
                    greenSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_green.gif"));
                    greenConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_green.gif"));
                    outSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_out.gif"));
                    outConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_out.gif"));
                    blueStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    blueConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_blue.gif"));
                    nullIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    nullConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_null.gif"));
                    badConnectedIcon = new ImageIcon(MainFrame2.class.getResource("images/badConnected.PNG"));
                    warningIcon = new ImageIcon(MainFrame2.class.getResource("images/red_warning.png"));
                    redStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_red.gif"));
                    blueStatPlainIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    greenStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_green.gif"));
                    yellowStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_yellow.gif"));
                    switchIcon = new ImageIcon(MainFrame2.class.getResource("images/switch.png"));
                    importDbIcon = new ImageIcon(ThemeManager.class.getResource("images/importDB.png"));
                    exportDbIcon = new ImageIcon(ThemeManager.class.getResource("images/exportDB.png"));
                    connectIcon = new ImageIcon(ThemeManager.class.getResource("images/connect.png"));
                    disconnectIcon = new ImageIcon(ThemeManager.class.getResource("images/disconnect.png"));
                    resetIcon = new ImageIcon(ThemeManager.class.getResource("images/reset.png"));
                    refreshIcon = new ImageIcon(ThemeManager.class.getResource("images/refresh.png"));
                    newIcon = new ImageIcon(ThemeManager.class.getResource("images/new.png"));
                    copyIcon = new ImageIcon(ThemeManager.class.getResource("images/copy.png"));
                    removeIcon = new ImageIcon(ThemeManager.class.getResource("images/remove.png"));
                    loadConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/load_stm_config.png"));
                    saveConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/save_stm_config.png"));
                    manualSearchIcon = new ImageIcon(ThemeManager.class.getResource("images/manual_search.png"));
                    searchIcon = new ImageIcon(ThemeManager.class.getResource("images/search.gif"));
                    settingsIcon = new ImageIcon(ThemeManager.class.getResource("images/settings.png"));
                    // The only icon besides the logos that differs from theme 1's files.
                    modeIcon = new ImageIcon(ThemeManager.class.getResource("images/mode_fte.png"));
                    infoIcon = new ImageIcon(ThemeManager.class.getResource("images/info.png"));
                    // Red 48, green 56, blue 58.
                    themeColor = new Color(48, 56, 58);
                    defaultFont = UiConstants.courierNewBoldFont;
                    boldFont = UiConstants.courierNewBoldFont;
                    monoFont = UiConstants.courierNewPlainFont;
                    monoAltFont = UiConstants.courierNewPlainFont;
                    smallMonoFont = UiConstants.courierPlainSmallFont;
                    titleFont = UiConstants.courierNewBoldFont;
                    largeMonoFont = UiConstants.courierPlainSmallFont;
                    productName = "IP LAN TV Manager";
                    supportEmail = "service@partner.example";
                    websiteUrl = "www.partner.example";
                    // The system look and feel depends on the platform the program runs on, so
                    // this theme can look different from one machine to another.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    setLanguage("English");
                    break;
                // This branch assigns only part of the static fields. logoIcon,
                // themeColor, boldFont, titleFont, largeMonoFont and the toolbar icons from
                // switchIcon onward are left as they were, so they are null if this is the first
                // theme applied.
                case 3:
                    // Theme 3 makes menus non-opaque with white text, while menu items stay opaque
                    // white with black text.
                    UIManager.put("MenuBar.border", BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
                    UIManager.put("Menu.opaque", false);
                    UIManager.put("Menu.foreground", Color.white);
                    UIManager.put("Menu.selectionForeground", Color.white);
                    UIManager.put("Menu.selectionBackground", UiConstants.blueColor);
                    UIManager.put("Menu.font", UiConstants.tahomaBoldFont);
                    UIManager.put("MenuItem.foreground", Color.black);
                    UIManager.put("MenuItem.background", Color.white);
                    UIManager.put("MenuItem.selectionForeground", Color.white);
                    UIManager.put("MenuItem.selectionBackground", UiConstants.blueColor);
                    UIManager.put("MenuItem.font", UiConstants.tahomaPlainFont);
                    UIManager.put("TitledBorder.titleColor", Color.white);
                    UIManager.put("TitledBorder.font", UiConstants.tahomaBoldFont);
                    // New values for comboboxes
                    UIManager.put("ComboBox.background", Color.white);
                    UIManager.put("ComboBox.foreground", Color.black);
                    UIManager.put("ComboBox.selectionForeground", Color.white);
                    UIManager.put("ComboBox.selectionBackground", UiConstants.blueColor);
                    UIManager.put("ComboBox.font", UiConstants.tahomaPlainFont);
                    UIManager.put("Button.font", UiConstants.tahomaPlainFont);
                    UIManager.put("TabbedPane.contentAreaColor", Color.white);
                    UIManager.put("TabbedPane.selected", Color.white);
                    UIManager.put("TabbedPane.font", UiConstants.tahomaBoldFont);
                    

                    // Loads a set of status lights like theme 1's, with shared files for plain and
                    // configuration icons, but a different application icon.
                    appIcon = new ImageIcon(MainFrame2.class.getResource("images/pegasoApplicationLogo.png"));
                    cytariaIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon.gif"));
                    cytariaSmallIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon1.gif"));
                    noTuneIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.png"));
                    noTuneConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.png"));
                    redSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledRojo.png"));
                    redConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledRojo.png"));
                    yellowSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledAmarillo.png"));
                    yellowConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledAmarillo.png"));
                    greenSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledVerde.png"));
                    greenConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledVerde.png"));
                    outSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/ledNada.png"));
                    outConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/ledNada.png"));
                    blueStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blueDeluxe.gif"));
                    blueConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blueDeluxe.gif"));
                    nullIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    nullConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    badConnectedIcon = new ImageIcon(MainFrame2.class.getResource("images/badConnected.PNG"));
                    warningIcon = new ImageIcon(MainFrame2.class.getResource("images/red_warning.png"));
                    redStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_red.gif"));
                    blueStatPlainIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    greenStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_green.gif"));
                    yellowStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_yellow.gif"));

                    

                    // Only defaultFont and the three small mono fonts are set; boldFont, titleFont
                    // and largeMonoFont keep their earlier values.
                    defaultFont = UiConstants.configToolFont;
                    monoFont = UiConstants.courierPlainSmallFont;
                    monoAltFont = UiConstants.courierPlainSmallFont;
                    smallMonoFont = UiConstants.courierPlainSmallFont;
                    productName = "Pegaso Configuration Tool";
                    supportEmail = "support@maker.example";
                    websiteUrl = "www.maker.example";
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    // The language comes from the device settings rather than being fixed to
                    // English, so only a setting of exactly "Spanish" gives the es_ES bundle.
                    setLanguage(DeviceManager.getInstance().getSystemSettings().getLanguage());
                    break;

                // Writes no UIManager keys at all, so whatever puts an earlier theme made stay in
                // force.
                default:
                    appIcon = new ImageIcon(MainFrame2.class.getResource("images/polarplus_icono.jpg"));
                    logoIcon = new ImageIcon(MainFrame2.class.getResource("images/logo_cytaria.jpg"));
                    cytariaIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon.gif"));
                    // The only branch that loads sidsaicon0 for the small logo and JPEG files for
                    // the application icon and logo.
                    cytariaSmallIcon = new ImageIcon(MainFrame2.class.getResource("images/sidsaicon0.gif"));
                    noTuneIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_noTune.gif"));
                    noTuneConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_noTune.gif"));
                    redSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_red.gif"));
                    redConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_red.gif"));
                    yellowSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_yellow.gif"));
                    yellowConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_yellow.gif"));
                    greenSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_green.gif"));
                    greenConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_green.gif"));
                    outSemaIcon = new ImageIcon(MainFrame2.class.getResource("images/sema_out.gif"));
                    outConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_out.gif"));
                    blueStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    blueConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_blue.gif"));
                    nullIcon = new ImageIcon(MainFrame2.class.getResource("images/icon_nul.gif"));
                    nullConfigIcon = new ImageIcon(MainFrame2.class.getResource("images/config_null.gif"));
                    badConnectedIcon = new ImageIcon(MainFrame2.class.getResource("images/badConnected.PNG"));
                    warningIcon = new ImageIcon(MainFrame2.class.getResource("images/red_warning.png"));
                    redStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_red.gif"));
                    blueStatPlainIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_blue.gif"));
                    greenStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_green.gif"));
                    yellowStatIcon = new ImageIcon(MainFrame2.class.getResource("images/stat_yellow.gif"));
                    switchIcon = new ImageIcon(MainFrame2.class.getResource("images/switch.png"));
                    importDbIcon = new ImageIcon(ThemeManager.class.getResource("images/importDB.png"));
                    exportDbIcon = new ImageIcon(ThemeManager.class.getResource("images/exportDB.png"));
                    connectIcon = new ImageIcon(ThemeManager.class.getResource("images/connect.png"));
                    disconnectIcon = new ImageIcon(ThemeManager.class.getResource("images/disconnect.png"));
                    resetIcon = new ImageIcon(ThemeManager.class.getResource("images/reset.png"));
                    refreshIcon = new ImageIcon(ThemeManager.class.getResource("images/refresh.png"));
                    newIcon = new ImageIcon(ThemeManager.class.getResource("images/new.png"));
                    copyIcon = new ImageIcon(ThemeManager.class.getResource("images/copy.png"));
                    removeIcon = new ImageIcon(ThemeManager.class.getResource("images/remove.png"));
                    loadConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/load_stm_config.png"));
                    saveConfigIcon = new ImageIcon(ThemeManager.class.getResource("images/save_stm_config.png"));
                    manualSearchIcon = new ImageIcon(ThemeManager.class.getResource("images/manual_search.png"));
                    searchIcon = new ImageIcon(ThemeManager.class.getResource("images/search.gif"));
                    settingsIcon = new ImageIcon(ThemeManager.class.getResource("images/settings.png"));
                    modeIcon = new ImageIcon(ThemeManager.class.getResource("images/mode_mode.png"));
                    infoIcon = new ImageIcon(ThemeManager.class.getResource("images/info.png"));
                    themeColor = new Color(22, 176, 211);
                    // The same font choices as theme 2, with theme 1's colour and strings.
                    defaultFont = UiConstants.courierNewBoldFont;
                    boldFont = UiConstants.courierNewBoldFont;
                    monoFont = UiConstants.courierNewPlainFont;
                    monoAltFont = UiConstants.courierNewPlainFont;
                    smallMonoFont = UiConstants.courierPlainSmallFont;
                    titleFont = UiConstants.courierNewBoldFont;
                    largeMonoFont = UiConstants.courierPlainSmallFont;
                    productName = "POLARplus Manager";
                    supportEmail = "support@maker.example";
                    websiteUrl = "www.maker.example";
                    // Uses the platform's look and feel, like theme 2.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    setLanguage("English");
                    break;
            }
            // Runs only after the branch has finished, so the shared names never mix values from
            // two themes when no exception occurs.
            shareThemeFields();
            // The number is recorded after sharing, so getTheme and its aliases report a theme
            // only once its fields are in place.
            currentTheme = theme;
            // The flag is cleared before notifying, so an observer that calls setLanguage from its
            // update method gets its own notification.
            themeChanging = false;
            notifyThemeChanged();
        } catch (Exception ex) {
            themeChanging = false;
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 before any theme has been applied.
     */
    public final int getTheme() {
        return currentTheme;
    }

    /**
     * Null until a language has been applied by setLanguage or setTheme.
     */
    public final ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * This is public so the language can change without reapplying a theme. It does not touch
     * currentTheme or any static field, and every call notifies observers, from within setTheme
     * once the theme is in place. A null name throws
     * NullPointerException. A missing bundle throws MissingResourceException to the caller, except
     * when called from setTheme, where both are caught.
     */
    public final void setLanguage(String i_language) {
    	// Called outside setTheme, the flag is false, so applyLocale notifies observers as soon as
    	// the bundle loads.
    	Locale locale;
    	locale = createLocale(i_language);
        applyLocale(locale);

    }

    /**
     * Copies the theme's fields to the names the windows, trees and actions read them under.
     * Plain tree icons are the status lights, selected ones the configuration icons.
     */
    private static void shareThemeFields() {
        appName = productName;
        applicationName = productName;
        titleText = websiteUrl;
        subtitleText = supportEmail;
        logoText = logoIcon;
        applicationIcon = appIcon;
        backgroundColor = themeColor;
        menuBackground = themeColor;
        plainFont = defaultFont;
        selectedFont = boldFont;
        treeFont = defaultFont;
        serviceFont = monoFont;
        streamFont = monoFont;
        streamAddressFont = monoAltFont;
        streamInfoFont = smallMonoFont;
        streamInfo2Font = largeMonoFont;
        // A chained assignment evaluates right to left, so all three names end up holding the
        // newIcon reference.
        addIcon = ADD_ICON = ADD_PID_ICON = newIcon;
        deleteIcon = deleteOutputIcon = removeIcon;
        saveIcon = SAVE_ICON = saveMultiplexIcon = saveOrionIcon = saveConfigIcon;
        loadIcon = loadConfigurationIcon = loadConfigIcon;
        CONNECT_ICON = connectIcon;
        REFRESH_ICON = REFRESH_MULTIPLEXING_ICON = refreshIcon;
        DEVICE_SETTINGS_ICON = settingsIcon;
        automaticSearchIcon = searchIcon;
        moreInfoIcon = infoIcon;
        importIcon = importDbIcon;
        exportIcon = exportDbIcon;
        // nullIcon also backs noConfigStateIcon and idleIcon5, so all three show the same image.
        idleIcon = nullIcon;
        idleSelectedIcon = nullConfigIcon;
        runningIcon = greenSemaIcon;
        runningSelectedIcon = greenConfigIcon;
        activeIcon = blueStatIcon;
        activeSelectedIcon = blueConfigIcon;
        // inactiveIcon, configuredIcon and idleIcon4 all share outSemaIcon.
        inactiveIcon = outSemaIcon;
        errorIcon = redSemaIcon;
        errorSelectedIcon = redConfigIcon;
        connectingIcon = yellowSemaIcon;
        connectingSelectedIcon = yellowConfigIcon;
        configuredIcon = outSemaIcon;
        configuredSelectedIcon = outConfigIcon;
        unconfiguredIcon = noTuneIcon;
        unconfiguredSelectedIcon = noTuneConfigIcon;
        // Both names get badConnectedIcon, so unknown nodes look the same whether or not they are
        // selected.
        unknownIcon = badConnectedIcon;
        unknownSelectedIcon = badConnectedIcon;
        noConfigStateIcon = nullIcon;
        stopStateIcon = redStatIcon;
        waitStateIcon = yellowStatIcon;
        unknownStateIcon = blueStatPlainIcon;
        // Device status 0..5: no tune, error, connecting, running (plain or deluxe set-up), out, none.
        idleIcon0 = noTuneIcon;
        selectedIcon0 = noTuneConfigIcon;
        idleIcon1 = redSemaIcon;
        selectedIcon1 = redConfigIcon;
        idleIcon2 = yellowSemaIcon;
        selectedIcon2 = yellowConfigIcon;
        idleIcon3NoSetup = greenSemaIcon;
        selectedIcon3NoSetup = greenConfigIcon;
        idleIcon3Setup = blueStatIcon;
        selectedIcon3Setup = blueConfigIcon;
        idleIcon4 = outSemaIcon;
        selectedIcon4 = outConfigIcon;
        idleIcon5 = nullIcon;
        selectedIcon5 = nullConfigIcon;
        // Both default names share warningIcon, so no status outside the numbered ones has a
        // separate selected look.
        idleIconDefault = warningIcon;
        selectedIconDefault = warningIcon;
        // Stream and service icons map the same four stat images in the same order: red, green,
        // yellow and plain blue.
        streamIcon0 = redStatIcon;
        streamIcon1 = greenStatIcon;
        streamIcon2 = yellowStatIcon;
        streamIconDefault = blueStatPlainIcon;
        serviceIdleIcon = redStatIcon;
        serviceRunningIcon = greenStatIcon;
        serviceWarningIcon = yellowStatIcon;
        serviceUnknownIcon = blueStatPlainIcon;
    }

    /** The profile the program was started with picks the theme. */
    public final void setMode(int mode) {
        // Does exactly what setTheme does for the same number, including the default branch for
        // unknown values.
        setTheme(mode);
    }

    /** The dialogs read the theme number under these names. */
    public final int getMode() {
        // This and every getter down to getButtonStyle return the same currentTheme value: 0
        // before the first theme, and the previous number after a failed setTheme.
        return currentTheme;
    }

    public final int getStyle() {
        return currentTheme;
    }

    public final int getLayoutMode() {
        return currentTheme;
    }

    public final int getLayoutStyle() {
        return currentTheme;
    }

    public final int getLayoutType() {
        return currentTheme;
    }

    public final int getLookStyle() {
        return currentTheme;
    }

    public final int getSkinType() {
        return currentTheme;
    }

    public final int getThemeId() {
        return currentTheme;
    }

    public final int getThemeMode() {
        return currentTheme;
    }

    public final int getThemeType() {
        return currentTheme;
    }

    public final int getDisplayMode() {
        return currentTheme;
    }

    public final int getHeaderPosition() {
        return currentTheme;
    }

    public final int getButtonStyle() {
        return currentTheme;
    }

    /** The bundle of the current language, as getResourceBundle. */
    public final ResourceBundle getBundle() {
        // This, getResources and getMessages return the very reference getResourceBundle returns,
        // null until a language has been applied.
        return resourceBundle;
    }

    public final ResourceBundle getResources() {
        return resourceBundle;
    }

    public final ResourceBundle getMessages() {
        return resourceBundle;
    }
}
