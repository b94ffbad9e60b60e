package com.cytaria.polarcommons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * This class extends a <code>JTextField</code> to be sized to two digits wide,
 * and have special <code>KeyListener</code> that only accepts hexadecimal
 * characters.
 */
final class HexField extends JTextField implements DocumentListener, KeyListener {
    private HexRangeValidator validator;

    /**
     * Creates an instance of this class and sets up the <code>KeyListener</code>
     * .
     */
    public HexField(final HexRangeValidator validator) {
        // getColumns() (2) is both the maximum text length and the length at which focus moves on.
        super(2);
        this.validator = validator;
        setBorder((javax.swing.border.Border) null);
        setForeground((java.awt.Color) null);
        setPreferredSize(new Dimension(24, 20));
        setAlignmentX((float) 0.5);
        getDocument().addDocumentListener(this);
        addKeyListener(this);
    }

    /**
     * Builds the text as it will read after the key replaces the current selection. "AB" with "B"
     * selected and key 3 gives "A3", so overtyping in a full field is allowed.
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
     * <code>HexField</code> implementation of DocumentListener method. Check
     * for 2 characters, then send focus next, or move manually.
     * 
     * @param event
     */
    public final void insertUpdate(final DocumentEvent event) {
        Document document = event.getDocument();
        // Runs after every insertion. Reaching two characters hands focus to the ControlWordField
        // parent, or to the next component otherwise.
        if (document.getLength() == getColumns()) {
            Container parent = getParent();
            if (parent instanceof ControlWordField) {
                ((ControlWordField) parent).moveFocus(this, 1);
            } else {
                // Let the focus manager send focus to the next text field.
                FocusManager fm = FocusManager.getCurrentManager();
                fm.focusNextComponent(this);
            }
        }
    }

    /**
     * <code>HexField</code> implementation of DocumentListener method. Empty.
     * 
     * @param event
     */
    public final void removeUpdate(final DocumentEvent event) {
    }

    /**
     * <code>HexField</code> implementation of DocumentListener method. Empty.
     * 
     * @param event
     */
    public final void changedUpdate(final DocumentEvent event) {
    }

    /**
     * <code>HexField</code> implementation of <code>KeyListener</code> method.
     * Validate the key being typed. Must be a hexadecimal digit and the
     * length cannot exceed two characters, unless special characters like
     * BackSpace are used.
     * 
     * @param event
     *            the key event.
     */
    public final void keyTyped(final KeyEvent event) {
        switch (event.getKeyChar()) {
        // These keys pass without validation, so deleting is never checked against the range.
        case KeyEvent.VK_BACK_SPACE: // Backspace
        case KeyEvent.VK_TAB: // Tab
        case KeyEvent.VK_ESCAPE: // Esc
            return;
        default: {
            // ':' is never inserted. With text present it moves focus, and that path requires the
            // parent to be a ControlWordField.
            if (event.getKeyChar() == ':') {
                if (getText().length() != 0) {
                    ControlWordField parent = (ControlWordField) getParent();
                    parent.moveFocus(this, 1);
                }
                event.consume();
                break;
            }
            // Only 0-9, A-F and a-f get through. Everything else is consumed.
            if ((event.getKeyChar() < '0'
                    || (event.getKeyChar() > '9' && event.getKeyChar() < 'A')
                            || (event.getKeyChar() > 'F' && event.getKeyChar() < 'a')
                            || event.getKeyChar() > 'f')) {
                event.consume();
                break;
            } else {
                final String keyedText = textAfterKey(event);
                if (keyedText.length() > getColumns()) {
                    event.consume();
                } else {
                    // The prospective text is validated, not the current one. A rejected key shows
                    // the error, sends a Ctrl+F1 press to the field, then is consumed.
                    if (!this.validator.isValid(keyedText)) {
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
     * <code>HexField</code> implementation of <code>KeyListener</code> method.
     * Empty
     * 
     * @param event
     */
    public final void keyPressed(final KeyEvent event) {

    }

    /**
     * <code>HexField</code> implementation of <code>KeyListener</code> method.
     * Empty
     * 
     * @param event
     */
    public final void keyReleased(final KeyEvent event) {

    }
}
