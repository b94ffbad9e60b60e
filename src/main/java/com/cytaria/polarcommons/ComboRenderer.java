package com.cytaria.polarcommons;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * This Object is a custom <code>ComboBoxRenderer</code> used to display lists
 * w/ the plain UI font.
 * 
 * 
 */
public class ComboRenderer extends BasicComboBoxRenderer {
    private boolean blackText;

    public ComboRenderer(final boolean blackText) {
        super();
        this.blackText = blackText;
    }

    /**
     * Renders the elements in a dropdown list with the plain UI font.
     * 
     * @param list
     *            JList with dropdown
     * @param value
     *            The element to be rendered.
     * @param index
     *            Element's index (not necessarily used)
     * @param isSelected
     *            Denotes whether an element is selected
     * @param cellHasFocus
     *            Denotes whether an element has the keyboard focus
     * @return the JComponent containing the active component
     */
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus) {
        final Component superComponent = super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        // The font is set on every render because the base renderer reuses one component for all
        // rows.
        superComponent.setFont(UiConstants.tahomaPlainFont);
        // Selected rows get white text, others black.
        if (isSelected) {
            superComponent.setForeground(Color.white);
        } else {
            superComponent.setForeground(Color.black);
        }
        return superComponent;
    }

    /**
     * With blackText set, this ignores any foreground stored by setForeground(), including the
     * white used for selected rows.
     */
    @Override
    public Color getForeground() {
        if (blackText) {
            return Color.black;
        }
        return super.getForeground();
    }

    public final void setBlackText(final boolean blackText) {
        this.blackText = blackText;
    }
}
