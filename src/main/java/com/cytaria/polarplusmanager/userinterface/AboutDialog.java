package com.cytaria.polarplusmanager.userinterface;

import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public final class AboutDialog extends JDialog {

    private ErrorLabel iconLabel = null;
    private ErrorLabel versionLabel = null;
    private ErrorLabel titleLabel = null;
    private ErrorLabel subtitleLabel = null;
    private ErrorLabel copyrightLabel = null;
    private JButton okButton = null;

    public AboutDialog(Frame parent) {
        // Passing true makes the dialog modal, blocking input to the parent window while it is
        // shown.
        super(parent, true);

        // Any exception while laying out, such as a missing bundle key, leaves a partly built
        // dialog instead of failing construction.
        try {
            this.initLayout();

            // pack must run first, because centring uses the packed size: a 400-pixel-wide dialog
            // on a 1280-pixel screen goes to x = (1280 - 400) / 2 = 440.
            pack();

            // Center the dialog on the screen
            setLocation(
                    (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - super
                            .getSize().width) / 2,
                    (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - super
                            .getSize().height) / 2);
        } catch (Exception e) {
            // The dialog is left as built so far
        }
    }

    private void initLayout() throws Exception {
        // The title is the localized About word plus the product name, joined by a space.
        super.setTitle(ThemeManager.getInstance().getBundle().getString(
                "About")
                + " " + ThemeManager.productName);
        super.setContentPane(new PaintedPanel());

        super.getContentPane().setLayout(new GridBagLayout());

        this.iconLabel = new ErrorLabel(ThemeManager.logoText);
        this.iconLabel.setOpaque(false);

        this.versionLabel = new ErrorLabel(ThemeManager.productName + " "
                + "8.4.1", JLabel.CENTER);
        this.versionLabel.setFont(UiConstants.lucidaBoldFont);

        this.titleLabel = new ErrorLabel(ThemeManager.titleText,
                JLabel.CENTER);
        this.titleLabel.setFont(UiConstants.lucidaBoldFont);

        this.subtitleLabel = new ErrorLabel(ThemeManager.subtitleText,
                JLabel.CENTER);
        this.subtitleLabel.setFont(UiConstants.lucidaBoldFont);

        this.copyrightLabel = new ErrorLabel("Copyright (c) 2008",
                JLabel.CENTER);
        this.copyrightLabel.setFont(UiConstants.lucidaBoldFont);

        this.okButton = new JButton(ThemeManager.getInstance().getBundle()
                .getString("Ok"));
        this.okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Binds Enter on key release (third argument true) in the button's focused input map, so
        // it fires only while the button has focus. The key stroke is resolved through the "enter"
        // action map key.
        this.okButton.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
        this.okButton.getActionMap().put("enter",
                new ButtonClickAction());

        super.getContentPane().add(iconLabel,
                new GridBagConstraints(0, 0, 1, 4, 0.2d, 0.0d,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(20, 15, 20, 15), 0, 0));
        super.getContentPane().add(
                versionLabel,
                new GridBagConstraints(1, 0, 3, 1, 0.8d, 0.3d,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(15, 5, 5, 15), 0, 0));
        super.getContentPane().add(
                copyrightLabel,
                new GridBagConstraints(1, 1, 3, 1, 0.8d, 0.3d,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 15), 0, 0));
        super.getContentPane().add(
                titleLabel,
                new GridBagConstraints(1, 2, 3, 1, 0.8d, 0.3d,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 15), 0, 0));

        super.getContentPane().add(
                subtitleLabel,
                new GridBagConstraints(1, 3, 3, 1, 0.8d, 0.3d,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 15), 0, 0));

        // Modes 1 and 3 keep the button at its natural size, centred. Any other mode fixes its
        // preferred size at 130 by 25, stretches it to fill the bottom row and uses a smaller
        // bottom inset.
        int mode = ThemeManager.getInstance().getMode();
        if (mode == 1 || mode == 3)
            super.getContentPane().add(
                    okButton,
                    new GridBagConstraints(0, 4, 4, 1, 1.0d, 1.0d,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.NONE,
                            new Insets(5, 10, 5, 5), 0, 0));
        else {
            this.okButton.setPreferredSize(new Dimension(130, 25));
            super.getContentPane().add(
                    okButton,
                    new GridBagConstraints(0, 4, 4, 1, 1.0d, 1.0d,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH,
                            new Insets(5, 10, 2, 5), 0, 0));
        }
    }
}
