package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the program table, changing colors according to
 * the status of each item.
 */
final class ProgramTableRenderer
extends JTable
implements TableCellRenderer {


    /**
     * Pixel height given to each entry of a cell's value.
     */
    private int lineHeight;





    public
    ProgramTableRenderer() {
        super( new Vector(0), new Vector(0));
        this.lineHeight = 16;
    }





    /**
     * value must be a Vector; each element becomes one row of this single-column inner table. The
     * outer table model must be a SortableTableModel whose rows are RowItems.
     */
    public final Component
    getTableCellRendererComponent(	JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column ) {

        if( value != null ) {

            // A fresh model on every call stops rows from the previously rendered cell from
            // accumulating in this reused component.
            this.setModel(new DefaultTableModel( 0, 1 ));

            // Get the row handled item.
            RowItem item = (RowItem)((SortableTableModel)table.getModel()).getRow(row);

            if( item != null ) {
                // Status colours take precedence over selection: 2 green, 1 red, 3 and 5 yellow.
                // Any other status uses the selection or column colour.
                if( item.getStatus() == 2 )
                    this.setBackground(UiConstants.greenColor);
		else
		    if( item.getStatus() == 1 )
			this.setBackground(Color.red);
		    else
			if( item.getStatus() == 3 )
			    this.setBackground(UiConstants.yellowColor);
			else
			    if( item.getStatus() == 5 )
				this.setBackground(UiConstants.yellowColor);
			    else {
				if( isSelected )
				    this.setBackground(UiConstants.blueColor);
				else {
				    if( column == 0 )
					this.setBackground(Color.lightGray);
				    else
					this.setBackground(Color.white);
				}
			    }
            }
            // Set the table text color.
            if( isSelected )
                this.setForeground(Color.white);
            else
                this.setForeground(Color.black);

            // Add the data into the table model.
            DefaultTableModel model = null;
            Enumeration e = ((Vector)value).elements();
            while( e.hasMoreElements()) {
                Vector v = new Vector(0);
                v.add(e.nextElement().toString());
                ((DefaultTableModel)this.getModel()).addRow( v );
            }

            // Calculate the new line height from the largest entry list in this row.
            int entries = ((Vector)value).size();
            for( int c = 0; c < table.getColumnCount(); c++ ) {
                Object other = table.getValueAt( row, c );
                if( other instanceof Vector )
                    entries = Math.max( entries, ((Vector)other).size());
            }
            int newHeight = this.lineHeight*entries;
            // Multi-entry rows are resized; three entries give 3*16 = 48 pixels, while
            // rows holding only single entries return to the table's row height.
            if( entries <= 1 )
                newHeight = table.getRowHeight();
            if( table.getRowHeight(row) != newHeight )
                table.setRowHeight( row, newHeight );
        }

        return this;
    }


}
