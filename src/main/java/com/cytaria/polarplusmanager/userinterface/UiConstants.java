/*
 * Collects shared Swing resources as public static constants: icons loaded from classpath images,
 * colors, fonts and label arrays for dialog buttons. Every field is built once, in declaration
 * order, when the class is first initialized, so the first read of any one of them also loads all
 * the image files below.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class UiConstants
{
    /**
     * A relative path such as images/alarmDisable.png resolves against the package of MainFrame2,
     * so the file must sit in an images folder beside that class. A missing file makes getResource
     * return null, and the ImageIcon constructor then throws, which aborts class initialization
     * and leaves every constant here unusable.
     */
    public static final ImageIcon alarmDisableIcon = new ImageIcon(MainFrame2.class.getResource("images/alarmDisable.png"));
    public static final ImageIcon alarmOffIcon = new ImageIcon(MainFrame2.class.getResource("images/alarmOff.png"));
    public static final ImageIcon alarmOnIcon = new ImageIcon(MainFrame2.class.getResource("images/alarmOn.png"));
    public static final ImageIcon bulletBlueIcon = new ImageIcon(MainFrame2.class.getResource("images/bullet_blue.png"));

    /**
     * These four use .gif files while the rest use .png, so each resource name must keep the
     * extension of the file actually on the classpath.
     */
    public static final ImageIcon dataPidIcon = new ImageIcon(MainFrame2.class.getResource("images/data_pid.gif"));
    public static final ImageIcon pcrPidIcon = new ImageIcon(MainFrame2.class.getResource("images/pcr_pid.gif"));
    public static final ImageIcon soundPidIcon = new ImageIcon(MainFrame2.class.getResource("images/sound_pid.gif"));
    public static final ImageIcon videoPidIcon = new ImageIcon(MainFrame2.class.getResource("images/video_pid.gif"));

    /**
     * From here on, lookups resolve against ActionToolBar's package instead, so moving either
     * class to another package changes where its images are found.
     */
    public static final ImageIcon uploadIcon = new ImageIcon(ActionToolBar.class.getResource("images/upload.png"));
    public static final ImageIcon uploadAllIcon = new ImageIcon(ActionToolBar.class.getResource("images/upload_all.png"));
    public static final ImageIcon stopIcon = new ImageIcon(ActionToolBar.class.getResource("images/stop.png"));
    public static final ImageIcon startIcon = new ImageIcon(ActionToolBar.class.getResource("images/start.png"));
    public static final ImageIcon createStrmItemIcon = new ImageIcon(ActionToolBar.class.getResource("images/create_strm_item.png"));
    public static final ImageIcon normalViewIcon = new ImageIcon(ActionToolBar.class.getResource("images/normal_view.png"));
    public static final ImageIcon advancedViewIcon = new ImageIcon(ActionToolBar.class.getResource("images/advanced_view.png"));
    public static final ImageIcon camInfoIcon = new ImageIcon(ActionToolBar.class.getResource("images/cam_info.png"));
    public static final ImageIcon camMmiIcon = new ImageIcon(ActionToolBar.class.getResource("images/cam_mmi.png"));
    public static final ImageIcon slotAIcon = new ImageIcon(ActionToolBar.class.getResource("images/slot_a.png"));
    public static final ImageIcon slotBIcon = new ImageIcon(ActionToolBar.class.getResource("images/slot_b.png"));
    public static final ImageIcon modulateIcon = new ImageIcon(ActionToolBar.class.getResource("images/modulate.png"));
    public static final ImageIcon multiplexIcon = new ImageIcon(ActionToolBar.class.getResource("images/multiplex.png"));

    // Different colors.


    public static final Color transparentColor = new Color(0x00, 0x00, 0x00, 0x00);
    /**
     * Each argument is a 0 to 255 channel value. For example, 0x31, 0x6A and 0xC5 are red 49,
     * green 106 and blue 197, and the three-argument form is fully opaque, unlike the alpha of
     * zero above.
     */
    public static final Color blueColor = new Color(0x31, 0x6A, 0xC5);
    public static final Color skyBlueColor = new Color(0x00, 0xB4, 0xFF);
    public static final Color cyanColor = new Color(0x00, 0xE6, 0xFF);
    public static final Color yellowColor = new Color(0xD8, 0xC9, 0x0E);
    /**
     * Written in decimal but on the same 0 to 255 scale as the hex values.
     */
    public static final Color greenColor = new Color(88,201,88);


    // Different types of fonts.
    public static final Font tahomaPlainFont = new Font("Tahoma", Font.PLAIN, 11);

    /**
     * Sizes are in points. If a family such as Tahoma is not installed, Font falls back to a
     * default family while keeping the style and size, so the text looks different from one
     * machine to another.
     */
    public static final Font tahomaBoldFont = new Font("Tahoma", Font.BOLD, 11);

    public static final Font configToolFont = new Font("Tahoma", Font.PLAIN, 12);

    public static final Font tahomaBoldLargeFont = new Font("Tahoma", Font.BOLD, 26);
    public static final Font lucidaBoldFont = new Font("Lucida", Font.BOLD, 15);
    public static final Font courierPlainSmallFont = new Font("Courier", Font.PLAIN, 11);
    public static final Font courierPlainFont = new Font("Courier", Font.PLAIN, 12);

    public static final Font courierPlainLargeFont = new Font("Courier", Font.PLAIN, 13);
    public static final Font courierBoldFont = new Font("Courier", Font.BOLD, 12);
    public static final Font courierBoldLargeFont = new Font("Courier", Font.BOLD, 13);
    public static final Font courierNewPlainFont = new Font("Courier New", Font.PLAIN, 11);
    public static final Font courierNewBoldFont = new Font("Courier New", Font.BOLD, 13);
    public static final Font trebuchetBoldFont = new Font("Trebuchet", Font.BOLD, 14);
    public static final Font trebuchetBoldLargeFont = new Font("Trebuchet", Font.BOLD, 16);
    public static final Font trebuchetBoldHugeFont = new Font("Trebuchet", Font.BOLD, 22);
    public static final Font verdanaBoldHugeFont = new Font("Verdana", Font.BOLD, 30);
    public static final Font arialUnicodeBoldHugeFont = new Font("Arial Unicode", Font.BOLD, 30);


    /**
     * Final fixes only the array reference, not its contents. Writing an element changes the label
     * for all code that reads the field.
     */
    public static final String[] okOptions =
            {"OK"};
    public static final String[] okCancelOptions =
            {"OK", "Cancel"};
    public static final String[] yesNoOptions =
            {"Yes", "No"};
    public static final String[] yesNoCancelOptions =
            {"Yes", "No", "Cancel"};
    /**
     * The order fixes each label's index: 0 is Try again, 1 is Suspend & Try again and 2 is
     * Cancel.
     */
    public static final String[] retryOptions =
            {"Try again", "Suspend & Try again", "Cancel"};


}
