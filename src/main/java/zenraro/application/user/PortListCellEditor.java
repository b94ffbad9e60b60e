/*
 * Edits a table cell whose value is a Vector of port numbers by showing them in an inner
 * one-column JTable, one port per row, with each row editable through a text field. Each time
 * editing starts, the inner table gets a fresh model loaded from the cell value and coloured by
 * the row's stream status. getCellEditorValue reads the rows back into a new Vector. Every write
 * to a row is validated before it is stored, and each accepted write refreshes the device tree.
 */
package zenraro.application.user;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import com.cytaria.polarplusmanager.userinterface.EntryTableModel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * Cell editor for the ports of a stream.
 * With this editor, the user can have multiple values inside.
 */
final class PortListCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * The inner table and its text-field editor are created once and reused for every edit; only
     * the table model is replaced on each call.
     */
    private JTable table = null;
    private DefaultCellEditor defaultEditor = null;

    public PortListCellEditor() {
        super();
        this.table = new JTable();
        this.defaultEditor = new DefaultCellEditor(new JTextField());
    }

    public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean selected, final int row,
            final int column) {
        // A new model with zero rows and one column is installed on every call, so rows from the
        // previous edit are discarded before the current value is loaded.
        this.table.setModel(new DefaultTableModel(0, 1) {

            public final boolean isCellEditable(int row, int column) {
                return true;
            }

            public final void setValueAt(Object aValue, int row, int column) {
                try {
                    boolean showError = false;
                    // Input that is not a number throws here, and the catch below shows a message
                    // and does not store it.
                    long val = Long.parseLong((String) (aValue));

                    // A value is stored only if it is strictly between 1025 and 65535, is even,
                    // and does not equal another row's value. For example, "1025" and "65535" fail
                    // the range check, "2001" fails the even check, and "2000" fails only when
                    // another row already holds "2000".
                    if ((val > 1025L) && (val < 65535L)) {
                        if ((val % 2) == 0) {
                            // The edited row itself is skipped, so writing back its own value does
                            // not count as a duplicate. The comparison is string equality against
                            // the stored values.
                            for (int i = 0; i < this.getRowCount(); i++) {
                                if (i != row) {
                                    showError = showError || ((!aValue.equals(this.getValueAt(i, 0))) ? false : true);
                                }
                            }

                            if (showError) {
                                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                        "This port value is used in another Component in this Service.",
                                        "Check Values", JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
                                        UiConstants.okOptions[0]);
                            }
                        } else {
                            showError = true;
                            JOptionPane.showOptionDialog(null, "Port Target must be even (multiple of 2).",
                                    "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                    null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        }
                    } else {
                        showError = true;
                        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                "Port Target value must be between 1025 and 65535 both excluded.",
                                "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                UiConstants.okOptions, UiConstants.okOptions[0]);
                    }

                    if (showError) {
                        return;
                    }
                } catch (Exception ex) {
                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                            "Port Target value must be a number.",
                            "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                            UiConstants.okOptions, UiConstants.okOptions[0]);
                    return;
                }

                // This is reached only when every check has passed; each rejection path returns
                // before storing.
                super.setValueAt(aValue, row, column);

                // refresh the device tree's table
                DeviceTreePanel.refreshCurrent();
            }
        });

        this.table.setDefaultEditor(Object.class, this.defaultEditor);

        // The outer table's model must be an EntryTableModel whose row object is a BaseStream.
        // Status 2 gives green, 1 red, and 3 or 5 yellow. Otherwise the colour is blue when
        // selected, light gray in column 0, and white elsewhere. A null row object leaves the
        // background from the previous call.
        final Object rowValue = ((EntryTableModel) table.getModel()).getRow(row);
        final BaseStream stream = (rowValue != null) ? (BaseStream) rowValue : null;

        if (stream != null) {
            if (stream.getStatus() == 2) {
                this.table.setBackground(UiConstants.greenColor);
            } else if (stream.getStatus() == 1) {
                this.table.setBackground(Color.red);
            } else if (stream.getStatus() == 3) {
                this.table.setBackground(UiConstants.yellowColor);
            } else if (stream.getStatus() == 5) {
                this.table.setBackground(UiConstants.yellowColor);
            } else {
                if (selected) {
                    this.table.setBackground(UiConstants.blueColor);
                } else {
                    if (column == 0) {
                        this.table.setBackground(Color.lightGray);
                    } else {
                        this.table.setBackground(Color.white);
                    }
                }
            }
        }

        if (selected) {
            this.table.setForeground(Color.white);
        } else {
            this.table.setForeground(Color.black);
        }

        // The cell value must be a Vector. Each element is stored as its toString text, so
        // getCellEditorValue returns Strings even when the original elements were numbers.
        final Enumeration e = ((Vector) value).elements();

        while (e.hasMoreElements()) {
            final Vector rowData = new Vector(0);

            rowData.add(e.nextElement().toString());

            ((DefaultTableModel) this.table.getModel()).addRow(rowData);
        }

        return this.table;
    }

    /**
     * Returns a new Vector holding the inner rows in table order, including any values accepted
     * during this edit.
     */
    public final Object getCellEditorValue() {
        final Vector listPorts = new Vector(this.table.getRowCount());

        for (int i = 0; i < this.table.getRowCount(); i++) {
            listPorts.add(this.table.getValueAt(i, 0));
        }

        return listPorts;
    }
}
