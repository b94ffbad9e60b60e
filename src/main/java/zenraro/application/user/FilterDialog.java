/*
 * Shows a modal dialog for editing the per-column filter patterns held in a RegexMap, then hands
 * the result back to the caller through getFilterRule. The constructor stores the caller's map and
 * column names, builds the components and fills the column combo. Switching columns saves the text
 * typed so far in pendingPatterns and loads the newly chosen column's pattern. Apply writes every
 * saved pattern and then the current one into the caller's map. Remove swaps in a newly
 * constructed RegexMap, and Cancel or closing the window sets the result to null.
 */
package zenraro.application.user;

import zenraro.RegexMap;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This dialog provides the user interface to create and remove filtering
 * expressions to event log tables.
 * 
 */
public final class FilterDialog extends JDialog {
	private PaintedPanel panel;
	private ErrorLabel columnsLabel;
	private ErrorLabel filterLabel;
	private JComboBox columnCombo;
	private JTextField filterField;
	private JButton applyButton;
	private JButton removeButton;
	private JButton cancelButton;
	/**
	 * The caller's map itself, not a copy; patterns edited while switching columns are only
	 * written into it when Apply Filter is pressed.
	 */
	private RegexMap filterRule;
	/**
	 * Keyed by combo item, holding the text last typed for each column the user has left. When a
	 * column is selected again, this text takes precedence over the pattern already in filterRule.
	 */
	private final Map pendingPatterns = new HashMap();
	private String[] columns;

	/**
	 * Creates a new instance of the dialog.
	 * 
	 * @param owner
	 *            the Frame which is the owner for this dialog
	 * @param filterRule
	 *            the RegexMap of filter expressions to edit
	 * @param columns
	 *            the columns of the table being filtered
	 */
	public FilterDialog(Frame owner, RegexMap filterRule, String[] columns) {
		// Because the dialog is modal, setVisible(true) blocks the caller until Apply, Remove or
		// Cancel hides the dialog, so getFilterRule can be read right after that call returns.
		super(owner, "Create Filter", true);
		try {
			this.filterRule = filterRule;
			this.columns = columns;
			buildLayout();
			// Runs after buildLayout so the item listener already exists. Adding the first item to
			// the empty combo selects it, which fires SELECTED and loads that column's pattern
			// into filterField.
			populateColumns();
			pack();
			// Centres the packed dialog on the screen; for example, a 1920 pixel wide screen and a
			// 400 pixel wide dialog give x = (1920 - 400) / 2 = 760.
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
		} catch (Exception e) {
			// Errors during construction are ignored
		}
	}

	private void buildLayout() throws Exception {
		panel = new PaintedPanel(new GridBagLayout());
		this.columnsLabel = new ErrorLabel("Columns :", SwingConstants.LEFT);
		this.columnCombo = new JComboBox();
		this.columnCombo.addItemListener(new ItemListener() {

			public final void itemStateChanged(ItemEvent e) {
				onColumnChanged(e);
			}

		});
		this.filterLabel = new ErrorLabel("Filter :", SwingConstants.LEFT);
		this.filterField = new JTextField();
		this.applyButton = new JButton("Apply Filter");
		this.applyButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				applyFilter();
			}

		});

		this.removeButton = new JButton("Remove Filter");
		this.removeButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				removeFilter();
			}

		});

		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				cancel();
			}

		});

		this.addWindowListener(new WindowAdapter() {

			public final void windowClosing(WindowEvent e) {
				cancel();
			}

		});

		// With the default close action switched off, closing the window only goes through
		// windowClosing, which calls cancel and leaves a null result.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		this.getContentPane().add(panel);
		this.panel.add(this.columnsLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 5), 0, 0));
		this.panel.add(this.columnCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 10), 0, 0));
		this.panel.add(this.filterLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 5), 0, 0));
		this.panel.add(this.filterField, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 10), 0, 0));

		// Layout style 1 gives the three buttons a fixed 130 by 25 size with no fill. Any other
		// style lets each button stretch to the width of its grid cell.
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1:
			this.applyButton.setPreferredSize(new Dimension(130, 25));
			this.cancelButton.setPreferredSize(new Dimension(130, 25));
			this.removeButton.setPreferredSize(new Dimension(130, 25));
			this.panel.add(this.applyButton, new GridBagConstraints(0, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			this.panel.add(this.removeButton, new GridBagConstraints(1, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			this.panel.add(this.cancelButton, new GridBagConstraints(2, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			break;
		default:
			this.panel.add(this.applyButton, new GridBagConstraints(0, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			this.panel.add(this.removeButton, new GridBagConstraints(1, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			this.panel.add(this.cancelButton, new GridBagConstraints(2, 2, 1, 1, 0.3, 0.3, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			break;
		}
	}

	private void populateColumns() {
		for (int i = 0; i < columns.length; i++)
			this.columnCombo.addItem(columns[i]);
	}

	private void onColumnChanged(ItemEvent e) {
		if (columns.length == 0)
			return;

		// When the selection changes, Swing fires DESELECTED for the old item before SELECTED for
		// the new one. At this point the field still holds the old column's text, so that text is
		// saved under the old column.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			// Update previously selected column filter expression
			pendingPatterns.put(e.getItem(), this.filterField.getText());
		}

		// A column not yet visited in this dialog has no saved entry, so its text comes from the
		// caller's map.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Find new selection filter expression
			String str = pendingPatterns.containsKey(e.getItem()) ? (String) pendingPatterns.get(e.getItem())
					: filterRule.getPattern((String) e.getItem());
			this.filterField.setText(str);
		}
	}

	private void cancel() {
		// The caller's map is left as it was, because edits go only to pendingPatterns until Apply
		// is pressed.
		filterRule = null;
		this.setVisible(false);
	}

	private void removeFilter() {
		this.filterRule = new RegexMap();
		this.setVisible(false);
	}

	private void applyFilter() {
		// The other columns were recorded when the user switched away from them; the current
		// column is stored last.
		for (Iterator it = pendingPatterns.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			filterRule.putPattern((String) entry.getKey(), (String) entry.getValue());
		}
		// A column visited earlier may still hold older text in pendingPatterns. For example,
		// after typing in A, moving to B and back to A, then typing again, this call overwrites
		// A's saved text with the latest.
		filterRule.putPattern((String) (this.columnCombo.getSelectedItem()), this.filterField.getText());
		this.setVisible(false);
	}

	/**
	 * Returns the updated RegexMap of filter expressions or <code>null</code>
	 * if operation was canceled.
	 * 
	 * @return a RegexMap of filter expressions
	 */
	public final RegexMap getFilterRule() {
		return filterRule;
	}

}
