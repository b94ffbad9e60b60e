/*
 * Table header renderer that adds a sort-direction icon beside each column title, taking the
 * direction from the model's getSortOrder for the column's model index. For a ServiceTableModel
 * whose header value is itself a component, that component is reused. When it is a panel, its
 * first label shows only for columns present in the filter map, and its second label gets the
 * title and icon. Other header values, and other models, go through the wrapped renderer, which
 * gets the icon when it returns a JLabel. Each path that sets an icon casts the model to
 * SortableTableModel.
 */
package zenraro.application.user;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class SortHeaderRenderer implements TableCellRenderer
{
	private TableCellRenderer		delegateRenderer;
	private ImageIcon				ascendingIcon;
	private ImageIcon				descendingIcon;
	
	public SortHeaderRenderer(TableCellRenderer delegate)
	{
		delegateRenderer = delegate;
		
		// Both icons are loaded once per renderer from images/, relative to the UiConstants
		// class's package, and are reused for every header cell.
		ascendingIcon  = new ImageIcon(UiConstants.class.getResource("images/Ascending.gif"));
		descendingIcon = new ImageIcon(UiConstants.class.getResource("images/Descending.gif"));
	}
	
	public Component getTableCellRendererComponent(JTable table,
			  									   Object value, 
			  									   boolean isSelected,
			  									   boolean hasFocus, 
			  									   int row, 
			  									   int column) 
	{
		if (table.getModel() instanceof ServiceTableModel)
		{
			if (value instanceof JComponent)
			{
				JComponent		comp;
				
				if ((comp = (JComponent)value) instanceof JPanel)
				{
					JLabel	sortLabel = null;
					
					sortLabel = (JLabel)((JPanel)comp).getComponent(0);
					
					ServiceTableModel    model;
					
					model = (ServiceTableModel)table.getModel();
					
					// The sort label is shown only when the column name is a key in the
					// filter map.
					if (model.getFilter().containsKey(table.getColumnName(column)))
						sortLabel.setVisible(true);
					else
						sortLabel.setVisible(false);
					
					comp      = (JLabel)((JPanel)comp).getComponent(1);
					
					((JLabel)comp).setHorizontalTextPosition(SwingConstants.LEFT);
					((JLabel)comp).setText(table.getColumnName(column));
					
					// Sort order is looked up by model index, so the arrow stays with its column
					// after columns are dragged. Any order other than 1 or 2 sets a null icon,
					// which clears an earlier arrow.
					int  modelIndex = table.convertColumnIndexToModel(column);
					ImageIcon icon    = null;
					
					// 1 = ascending, 2 = descending
					switch(((SortableTableModel)table.getModel()).getSortOrder(modelIndex))
					{
						case 1:
							icon = ascendingIcon;
							break;	
						case 2:
							icon = descendingIcon;
							break;	
					}
					
					((JLabel)comp).setIcon(icon);
				}
				
				return (JComponent)value;
			}
			else
			{
				return delegateRenderer.getTableCellRendererComponent(table, 
						   											  value, 
						   											  isSelected,
						   											  hasFocus, 
						   											  row, 
						   											  column);
			}
		}
		else
		{
			Component comp = delegateRenderer.getTableCellRendererComponent(table, 
																			 value, 
																			 isSelected,
																			 hasFocus, 
																			 row, 
																			 column);
		
			if (comp instanceof JLabel)
			{
				((JLabel)comp).setHorizontalTextPosition(SwingConstants.LEFT);
			
				int  modelIndex = table.convertColumnIndexToModel(column);
				ImageIcon icon    = null;
			
				switch(((SortableTableModel)table.getModel()).getSortOrder(modelIndex))
				{
					case 1:
						icon = ascendingIcon;
						break;	
					case 2:
						icon = descendingIcon;
						break;	
				}
				
				((JLabel)comp).setIcon(icon);
			}
			
			return comp;
		}
	}
}
