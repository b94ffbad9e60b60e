/*
 * A Swing window that shows the screens of an interactive menu session driven by an MmiManager and
 * feeds the user's clicks and typed text back to it. The constructor registers the frame as the
 * manager's listener, builds a left screen area and a right on-screen keypad, and opens on a
 * two-entry menu read from describeSlots(). After that the manager drives the display by calling
 * showMenu, showMessage, showSelectionList, showChoiceList, showInputPrompt or close, and each
 * show call wipes contentPanel before drawing. Keypad clicks append digits to the prompt's text
 * field or send requests and key presses back through handleRequest, handleKeyPress and
 * sendTextAnswer. The awaitingInput and maxLength fields, set by the last prompt, decide whether
 * OK sends typed text or a plain key press.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.NetException;
import com.cytaria.cimmi.MmiManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Frame split into a scrollable screen on the left and a clickable keypad on the right; the screen
 * content is rebuilt on each call from the client.
 */
public class CommonInterfaceFrame extends JFrame
{
    // Static components at this class, button icons

    // Normal state
    private static final ImageIcon iconOne = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_one.png"));
    private static final ImageIcon iconTwo = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_two.png"));
    private static final ImageIcon iconThree = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_three.png"));
    private static final ImageIcon iconFour = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_four.png"));
    private static final ImageIcon iconFive = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_five.png"));
    private static final ImageIcon iconSix = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_six.png"));
    private static final ImageIcon iconSeven = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_seven.png"));
    private static final ImageIcon iconEight = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_eight.png"));
    private static final ImageIcon iconNine = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_nine.png"));
    private static final ImageIcon iconZero = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_zero.png"));

    // Pressed state
    private static final ImageIcon iconOnePressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_one_press.png"));
    private static final ImageIcon iconTwoPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_two_press.png"));
    private static final ImageIcon iconThreePressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_three_press.png"));
    private static final ImageIcon iconFourPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_four_press.png"));
    private static final ImageIcon iconFivePressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_five_press.png"));
    private static final ImageIcon iconSixPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_six_press.png"));
    private static final ImageIcon iconSevenPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_seven_press.png"));
    private static final ImageIcon iconEightPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_eight_press.png"));
    private static final ImageIcon iconNinePressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_nine_press.png"));
    private static final ImageIcon iconZeroPressed = new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_zero_press.png"));


    // Static components at this class, fonts.
    private static final Font optionFont = UiConstants.trebuchetBoldLargeFont;
    private static final Font promptFont = UiConstants.trebuchetBoldHugeFont;
    private static final Font titleFont = UiConstants.verdanaBoldHugeFont;
    private static final Font subtitleFont = UiConstants.arialUnicodeBoldHugeFont;
    private static final Font footerFont = UiConstants.trebuchetBoldFont;

    // Separated Panel to split Screen and Buttons
    private JSplitPane splitPane = null;

    // Left Panel
    private JPanel leftPanel = null;
    /**
     * Holds whatever the current screen shows; every show method removes all of its children
     * first, and the digit and OK handlers read its last child as the input field.
     */
    private JPanel contentPanel = null;
    private JScrollPane scrollPane = null;
    private JPanel menuPanel = null;
    private JLabel firstMenuItem = null;
    private JLabel secondMenuItem = null;

    // Right Panel
    private JPanel keypadPanel = null;
    /**
     * Keypad buttons are JLabels told apart by their component name, so each setName value in
     * buildComponents must match a string tested in the keypad listener.
     */
    private JLabel buttonOneLabel = null;
    private JLabel buttonTwoLabel = null;
    private JLabel buttonThreeLabel = null;
    private JLabel buttonFourLabel = null;
    private JLabel buttonFiveLabel = null;
    private JLabel buttonSixLabel = null;
    private JLabel buttonSevenLabel = null;
    private JLabel buttonEightLabel = null;
    private JLabel buttonNineLabel = null;
    private JLabel buttonZeroLabel = null;
    private JLabel backLabel = null;
    private JLabel exitLabel = null;
    private JLabel topLabel = null;
    private JLabel bottomLabel = null;
    private JLabel rightLabel = null;
    private JLabel leftLabel = null;
    private JLabel okLabel = null;

    /**
     * Set to true only by showInputPrompt; cleared by every other show method and by a submit that
     * passes the length check. While true, digits append to the field and OK sends the text
     * instead of a key press.
     */
    private boolean awaitingInput = false;
    /**
     * Limit from the last prompt, checked only in submit; digits are appended without any length
     * check.
     */
    private int maxLength = 0;

    /**
     * Session object that receives requests, key presses and text answers, and which calls the
     * public show methods back on this frame.
     */
    private MmiManager client;

    /**
     * Registers this frame as the listener before any component exists, then builds the layout
     * before showMenu, which needs contentPanel. The first two entries of describeSlots() become
     * the initial menu. Any exception inside the try, including a Vector with fewer than two
     * entries, is printed, and the frame is then neither packed nor made visible.
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    public CommonInterfaceFrame(MmiManager client) throws NetException
    {
        this.client = client;
        this.client.setListener(this);
        try
        {
            buildComponents();
            Vector descriptions = this.client.describeSlots();
            String firstItem = (String) descriptions.get(0);
            String secondItem = (String) descriptions.get(1);
            showMenu(firstItem, secondItem);
            setTitle("Common Interface");
            pack();
            setVisible(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the normal icon, then, only while a prompt is showing, appends "1" to the text
     * field. The field is found as the last child of contentPanel, which holds because
     * showInputPrompt adds it last. If the screen shows something else, or is empty, the cast or
     * lookup fails and the click is silently ignored.
     */
    private void appendOne()
    {
        buttonOneLabel.setIcon(iconOne);

        if (awaitingInput)
        {
            try
            {
                JTextField inputField = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String text = inputField.getText();
                text = text.concat("1");

                inputField.setText(text);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    /**
     * Same steps as appendOne with the digit "2"; appendThree to appendZero follow the same
     * pattern for their own digits.
     */
    private void appendTwo()
    {
        buttonTwoLabel.setIcon(iconTwo);

        if (awaitingInput)
        {
            try
            {
                JTextField inputField = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String text = inputField.getText();
                text = text.concat("2");

                inputField.setText(text);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendThree()
    {
        buttonThreeLabel.setIcon(iconThree);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("3");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendFour()
    {
        buttonFourLabel.setIcon(iconFour);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("4");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendFive()
    {
        buttonFiveLabel.setIcon(iconFive);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("5");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendSix()
    {
        buttonSixLabel.setIcon(iconSix);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("6");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendSeven()
    {
        buttonSevenLabel.setIcon(iconSeven);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("7");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendEight()
    {
        buttonEightLabel.setIcon(iconEight);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("8");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendNine()
    {
        buttonNineLabel.setIcon(iconNine);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("9");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    private void appendZero()
    {
        buttonZeroLabel.setIcon(iconZero);

        if (awaitingInput)
        {
            try
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();
                txt = txt.concat("0");

                t.setText(txt);
            }
            catch (Exception ex)
            { // Do nothing
            }
        }
    }

    /**
     * Sends request 202 and leaves the wait cursor on; it is reset only when the client calls one
     * of the show methods.
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    private void goBack()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            client.handleRequest(202);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends request 200 and restores the default cursor itself, because the window may be closing
     * and no further screen may follow. Also called from the window-closing handler.
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    private void exit()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            client.handleRequest(200);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * OK button. With a prompt showing, the field text is checked against maxLength: with
     * maxLength 4, "12345" (5 characters) shows a warning, keeps the prompt and restores the
     * cursor, while "1234" clears awaitingInput and goes to sendTextAnswer(201, text). With no
     * prompt, key 0 is sent through handleKeyPress(201, 0). On both send paths the wait cursor
     * stays until the next show call.
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    private void submit()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            byte pushedKey = 0;
            if (awaitingInput)
            {
                JTextField t = (JTextField) contentPanel.getComponent(contentPanel.getComponentCount() - 1);
                String txt = t.getText();

                if (txt.length() > maxLength)
                {
                    String errorMsg = "The response is too long. The maximum long is " + maxLength;
                    JOptionPane.showOptionDialog(this, errorMsg, "Check Input Data", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    return;
                }
                else
                {
                    awaitingInput = false;
                    client.sendTextAnswer(201, txt);
                    return;
                }
            }
            client.handleKeyPress(201, pushedKey);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Method created to arrange all the components on the frame and assign
    // listener and other features.
    private void buildComponents()
    {
        // Compute the frame size from the screen dimension.
        Dimension frameSize = new Dimension((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width
            ) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);

        // Create the contentPanel that will hold the Screen contents. It uses a
        // GridBagLayout for proper arrangement of the components; the TV frame
        // picture loaded from the resources is used as its border.
        contentPanel = new JPanel(new GridBagLayout());
        // TV-frame image painted as a tiled matte border with 23 pixels top and bottom and 20
        // pixels left and right; it is combined with a bevel below and set on the scroll pane
        // rather than on contentPanel.
        MatteBorder mb = BorderFactory.createMatteBorder(23, 20, 23, 20, new ImageIcon(CommonInterfaceFrame.class.getResource("images/marco_tv.png")));

        // Create the JScrollPane to overcome the space limitations.
        scrollPane = new JScrollPane(contentPanel);
        // frameSize is half of the screen size minus the frame's current size, which is computed
        // before pack; with a 1920x1080 screen and a 0x0 frame it gives 960x540.
        scrollPane.setPreferredSize(frameSize);

        // Assign border to this panel
        // Create border.
        Border rb = BorderFactory.createRaisedBevelBorder();
        // The raised bevel is the outer border and the TV picture the inner one.
        Border leb = BorderFactory.createCompoundBorder(rb, mb);
        scrollPane.setBorder(leb);

        // leftPanel to contain the scrollPane content
        leftPanel = new JPanel(new BorderLayout());
        // BorderLayout.CENTER lets the scroll pane fill the whole left side.
        leftPanel.add(scrollPane, BorderLayout.CENTER);


        // Create the listener for the keypad buttons.
        MouseListener buttonListener = new MouseListener()
        {
            // Only left-button clicks act. The sender is identified by its component name: digits
            // append, Back and Exit send requests, OK submits, and the four arrow buttons return
            // without doing anything. A click on any other label does nothing.
            public final void mouseClicked(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    // The cast to JLabel holds because this listener is only attached to the
                    // keypad labels created below.
                    String sender = ((JLabel) e.getSource()).getName();
                    if (sender.equals("Button_One"))
                    {
                        appendOne();
                    }
                    else if (sender.equals("Button_Two"))
                    {
                        appendTwo();
                    }
                    else if (sender.equals("Button_Three"))
                    {
                        appendThree();
                    }
                    else if (sender.equals("Button_Four"))
                    {
                        appendFour();
                    }
                    else if (sender.equals("Button_Five"))
                    {
                        appendFive();
                    }
                    else if (sender.equals("Button_Six"))
                    {
                        appendSix();
                    }
                    else if (sender.equals("Button_Seven"))
                    {
                        appendSeven();
                    }
                    else if (sender.equals("Button_Eight"))
                    {
                        appendEight();
                    }
                    else if (sender.equals("Button_Nine"))
                    {
                        appendNine();
                    }
                    else if (sender.equals("Button_Zero"))
                    {
                        appendZero();
                    }
                    else if (sender.equals("Back"))
                    {
                        goBack();
                    }
                    else if (sender.equals("Exit"))
                    {
                        exit();
                    }
                    else if (sender.equals("Button_Top"))
                    {
                        // The arrow buttons are wired to the listener but have no action here.
                        return;
                    }
                    else if (sender.equals("Button_Bottom"))
                    {
                        return;
                    }
                    else if (sender.equals("Button_Right"))
                    {
                        return;
                    }
                    else if (sender.equals("Button_Left"))
                    {
                        return;
                    }
                    else if (sender.equals("Button_OK"))
                    {
                        submit();
                    }
                }
            }

            // Shows the pressed icon of a digit button while the button is held; the other buttons
            // keep a single icon.
            public final void mousePressed(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    String sender = ((JLabel) e.getSource()).getName();
                    if (sender.equals("Button_One"))
                    { // Change the icon to the Pressed state icon.
                        buttonOneLabel.setIcon(iconOnePressed);
                    }
                    else if (sender.equals("Button_Two"))
                    {
                        buttonTwoLabel.setIcon(iconTwoPressed);
                    }
                    else if (sender.equals("Button_Three"))
                    {
                        buttonThreeLabel.setIcon(iconThreePressed);
                    }
                    else if (sender.equals("Button_Four"))
                    {
                        buttonFourLabel.setIcon(iconFourPressed);
                    }
                    else if (sender.equals("Button_Five"))
                    {
                        buttonFiveLabel.setIcon(iconFivePressed);
                    }
                    else if (sender.equals("Button_Six"))
                    {
                        buttonSixLabel.setIcon(iconSixPressed);
                    }
                    else if (sender.equals("Button_Seven"))
                    {
                        buttonSevenLabel.setIcon(iconSevenPressed);
                    }
                    else if (sender.equals("Button_Eight"))
                    {
                        buttonEightLabel.setIcon(iconEightPressed);
                    }
                    else if (sender.equals("Button_Nine"))
                    {
                        buttonNineLabel.setIcon(iconNinePressed);
                    }
                    else if (sender.equals("Button_Zero"))
                    {
                        buttonZeroLabel.setIcon(iconZeroPressed);
                    }
                }
            }

            // Puts the digit button's normal icon back; mouseClicked does the same through the
            // append methods, so a release outside the button still leaves it in the normal state.
            public final void mouseReleased(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    String sender = ((JLabel) e.getSource()).getName();
                    if (sender.equals("Button_One"))
                    { // Return to it's normal state icon.
                        buttonOneLabel.setIcon(iconOne);
                    }
                    else if (sender.equals("Button_Two"))
                    {
                        buttonTwoLabel.setIcon(iconTwo);
                    }
                    else if (sender.equals("Button_Three"))
                    {
                        buttonThreeLabel.setIcon(iconThree);
                    }
                    else if (sender.equals("Button_Four"))
                    {
                        buttonFourLabel.setIcon(iconFour);
                    }
                    else if (sender.equals("Button_Five"))
                    {
                        buttonFiveLabel.setIcon(iconFive);
                    }
                    else if (sender.equals("Button_Six"))
                    {
                        buttonSixLabel.setIcon(iconSix);
                    }
                    else if (sender.equals("Button_Seven"))
                    {
                        buttonSevenLabel.setIcon(iconSeven);
                    }
                    else if (sender.equals("Button_Eight"))
                    {
                        buttonEightLabel.setIcon(iconEight);
                    }
                    else if (sender.equals("Button_Nine"))
                    {
                        buttonNineLabel.setIcon(iconNine);
                    }
                    else if (sender.equals("Button_Zero"))
                    {
                        buttonZeroLabel.setIcon(iconZero);
                    }
                }
            }

            // Enter and exit events are required by MouseListener but unused.
            public final void mouseEntered(MouseEvent e)
            {
            }

            public final void mouseExited(MouseEvent e)
            {
            }
        };

        // Create the button icon.
        // One button
        buttonOneLabel = new JLabel(iconOne);
        buttonOneLabel.addMouseListener(buttonListener);
        // Name read by the listener to route the click; it must stay equal to the literal tested
        // there.
        buttonOneLabel.setName("Button_One");

        // Two button
        buttonTwoLabel = new JLabel(iconTwo);
        buttonTwoLabel.addMouseListener(buttonListener);
        buttonTwoLabel.setName("Button_Two");

        // Three button
        buttonThreeLabel = new JLabel(iconThree);
        buttonThreeLabel.addMouseListener(buttonListener);
        buttonThreeLabel.setName("Button_Three");

        // Four button
        buttonFourLabel = new JLabel(iconFour);
        buttonFourLabel.addMouseListener(buttonListener);
        buttonFourLabel.setName("Button_Four");

        // Five button
        buttonFiveLabel = new JLabel(iconFive);
        buttonFiveLabel.addMouseListener(buttonListener);
        buttonFiveLabel.setName("Button_Five");

        // Six button
        buttonSixLabel = new JLabel(iconSix);
        buttonSixLabel.addMouseListener(buttonListener);
        buttonSixLabel.setName("Button_Six");

        // Seven button
        buttonSevenLabel = new JLabel(iconSeven);
        buttonSevenLabel.addMouseListener(buttonListener);
        buttonSevenLabel.setName("Button_Seven");

        // Eight button
        buttonEightLabel = new JLabel(iconEight);
        buttonEightLabel.addMouseListener(buttonListener);
        buttonEightLabel.setName("Button_Eight");

        // Nine button
        buttonNineLabel = new JLabel(iconNine);
        buttonNineLabel.addMouseListener(buttonListener);
        buttonNineLabel.setName("Button_Nine");

        // Zero button
        buttonZeroLabel = new JLabel(iconZero);
        buttonZeroLabel.addMouseListener(buttonListener);
        buttonZeroLabel.setName("Button_Zero");

        // Back button
        backLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_back.png")));
        backLabel.addMouseListener(buttonListener);
        backLabel.setName("Back");

        // Exit button
        exitLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_exit.png")));
        exitLabel.addMouseListener(buttonListener);
        exitLabel.setName("Exit");

        // Top Navigation button
        topLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_top.png")));
        topLabel.addMouseListener(buttonListener);
        topLabel.setName("Button_Top");

        // Bottom Navigation button
        bottomLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_bottom.png")));
        bottomLabel.addMouseListener(buttonListener);
        bottomLabel.setName("Button_Bottom");

        // Right Navigation button
        rightLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_right.png")));
        rightLabel.addMouseListener(buttonListener);
        rightLabel.setName("Button_Right");

        // Left Navigation button
        leftLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_left.png")));
        leftLabel.addMouseListener(buttonListener);
        leftLabel.setName("Button_Left");

        // OK button
        okLabel = new JLabel(new ImageIcon(CommonInterfaceFrame.class.getResource("images/button_ok.png")));
        okLabel.addMouseListener(buttonListener);
        okLabel.setName("Button_OK");

        // Create the keypad Panel instance and assign components
        keypadPanel = new JPanel(new GridBagLayout());
        Border br = BorderFactory.createRaisedBevelBorder();
        Border kb = BorderFactory.createLineBorder(Color.black, 5);

        // Create border.
        Border keypadBorder = BorderFactory.createCompoundBorder(kb, br);
        keypadPanel.setBorder(keypadBorder);

        // Add the Buttons to the KeypadPanel
        keypadPanel.add(buttonOneLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonTwoLabel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonThreeLabel, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonFourLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonFiveLabel, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonSixLabel, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonSevenLabel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonEightLabel, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(buttonNineLabel, new GridBagConstraints(2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Column 1 centers the zero under 8, as on a phone keypad.
        keypadPanel.add(buttonZeroLabel, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(backLabel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(exitLabel, new GridBagConstraints(2, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(topLabel, new GridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(leftLabel, new GridBagConstraints(0, 6, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(okLabel, new GridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(rightLabel, new GridBagConstraints(2, 6, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        keypadPanel.add(bottomLabel, new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Create the splitPane to separate left and right side components
        // of the interface
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, keypadPanel);
        // Places the divider at about two thirds of the width, giving the screen roughly twice the
        // space of the keypad.
        splitPane.setDividerLocation(0.66);

        // Set layout for the content pane
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // Set properties regarding size and behavior.
        setSize(frameSize);
        // Closing through the title bar first runs the windowClosing handler below, which calls
        // exit(), and then disposes the frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        // Assign the windowClosing event handler
        addWindowListener(
            new WindowAdapter()
            {
                // Tells the client that the session ends whenever the user closes the window.
                @Override
                public final void windowClosing(WindowEvent e)
                {
                    exit();
                }
            }
        );
    }

    // Replaces control characters with line breaks and blanks out
    // character entities ("&...;").
    public static String sanitize(String input)
    {
        // Works byte by byte on the platform-encoded text, and the result is built from the same
        // bytes, so its length in bytes is unchanged.
        int i;

        byte[] data = input.getBytes();

        for (i = 0; i < data.length; i++)
        {
            // Bytes 1 to 30 other than tab (9), line feed (10) and carriage return (13) become
            // line feeds; for example a byte 7 inside "ab" followed by "c" splits the text into
            // "ab" and "c" on two lines. Zero bytes and byte 31 are left as they are.
            if ((data[i] > 0 && 31 > data[i] && data[i] != 9 && data[i] != 10 && data[i] != 13) ||
                (127 < data[i] && 159 > data[i]))
            {
                data[i] = 10;
            }
            else if (data[i] == '&')
            {
                // An entity is blanked from the '&' through the next ';' inclusive, and the byte
                // count is kept, so "a&amp;b" becomes "a     b". If no ';' follows, everything
                // from the '&' to the end is blanked. The outer loop's i++ then steps past the
                // ';'.
                while (i < data.length && data[i] != ';')
                {
                    data[i] = ' ';
                    i++;
                }
                // Blanks the terminating ';' when one was found; when none was, i already equals
                // data.length and the outer loop ends.
                if (i < data.length)
                {
                    data[i] = ' ';
                }
            }
        }
        return new String(data);
    }

    /**
     * Hides the frame before releasing its native resources; unlike exit(), it sends nothing to
     * the client.
     */
    public final void close()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Wipes the screen and shows a one-line label above an empty text field, plain or masked
     * depending on password. The label is derived from the prompt text in the steps below.
     */
    public final void showInputPrompt(String prompt, int maxLength, boolean password, boolean isRightAligned)
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Each time this method is called, the Screen is wiped and only the
        // parameters received are then presented to the user.
        this.maxLength = maxLength;
        // From here on, digit clicks and OK work on the text field added at the end of this
        // method.
        awaitingInput = true;
        contentPanel.removeAll();
        int align = SwingConstants.LEFT;
        if (isRightAligned)
        {
            align = SwingConstants.RIGHT;
        }

        // Sanitizing turns control bytes into line feeds, and the loop below collapses runs of
        // blank lines, so "A\n\n\nB" becomes "A\nB" and splitting gives no empty middle pieces.
        String total = sanitize(prompt);
        while (total.indexOf("\n\n") != -1)
        {
            total = total.replace("\n\n", "\n");
        }

        String temp[];

        // Splits by lines first; a single-line prompt is split on ':' instead, so "Enter PIN: now"
        // becomes the pieces "Enter PIN" and " now".
        temp = total.split("\n");

        if (temp.length == 1)
        {
            temp = total.split(":");
        }

        // colonCount is the number of ':' characters in the whole sanitized text; it is compared
        // with the number of pieces to choose the label.
        int colonCount = 0;
        int start = 0;
        // Count ":" at the text.
        while ((start = total.indexOf(":", start)) != -1)
        {
            start += 1;
            colonCount += 1;
        }
        String label;

        try
        {
            // Two pieces and one colon: if the second piece is a number, as in "Code: 4", the raw
            // unsanitized prompt is kept whole; otherwise the label is the first piece plus ':',
            // so "Enter PIN: now" gives "Enter PIN:".
            if (temp.length == 2 && colonCount == 1)
            {
                try
                {
                    Integer.parseInt(temp[1].trim());
                    label = prompt;
                }
                catch (Exception ex)
                {
                    temp[0] = temp[0].trim();
                    label = temp[0] + ":";
                }
            }
            else if (temp.length == 1)
            {
                // A single piece means no line break and at most a trailing colon; "Enter code:"
                // splits on ':' into just "Enter code" because split drops the trailing empty
                // piece, and the label is the whole trimmed text "Enter code:".
                label = total.trim();
            }
            else if (temp.length == colonCount)
            {
                // As many pieces as colons: the last piece is trimmed and cut at its first colon,
                // so "Bank:\nPIN:" gives the label "PIN:".
                temp[temp.length - 1] = temp[temp.length - 1].trim();
                int colonIndex = temp[temp.length - 1].indexOf(":");
                if (colonIndex != -1)
                {
                    temp[temp.length - 1] = temp[temp.length - 1].substring(0, colonIndex);
                }
                label = temp[temp.length - 1].concat(":");
            }
            else if (temp.length > colonCount)
            {
                // More pieces than colons. With no colon the last line gets one added, so
                // "Welcome\nEnter PIN" gives "Enter PIN:". Otherwise the piece at index colonCount
                // - 1 is used, with ':' appended.
                if (colonCount == 0)
                {
                    label = (temp[temp.length - 1].trim()) + ":";
                }
                else
                {
                    label = (temp[colonCount - 1]) + ":";
                }
            }
            else
            {
                // Fewer pieces than colons: the sanitized text is shown unchanged.
                label = total;
            }
        }
        catch (Exception ex)
        {
            // Any failure while deriving the label falls back to the raw prompt.
            label = prompt;
        }
        // Here we arrange the components at the interface.
        JLabel title = new JLabel(label, align);
        title.setFont(promptFont);
        title.setFocusable(false);

        contentPanel.add(title, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        JTextField passwordTextField = null;
        JTextField textField = null;
        // JPasswordField extends JTextField, so the digit and OK handlers can cast the field the
        // same way in both cases.
        if (password)
        {
            passwordTextField = new JPasswordField();
            textField = passwordTextField;
        }
        else
        {
            textField = new JTextField();
        }
        // Focus is requested before the field is added to the panel.
        textField.requestFocusInWindow();

        contentPanel.add(textField, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Validated and repainted the objects.
        contentPanel.validate();
        // Validating after removeAll and add makes the new children lay out; repainting clears
        // what the removed children drew.
        contentPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Replaces the screen with one label and clears awaitingInput, so digit clicks are ignored and
     * OK sends key 0.
     */
    public final void showMessage(String message, boolean isRightAligned)
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        contentPanel.removeAll();
        awaitingInput = false;

        int align = SwingConstants.LEFT;
        if (isRightAligned)
        {
            align = SwingConstants.RIGHT;
        }
        JLabel messageLabel = new JLabel(message, align);
        messageLabel.setFont(titleFont);

        // Added without constraints, so GridBagLayout's default constraints place the single label
        // in the middle of the panel.
        contentPanel.add(messageLabel);

        contentPanel.validate();
        contentPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Rows are title (0), subtitle (1), one clickable row per item from 2 on, and the footer last,
     * anchored to the bottom of its cell.
     */
    public final void showSelectionList(String title, String subtitle, String footer, Vector items, boolean isRightAligned)
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        contentPanel.removeAll();
        awaitingInput = false;

        int align = SwingConstants.LEFT;
        if (isRightAligned)
        {
            align = SwingConstants.RIGHT;
        }
        // L is the next free GridBag row and is incremented after each add.
        int L = 0;
        JLabel titleLabel = new JLabel(title, align);
        titleLabel.setFont(titleFont);
        JLabel subtitleLabel = new JLabel(subtitle, align);
        subtitleLabel.setFont(subtitleFont);

        contentPanel.add(titleLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        L++;

        contentPanel.add(subtitleLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        L++;

        // One listener shared by all item rows; a click shows the wait cursor and sends the item's
        // 1-based position from its name through handleKeyPress(201, index).
        MouseListener buttonListener = new MouseListener()
        {
            public final void mouseClicked(MouseEvent e)
            {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                JLabel sender = (JLabel) e.getSource();
                String name = sender.getName();
                try
                {
                    // The name is narrowed to a byte, so positions up to 127 pass through
                    // unchanged, while a 128th item would wrap to -128.
                    byte index = (byte) (Integer.parseInt(name));
                    client.handleKeyPress(201, index);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            public final void mousePressed(MouseEvent e)
            {
            }

            public final void mouseReleased(MouseEvent e)
            {
            }

            public final void mouseEntered(MouseEvent e)
            {
            }

            public final void mouseExited(MouseEvent e)
            {
            }
        };

        JLabel entry = null;

        // Names start at "1", so the first item sends key 1; key 0 is sent by OK when no prompt is
        // showing.
        for (int i = 0; i < items.size(); i++)
        {
            // The 1-based position stored as the label's name is the only link between a row and
            // the key it sends.
            String s = Integer.toString(i + 1);

            entry = new JLabel((String) items.get(i), align);
            entry.setName(s);
            entry.setFont(optionFont);
            entry.setForeground(Color.blue);
            entry.addMouseListener(buttonListener);

            contentPanel.add(entry, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            L++;
        }

        JLabel footerLabel = new JLabel(footer, align);
        footerLabel.setFont(footerFont);
        // The footer takes the row after the last item; with an empty items Vector it lands in row
        // 2.
        contentPanel.add(footerLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.validate();
        contentPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Same layout as showSelectionList: title, subtitle, one blue row per item named by its
     * 1-based position, then the footer.
     */
    public final void showChoiceList(String title, String subtitle, String footer, Vector items, boolean isRightAligned)
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        contentPanel.removeAll();
        awaitingInput = false;

        int align = SwingConstants.LEFT;
        if (isRightAligned)
        {
            align = SwingConstants.RIGHT;
        }

        int L = 0;
        JLabel titleLabel = new JLabel(title, align);
        titleLabel.setFont(titleFont);

        contentPanel.add(titleLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        L++;

        JLabel subtitleLabel = new JLabel(subtitle, align);
        subtitleLabel.setFont(subtitleFont);

        contentPanel.add(subtitleLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        L++;

        JLabel entry = null;
        // Rows start at L = 2, after the title and subtitle.
        for (int i = 0; i < items.size(); i++)
        {
            String s = Integer.toString(i + 1);

            entry = new JLabel((String) items.get(i), align);
            entry.setFont(optionFont);
            entry.setForeground(Color.blue);
            entry.setName(s);

            contentPanel.add(entry, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            L++;
        }

        JLabel footerLabel = new JLabel(footer, align);
        footerLabel.setFont(footerFont);
        contentPanel.add(footerLabel, new GridBagConstraints(0, L, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.validate();
        contentPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }

    /**
     * Builds the two-entry menu panel on the first call only and updates the two texts on later
     * calls, then places the same panel on the cleared screen.
     */
    public final void showMenu(String menuOne, String menuTwo)
    {
        awaitingInput = false;
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // The menu panel and its labels are kept in fields, so they keep their names and listener
        // across calls.
        if (menuPanel == null)
        {
            MouseListener buttonListener = new MouseListener()
            {
                public final void mouseClicked(MouseEvent e)
                {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));

                    JLabel sender = (JLabel) e.getSource();
                    String name = sender.getName();
                    try
                    {
                        byte index = (byte) (Integer.parseInt(name));
                        client.handleKeyPress(201, index);
                        // The title is changed only after handleKeyPress returns without an
                        // exception, and shows the text of the clicked entry.
                        setTitle("Common Interface: " + ((JLabel) e.getSource()).getText());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                public final void mousePressed(MouseEvent e)
                {
                }

                public final void mouseReleased(MouseEvent e)
                {
                }

                public final void mouseEntered(MouseEvent e)
                {
                }

                public final void mouseExited(MouseEvent e)
                {
                }
            };

            // Two rows in one column with a 20-pixel vertical gap; rows fill in the order the
            // labels are added.
            menuPanel = new JPanel(new GridLayout(2, 1, 5, 20));

            // The second entry is added first, so it sits in the top row and sends key 1.
            secondMenuItem = new JLabel(menuTwo);
            secondMenuItem.setFont(titleFont);
            secondMenuItem.setName("1");
            secondMenuItem.addMouseListener(buttonListener);
            menuPanel.add(secondMenuItem);

            // The first entry goes in the bottom row and sends key 0.
            firstMenuItem = new JLabel(menuOne);
            firstMenuItem.setFont(titleFont);
            firstMenuItem.setName("0");
            firstMenuItem.addMouseListener(buttonListener);
            menuPanel.add(firstMenuItem);
        }
        else
        {
            // Only the texts change here; names and listener were set when the panel was built.
            firstMenuItem.setText(menuOne);
            secondMenuItem.setText(menuTwo);
        }
        // removeAll also detaches menuPanel when it is already shown, so adding it again below
        // does not leave a duplicate.
        contentPanel.removeAll();

        contentPanel.add(menuPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        contentPanel.validate();
        contentPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }
}
