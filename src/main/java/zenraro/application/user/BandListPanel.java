/*
 * Shows one checkbox per FrequencyRange in a two-column grid and maps each checkbox back to its
 * range. The search dialog then reads the checked ranges and checks that at least one is chosen.
 */
package zenraro.application.user;

import zenraro.satdata.FrequencyRange;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class BandListPanel extends JPanel {
    /**
     * Keyed by checkbox; Hashtable iteration order is unspecified, so the order of the ranges
     * returned is not the on-screen order.
     */
    private Hashtable bandByCheckBox = new Hashtable(0);

    public BandListPanel(AutomaticSearchDialog dialog) {
        super(new GridBagLayout());

        this.setOpaque(false);
    }

    /**
     * Removes the old checkboxes and rebuilds the grid. count starts at 1: box 1 goes to (col 0,
     * row 0) and sets col to 1, box 2 goes to (1, 0) and moves to row 1, col 0, and box 3 goes to
     * (0, 1).
     */
    public final void setBands(Vector ranges) {
        this.removeAll();
        bandByCheckBox.clear();

        int row = 0;
        int col = 0;
        int count = 1;
        for (Enumeration enumer = ranges.elements(); enumer.hasMoreElements();) {
            FrequencyRange range = (FrequencyRange) enumer.nextElement();

            JCheckBox checkBox = new JCheckBox(range.getLabel());
            checkBox.setOpaque(false);

            bandByCheckBox.put(checkBox, range);

            this.add(checkBox, new GridBagConstraints(col, row, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

            if ((count++) % 2 == 0) {
                row++;
                col = 0;
            } else {
                col = 1;
            }
        }
    }

    /**
     * Returns a new Vector of the ranges whose checkbox is checked, empty when none is.
     */
    public final Vector getSelectedBands() {
        Vector result = new Vector(0);

        for (Enumeration enumer = bandByCheckBox.keys(); enumer.hasMoreElements();) {
            JCheckBox checkBox = (JCheckBox) enumer.nextElement();
            if (checkBox.isSelected()) {
                result.add((FrequencyRange) bandByCheckBox.get(checkBox));
            }
        }

        return result;
    }

    /**
     * Returns false after an error message when no bands are loaded. Otherwise returns true if any
     * box is checked, painting every box white in that case and red when none is.
     */
    public final boolean ensureSelection() {
        boolean selected = false;

        if (bandByCheckBox.size() == 0) {
            JOptionPane.showMessageDialog(this, ThemeManager.getInstance().getBundle().getString("AddDefaultBandsToBroadcaster"),
                    ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.ERROR_MESSAGE);
        } else {
            for (Enumeration enumer = bandByCheckBox.keys(); enumer.hasMoreElements();) {
                JCheckBox checkBox = (JCheckBox) enumer.nextElement();
                selected |= checkBox.isSelected();
            }

            // change color depending on the selection state
            for (Enumeration enumer = bandByCheckBox.keys(); enumer.hasMoreElements();) {
                JCheckBox checkBox = (JCheckBox) enumer.nextElement();

                if (selected == true) {
                    checkBox.setForeground(Color.white);
                } else {
                    checkBox.setForeground(Color.red);
                }
            } // end of for
        } // end of if-else

        return selected;
    }

}
