/*
 * Table model that shows a hashtable of Network objects as rows of name and hexadecimal id, taking
 * its two column titles from the theme's resource bundle. Rows are indexed by position in the
 * hashtable's values, which are recomputed on every call, so row numbers stay stable only while
 * the table is unchanged. setNetworks swaps in a new table and refreshes the view.
 */
package zenraro.application.user;

import zenraro.satdata.Network;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

final class NetworkTableModel extends AbstractTableModel
{
    private String        columnNames[] = new String[2];
    private Hashtable     networks;

    public
    NetworkTableModel( Hashtable networks )
    {
        columnNames[0] = ThemeManager.getInstance().getResourceBundle().getString("NetworkName");
        columnNames[1] = ThemeManager.getInstance().getResourceBundle().getString("NetworkId");

        this.networks = networks;
    }

    public final Class
    getColumnClass( int columnIndex )
    {
        return getValueAt(0,columnIndex).getClass();
    }

    public final int
    getColumnCount()
    {
        return columnNames.length;
    }

    public final String
    getColumnName( int index )
    {
        return columnNames[index];
    }

    public final int
    getRowCount()
    {
        return networks.size();
    }

    public final Object
    getValueAt( int rowIndex, int columnIndex )
    {
        Network network = (Network)networks.values().toArray()[rowIndex];

        switch( columnIndex )
        {
            case 0: {
                return network.getNetworkName();
            }

            case 1: {
                // Keeps the low 16 bits and prints them in upper-case hex, e.g. an id of -1 gives
                // 0xFFFF and 4660 gives 0x1234.
                return new StringBuilder("0x").append(Integer.toHexString(network.getNetworkId() & 0x0000FFFF).toUpperCase()).toString();
            }
        }

        return null;
    }

    public final void
    setNetworks( Hashtable networks )
    {
        this.networks = networks;
        fireTableDataChanged();
    }

    public final Network
    getNetwork( int rowIndex )
    {
        return (Network)networks.values().toArray()[rowIndex];
    }

    public final void
    removeRow( int rowIndex )
    {
        // Finds the network by row position, then removes it using the key formed from the name
        // followed by the decimal id. The table passed in must use that key form, or nothing is
        // removed while the deleted-row event still fires.
        Network network        = (Network)networks.values().toArray()[rowIndex];

        //remove it from the hashtable
        networks.remove( network.getNetworkName() + network.getNetworkId() );

        //notify the changes to jtable
        fireTableRowsDeleted(rowIndex,rowIndex);
    }
}
