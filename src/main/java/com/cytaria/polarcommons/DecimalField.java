package com.cytaria.polarcommons;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * This class extends a <code>JTextField</code> to be sized to 3 digits wide,
 * and have special <code>KeyListener</code> that only accepts decimal
 * digits.
 *
 */
final class DecimalField extends JTextField implements DocumentListener, KeyListener {
    private RangeVerifier validator;

    /**
     * Creates an instance of this class and sets up the <code>KeyListener</code>
     * .
     */
    public DecimalField(final RangeVerifier verifier) {
        // getColumns() (3) is both the maximum digit count and the length at which focus moves on.
        super(3);
        this.validator = verifier;
        setBorder((javax.swing.border.Border) null);
        setForeground((java.awt.Color) null);
        setHorizontalAlignment(JTextField.CENTER);
        getDocument().addDocumentListener(this);
        addKeyListener(this);
    }

    /**
     * Builds the text as it will read after the key replaces the selection. "125" with "5"
     * selected and key 0 gives "120".
     */
    private static String textAfterKey(final KeyEvent event) {
        JTextField source = (JTextField) event.getSource();
        StringBuffer buffer = new StringBuffer();
        buffer.append(source.getText());
        final int start = source.getSelectionStart();
        final int end = source.getSelectionEnd();
        buffer.delete(start, end);
        buffer.insert(start, event.getKeyChar());
        return buffer.toString();
    }

    /**
     * <code>DecimalField</code> implementation of DocumentListener method.
     * Check for 3 characters, then send focus next, or move manually.
     *
     * @param event
     */
    public final void insertUpdate(final DocumentEvent event) {
        Document document = event.getDocument();
        // Runs after every insertion. Three digits hand focus to the IpAddressField parent, or to
        // the next component otherwise.
        if (document.getLength() == getColumns()) {
            Container parent = getParent();
            if (parent instanceof IpAddressField) {
                ((IpAddressField) parent).moveFocus(this, 1);
            } else {
                // Let the focus manager send focus to the next component.
                FocusManager fm = FocusManager.getCurrentManager();
                fm.focusNextComponent(this);
            }
        }
    }

    /**
     * <code>DecimalField</code> implementation of DocumentListener method.
     * Empty.
     *
     * @param event
     */
    public final void removeUpdate(final DocumentEvent event) {
    }

    /**
     * <code>DecimalField</code> implementation of DocumentListener method.
     * Empty.
     *
     * @param event
     */
    public final void changedUpdate(final DocumentEvent event) {
    }

    /**
     * <code>DecimalField</code> implementation of <code>KeyListener</code> method
     * . Validate the key being typed. Must be a numeric value between 0 and 9
     * and the length cannot exceed three characters, unless special characters
     * like BackSpace are used.
     *
     * @param event the key event.
     */
    public final void keyTyped(final KeyEvent event) {
        switch (event.getKeyChar()) {
        // These keys pass without verification, so deleting digits is never range-checked.
        case KeyEvent.VK_BACK_SPACE: // Backspace
        case KeyEvent.VK_TAB: // Tab
        case KeyEvent.VK_ESCAPE: // Esc
            return;
        default: {
            // '.' is never inserted. With text present it moves focus, and that path requires the
            // parent to be an IpAddressField.
            if (event.getKeyChar() == '.') {
                if (getText().length() != 0) {
                    IpAddressField parent = (IpAddressField) getParent();
                    parent.moveFocus(this, 1);
                }
                event.consume();
                break;
            }
            // Only 0-9 get through. Signs and other characters are consumed.
            if (event.getKeyChar() < '0' || event.getKeyChar() > '9') {
                event.consume();
            } else {
                final String keyedText = textAfterKey(event);
                if (keyedText.length() > getColumns()) {
                    event.consume();
                } else {
                    // The prospective text is verified. A rejected key shows the error, sends a
                    // Ctrl+F1 press to the field, then is consumed.
                    if (!this.validator.verify(keyedText)) {
                        JOptionPane.showMessageDialog(this, this.validator.getErrorMessage(),
                                "Error", JOptionPane.ERROR_MESSAGE);
                        final Component source = (Component) event.getSource();
                        source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0,
                                KeyEvent.CTRL_MASK, KeyEvent.VK_F1, event.getKeyChar()));
                        event.consume();
                    }
                }
            }
        }
        }
    }

    /**
     * <code>DecimalField</code> implementation of <code>KeyListener</code> method
     * . Empty.
     *
     * @param event
     */
    public final void keyPressed(final KeyEvent event) {

    }

    /**
     * <code>DecimalField</code> implementation of <code>KeyListener</code> method
     * . Empty
     *
     * @param event
     */
    public final void keyReleased(final KeyEvent event) {

    }
}
